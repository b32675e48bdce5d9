/*
 * Tests what only Main2Activity's fragment does: the toast for an incomplete form, the logo in the
 * PDF and the preview written on pause. Each test resets FileProvider's cache and builds the
 * activity fresh.
 */
package com.jalvezo.invoicemaker;

import static com.jalvezo.invoicemaker.Form.*;
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** The jobs that only Main2Activity's CreateFragment has; FormTest runs those of both screens. */
@RunWith(RobolectricTestRunner.class)
public class Main2ActivityTest {

    private ActivityController<Main2Activity> controller;
    private Main2Activity activity;

    @Before
    public void start() {
        newStorage();
        controller = Robolectric.buildActivity(Main2Activity.class).setup();
        activity = controller.get();
    }

    @Test
    public void anIncompleteInvoiceToasts() {
        fill(activity);
        type(activity, R.id.rec_name, "");
        click(activity, R.id.create_invoice);
        // The toast comes together with the empty field's error text.
        assertEquals("Please complete invoice first!", ShadowToast.getTextOfLatestToast());
        assertEquals(activity.getString(R.string.error_rec_name), ((android.widget.EditText) activity.findViewById(R.id.rec_name)).getError());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theInvoiceHoldsTheLogoWhenThereIsOne() throws Exception {
        grant();
        fill(activity);
        click(activity, R.id.create_invoice);
        // With no logo.jpg present, the first page holds no images.
        assertEquals(0, images(only("invoicePDF_")));
        // Deleted so that only() sees just the second PDF.
        only("invoicePDF_").delete();

        // The logo is written straight to the path SettingActivity uses, without going through the
        // picker.
        writeImage(new File(folder(), "logo.jpg"));
        fill(activity);
        click(activity, R.id.create_invoice);
        assertEquals(1, images(only("invoicePDF_")));
        assertTrue(pdfText(only("invoicePDF_")).contains("Acme Ltd"));
    }

    @Test
    public void pausingWritesThePreview() throws Exception {
        fill(activity);
        // Pausing alone writes preview.pdf and records that file in the static field.
        controller.pause();
        assertEquals(new File(folder(), "preview.pdf"), Main2Activity.previewPDFName);
        String pdf = pdfText(Main2Activity.previewPDFName);
        assertTrue(pdf.contains("INV-7"));
        assertTrue(pdf.contains("Pen 10 3 30.00"));
    }
}
