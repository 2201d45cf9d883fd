/*
 * Holds t_orders, a Parcelable list of Order rows that can be written to a Parcel and read back as
 * a new list.
 */
package test2.milk.com.myapplication;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Collection;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The row list of the older delivery list screen (DelList1).
 */
public class display_list1 {

    /**
     * CopyOnWriteArrayList lets the list be iterated while another thread changes it; each change
     * copies the backing array.
     */
    public static class t_orders extends CopyOnWriteArrayList<Order> implements Parcelable {

        public t_orders() {
        }

        public t_orders(Collection<Order> rows) {
            super(rows);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Written as a typed list, so reading it back needs Order.CREATOR, as createFromParcel
            // uses, and the rows keep their order.
            dest.writeTypedList(this);
        }

        public static final Creator<t_orders> CREATOR = new Creator<t_orders>() {
            @Override
            public t_orders createFromParcel(Parcel in) {
                return new t_orders(in.createTypedArrayList(Order.CREATOR));
            }

            @Override
            public t_orders[] newArray(int size) {
                return new t_orders[size];
            }
        };
    }
}
