/*
 * Follows the email paths for paperwork: DelList2 or PayView starts Printdelnote, which starts
 * HelloWebView, whose Send button starts a mail intent carrying the generated HTML file. Each test
 * first gives the customer an email address. It then walks the started intents one activity at a
 * time with Robolectric, checking the page title, the loaded file and the mail attachment. The
 * @Before step registers a mail app, so a SENDTO mailto intent resolves in the test package
 * manager.
 */
package test2.milk.com.myapplication;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.view.Menu;
import android.webkit.WebView;
import android.widget.PopupMenu;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class HelloWebViewTest extends AppTestBase {

    @Before
    public void mailApp() {
        // A resolve entry for the Gmail compose activity, so the mailto SENDTO intent has a
        // handler to match.
        ResolveInfo gmail = new ResolveInfo();
        gmail.activityInfo = new ActivityInfo();
        gmail.activityInfo.packageName = "com.google.android.gm";
        gmail.activityInfo.name = "com.google.android.gm.ComposeActivityGmail";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:")), gmail);
    }

    /** Gives customer custno an email address, saved as Get_PN saves it. */
    private void email(int custno) {
        // Loads the record first, so replace_customer writes back the whole customer with only the
        // email changed.
        app.Weekf[0].Read_Data(custno);
        app.Weekf[0].customer.email_address = "customer@example.com";
        app.Weekf[0].replace_customer();
    }

    /** Opens the page Printdelnote hands on, and taps Send; returns the page. */
    private HelloWebView showAndSend(Intent toPrintdelnote) {
        // Each activity is built with setup(), so it runs through create, start and resume before
        // its started intents are read.
        Printdelnote note = Robolectric.buildActivity(Printdelnote.class, toPrintdelnote).setup().get();
        HelloWebView page = Robolectric.buildActivity(HelloWebView.class,
                shadowOf(note).getNextStartedActivity()).setup().get();
        page.findViewById(R.id.webSendbutton).performClick();
        return page;
    }

    /** DelList2's Send Del Note via Email -> Printdelnote (dest 3) -> HelloWebView shows and mails delnote.html. */
    @Test
    public void delNoteByEmailIsShownAndMailed() throws Exception {
        front screen = startFront();
        DelList2 list = DelListMenu.open(screen);
        email(WeekFileFixture.CUST_MIN);
        DelListMenu.pick(list, WeekFileFixture.CUST_MIN, "Send Del Note via Email");

        HelloWebView page = showAndSend(shadowOf(list).getNextStartedActivity());
        // Delivery notes are written as delnote.html under app.mysdcard. The web view must have
        // loaded exactly that file URL, and the mail must attach the same URI.
        String file = "file://" + app.mysdcard + "/delnote.html";
        assertEquals(file, shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
        assertEquals("Delivery Note", page.getTitle().toString());
        Intent mail = shadowOf(page).getNextStartedActivity();
        assertEquals(Uri.parse(file), mail.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    /** PayView's Email Receipt -> Printdelnote (dest 3, receipt): titled Receipt, mails receipt.html. */
    @Test
    public void receiptByEmailIsTitledAndMailedAsTheReceipt() throws Exception {
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("358240051111110");
        front screen = startFront();
        DelList2 list = DelListMenu.open(screen);
        // Uses the third customer, CUST_MIN + 2, giving the record an email address after the list
        // opens but before the payment entry is picked.
        email(WeekFileFixture.CUST_MIN + 2);
        DelListMenu.pick(list, WeekFileFixture.CUST_MIN + 2, "Make Payment");
        PayView pay = Robolectric.buildActivity(PayView.class, shadowOf(list).getNextStartedActivity()).setup().get();
        Menu menu = new PopupMenu(pay, null).getMenu();
        pay.onCreateOptionsMenu(menu);
        // Both menu callbacks run, so items added or enabled in onPrepareOptionsMenu exist before
        // item 5 is looked up.
        pay.onPrepareOptionsMenu(menu);
        pay.onOptionsItemSelected(menu.findItem(5));          // Email Receipt

        HelloWebView page = showAndSend(shadowOf(pay).getNextStartedActivity());
        assertEquals("Receipt", page.getTitle().toString());
        Intent mail = shadowOf(page).getNextStartedActivity();
        assertEquals(Uri.parse("file://" + app.mysdcard + "/receipt.html"), mail.getParcelableExtra(Intent.EXTRA_STREAM));
    }
}
