/*
 * Shows the item at row WeekView.Row of week WeekView.ft for the customer loaded in GlobalData,
 * and offers to delete it, modify it or, for week 1 only, change it "from today". Each button
 * starts a sub-activity with a mode extra and its own request code. onActivityResult then acts on
 * that code: it passes RESULT_OK back to the caller and, when opened from the delivery list,
 * rebuilds or removes the matching Order rows in m_orders. WeekView.ft, WeekView.Row and
 * DelList2.day must be set before this activity starts, and it finishes after the first result it
 * receives.
 */
package test2.milk.com.myapplication;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

//Quantity and/or type of item change current, standing or from today

public class Change_Item extends Activity {

    /**
     * Request codes that onActivityResult switches on; each button uses a distinct one.
     */
    private final static int MODIFY_ITEM = 6;
    private final static int DELETE_ITEM = 7;
    private final static int FROMTOAY_ITEM = 8;

    /**
     * Item number of the selected row, read once in onCreate.
     */
    int itemtochange;

    public String itemname;
    TextView title;
    Button delete;
    Button change;
    Button changefrom;


    public static GlobalData app() {
        return GlobalData.getInstance();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.changeitem);

        setTitle("Change Item");

        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        this.getWindow().setAttributes(params);

        // Indexes the customer's weeks by WeekView.ft and that week's items by WeekView.Row.
        itemtochange = app().Weekf[0].customer.week[WeekView.ft].items[WeekView.Row].itemno;

        // Item numbers are 1-based into stock, so itemno 3 reads stock[2]. A cycle item is "Cycl".
        itemname = itemtochange == constants.cycle_item() ? "Cycl" : app().Weekf[0].stock[itemtochange-1].itm;

        title = (TextView) findViewById(R.id.changeitem_type);
        title.setText(itemname);

        delete = (Button) findViewById(R.id.changeitem_del);
        delete.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        Intent intent = new Intent(Change_Item.this, Additem_YesNo.class);
                        intent.putExtra("Caption", "DELETE " + itemname + " ??");
                        intent.putExtra("mode", 2);
                        startActivityForResult(intent, DELETE_ITEM);
                    }
                });

        change = (Button) findViewById(R.id.changeitem_chg);
        change.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        Intent intent = new Intent(Change_Item.this, Additem.class);
                        intent.putExtra("mode", 1);
                        startActivityForResult(intent, MODIFY_ITEM);
                    }
                });

        changefrom = (Button) findViewById(R.id.changeitem_chgfromtoday);
        // Only week index 1 gets the "from today" action; for other weeks the button is removed
        // from the layout entirely.
        if (WeekView.ft == 1) {
            changefrom.setOnClickListener(
                    new View.OnClickListener() {
                        public void onClick(View v) {
                            Intent intent = new Intent(Change_Item.this, Additem.class);
                            intent.putExtra("mode", 3);       //using 3 for changes "from today"
                            startActivityForResult(intent, FROMTOAY_ITEM);
                        }
                    });
        } else changefrom.setVisibility(View.GONE);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {

            case MODIFY_ITEM:
                if (resultCode == RESULT_OK) {
                    // Passes success on to whichever activity opened this one.
                    setResult(RESULT_OK);
                    if (app().from_delivery_list) {
                        // Walks the orders after lasttouched and stops at the first order whose
                        // Custno differs from savecustno, so it only reaches this customer's
                        // orders if they follow lasttouched in one run.
                        for (int c = app().lasttouched + 1; c < app().m_orders.size(); c++) {
                            if (app().Weekf[0].savecustno != app().m_orders.get(c).Custno) break;
                            if (app().m_orders.get(c).itemno == WeekView.Row) {
                                Order row = app().m_orders.get(c);
                                // Rebuilds the row's display text and colour for DelList2.day from
                                // week index 1, using the order's itemno as the item index.
                                row.line[0] = app().Weekf[0].customer.week[1].items[row.itemno].delivery_line(DelList2.day, app().Weekf[0].stock);
                                row.line[1] = app().delivery_line_colour(row.itemno, DelList2.day);
                                app().m_orders.set(c, row);
                            }
                        }
                    }
                }
                break;

            case DELETE_ITEM:
                if (resultCode == RESULT_OK) {
                    setResult(RESULT_OK);
                //delete item

                    short itemn = app().Weekf[0].customer.week[WeekView.ft].items[WeekView.Row].itemno;
                    int chunk = 1;
                    t_week_data Week = app().Weekf[0].customer.week[WeekView.ft];
                    t_items todelete = app().Weekf[0].customer.week[WeekView.ft].items[WeekView.Row];
                    // Passes the item number negated, e.g. item 5 becomes -5.
                    todelete.ChangeItem((short) -itemn);
                    if (app().from_delivery_list) {
                        for (int c = app().lasttouched + 1; c < app().m_orders.size(); c++) {
                            if (app().Weekf[0].savecustno != app().m_orders.get(c).Custno) break;
                            if (app().m_orders.get(c).itemno == WeekView.Row) {
                                // Drops the order rows tied to the deleted item so the delivery
                                // list no longer shows them.
                                app().m_orders.remove(c);
                            }
                        }
                        // shift the remaining items down over the deleted row
                        int i1 = WeekView.Row + 1;
                        // Moves each later item down one slot by cloning it. With 4 items and Row
                        // 1, slot 1 gets a clone of slot 2 and slot 2 a clone of slot 3. The count
                        // then drops to 3, which leaves slot 3 outside the counted range.
                        while (i1 < app().Weekf[0].customer.week[WeekView.ft].getN_items()) {
                            Week.items[i1 - 1] = Week.items[i1].clone(chunk);
                            i1++;
                        }
                        Week.setN_items(Week.getN_items() - 1);
                    }
                }
                break;

            case FROMTOAY_ITEM:
                if (resultCode == RESULT_OK) {
                    setResult(RESULT_OK);
                    if (app().from_delivery_list) {
                        for (int c = app().lasttouched + 1; c < app().m_orders.size(); c++) {
                            if (app().Weekf[0].savecustno != app().m_orders.get(c).Custno) break;
                            if (app().m_orders.get(c).itemno == WeekView.Row) {
                                Order row = app().m_orders.get(c);
                                // Same refresh as the modify case, since a "from today" change
                                // also alters what the delivery line shows.
                                row.line[0] = app().Weekf[0].customer.week[1].items[row.itemno].delivery_line(DelList2.day, app().Weekf[0].stock);
                                row.line[1] = app().delivery_line_colour(row.itemno, DelList2.day);
                                app().m_orders.set(c, row);
                            }
                        }
                    }
                }
                break;
        }
        // Runs for every request code and result, including a cancelled sub-activity, so the
        // screen always closes after one action.
        finish();
    }


}
