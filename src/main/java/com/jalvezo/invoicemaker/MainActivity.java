/*
 * Collects an invoice from a form (seller, recipient, invoice number, order and delivery dates,
 * description, a growing list of product rows and an optional GST rate) and exports it as an A4
 * PDF built with iText or as a CSV of the product rows, both saved in an InvoiceMaker folder on
 * external storage. Product rows are inflated on demand and their three EditTexts are kept in
 * parallel lists that the PDF and CSV code read by index. Amounts are computed only at export time
 * from the row text, the isGst flag and the chosen percentage. local_flag is set by the button or
 * menu before validation and decides whether the PDF is opened or sent once written. Storage
 * permission is requested with code 13 for the PDF and 14 for the CSV, and the result handler
 * resumes the export; each export that writes its file then clears the form.
 */
package com.jalvezo.invoicemaker;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.Image;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class MainActivity extends AppCompatActivity implements View.OnClickListener{

    static Image image;
    Button create_invoice,add_product;
    EditText com_name,com_phone,com_address,order_date,delivery_date,invoice_no,rec_name,rec_phone,rec_address,description;
    LinearLayout lay_first,lay_second,pdf_lay_product,lay_product,lay_main;
    HorizontalScrollView horizontalScrollView;
    TextView pdf_com_name,pdf_com_phone,pdf_com_address,pdf_order_date,pdf_delivery_date,pdf_invoice_no,pdf_rec_name,pdf_rec_phone,pdf_rec_address,pdf_description,pdf_gst,pdf_grand_total;
    /**
     * Current date in the selected pattern, set in setUpDATA and on each date-format change;
     * clear() puts it back into both date fields.
     */
    String today;
    Document document;
    /**
     * Written by the two radio-button listeners and read at export time by calculateAmount,
     * addTitlePage and fastCSV, so the tax mode is taken as it stands when the file is built.
     */
    boolean isGst = false;
    /**
     * Patterns offered in the date spinner; the chosen string is passed straight to
     * SimpleDateFormat, so each entry must be a valid pattern.
     */
    private static ArrayList<String> date_format = new ArrayList<String>()
    {
        {
            add("dd/MM/yyyy");
            add("MM/dd/yyyy");
            add("yyyy/MM/dd");
            add("yyyy/dd/MM");
            add("dd-MM-yyyy");
            add("MM-dd-yyyy");
            add("yyyy-MM-dd");
            add("yyyy-dd-MM");
        }
    };
    /**
     * Rate labels for the GST spinner; the "%" is stripped by getNumberFromString before use, so
     * "18%" becomes 18.0.
     */
    private static ArrayList<String> gst_percentage = new ArrayList<String>()
    {
        {
            add("5%");
            add("12%");
            add("18%");
            add("28%");
        }
    };
    ArrayAdapter adapter_date,adapter_gst;
    Spinner spinner_date,spinner_gst;
    RadioGroup radioTax;
    RelativeLayout lay_data_format,lay_gst;
    RadioButton radioTaxButton,radioSimple,radioGST;
    /**
     * Number of product rows added since the last clear(); fastCSV uses it as the loop bound over
     * the three row lists.
     */
    int count_product = 0;
    /**
     * name, price and quantity are parallel: addSingleProduct appends one EditText to each, so
     * index i is the same row in all three.
     */
    public ArrayList<EditText> name = new ArrayList<>();
    public ArrayList<EditText> price = new ArrayList<>();
    public ArrayList<EditText> quantity = new ArrayList<>();
    /**
     * Formatted amount of each product row, refilled by addTitlePage for every PDF and summed by
     * calculateGrandTotal.
     */
    public ArrayList<String> totals = new ArrayList<>();
    ProgressDialog progressDialog;
    /**
     * Pattern behind sdf and today; replaced when the user picks another entry in the date
     * spinner.
     */
    String current_date_format = "dd/MM/yyyy";
    /**
     * Label of the selected GST rate, printed as is in the PDF and CSV and parsed for the
     * calculation.
     */
    String current_gst_percentage = "5%";
    /**
     * Chooses what fastPDF does with the written file: 25 opens it in a viewer, 15 sends it; any
     * other value, such as this initial 5, writes the file without opening or sending it.
     */
    int local_flag = 5;
    // The menu item ("open" or "share") whose CSV waits for the storage permission (request 14).
    String csv_caller;
    ProgressBar progressbar;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // init() must follow setContentView because it looks the views up in this layout, and
        // setUpDATA() must follow init() because it uses those views.
        setContentView(R.layout.activity_main);
        init();//this function is used to initialise all the fields of the activity.
        setUpDATA();//this function is used to set all the data.
        // Requests a banner ad for the adView in the layout.
        loadAds();
    }
    private void loadAds() {
        AdView adView =findViewById(R.id.adView);
        AdRequest adrequest = new AdRequest.Builder().build();
        adView.loadAd(adrequest);
    }

    @Override
    public void onClick(View v) {
        // The activity is the click listener for the four views registered in init(): the create
        // button, the add-row button and the two date fields.
        switch (v.getId()){
            case R.id.create_invoice:
                // 25 makes fastPDF open the finished PDF in a viewer instead of sending it.
                local_flag = 25;
                onCreateInvoice();
                break;
            case R.id.add_product:
                addSingleProduct();
                break;
            case R.id.order_date:
                // The dialog starts at myCalendar, which both pickers share, so it opens on the
                // last date picked in either field, or today before any pick.
                new DatePickerDialog(MainActivity.this, date_picker_order, myCalendar
                        .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DAY_OF_MONTH)).show();
                break;
                case R.id.Delivery_date:
                new DatePickerDialog(MainActivity.this, date_picker_delivery, myCalendar
                        .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DAY_OF_MONTH)).show();
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Request 13 comes from onCreateInvoice, so a grant resumes the PDF export with the
        // local_flag set before the request.
        if (requestCode == 13) {
            // PERMISSION_GRANTED is 0 and PERMISSION_DENIED is -1, so the sum of the two results
            // equals PERMISSION_GRANTED only when write and read were both granted.
            if (grantResults.length > 0 && grantResults[0] + grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                fastPDF();
            } else {
                Toast.makeText(this, "Permission required for accessing pdf", Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == 14 && grantResults.length > 0 && grantResults[0] + grantResults[1] == PackageManager.PERMISSION_GRANTED) {
            fastCSV(csv_caller);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case R.id.open_csv:

                // The strings "open" and "share" are the exact values fastCSV compares its caller
                // against.
                fastCSV("open");
                break;

            case R.id.share_csv:
                fastCSV("share");
                break;

            case R.id.setting:
                Intent intent = new Intent(MainActivity.this,SettingActivity.class);
                startActivity(intent);
                break;

            case R.id.clear:
                clear();
                break;

            case R.id.share:
                // 15 makes fastPDF send the finished PDF through ACTION_SEND after the same
                // validation as the create button.
                local_flag = 15;
                onCreateInvoice();
                break;
        }
        return true;
    }

    /**
     * Binds every view field used later and registers this activity as click listener; all other
     * setup depends on these lookups.
     */
    private void init() {
        progressbar = findViewById(R.id.progressbar);
        lay_product = findViewById(R.id.lay_product);
        lay_data_format = findViewById(R.id.lay_data_format);
        lay_gst = findViewById(R.id.lay_gst);
        create_invoice = findViewById(R.id.create_invoice);
        create_invoice.setOnClickListener(this);
        add_product = findViewById(R.id.add_product);
        add_product.setOnClickListener(this);
        com_name = findViewById(R.id.com_name);
        com_phone = findViewById(R.id.com_phone);
        com_address = findViewById(R.id.com_address);
        order_date = findViewById(R.id.order_date);
        order_date.setOnClickListener(this);
        delivery_date = findViewById(R.id.Delivery_date);
        delivery_date.setOnClickListener(this);
        invoice_no = findViewById(R.id.invoice_no);
        rec_name = findViewById(R.id.rec_name);
        rec_phone = findViewById(R.id.rec_phone);
        rec_address = findViewById(R.id.rec_address);
        description = findViewById(R.id.description);
        radioTax = findViewById(R.id.radioTax);
        radioSimple = findViewById(R.id.radioSimple);
        radioGST = findViewById(R.id.radioGST);
        spinner_date = findViewById(R.id.spinner_date);
        spinner_gst = findViewById(R.id.spinner_gst);
    }

    /**
     * Fills both spinners, builds the two date listeners, writes today into the date fields, adds
     * the first product row and wires the tax radio buttons.
     */
    private void setUpDATA()
    {
        setDateFormat();
        setGstPercentage();
        // Stores the picked day in myCalendar and writes it with sdf, so the text uses whatever
        // pattern is current when the date is picked.
        date_picker_order = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                myCalendar.set(Calendar.YEAR, year);
                myCalendar.set(Calendar.MONTH, monthOfYear);
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                order_date.setText(sdf.format(myCalendar.getTime()));
            }

        };
        date_picker_delivery = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                myCalendar.set(Calendar.YEAR, year);
                myCalendar.set(Calendar.MONTH, monthOfYear);
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                delivery_date.setText(sdf.format(myCalendar.getTime()));
            }

        };

        // Rebuilt from current_date_format so the initial dates use the same pattern as the
        // spinner selection.
        sdf = new SimpleDateFormat(current_date_format, Locale.UK);
        today = sdf.format(Calendar.getInstance().getTime());
        order_date.setText(today);
        delivery_date.setText(today);
        // The form starts with one empty product row, which keeps count_product and the three row
        // lists at size one.
        addSingleProduct();
        // Both radios set isGst; when one is checked in the group the other is unchecked, and the
        // two listeners then agree on the value.
        radioSimple.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked)
                {
                    isGst = false;
                }
                else
                {
                    isGst = true;
                }
            }
        });
        // Besides the flag, this listener shows the GST rate spinner only while GST mode is
        // checked.
        radioGST.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked)
                {
                    isGst = true;
                    lay_gst.setVisibility(View.VISIBLE);
                }
                else
                {
                    isGst = false;
                    lay_gst.setVisibility(View.GONE);
                }
            }
        });

    }
    /**
     * Picking a pattern rebuilds sdf and overwrites both date fields with today in the new
     * pattern, so dates picked earlier are lost.
     */
    private void setDateFormat()
    {
        adapter_date = new ArrayAdapter(MainActivity.this,R.layout.custom_spinner_item,date_format);
        spinner_date.setPrompt("Select Date Format");
        spinner_date.setAdapter(adapter_date);
        spinner_date.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                current_date_format = parent.getItemAtPosition(position).toString();
                sdf = new SimpleDateFormat(current_date_format, Locale.UK);
                today = sdf.format(Calendar.getInstance().getTime());
                order_date.setText(today);
                delivery_date.setText(today);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }
    /**
     * Only stores the chosen label; nothing is recalculated until the next export.
     */
    private void setGstPercentage()
    {
        adapter_gst = new ArrayAdapter(MainActivity.this,R.layout.custom_spinner_item,gst_percentage);
        spinner_gst.setPrompt("Select Gst Percentage");
        spinner_gst.setAdapter(adapter_gst);
        spinner_gst.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                current_gst_percentage = parent.getItemAtPosition(position).toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }
    /**
     * Both listeners are created in setUpDATA and write into the one shared myCalendar.
     */
    DatePickerDialog.OnDateSetListener date_picker_order,date_picker_delivery;
    Calendar myCalendar = Calendar.getInstance();
    /**
     * Starts with the first pattern of date_format and is replaced in setUpDATA and on each format
     * change.
     */
    SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.UK);
    /**
     * Inflates one custom_product row, appends its name, price and quantity EditTexts to the
     * parallel lists at the same new index and shows the row in lay_product.
     */
    private void addSingleProduct()
    {
        count_product++;
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent; addView below attaches it to lay_product.
        View addview = inflater.inflate(R.layout.custom_product,null);
        final EditText _quantity= addview.findViewById(R.id.quantity);
        final EditText _price = addview.findViewById(R.id.price);
        EditText _name = addview.findViewById(R.id.name);
        name.add(_name);
        price.add(_price);
        quantity.add(_quantity);
        lay_product.addView(addview);
    }
    /**
     * Empty price or quantity counts as 0; any other text goes through Double.parseDouble, which
     * throws NumberFormatException for non-numeric input. Example: price 100, quantity 3 and GST
     * 18% give 300 + 54 = 354.00; without GST the result is 300.00.
     */
    private String calculateAmount(String price_sub_total,String qty)
    {
        double sub_total = (!price_sub_total.isEmpty()) ? Double.parseDouble(price_sub_total) : 0;
        double quantity = (!qty.isEmpty()) ? Double.parseDouble(qty) : 0;
        double total_amount = sub_total * quantity;
        double gst = 0.0;
        if(isGst)
        {
            // The rate is parsed from its label on every call, for example "12%" gives 12.0, so
            // total_amount*12/100 is added.
            gst = (total_amount*(getNumberFromString(current_gst_percentage)))/100;
        }
        else
        {
            gst = 0.0;
        }
        double amount = total_amount+gst;
        // Locale.UK, as for the dates, so calculateGrandTotal can parse the amount back.
        return String.format(Locale.UK, "%.2f",amount);
    }
    /**
     * Sums every entry in totals, so it is only correct after the product loop in addTitlePage has
     * filled the list, which it empties first.
     */
    private String calculateGrandTotal()
    {
        double total = 0;
        // Each entry was formatted by calculateAmount with two decimals, so parsing it back is
        // exact to the cent shown in the rows.
        for(int i=0;i<totals.size();i++)
        {
            total+=Double.parseDouble(totals.get(i));
        }
        return String.format(Locale.UK, "%.2f",total);
    }
    /**
     * Checks the required fields in order and marks only the first empty one with an error;
     * address, description and the product rows are not required.
     */
    private void onCreateInvoice()
    {
        if (com_name.getText().toString().isEmpty()) {
            com_name.setError(getString(R.string.error_com_name));
        } else if (com_phone.getText().toString().isEmpty()) {
            com_phone.setError(getString(R.string.error_com_phone));
        } else if (invoice_no.getText().toString().isEmpty()){
            invoice_no.setError(getString(R.string.error_invoice_no));
        }
        else if (rec_name.getText().toString().isEmpty()){
            rec_name.setError(getString(R.string.error_rec_name));
        }
        else if (rec_phone.getText().toString().isEmpty()){
            rec_phone.setError(getString(R.string.error_rec_phone));
        }
        else {
            // Runtime storage permission exists from API 23 (M); below that fastPDF runs straight
            // away.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (ActivityCompat.checkSelfPermission(MainActivity.this,
                        android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                        ActivityCompat.checkSelfPermission(MainActivity.this,
                                android.Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    fastPDF();
                } else {
                    // Asks for both permissions with code 13; onRequestPermissionsResult calls
                    // fastPDF when both are granted.
                    ActivityCompat.requestPermissions(MainActivity.this,
                            new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE}, 13);
                }

            } else {
                fastPDF();
            }
        }
    }
    /**
     * Removes every character except digits and dots before parsing, so "28%" becomes "28" and
     * then 28.0; a string with no digits leaves "" and parseDouble throws NumberFormatException.
     */
    public static double getNumberFromString(String str) {

        return Double.parseDouble(str.replaceAll("[^\\.0123456789]", ""));
    }
    /**
     * Resets the text fields and dates, then empties the three row lists, totals and count_product
     * together with the row views, so list indexes and visible rows stay in step. The tax radio
     * buttons and the two spinners keep their selection.
     */
    private void clear()
    {
        com_name.setText("");
        com_phone.setText("");
        com_address.setText("");
        order_date.setText(today);
        delivery_date.setText(today);
        invoice_no.setText("");
        rec_name.setText("");
        rec_phone.setText("");
        rec_address.setText("");
        description.setText("");
        count_product = 0;
        name.clear();
        price.clear();
        quantity.clear();
        totals.clear();
        lay_product.removeAllViews();
        // Adds a fresh empty row, leaving count_product and each row list at size one as at
        // startup.
        addSingleProduct();
    }
    /**
     * Builds a file in the InvoiceMaker folder at the root of external storage named after the
     * current milliseconds, such as invoicePDF_<millis>.pdf. The extension check is
     * case-sensitive: only "pdf" and "CSV" give a file, anything else returns null.
     */
    private File getNewFile(String extension) {
        File file = null;
        File pdfFolder = new File(Environment.getExternalStorageDirectory() + File.separator + "InvoiceMaker" + File.separator);
        if (!pdfFolder.exists()) {
            // Creates the folder and any missing parents on first use.
            pdfFolder.mkdirs();
        }
        long identifier = System.currentTimeMillis();
        if(extension.equals("pdf")) {
            file = new File(pdfFolder, "invoicePDF_" + identifier + ".pdf");

            // Removes a file left with the same name so the export starts from an empty file.
            if (file.exists()) {
                file.delete();
            }
        }
        else if(extension.equals("CSV"))
        {
            file = new File(pdfFolder, "invoiceCSV_" + identifier + ".CSV");

            if (file.exists()) {
                file.delete();
            }
        }
        return file;
    }
    /**
     * Always writes to the same preview.pdf, deleting the previous one first. The extension
     * argument is not used for the name.
     */
    private File getPreviewFile(String extension) {
        File pdfFolder = new File(Environment.getExternalStorageDirectory() + File.separator + "InvoiceMaker" + File.separator);
        if (!pdfFolder.exists()) {
            pdfFolder.mkdirs();
        }
        File file = new File(pdfFolder, "preview.pdf");
        if (file.exists()) {
            file.delete();
        }
        return file;
    }
    /**
     * Writes the PDF to a new file, opens or sends it according to local_flag and clears the form;
     * if writing fails it shows a message and keeps the form.
     */
    private void fastPDF() {

        progressbar.setVisibility(View.VISIBLE);

        File pdfFile = getNewFile("pdf");
        Document document = new Document(PageSize.A4);
        boolean written = false;
        try {
            // Binds a writer to the output stream; this has to happen before open() so the content
            // added afterwards is written to the file.
            PdfWriter.getInstance(document, new FileOutputStream(pdfFile));
            document.open();
            addMetaData(document);
            addTitlePage(document);
            written = true;

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (DocumentException e) {
            e.printStackTrace();
        }
        // Closed whether or not an exception occurred, which ends the document before the file is
        // used.
        document.close();
        // A file that failed is neither opened nor shared, and the form keeps its entries.
        if (!written) {
            Toast.makeText(getApplicationContext(), "Could not write the PDF", Toast.LENGTH_LONG).show();
            progressbar.setVisibility(View.GONE);
            return;
        }

        Uri path;

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            path = FileProvider.getUriForFile(getApplicationContext(), getApplicationContext().getPackageName() +
                    ".provider", pdfFile);
        } else {
            path = Uri.fromFile(pdfFile);
        }

        if(local_flag == 15)
        {
            try {
                Intent i = new Intent(Intent.ACTION_SEND);
                i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                i.setDataAndType(path, "application/pdf");
                i.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
                i.putExtra(Intent.EXTRA_STREAM, path);
                // Started for a result with code 1000 so onActivityResult runs when the user comes
                // back.
                startActivityForResult(i, 1000);

            } catch (Exception e) {
                System.out.println("error-" + e.toString());
            }
        }
        else if(local_flag == 25)
        {
            try {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                i.setDataAndType(path, "application/pdf");
                // A missing viewer raises ActivityNotFoundException, which only shows a message;
                // the form is still cleared below.
                startActivityForResult(i, 1000);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(getApplicationContext(), "No PDF Viewer Installed", Toast.LENGTH_LONG).show();
            }
        }
        // Reached only after a successful write, whichever action ran or failed to start.
        clear();
        progressbar.setVisibility(View.GONE);
    }
    /**
     * Renders the same content into the fixed preview file and returns it; exceptions are printed,
     * not thrown, so the file is returned even when writing failed.
     */
    public File previewPDF(){
        File pdfFile = getPreviewFile("pdf");
        Document document = new Document(PageSize.A4);
        try {
            PdfWriter.getInstance(document, new FileOutputStream(pdfFile));
            document.open();
            addMetaData(document);
            addTitlePage(document);

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (DocumentException e) {
            e.printStackTrace();
        }
        document.close();

        return pdfFile;
    }
    /**
     * Sets fixed title, subject, keywords, author and creator strings in the PDF document
     * information.
     */
    public void addMetaData(Document document) {
        document.addTitle("InvoiceMaker");
        document.addSubject("Person Info");
        document.addKeywords("Personal,\tEducation, Skills");
        document.addAuthor("InvoiceMaker");
        document.addCreator("InvoiceMaker");
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        System.out.println("REQUEST_CODE"+requestCode);
        if (App.mInterstitialAd.isLoaded()) {
            App.mInterstitialAd.show();

        }
    }
    /**
     * Adds, top to bottom: heading, seller block, invoice number and dates, product table with
     * grand total, description and recipient block, using table1 as a repeated rule between
     * sections. It also refills totals, so calculateGrandTotal is valid only after the product
     * loop has run.
     */
    public void addTitlePage(Document document)
            throws DocumentException {
        Font catFont = new Font(Font.FontFamily.TIMES_ROMAN, 18, Font.BOLD);
        Font catFont_head = new Font(Font.FontFamily.TIMES_ROMAN, 22, Font.BOLD | Font.UNDERLINE, BaseColor.BLACK);
        Font subFont = new Font(Font.FontFamily.TIMES_ROMAN, 12, Font.BOLD);
        Font smallBold = new Font(Font.FontFamily.TIMES_ROMAN, 12,Font.NORMAL);

        Paragraph blank_line = new Paragraph();
        blank_line.add("\n");
        Paragraph blank_2_line = new Paragraph();
        blank_2_line.add("\n \n");

        // single-cell table used as a separator line
        PdfPTable table1 = new PdfPTable(1);
        table1.setWidthPercentage(100);
        PdfPCell c1 = new PdfPCell(new Paragraph(""));
        // Only the bottom and left edges are drawn, so the empty full-width cell shows as a
        // horizontal line.
        c1.setBorder(Rectangle.BOTTOM | Rectangle.LEFT);
        table1.addCell(c1);

        Paragraph heading = new Paragraph();
        heading.setFont(catFont_head);
        heading.add("Invoice\n");
        heading.setAlignment(Element.ALIGN_CENTER);
        document.add(heading);

        Paragraph shop_data = new Paragraph();
        shop_data.setFont(subFont);
        shop_data.add("\n"+com_name.getText().toString()+"\n");
        shop_data.add(com_phone.getText().toString()+"\n");
        shop_data.add(com_address.getText().toString()+"\n");
        shop_data.setAlignment(Element.ALIGN_LEFT);
        document.add(shop_data);

        document.add(blank_line);
        document.add(table1);
        document.add(blank_2_line);

        // Column labels in table2 and the values in table3 below share the same three equal-width
        // columns, so each value sits under its label.
        PdfPTable table2 = new PdfPTable(3);
        table2.setWidthPercentage(100);
        PdfPCell c2 = new PdfPCell(new Paragraph("Invoice No."));
        PdfPCell c3 = new PdfPCell(new Paragraph("Order Date"));
        PdfPCell c4 = new PdfPCell(new Paragraph("Delivery Date"));
        c2.setHorizontalAlignment(Element.ALIGN_LEFT);
        c3.setHorizontalAlignment(Element.ALIGN_LEFT);
        c4.setHorizontalAlignment(Element.ALIGN_LEFT);
        c2.setBorder(Rectangle.NO_BORDER);
        c3.setBorder(Rectangle.NO_BORDER);
        c4.setBorder(Rectangle.NO_BORDER);
        table2.addCell(c2);
        table2.addCell(c3);
        table2.addCell(c4);
        document.add(table2);

        document.add(table1);

        PdfPTable table3 = new PdfPTable(3);
        table3.setWidthPercentage(100);
        PdfPCell c5 = new PdfPCell(new Paragraph(invoice_no.getText().toString()));
        PdfPCell c6 = new PdfPCell(new Paragraph(order_date.getText().toString()));
        PdfPCell c7 = new PdfPCell(new Paragraph(delivery_date.getText().toString()));
        c5.setHorizontalAlignment(Element.ALIGN_LEFT);
        c6.setHorizontalAlignment(Element.ALIGN_LEFT);
        c7.setHorizontalAlignment(Element.ALIGN_LEFT);
        c5.setBorder(Rectangle.NO_BORDER);
        c6.setBorder(Rectangle.NO_BORDER);
        c7.setBorder(Rectangle.NO_BORDER);
        table3.addCell(c5);
        table3.addCell(c6);
        table3.addCell(c7);
        document.add(table3);
        document.add(blank_2_line);

        PdfPTable table4 = new PdfPTable(5);
        table4.setWidthPercentage(100);
        PdfPCell c8 = new PdfPCell(new Paragraph("NAME"));
        PdfPCell c9 = new PdfPCell(new Paragraph("PRICE"));
        PdfPCell c10 = new PdfPCell(new Paragraph("QUANTITY"));
        PdfPCell c11;
        // In simple mode the GST column stays but is left blank, so the five columns line up with
        // the rows below.
        if(isGst)
        {
            c11 = new PdfPCell(new Paragraph("GST"));
        }
        else
        {
            c11 = new PdfPCell(new Paragraph(""));
        }
        PdfPCell c12 = new PdfPCell(new Paragraph("TOTAL"));
        c8.setHorizontalAlignment(Element.ALIGN_LEFT);
        c8.setBorder(Rectangle.NO_BORDER);
        c9.setHorizontalAlignment(Element.ALIGN_LEFT);
        c9.setBorder(Rectangle.NO_BORDER);
        c10.setHorizontalAlignment(Element.ALIGN_LEFT);
        c10.setBorder(Rectangle.NO_BORDER);
        c11.setHorizontalAlignment(Element.ALIGN_LEFT);
        c11.setBorder(Rectangle.NO_BORDER);
        c12.setHorizontalAlignment(Element.ALIGN_LEFT);
        c12.setBorder(Rectangle.NO_BORDER);
        table4.addCell(c8);
        table4.addCell(c9);
        table4.addCell(c10);
        table4.addCell(c11);
        table4.addCell(c12);
        document.add(table4);
        document.add(table1);
        PdfPTable table4_1 = new PdfPTable(5);
        table4_1.setWidthPercentage(100);
        // Emptied for each document: the row reads totals.get(i) and the grand total sums every
        // entry, so amounts of an earlier document must not stay in it.
        totals.clear();
        // Builds one five-cell row per entry in name, reading price and quantity at the same
        // index.
        for (int i=0;i<name.size();i++)
        {
            // Computed once per row and stored, so the row total and the grand total come from the
            // same value.
            String amount = calculateAmount(price.get(i).getText().toString(),quantity.get(i).getText().toString());
            totals.add(amount);
            PdfPCell c13 = new PdfPCell(new Paragraph(name.get(i).getText().toString()));
            c13.setHorizontalAlignment(Element.ALIGN_LEFT);
            c13.setBorder(Rectangle.NO_BORDER);
            table4_1.addCell(c13);
            PdfPCell c14 = new PdfPCell(new Paragraph(price.get(i).getText().toString()));
            c14.setHorizontalAlignment(Element.ALIGN_LEFT);
            c14.setBorder(Rectangle.NO_BORDER);
            table4_1.addCell(c14);
            PdfPCell c15 = new PdfPCell(new Paragraph(quantity.get(i).getText().toString()));
            c15.setHorizontalAlignment(Element.ALIGN_LEFT);
            c15.setBorder(Rectangle.NO_BORDER);
            table4_1.addCell(c15);
            PdfPCell c16;
            if(isGst)
            {
                 c16 = new PdfPCell(new Paragraph(current_gst_percentage));
            }
            else
            {
                c16 = new PdfPCell(new Paragraph(""));
            }
            c16.setHorizontalAlignment(Element.ALIGN_LEFT);
            c16.setBorder(Rectangle.NO_BORDER);
            table4_1.addCell(c16);
            PdfPCell c17 = new PdfPCell(new Paragraph(totals.get(i) ));
            c17.setHorizontalAlignment(Element.ALIGN_LEFT);
            c17.setBorder(Rectangle.NO_BORDER);
            table4_1.addCell(c17);
        }
        document.add(table4_1);

        document.add(table1);
        PdfPTable table5 = new PdfPTable(5);
        table5.setWidthPercentage(100);
        PdfPCell c18 = new PdfPCell(new Paragraph(""));
        PdfPCell c19 = new PdfPCell(new Paragraph(""));
        PdfPCell c20 = new PdfPCell(new Paragraph("GRAND TOTAL"));
        PdfPCell c21 = new PdfPCell(new Paragraph(""));
        // Called after the product loop, so totals already holds every row of this document.
        PdfPCell c22 = new PdfPCell(new Paragraph(calculateGrandTotal()));
        c18.setHorizontalAlignment(Element.ALIGN_LEFT);
        c18.setBorder(Rectangle.NO_BORDER);
        c19.setHorizontalAlignment(Element.ALIGN_LEFT);
        c19.setBorder(Rectangle.NO_BORDER);
        c20.setHorizontalAlignment(Element.ALIGN_LEFT);
        c20.setBorder(Rectangle.NO_BORDER);
        c21.setHorizontalAlignment(Element.ALIGN_LEFT);
        c21.setBorder(Rectangle.NO_BORDER);
        c22.setHorizontalAlignment(Element.ALIGN_LEFT);
        c22.setBorder(Rectangle.NO_BORDER);
        table5.addCell(c18);
        table5.addCell(c19);
        table5.addCell(c20);
        table5.addCell(c21);
        table5.addCell(c22);
        document.add(table5);

        document.add(blank_2_line);

        Paragraph description_1 = new Paragraph();

        description_1.add("Description:-"+description.getText().toString());

        document.add(description_1);

        document.add(table1);
        document.add(blank_line);

        Paragraph rec = new Paragraph();
        rec.setFont(subFont);
        rec.add("\n"+rec_name.getText().toString()+"\n");
        rec.add(rec_phone.getText().toString()+"\n");
        rec.add(rec_address.getText().toString()+"\n");
        rec.setAlignment(Element.ALIGN_LEFT);
        document.add(rec);

        // Ends the page so the content does not continue on the last page.
        document.newPage();
    }
    /**
     * Writes the product rows to a new CSV file and then opens or shares it according to caller. A
     * header line comes first, then one line per product with name, price, quantity, GST label and
     * total.
     */
    public void fastCSV(String caller)
    {
        // Like the PDF, the CSV needs the storage permission from API 23; the answer to request 14
        // writes it for the same caller.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ActivityCompat.checkSelfPermission(MainActivity.this,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            csv_caller = caller;
            ActivityCompat.requestPermissions(MainActivity.this,
                    new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE}, 14);
            return;
        }
        progressbar.setVisibility(View.VISIBLE);
        // Prints the row count to standard output before the rows are read.
        System.out.println("countProduct="+count_product);
        ArrayList<CSV> csvDatas = new ArrayList<CSV>();
        // count_product is raised once per addSingleProduct and reset in clear(), so it matches
        // the size of name, price and quantity, which belong to this screen like it does. Those
        // three lists are filled together, so index i is the same product row in each.
        for(int i = 0; i<count_product;i++)
        {
            CSV svd = new CSV();
            svd.setName(name.get(i).getText().toString());
            svd.setPrice(price.get(i).getText().toString());
            svd.setQty(quantity.get(i).getText().toString());
            if(isGst)
            {
                svd.setGst(current_gst_percentage);
            }
            else
            {
                // In simple mode the GST column holds "-" instead of being empty.
                svd.setGst("-");
            }
            // Uses the same calculation as the PDF rows, so the CSV total matches the PDF for the
            // same input.
            svd.setTotal(calculateAmount(price.get(i).getText().toString(),quantity.get(i).getText().toString()));
            csvDatas.add(svd);
        }
        try {
            File csvFile = getNewFile("CSV");
            // Each line is written through CSVUtils.writeLine; flush and close below finish the
            // file before it is handed to another app.
            FileWriter fileWriter = new FileWriter(csvFile);
			CSVUtils.writeLine(fileWriter, Arrays.asList("Product Name", "Product Price", "Product Quantity", "GST(%)", "Total Amount"));

			for (CSV csv : csvDatas) {
				List<String> list = new ArrayList<>();
				list.add(csv.getName());
				list.add(csv.getPrice());
				list.add(csv.getQty());
            	list.add(csv.getGst());
                list.add(csv.getTotal());
				CSVUtils.writeLine(fileWriter, list);
			}
			fileWriter.flush();
			fileWriter.close();

            Uri path;

            // Same URI rule as fastPDF: a FileProvider content URI from API 24, a file URI below.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                path = FileProvider.getUriForFile(getApplicationContext(), getApplicationContext().getPackageName() +
                        ".provider", csvFile);
            } else {
                path = Uri.fromFile(csvFile);
            }
            if(caller.equals("open"))
            {
                try {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    // Opened with the MIME type "application/CSV"; when no app handles it,
                    // ActivityNotFoundException only shows a message.
                    i.setDataAndType(path, "application/CSV");
                    startActivity(i);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(getApplicationContext(), "No CSV Viewer Installed", Toast.LENGTH_LONG).show();
                }
            }
            else if(caller.equals("share"))
            {
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("application/CSV");
                shareIntent.putExtra(Intent.EXTRA_STREAM,path);
                // Wraps the send intent in a chooser titled "Send to..." so the user picks the
                // target app each time.
                startActivity(Intent.createChooser(shareIntent, "Send to..."));
            }
        } catch (Exception e) {
            System.out.println("error-"+e);
            // The form keeps its entries when the file could not be written or handed on.
            Toast.makeText(getApplicationContext(), "Could not write the CSV", Toast.LENGTH_LONG).show();
            progressbar.setVisibility(View.GONE);
            return;
        }
        // Like fastPDF, exporting the CSV resets the form once the file is written and handed on.
        clear();
        progressbar.setVisibility(View.GONE);
    }
}
