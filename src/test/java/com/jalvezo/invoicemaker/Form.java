/*
 * Test helpers that drive the invoice screens through their real views, as tapping or typing
 * would, and then inspect the files written under InvoiceMaker/ in external storage. Clicks,
 * spinner selections and date picks drain the main looper afterwards, so posted work has run
 * before a test asserts anything. On the reading side, PDFs are opened with iText to extract text
 * and count first-page images, and the CSV is read line by line. Tests call newStorage before
 * building an activity and grant before any action that writes files.
 */
package com.jalvezo.invoicemaker;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.itextpdf.text.pdf.PdfDictionary;
import com.itextpdf.text.pdf.PdfName;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** Types into either screen's form as a user would and reads back what it wrote. */
final class Form {

    static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

    /**
     * FileProvider keeps the roots it read first for the whole process; each test has its own
     * external storage, so it must read them again.
     */
    static void newStorage() {
        try {
            // sCache is a private static map in the support FileProvider, so reflection is the
            // only way in. If the field is missing, the test fails with an AssertionError instead
            // of running on with old roots.
            Field cache = FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static void grant() {
        // Grants both storage permissions to the application, so later permission checks in any
        // activity pass.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
    }

    /** Every required field, and "Pen" at 10 x 3 in the first product row. */
    static void fill(Activity a) {
        type(a, R.id.com_name, "Acme Ltd");
        type(a, R.id.com_phone, "555-0100");
        type(a, R.id.invoice_no, "INV-7");
        type(a, R.id.rec_name, "Bob Buyer");
        type(a, R.id.rec_phone, "555-0199");
        row(a, 0, "Pen", "10", "3");
    }

    static String today(String format) {
        // Locale.UK fixes the digits used, so the result compares directly with the screens' date
        // fields.
        return new SimpleDateFormat(format, Locale.UK).format(new Date());
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        // Idling runs whatever the click posted, such as showing a dialog or adding a row.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void select(Activity a, int spinner, int position) {
        ((Spinner) a.findViewById(spinner)).setSelection(position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps a date field and picks the date in its dialog. */
    static void pick(Activity a, int field, int year, int month, int day) {
        click(a, field);
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // month is zero-based, as in DatePickerDialog, so 0 is January.
        dialog.updateDate(year, month, day);
        // Pressing the positive button is what delivers the date to the screen's listener.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static String text(Activity a, int id) {
        return ((EditText) a.findViewById(id)).getText().toString();
    }

    static LinearLayout rows(Activity a) {
        return a.findViewById(R.id.lay_product);
    }

    static void row(Activity a, int i, String name, String price, String quantity) {
        // i counts rows already present. The layout starts with one, so an i above 0 needs
        // add_product to be clicked first.
        LinearLayout row = (LinearLayout) rows(a).getChildAt(i);
        ((EditText) row.findViewById(R.id.name)).setText(name);
        ((EditText) row.findViewById(R.id.price)).setText(price);
        ((EditText) row.findViewById(R.id.quantity)).setText(quantity);
    }

    static File folder() {
        return new File(Environment.getExternalStorageDirectory(), "InvoiceMaker");
    }

    /** The one file in InvoiceMaker/ whose name starts with prefix. */
    static File only(String prefix) {
        // listFiles returns null when the folder is missing or is a plain file, which fails the
        // same way as a wrong count.
        File[] files = folder().listFiles((dir, name) -> name.startsWith(prefix));
        if (files == null || files.length != 1) {
            throw new AssertionError("expected one " + prefix + " file in " + folder());
        }
        return files[0];
    }

    static String pdfText(File pdf) throws IOException {
        PdfReader reader = new PdfReader(pdf.getPath());
        StringBuilder text = new StringBuilder();
        // iText numbers pages from 1, and the newline after each page keeps the pages' text apart.
        for (int page = 1; page <= reader.getNumberOfPages(); page++) {
            text.append(PdfTextExtractor.getTextFromPage(reader, page)).append('\n');
        }
        reader.close();
        return text.toString();
    }

    static List<String> csvLines() throws IOException {
        return Files.readAllLines(only("invoiceCSV_").toPath());
    }

    /** How many images the PDF's first page holds. */
    static int images(File pdf) throws Exception {
        PdfReader reader = new PdfReader(pdf.getPath());
        // Each image on the page is listed once in its XObject resources, so the dictionary's size
        // counts them; a page without images has no such dictionary, which gives 0.
        PdfDictionary xobjects = reader.getPageN(1).getAsDict(PdfName.RESOURCES).getAsDict(PdfName.XOBJECT);
        reader.close();
        return xobjects == null ? 0 : xobjects.size();
    }

    /** A small solid JPEG, written as a user's picture would be. */
    static void writeImage(File file) throws Exception {
        // The 40 by 20 size lets a test recognise the saved logo by its width.
        Bitmap bitmap = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }
}
