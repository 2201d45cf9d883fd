package test2.milk.com.myapplication;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One row of the delivery or collect list. itemno is -2 for a text row, -1 for a customer header,
 * 0 for a payment row and otherwise the index of the item in the customer's week[1].
 */
public class Order implements Parcelable {
    public int Custno;
    public int itemno;
    public String[] line = new String[6];
    public char man;
    public boolean delivered;
    public boolean visible = true;

    public Order() {
        for (int i = 0; i < line.length; i++) line[i] = "";
    }

    public boolean good_item() {
        return itemno >= 0;
    }

    protected Order(Parcel in) {
        Custno = in.readInt();
        itemno = in.readInt();
        line = in.createStringArray();
        man = (char) in.readInt();
        delivered = in.readInt() != 0;
        visible = in.readInt() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(Custno);
        dest.writeInt(itemno);
        dest.writeStringArray(line);
        dest.writeInt(man);
        dest.writeInt(delivered ? 1 : 0);
        dest.writeInt(visible ? 1 : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Order> CREATOR = new Creator<Order>() {
        @Override
        public Order createFromParcel(Parcel in) {
            return new Order(in);
        }

        @Override
        public Order[] newArray(int size) {
            return new Order[size];
        }
    };
}
