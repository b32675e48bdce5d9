/*
 * Runs every shared form test once per screen, for MainActivity and Main2Activity, through the
 * parameterized runner. Each test builds the screen fresh with storage reset, drives it through
 * Form's helpers and the options menu, and then checks the written PDF or CSV, the started
 * intents, the toasts and the state the form is left in. Tests that write files call grant first.
 * Tests about permission requests leave it out and call onRequestPermissionsResult directly, so
 * both the request and the answer are exercised without a system dialog.
 */
package com.jalvezo.invoicemaker;

import static com.jalvezo.invoicemaker.Form.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/** Jobs 1-11 of JOBS.md, on each of the two screens as the app joins them. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class FormTest {

    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static List<Object[]> screens() {
        // Each array is one run, and {0} puts the class into the test name, so a failure shows
        // which screen it came from.
        return Arrays.asList(new Object[][]{{MainActivity.class}, {Main2Activity.class}});
    }

    private final Class<? extends AppCompatActivity> screen;

    public FormTest(Class<? extends AppCompatActivity> screen) {
        this.screen = screen;
    }

    private ActivityController<? extends AppCompatActivity> controller;
    private AppCompatActivity activity;
    private ShadowActivity shadow;

    @Before
    public void start() {
        // This must run before the activity is built, so that the screen's first FileProvider
        // lookup sees this test's storage.
        newStorage();
        // setup moves the activity through create, start and resume, leaving the form in its
        // starting state.
        controller = Robolectric.buildActivity(screen).setup();
        activity = controller.get();
        shadow = shadowOf(activity);
    }

    @Test
    public void startShowsTodayAndOneEmptyRow() {
        assertEquals(today("dd/MM/yyyy"), text(activity, R.id.order_date));
        assertEquals(today("dd/MM/yyyy"), text(activity, R.id.Delivery_date));
        assertEquals(1, rows(activity).getChildCount());
        assertEquals("", ((EditText) rows(activity).findViewById(R.id.name)).getText().toString());
        // The GST section stays hidden until GST is chosen.
        assertEquals(View.GONE, activity.findViewById(R.id.lay_gst).getVisibility());
    }

    @Test
    public void addProductAppendsARow() {
        click(activity, R.id.add_product);
        assertEquals(2, rows(activity).getChildCount());
        assertNotNull(rows(activity).getChildAt(1).findViewById(R.id.quantity));
    }

    @Test
    public void datesPickedInTheDialogAreWrittenInTheCurrentFormat() {
        // Position 6 of the format spinner gives yyyy-MM-dd, as the expected texts show. The dates
        // are picked after choosing the format, so the dialog writes them in it.
        select(activity, R.id.spinner_date, 6);
        pick(activity, R.id.order_date, 2025, 0, 5);
        pick(activity, R.id.Delivery_date, 2025, 1, 28);
        assertEquals("2025-01-05", text(activity, R.id.order_date));
        assertEquals("2025-02-28", text(activity, R.id.Delivery_date));
    }

    @Test
    public void aDateFormatRewritesBothDatesAsToday() {
        Spinner spinner = activity.findViewById(R.id.spinner_date);
        // Eight formats are offered. Choosing position 5, MM-dd-yyyy, resets both fields to today
        // instead of converting their old dates.
        assertEquals(8, spinner.getCount());
        select(activity, R.id.spinner_date, 5);
        assertEquals(today("MM-dd-yyyy"), text(activity, R.id.order_date));
        assertEquals(today("MM-dd-yyyy"), text(activity, R.id.Delivery_date));
    }

    @Test
    public void gstAddsThePercentageToEveryRowTotal() throws Exception {
        grant();
        row(activity, 0, "Tape", "2.5", "4");
        shadow.clickMenuItem(R.id.open_csv);
        // Without GST, the row writes - in the GST column, and the total is price times quantity:
        // 2.5 x 4 = 10.00.
        assertEquals("Tape,2.5,4,-,10.00", csvLines().get(1));
        // The file is deleted so that only() finds exactly the second export.
        only("invoiceCSV_").delete();

        click(activity, R.id.radioGST);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.lay_gst).getVisibility());
        // Position 2 is 18%. So 100 x 2 = 200 plus 36 gives 236.00, 10 x 3 = 30 plus 5.40 gives
        // 35.40, and the empty price counts as 0.
        select(activity, R.id.spinner_gst, 2);
        click(activity, R.id.add_product);
        click(activity, R.id.add_product);
        row(activity, 0, "Pen", "100", "2");
        row(activity, 1, "Ink", "10", "3");
        row(activity, 2, "Gift", "", "5");
        shadow.clickMenuItem(R.id.open_csv);
        assertEquals(Arrays.asList("Product Name,Product Price,Product Quantity,GST(%),Total Amount",
                "Pen,100,2,18%,236.00", "Ink,10,3,18%,35.40", "Gift,,5,18%,0.00"), csvLines());
    }

    @Test
    public void createInvoiceWritesThePdfOpensItAndClearsTheForm() throws Exception {
        grant();
        fill(activity);
        type(activity, R.id.description, "Rush order");
        click(activity, R.id.add_product);
        row(activity, 1, "Ink", "2.5", "4");
        click(activity, R.id.create_invoice);

        // The grand total 40.00 is 30.00 plus 10.00, and both dates are today's because none was
        // picked.
        String pdf = pdfText(only("invoicePDF_"));
        for (String part : new String[]{"Invoice", "Acme Ltd", "555-0100", "INV-7", today("dd/MM/yyyy"),
                "NAME PRICE QUANTITY TOTAL", "Pen 10 3 30.00", "Ink 2.5 4 10.00", "GRAND TOTAL 40.00",
                "Description:-Rush order", "Bob Buyer", "555-0199"}) {
            assertTrue(part + " in\n" + pdf, pdf.contains(part));
        }
        Intent view = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        // The viewer gets a content Uri from the app's FileProvider, not a file path.
        assertEquals("com.jalvezo.invoicemaker.provider", view.getData().getAuthority());
        assertTrue(view.getData().getPath().endsWith(only("invoicePDF_").getName()));
        // A successful create clears the form and leaves a single row.
        assertEquals("", text(activity, R.id.com_name));
        assertEquals(1, rows(activity).getChildCount());
    }

    @Test
    public void decimalCommasOfTheDeviceLanguageLeaveTheAmountsAlone() throws Exception {
        Locale before = Locale.getDefault();
        // The German locale writes decimals with a comma, yet the amounts must still come out with
        // points.
        Locale.setDefault(Locale.GERMANY);
        try {
            grant();
            fill(activity);
            click(activity, R.id.create_invoice);
            assertTrue(pdfText(only("invoicePDF_")).contains("Pen 10 3 30.00\nGRAND TOTAL 30.00"));
        } finally {
            Locale.setDefault(before);
        }
    }

    @Test
    public void theFirstEmptyRequiredFieldGetsItsErrorAndNothingIsWritten() {
        grant();
        fill(activity);
        // Two fields are emptied, but only invoice_no must carry an error; checking stops at the
        // first empty field, and no file is written.
        type(activity, R.id.invoice_no, "");
        type(activity, R.id.rec_phone, "");
        click(activity, R.id.create_invoice);
        assertEquals(activity.getString(R.string.error_invoice_no), ((EditText) activity.findViewById(R.id.invoice_no)).getError());
        assertNull(((EditText) activity.findViewById(R.id.rec_phone)).getError());
        assertNull(((EditText) activity.findViewById(R.id.com_name)).getError());
        // The folder may be missing altogether, or present but empty.
        assertFalse(folder().exists() && folder().list().length > 0);
        assertEquals("Acme Ltd", text(activity, R.id.com_name));
    }

    @Test
    public void shareSendsThePdf() throws Exception {
        grant();
        fill(activity);
        // The share item sends the PDF directly as ACTION_SEND, not through a chooser, unlike
        // sharing the CSV.
        shadow.clickMenuItem(R.id.share);
        Intent send = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(activity.getString(R.string.app_name), send.getStringExtra(Intent.EXTRA_SUBJECT));
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(stream.getPath().endsWith(only("invoicePDF_").getName()));
        assertTrue(pdfText(only("invoicePDF_")).contains("INV-7"));
    }

    @Test
    public void withoutPermissionItAsksAndTheAnswerDecides() throws Exception {
        fill(activity);
        click(activity, R.id.create_invoice);
        // With no grant, the create button asks with code 13 for both permissions, in STORAGE's
        // order.
        assertEquals(13, shadow.getLastRequestedPermission().requestCode);
        assertEquals(Arrays.asList(STORAGE), Arrays.asList(shadow.getLastRequestedPermission().requestedPermissions));
        assertFalse(folder().exists() && folder().list().length > 0);

        // One denial among the two answers must show the toast and write nothing.
        activity.onRequestPermissionsResult(13, STORAGE, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        assertEquals("Permission required for accessing pdf", ShadowToast.getTextOfLatestToast());
        assertFalse(folder().exists() && folder().list().length > 0);

        // grant runs before the second answer so that the fragment's own check also passes when it
        // writes.
        grant();
        activity.onRequestPermissionsResult(13, STORAGE, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertTrue(pdfText(only("invoicePDF_")).contains("Acme Ltd"));
        assertEquals(Intent.ACTION_VIEW, shadow.getNextStartedActivity().getAction());
    }

    @Test
    public void openCsvAndShareCsv() throws Exception {
        fill(activity);
        shadow.clickMenuItem(R.id.open_csv);
        // The CSV path asks with its own code, 14.
        assertEquals(14, shadow.getLastRequestedPermission().requestCode);
        assertFalse(folder().exists() && folder().list().length > 0);
        // This drains the queue of started activities, so the next read sees the intent started
        // after the permission answer.
        shadow.getNextStartedActivity();
        grant();
        activity.onRequestPermissionsResult(14, STORAGE, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals(Arrays.asList("Product Name,Product Price,Product Quantity,GST(%),Total Amount",
                "Pen,10,3,-,30.00"), csvLines());
        Intent view = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/CSV", view.getType());
        assertTrue(view.getData().getPath().endsWith(only("invoiceCSV_").getName()));
        // Opening the CSV also clears the form.
        assertEquals("", text(activity, R.id.com_name));
        only("invoiceCSV_").delete();

        // The form was cleared, so row 0 is filled again; the comma in the name makes the writer
        // quote it.
        row(activity, 0, "Pen, blue", "10", "3");
        shadow.clickMenuItem(R.id.share_csv);
        assertEquals("\"Pen, blue\",10,3,-,30.00", csvLines().get(1));
        Intent chooser = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // Sharing the CSV goes through a chooser that wraps the send intent.
        assertEquals("Send to...", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("application/CSV", send.getType());
        assertNotNull(send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void aFileThatCannotBeWrittenIsNotHandedOnAndTheFormStays() throws Exception {
        grant();
        fill(activity);
        // A plain file where the InvoiceMaker folder belongs makes both the PDF write and the CSV
        // write fail.
        folder().createNewFile();
        click(activity, R.id.create_invoice);
        assertEquals("Could not write the PDF", ShadowToast.getTextOfLatestToast());
        shadow.clickMenuItem(R.id.open_csv);
        assertEquals("Could not write the CSV", ShadowToast.getTextOfLatestToast());
        // Neither failure starts an activity, and the form keeps its text.
        assertNull(shadow.getNextStartedActivity());
        assertEquals("Acme Ltd", text(activity, R.id.com_name));
    }

    @Test
    public void withoutAViewerItToasts() {
        // With checkActivities on, starting an intent that nothing handles throws
        // ActivityNotFoundException, which the screens are expected to turn into these toasts.
        shadowOf(activity.getApplication()).checkActivities(true);
        grant();
        fill(activity);
        click(activity, R.id.create_invoice);
        assertEquals("No PDF Viewer Installed", ShadowToast.getTextOfLatestToast());
        shadow.clickMenuItem(R.id.open_csv);
        assertEquals("No CSV Viewer Installed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void clearEmptiesTheFormAndLeavesOneRow() {
        fill(activity);
        // A typed date must be replaced by today's date on clear, not kept.
        type(activity, R.id.order_date, "01/01/2020");
        click(activity, R.id.add_product);
        shadow.clickMenuItem(R.id.clear);
        for (int id : new int[]{R.id.com_name, R.id.com_phone, R.id.invoice_no, R.id.rec_name, R.id.rec_phone, R.id.description}) {
            assertEquals("", text(activity, id));
        }
        assertEquals(today("dd/MM/yyyy"), text(activity, R.id.order_date));
        assertEquals(1, rows(activity).getChildCount());
        assertEquals("", ((EditText) rows(activity).findViewById(R.id.name)).getText().toString());
    }

    @Test
    public void settingOpensSettingActivity() {
        shadow.clickMenuItem(R.id.setting);
        assertEquals(SettingActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anEarlierScreensRowsStayOutOfTheNextOne() throws Exception {
        row(activity, 0, "Pen", "1", "1");
        // Destroying the first screen and starting a new one checks that its rows do not carry
        // over into the new form.
        controller.pause().stop().destroy();
        start();
        grant();
        fill(activity);
        row(activity, 0, "Book", "2", "3");
        shadow.clickMenuItem(R.id.open_csv);
        // Book gives 2 x 3 = 6.00, and the CSV holds only the header and this row.
        assertEquals("Book,2,3,-,6.00", csvLines().get(1));
        assertEquals(2, csvLines().size());
        // The CSV export cleared the form, so it is filled again before the PDF is created.
        fill(activity);
        row(activity, 0, "Book", "2", "3");
        click(activity, R.id.create_invoice);
        String pdf = pdfText(only("invoicePDF_"));
        assertFalse(pdf.contains("Pen"));
        assertTrue(pdf.contains("GRAND TOTAL 6.00"));
    }
}
