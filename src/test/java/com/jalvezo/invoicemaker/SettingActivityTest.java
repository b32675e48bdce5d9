/*
 * Tests the logo picker reached the way a user reaches it, from MainActivity's settings menu, and
 * then checks that a picked image ends up in later invoices. Native graphics mode is on, so
 * bitmaps really encode and decode and their widths can be compared.
 */
package com.jalvezo.invoicemaker;

import static com.jalvezo.invoicemaker.Form.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingActivityTest {

    private SettingActivity setting;

    @Before
    public void openSettingFromTheMenu() {
        newStorage();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.setting);
        // SettingActivity is built from the intent the menu item started, so the test follows the
        // real navigation.
        setting = Robolectric.buildActivity(SettingActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    @Test
    public void thePickedImageBecomesTheInvoicesLogo() throws Exception {
        grant();
        click(setting, R.id.pick_logo);
        Intent picker = shadowOf(setting).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        assertEquals("image/*", picker.getType());
        // The picked image sits in the app's cache dir, outside InvoiceMaker/, so logo.jpg can
        // only appear by being copied there.
        File picked = new File(setting.getCacheDir(), "picked.jpg");
        writeImage(picked);
        // Feeding back the picker's result runs onActivityResult with a file Uri.
        shadowOf(setting).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

        Bitmap logo = BitmapFactory.decodeFile(new File(folder(), "logo.jpg").getPath());
        // A width of 40 shows the stored logo is the picked image re-encoded at its original size.
        assertEquals(40, logo.getWidth());
        assertNotNull(((ImageView) setting.findViewById(R.id.logo)).getDrawable());

        // A new Main2Activity reads the logo from storage when it creates the PDF, so exactly one
        // image appears.
        Main2Activity form = Robolectric.buildActivity(Main2Activity.class).setup().get();
        fill(form);
        click(form, R.id.create_invoice);
        assertEquals(1, images(only("invoicePDF_")));
    }

    @Test
    public void withoutPermissionItAsksBeforePicking() {
        click(setting, R.id.pick_logo);
        assertEquals(13, shadowOf(setting).getLastRequestedPermission().requestCode);
        // This drops everything started so far, so the next read must be the picker started by the
        // permission answer.
        shadowOf(setting).clearNextStartedActivities();
        grant();
        setting.onRequestPermissionsResult(13, STORAGE, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals(Intent.ACTION_GET_CONTENT, shadowOf(setting).getNextStartedActivity().getAction());
    }
}
