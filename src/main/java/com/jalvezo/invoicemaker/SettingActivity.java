/*
 * Shows the current logo and replaces it with an image the user picks. A tap first checks both
 * storage permissions; if either is missing, it asks with code 13, and the result callback starts
 * the picker only when both were granted. The picker's result is decoded, written over logoFile as
 * a JPEG and then shown from that file, so the preview always reflects what is on disk rather than
 * the picked original.
 */
package com.jalvezo.invoicemaker;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Lets the user pick the logo that CreateFragment puts below the PDF's heading.
 */
public class SettingActivity extends AppCompatActivity implements View.OnClickListener {

    ImageView logo;
    Button pick_logo;
    // The file CreateFragment.addTitlePage reads.
    File logoFile = new File(Environment.getExternalStorageDirectory() + File.separator + "InvoiceMaker" + File.separator + "logo.jpg");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        logo = findViewById(R.id.logo);
        pick_logo = findViewById(R.id.pick_logo);
        pick_logo.setOnClickListener(this);
        showLogo();
    }

    @Override
    public void onClick(View v) {
        // The logo is written to external storage, so it needs the same permissions as the PDF.
        if (ActivityCompat.checkSelfPermission(SettingActivity.this,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(SettingActivity.this,
                        android.Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            pickImage();
        } else {
            // Main2Activity also uses code 13, but each activity receives the results of its own
            // requests only.
            ActivityCompat.requestPermissions(SettingActivity.this,
                    new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE}, 13);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == 13) {
            // This is the same sum test as in Main2Activity: 0 + 0 passes, and any -1 fails.
            if (grantResults.length > 0 && grantResults[0] + grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                pickImage();
            } else {
                Toast.makeText(this, "Permission required for saving the logo", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void pickImage() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        // 1001 is matched again in onActivityResult, where the chosen image arrives as a Uri in
        // the result's data.
        startActivityForResult(intent, 1001);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker gives a result code other than RESULT_OK, or no data, and the old
        // logo stays.
        if (requestCode == 1001 && resultCode == RESULT_OK && data != null) {
            // Try-with-resources closes the input stream whether or not decoding succeeds.
            try (InputStream in = getContentResolver().openInputStream(data.getData())) {
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                // A picked file that is no image decodes to null and leaves the logo as it was.
                if (bitmap == null) {
                    return;
                }
                // mkdirs creates InvoiceMaker/ when this runs before any PDF has been written. Its
                // result is not checked, so a failure shows up as an IOException from the stream
                // below.
                logoFile.getParentFile().mkdirs();
                FileOutputStream out = new FileOutputStream(logoFile);
                // Re-encoding at quality 90 means the stored logo is always a JPEG, whatever
                // format was picked, matching the file's .jpg name.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                out.close();
                showLogo();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void showLogo() {
        // Without a file, the ImageView keeps whatever its layout gives it.
        if (logoFile.exists()) {
            logo.setImageBitmap(BitmapFactory.decodeFile(logoFile.getAbsolutePath()));
        }
    }
}
