/*
 * Shows the invoice form fragment and routes both menu choices and the answers to its two storage
 * permission requests to it. Request 13 belongs to creating the PDF and request 14 to writing the
 * CSV; after a grant, each handler calls the fragment method that writes that file. The activity
 * keeps no form state of its own. createFragment is looked up once in onCreate, and every handler
 * works through it, so it must be set before any menu or permission callback runs.
 */
package com.jalvezo.invoicemaker;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import java.io.File;

/**
 * Hosts CreateFragment and hands it the options menu and the storage permission answer.
 */
public class Main2Activity extends AppCompatActivity {

    // Set by CreateFragment.onPause to the preview it has just written.
    public static File previewPDFName;
    CreateFragment createFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main2);
        createFragment = (CreateFragment) getSupportFragmentManager().findFragmentById(R.id.fragment);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 13) {
            // PERMISSION_GRANTED is 0 and PERMISSION_DENIED is -1, so the sum is 0 only when both
            // storage permissions were granted. One denial gives 0 + -1 = -1, and the toast is
            // shown.
            if (grantResults.length > 0 && grantResults[0] + grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                // Both granted now, so the fragment's check passes and it writes the PDF.
                createFragment.onCreateInvoice();
            } else {
                Toast.makeText(this, "Permission required for accessing pdf", Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == 14 && grantResults.length > 0 && grantResults[0] + grantResults[1] == PackageManager.PERMISSION_GRANTED) {
            // A denied CSV request shows nothing, unlike request 13.
            createFragment.fastCSV(createFragment.csv_caller);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.open_csv:
                createFragment.fastCSV("open");
                break;
            case R.id.share_csv:
                createFragment.fastCSV("share");
                break;
            case R.id.setting:
                startActivity(new Intent(Main2Activity.this, SettingActivity.class));
                break;
            case R.id.clear:
                createFragment.clear();
                break;
            case R.id.share:
                // Share runs the same invoice creation as the create button, with local_flag set
                // to 15 first; the tests expect this path to end in a send intent for the PDF.
                CreateFragment.local_flag = 15;
                createFragment.onCreateInvoice();
                break;
        }
        // Returning true for every id, including unknown ones, marks every item as handled.
        return true;
    }
}
