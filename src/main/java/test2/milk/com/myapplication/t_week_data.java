/*
 * Holds up to 80 item records for one customer's week and works out totals and cancellations from
 * them. getN_items reports zero when no Weekfile was given, so every loop here does nothing in
 * that case. getThisWeeksTotal sums prices. cancel_day and cancel_day2 both mark a day's positive
 * quantities as cancelled; the first also writes or flags the change, the second changes memory
 * only.
 */
package test2.milk.com.myapplication;

public class t_week_data {

    private int n_items;
    public t_items[] items;
    private Weekfile Weekf;


    public t_week_data(Weekfile Weekf) {
        this.Weekf = Weekf;
        n_items = 0;
        // The capacity is fixed at 80, and setN_items says how many slots are in use.
        items = new t_items[80];
    }


    public int getN_items() {

        if (Weekf != null) {

            return n_items;
        }
        else {
            return 0;
        }
    }

    public void setN_items(int n_items) {
        this.n_items = n_items;
    }

    public t_items getItem(int i) {
        return items[i];
    }


    public double getThisWeeksTotal() {
        double ThisWeek = 0.0;

        for (int i = 0; i < getN_items(); ++i) {
            // Empty slots within the counted range are skipped.
            if (items[i] == null)
                continue;
            // For a cash item with gotSpecialPrice set, price is multiplied by the actual price,
            // so Actual 2.0 and price 3 add 6.0. Without it, price is added as it is.
            if (items[i].isCash_Item()) {
                double Actual = items[i].getActualPrice();
                if (items[i].gotSpecialPrice) ThisWeek += (Actual * items[i].price);
                else ThisWeek += items[i].price;
            } else {
                // Other items add the number delivered times the actual price, so 4 × 0.8 adds
                // 3.2.
                int j = items[i].get_number_Delivered();
                double Actual = items[i].getActualPrice();
                ThisWeek += (j * Actual);
            }
        }
        return (ThisWeek);
    }


    public void cancel_day(int record_type, int today) {
//   Change all deliveries on the day indicated by today to cancelled.
//   Set up flags for writing new records
        if (today < 0 || today > 7) return;

        for (int i = 0; i < getN_items(); i++) {
            // Items whose stock entry is flagged 'C' are left alone. itemno counts from 1, so it
            // is shifted down to index Weekf.stock.
            if (Weekf.stock[items[i].itemno - 1].flag != 'C') {

                if (items[i].quant[today] > 0) {
                    // Items already stored in the file (index_to_data is nonzero) are updated
                    // through putQuant. New items are changed in memory and marked with
                    // setchangedNoWrite.
                    if (items[i].index_to_data != 0) {
                        items[i].putQuant(constants.cancelled(), today);
                    } else {
                        items[i].setQuant(constants.cancelled(), today);
                        items[i].setchangedNoWrite(today);
                    }
                }

            }
        }
    }


    //cancels the day's deliveries in memory only, without writing to the file
    public void cancel_day2(int record_type, int today) {
//   Change all deliveries on the day indicated by today to cancelled.

        if (today < 0 || today > 7) return;

        for (int i = 0; i < getN_items(); i++) {
            if (Weekf.stock[items[i].itemno - 1].flag != 'C') {

                if (items[i].quant[today] > 0) {
                    items[i].quant[today] = constants.cancelled();
                }

            }
        }
    }
}
