/*
 * Drives the customer-detail screens reached from a delivery-list row's context menu and checks
 * what they write to the week file. Each test opens DelList2 through openDelList and long-presses
 * Brown's header row with contextMenu. It then builds the screen that the menu entry started from
 * the list's next started intent, types into its fields and taps its exit button. saved reopens
 * the files and rereads a customer from Weekf[0], so each assertion goes through the week file.
 * Adding a customer at Brown's place gives the new customer Brown's number and moves Brown to
 * BROWN + 1.
 */
package test2.milk.com.myapplication;

import android.content.Intent;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CustomerDetailsTest extends DelListTestBase {
    /**
     * One past the fixture's lowest customer number; header turns it into Brown's row position,
     * and after an insert at his place Brown is found at BROWN + 1.
     */
    static final int BROWN = WeekFileFixture.CUST_MIN + 1;

    /** Customer custno as the week file in Milk/ now holds it. */
    t_customer saved(int custno) {
        // The files are opened before Read_Data, and the value returned is Weekf[0]'s customer
        // field as that read left it.
        DelList2.OpenFiles(null);
        app.Weekf[0].Read_Data(custno);
        return app.Weekf[0].customer;
    }

    /**
     * The cast throws ClassCastException if the id names a view that is not an EditText.
     */
    static void type(android.app.Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    @Test
    public void makeCallDialsTheCustomersNumberAsDigits() throws Exception {
        DelList2 del = openDelList();
        contextMenu(del, header(BROWN), "Make Call");
        // Make_Call is built from the intent that the menu entry started, so it sees whatever
        // DelList2 put in that intent.
        Make_Call call = Robolectric.buildActivity(Make_Call.class, shadowOf(del).getNextStartedActivity()).setup().get();
        // The button shows Brown's stored number 0161 496 0001 with its spaces taken out.
        assertEquals("01614960001", ((Button) call.findViewById(R.id.MC1)).getText().toString());
        // Setting the screen up is enough to start the call, and the ACTION_CALL intent carries
        // the same digits as a tel: URI.
        Intent dial = shadowOf(call).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, dial.getAction());
        assertEquals("tel:01614960001", dial.getDataString());
    }

    @Test
    public void enterPhoneNoSavesNumbersEmailAndFlagsOnExit() throws Exception {
        DelList2 del = openDelList();
        contextMenu(del, header(BROWN), "Enter Phone No.");
        Get_PN pn = Robolectric.buildActivity(Get_PN.class, shadowOf(del).getNextStartedActivity()).setup().get();
        // The form comes up already holding the mobile number saved for Brown.
        assertEquals("07700 900123", ((EditText) pn.findViewById(R.id.GPNText2)).getText().toString());
        type(pn, R.id.GPNText1, "0161 496 0999");
        type(pn, R.id.GPNText2, "07700 900456");
        type(pn, R.id.GPNText3, "r.brown@example.com");
        ((CheckBox) pn.findViewById(R.id.GPN_SMSinvoice)).setChecked(true);
        ((CheckBox) pn.findViewById(R.id.GPN_Emailinvoice)).setChecked(true);
        // Exit is the step that stores the form, and the checks below reread Brown through saved.
        pn.findViewById(R.id.GPNexit).performClick();

        t_customer brown = saved(BROWN);
        assertEquals("0161 496 0999", brown.c_tele);
        assertEquals("07700 900456", brown.c_tele2);
        assertEquals("r.brown@example.com", brown.email_address);
        // Only the SMS and e-mail boxes were ticked, so pay-by-PayPal must still be off.
        assertTrue(brown.hasSMSInvoice() && brown.hasEmailInvoices() && !brown.hasPaybyPaypal());
    }

    /** Add New Cust. on Brown's row, Evans typed in. */
    New_Cust2 newCustomer(DelList2 del) {
        // The form inserts at the touched row's customer number, so picking Brown's row gives
        // Evans that number.
        contextMenu(del, header(BROWN), "Add New Cust.");
        New_Cust2 form = Robolectric.buildActivity(New_Cust2.class, shadowOf(del).getNextStartedActivity()).setup().get();
        type(form, R.id.CustName, "Evans");
        type(form, R.id.CustAdd, "5 High Street");
        type(form, R.id.CustDetail, "Blue gate");
        // GPNText1 is the first phone field, the same id Get_PN uses, and its text lands in
        // c_tele.
        type(form, R.id.GPNText1, "0161 496 0005");
        return form;
    }

    @Test
    public void addNewCustomerPutsItInTheWeekFileAndTheList() throws Exception {
        DelList2 del = openDelList();
        newCustomer(del).findViewById(R.id.GPNexit).performClick();
        // Robolectric does not route the form's finish back to the list, so receiveResult delivers
        // it by hand, with request code 0 and no data.
        shadowOf(del).receiveResult(new Intent(del, New_Cust2.class), 0, null);
        // in the list, at the touched customer's place
        assertEquals("Evans", app.m_orders.get(header(BROWN)).line[0].split(" ")[0]);
        assertEquals("Brown", app.m_orders.get(header(BROWN + 1)).line[0].split(" ")[0]);
        t_customer evans = saved(BROWN);
        // One more customer than the fixture: its CUST_MAX plus Evans.
        assertEquals(WeekFileFixture.CUST_MAX + 1, app.Weekf[0].Cust_Max());
        assertEquals("Evans", evans.name[0]);
        // name[1] holds the text typed into CustAdd.
        assertEquals("5 High Street", evans.name[1]);
        assertEquals("Blue gate", evans.c_details);
        assertEquals("0161 496 0005", evans.c_tele);
        assertEquals("Brown", saved(BROWN + 1).getname1());

        DelList2.m_adapter = null;          // front -> Delivery List again, a new list (as Start of Week asks)
        openDelList();
        // On the rebuilt list the number CUST_MAX + 1 belongs to Davis, the fixture's last
        // customer, pushed one place down by the insert.
        assertEquals("Davis", app.m_orders.get(header(WeekFileFixture.CUST_MAX + 1)).line[0].split(" ")[0]);
    }

    @Test
    public void newCustomerIsAddedOnceThoughCallAndCardSaveToo() throws Exception {
        DelList2 del = openDelList();
        GlobalData.DeviceId = "356938035643809";      // a phone: Call and Send card are offered
        New_Cust2 form = newCustomer(del);
        // Call and Send card each save the form too, so after these two clicks and exit there must
        // still be only one new record.
        form.findViewById(R.id.GPNTest1).performClick();
        form.findViewById(R.id.GPNTest2).performClick();
        form.findViewById(R.id.GPNexit).performClick();
        // The customer read here is not used; the call reopens the files before Cust_Max is read.
        saved(BROWN);
        // A single insert gives CUST_MAX + 1, where three saves that each inserted would give
        // CUST_MAX + 3.
        assertEquals(WeekFileFixture.CUST_MAX + 1, app.Weekf[0].Cust_Max());
        assertEquals("Brown", saved(BROWN + 1).getname1());
    }

    @Test
    public void editCustDetailsChangesNameAddressDetailsAndPhones() throws Exception {
        DelList2 del = openDelList();
        contextMenu(del, header(BROWN), "Edit Cust Details");
        New_Cust2 form = Robolectric.buildActivity(New_Cust2.class, shadowOf(del).getNextStartedActivity()).setup().get();
        // An edit opens the same New_Cust2 form, prefilled with Brown's name.
        assertEquals("Brown", ((EditText) form.findViewById(R.id.CustName)).getText().toString());
        type(form, R.id.CustName, "Browne");
        type(form, R.id.CustAdd, "2a High Street");
        type(form, R.id.CustDetail, "Back door");
        type(form, R.id.GPNText2, "07700 900222");
        form.findViewById(R.id.GPNexit).performClick();
        assertEquals("Browne", app.m_orders.get(header(BROWN)).line[0].split(" ")[0]);
        t_customer brown = saved(BROWN);
        // An edit rewrites Brown in place, so Cust_Max stays at CUST_MAX.
        assertEquals(WeekFileFixture.CUST_MAX, app.Weekf[0].Cust_Max());
        assertEquals("Browne", brown.name[0]);
        assertEquals("2a High Street", brown.name[1]);
        assertEquals("Back door", brown.c_details);
        // c_tele was not typed and keeps its value; only the second phone field changed.
        assertEquals("0161 496 0001", brown.c_tele);
        assertEquals("07700 900222", brown.c_tele2);
    }

    /** Brown with a simple invoice (value and VAT) and an alternate order that is not a cancel, then a long address. */
    @Test
    public void editKeepsInvoiceVatAndUncancelledAltOrderAndCutsALongAddress() throws Exception {
        // Brown's record is replaced before the list opens, so the form loads these invoice and
        // alternate-order fields and must write them back unchanged.
        WeekFileFixture.rewrite(weekFile, records -> {
            WeekFileFixture.Buf b = WeekFileFixture.customer(1);
            b.b(194);
            b.beShort(7);
            // The invoice value and then its VAT, 12.50 and 2.50, which are read back from
            // c_invoice below.
            b.swappedDouble(12.50);
            b.swappedDouble(2.50);
            b.skip(8);                                // inv_type 0, weeks, two dates
            b.b(51);
            b.skip(6);
            b.b(0);                                   // not cancelled
            b.skip(5);
            b.b(2);                                   // alternate week 2
            // The record list's index is the customer number minus one.
            records.set(BROWN - 1, WeekFileFixture.record(b));
        });
        DelList2 del = openDelList();
        contextMenu(del, header(BROWN), "Edit Cust Details");
        New_Cust2 form = Robolectric.buildActivity(New_Cust2.class, shadowOf(del).getNextStartedActivity()).setup().get();
        // The address is 15 characters plus 120, 135 in all, so it is longer than the 126
        // characters kept in name[1].
        String address = "2 High Street, " + "x".repeat(120);
        type(form, R.id.CustAdd, address);
        form.findViewById(R.id.GPNexit).performClick();
        t_customer brown = saved(BROWN);
        // Severity 0 means the long field was cut on save without raising a data error.
        assertEquals(0, app.db_error_severity);
        assertEquals(address.substring(0, 126), brown.name[1]);
        // c_details was not typed, so the fixture's value survives the rewrite.
        assertEquals("Side door", brown.c_details);
        assertEquals(12.50, brown.c_invoice.value, 0);
        assertEquals(2.50, brown.c_invoice.vat, 0);
        // The alternate order at index 1 keeps its not-cancelled state and its week number 2.
        assertFalse(brown.c_cancel_Data[1].cancel_set);
        assertEquals(2, brown.c_cancel_Data[1].altwkno);
    }

    @Test
    public void goCardlessOpensTheBrowserWithTheCustomersDetailsEncoded() throws Exception {
        // An ampersand in the address shows that it is encoded as %26 and not taken as a parameter
        // separator.
        WeekFileFixture.overwrite(weekFile, "2 High Street", "Shop & Garage");   // Brown's address
        DelList2 del = openDelList();
        contextMenu(del, header(BROWN), "Make GoCardless DD Entry");
        Intent web = shadowOf(del).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        // Of the customer's own fields, @ becomes %40 and the space and & become %20 and %26; the
        // other values are compared as they stand.
        String params = "mrsid=MRS0001&prod=Y&ucn=2&email=brown%40example.com&name=Brown&address=Shop%20%26%20Garage"
                + "&max=28&payoff=0.0&paynow=0.0&head1=VGVzdCBEYWlyeQ==&head2=Milk Round 1&tel2=07700 900000"
                + "&vat=VAT No 123 4567 89&tel1=01234 567890";
        // The whole query is passed through app.encodeparams and put after a=, so the test checks
        // which fields are sent and leaves the final encoding to the app's own routine.
        assertEquals("http://billing.example/addcust.php?a=" + app.encodeparams(params), web.getDataString());
    }
}
