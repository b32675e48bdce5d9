/*
 * Collects an invoice form (sender, receiver, invoice number, order and delivery dates,
 * description, a growing list of product rows and a plain or GST tax choice) and writes it as a
 * PDF or CSV file in an InvoiceMaker folder on external storage. onCreateView calls init to bind
 * views, then setUpDATA to fill the spinners, wire the date pickers and add the first product row.
 * The create button sets local_flag to 25 and runs onCreateInvoice, which validates and checks
 * permissions before fastPDF builds the document through addMetaData and addTitlePage, opens it
 * and calls clear. fastCSV does the same for CSV, opening or sharing by its caller argument. The
 * parallel row lists, count_product, isGst, current_gst_percentage and sdf are shared state that
 * all these paths read, and onPause renders the current form into preview.pdf for Main2Activity.
 */
package com.jalvezo.invoicemaker;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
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

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * A support-library Fragment that is its own click listener, so one onClick handles the create,
 * add-row and both date fields.
 */
public class CreateFragment extends Fragment implements View.OnClickListener {

    /**
     * Sender inputs; their text is copied into the PDF header block, and clear empties them.
     */
    EditText com_name, com_phone, com_address;
    TextView pdf_com_name, pdf_com_phone, pdf_com_address;
    EditText order_date, delivery_date;
    TextView pdf_order_date, pdf_delivery_date;
    EditText invoice_no;
    TextView pdf_invoice_no;
    EditText rec_name, rec_phone, rec_address;
    TextView pdf_rec_name, pdf_rec_phone, pdf_rec_address;
    EditText description;
    TextView pdf_description;
    /**
     * name, price and quantity are parallel lists: index i in each belongs to the same product
     * row, so rows must be added and cleared in all three together. Like count_product, they
     * belong to this fragment.
     */
    public ArrayList<EditText> name = new ArrayList<EditText>();
    public ArrayList<EditText> price = new ArrayList<EditText>();
    public ArrayList<EditText> quantity = new ArrayList<EditText>();
    /**
     * One formatted amount per product row, rebuilt by each addTitlePage call and summed by
     * calculateGrandTotal; its index i matches row i of name, price and quantity.
     */
    public ArrayList<String> totals = new ArrayList<String>();
    TextView pdf_gst, pdf_grand_total;
    RadioGroup radioTax;
    RadioButton radioTaxButton;
    RadioButton radioSimple, radioGST;
    Button add_product, create_invoice;
    LinearLayout lay_product, pdf_lay_product;
    /**
     * lay_gst holds the GST percentage spinner and is visible only while the GST radio button is
     * checked.
     */
    RelativeLayout lay_gst, lay_data_format;
    Spinner spinner_date, spinner_gst;
    ProgressBar progressbar;
    Document document;
    ProgressDialog progressDialog;
    HorizontalScrollView horizontalScrollView;
    LinearLayout lay_first, lay_second, lay_main;
    /**
     * Patterns offered in spinner_date; the first entry equals the starting current_date_format,
     * and each pads day and month to two digits.
     */
    private static ArrayList<String> date_format = new ArrayList<String>() {{
        add("dd/MM/yyyy");
        add("MM/dd/yyyy");
        add("yyyy/MM/dd");
        add("yyyy/dd/MM");
        add("dd-MM-yyyy");
        add("MM-dd-yyyy");
        add("yyyy-MM-dd");
        add("yyyy-dd-MM");
    }};
    /**
     * Labels keep their percent sign; getNumberFromString strips it when the rate is needed, so
     * "18%" gives 18.0.
     */
    private static ArrayList<String> gst_percentage = new ArrayList<String>() {{
        add("5%");
        add("12%");
        add("18%");
        add("28%");
    }};
    ArrayAdapter adapter_date, adapter_gst;
    /**
     * Kept in step with the radio buttons by their listeners; decides whether calculateAmount adds
     * tax and whether the GST column shows a rate or is left blank.
     */
    boolean isGst = false;
    /**
     * Static, so its value outlives this fragment instance; fastPDF opens the file when it is 25,
     * sends it when it is 15, and for any other value only writes the file and clears the form.
     * The create button sets it to 25.
     */
    public static int local_flag = 5;
    // The menu item ("open" or "share") whose CSV waits for the storage permission (request 14).
    String csv_caller;
    /**
     * Rows added since the last clear; fastCSV loops up to it, so it must equal the size of each
     * row list. clear sets it to 0 and then adds one row, leaving 1.
     */
    int count_product = 0;
    /**
     * Today's date in the pattern chosen when it was last formatted; clear puts both date fields
     * back to this value.
     */
    String today;
    String current_date_format = "dd/MM/yyyy";
    String current_gst_percentage = "5%";
    DatePickerDialog.OnDateSetListener date_picker_delivery, date_picker_order;
    /**
     * Shared by both pickers, so each pick overwrites its year, month and day and the next picker
     * of either field opens on the last date chosen.
     */
    Calendar myCalendar = Calendar.getInstance();
    /**
     * Replaced in setUpDATA and on every spinner selection; the picker lambdas read this field
     * when they run, so a picked date uses the pattern current at that moment.
     */
    SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy",Locale.UK);

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        final View rootView = inflater.inflate(R.layout.fragment_create, container, false);
        // init must run first, since setUpDATA writes to and sets listeners on the views init
        // looks up.
        init(rootView);
        setUpDATA();
        return rootView;
    }

    /**
     * Looks up every view this fragment uses by id; only the create button, add button and the two
     * date fields are given this fragment as click listener.
     */
    private void init(View v) {
        progressbar = v.findViewById(R.id.progressbar);
        lay_product = v.findViewById(R.id.lay_product);
        lay_data_format = v.findViewById(R.id.lay_data_format);
        lay_gst = v.findViewById(R.id.lay_gst);
        create_invoice = v.findViewById(R.id.create_invoice);
        create_invoice.setOnClickListener(this);
        add_product = v.findViewById(R.id.add_product);
        add_product.setOnClickListener(this);
        com_name = v.findViewById(R.id.com_name);
        com_phone = v.findViewById(R.id.com_phone);
        com_address = v.findViewById(R.id.com_address);
        order_date = v.findViewById(R.id.order_date);
        order_date.setOnClickListener(this);
        delivery_date = v.findViewById(R.id.Delivery_date);
        delivery_date.setOnClickListener(this);
        invoice_no = v.findViewById(R.id.invoice_no);
        rec_name = v.findViewById(R.id.rec_name);
        rec_phone = v.findViewById(R.id.rec_phone);
        rec_address = v.findViewById(R.id.rec_address);
        description = v.findViewById(R.id.description);
        radioTax = v.findViewById(R.id.radioTax);
        radioSimple = v.findViewById(R.id.radioSimple);
        radioGST = v.findViewById(R.id.radioGST);
        spinner_date = v.findViewById(R.id.spinner_date);
        spinner_gst = v.findViewById(R.id.spinner_gst);
    }

    @Override
    public void onClick(View v) {
        // Routes by view id; a click from any other view falls through every case and does
        // nothing.
        switch (v.getId()) {
            case R.id.create_invoice:
                // Selects the open-in-viewer branch of fastPDF before the PDF is built.
                local_flag = 25;
                onCreateInvoice();
                break;
            case R.id.add_product:
                addSingleProduct();
                break;
            case R.id.order_date:
                // Opens on myCalendar's current date; Calendar.MONTH is zero-based, the same base
                // DatePickerDialog uses for its month argument.
                new DatePickerDialog(getActivity(), date_picker_order, myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH), myCalendar.get(Calendar.DAY_OF_MONTH)).show();
                break;
            case R.id.Delivery_date:
                new DatePickerDialog(getActivity(), date_picker_delivery, myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH), myCalendar.get(Calendar.DAY_OF_MONTH)).show();
                break;
        }
    }

    /**
     * Sets up the spinners, assigns the two picker listeners, fills both date fields with today,
     * adds the first product row and wires the tax radio buttons.
     */
    private void setUpDATA() {
        setDateFormat();
        setGstPercentage();
        // Assigned here, before onCreateView returns, so a picker opened by onClick never gets a
        // null listener.
        date_picker_order = (view, year, monthOfYear, dayOfMonth) -> {
            myCalendar.set(Calendar.YEAR, year);
            myCalendar.set(Calendar.MONTH, monthOfYear);
            myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

            order_date.setText(sdf.format(myCalendar.getTime()));
        };
        date_picker_delivery = (view, year, monthOfYear, dayOfMonth) -> {
            myCalendar.set(Calendar.YEAR, year);
            myCalendar.set(Calendar.MONTH, monthOfYear);
            myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

            delivery_date.setText(sdf.format(myCalendar.getTime()));
        };
        // Rebuilds sdf from current_date_format so the starting dates use the chosen pattern; with
        // dd/MM/yyyy the day comes first, separated by slashes.
        sdf = new SimpleDateFormat(current_date_format,Locale.UK);
        today = sdf.format(Calendar.getInstance().getTime());
        order_date.setText(today);
        delivery_date.setText(today);
        // The form starts with one product row, so a new invoice never has zero rows.
        addSingleProduct();
        // Unchecking the plain option sets isGst to true and checking it sets false, which agrees
        // with the GST listener whichever way the group switches, so isGst matches the checked
        // button after both callbacks.
        radioSimple.setOnCheckedChangeListener(new RadioButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    isGst = false;
                } else {
                    isGst = true;
                }
            }
        });
        // Only this listener shows or hides the GST percentage spinner.
        radioGST.setOnCheckedChangeListener(new RadioButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    isGst = true;
                    lay_gst.setVisibility(View.VISIBLE);
                } else {
                    isGst = false;
                    lay_gst.setVisibility(View.GONE);

                }
            }
        });
    }

    /**
     * Binds the pattern list to spinner_date; choosing a pattern rebuilds sdf and resets both date
     * fields to today in that pattern, replacing any dates picked before.
     */
    private void setDateFormat() {
        adapter_date = new ArrayAdapter(getActivity(), R.layout.custom_spinner_item, date_format);
        spinner_date.setPrompt("Select Date Format");
        spinner_date.setAdapter(adapter_date);
        spinner_date.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                current_date_format = parent.getItemAtPosition(position).toString();
                // Locale.UK fixes the digits and separators whatever the device language is.
                sdf = new SimpleDateFormat(current_date_format,Locale.UK);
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
     * Binds the rate list to spinner_gst and stores the chosen label as text; calculateAmount
     * parses it only when isGst is set.
     */
    private void setGstPercentage() {
        adapter_gst = new ArrayAdapter(getActivity(), R.layout.custom_spinner_item, gst_percentage);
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
     * Inflates one custom_product row, registers its name, price and quantity fields at the same
     * new index in the three lists, counts it, and appends it to lay_product.
     */
    private void addSingleProduct() {
        count_product++;
        LayoutInflater inflater = (LayoutInflater) this.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent; layout params come from lay_product when the row is added to
        // it.
        View addView = inflater.inflate(R.layout.custom_product, null);
        EditText edit_quantity = addView.findViewById(R.id.quantity);
        EditText edit_price = addView.findViewById(R.id.price);
        EditText edit_name = addView.findViewById(R.id.name);
        name.add(edit_name);
        price.add(edit_price);
        quantity.add(edit_quantity);
        lay_product.addView(addView);
    }

    /**
     * Parses price and quantity, treating an empty field as 0, multiplies them and adds GST when
     * isGst is set. Text that is not a number makes Double.parseDouble throw
     * NumberFormatException. Example: price "10", quantity "3", rate 18% gives 30 plus 5.4,
     * returned as "35.40".
     */
    private String calculateAmount(String price, String qty) {
        double p = 0.0;
        if (!(price.isEmpty()))
            p = Double.parseDouble(price);
        double q = 0.0;
        if (!(qty.isEmpty()))
            q = Double.parseDouble(qty);
        double cal = p * q;
        double gst = 0.0;
        if (isGst) {
            // The spinner label such as "12%" becomes 12.0 before it is applied to the row amount.
            gst = getNumberFromString(current_gst_percentage);
            gst = (cal * gst) / 100;
        }
        cal += gst;
        // Locale.UK, as for the dates, so calculateGrandTotal can parse these strings back.
        return String.format(Locale.UK, "%.2f", cal);

    }

    /**
     * Adds the strings in totals, so it must run after addTitlePage has filled totals for the
     * current rows; "35.40" and "12.00" give "47.40", and an empty list gives "0.00".
     */
    private String calculateGrandTotal() {
        double sum = 0.0;
        for (int i = 0; i < totals.size(); i++) {
            sum += Double.parseDouble(totals.get(i));
        }
        return String.format(Locale.UK, "%.2f", sum);
    }

    /**
     * Checks the five required fields in order and marks only the first empty one with an error
     * and a toast; address, description and product rows are not required.
     */
    public void onCreateInvoice() {
        if (com_name.getText().toString().isEmpty()) {
            com_name.setError(getString(R.string.error_com_name));
            Toast.makeText(getActivity(), "Please complete invoice first!", Toast.LENGTH_SHORT).show();
        } else if (com_phone.getText().toString().isEmpty()) {
            com_phone.setError(getString(R.string.error_com_phone));
            Toast.makeText(getActivity(), "Please complete invoice first!", Toast.LENGTH_SHORT).show();
        } else if (invoice_no.getText().toString().isEmpty()) {
            invoice_no.setError(getString(R.string.error_invoice_no));
            Toast.makeText(getActivity(), "Please complete invoice first!", Toast.LENGTH_SHORT).show();
        } else if (rec_name.getText().toString().isEmpty()) {
            rec_name.setError(getString(R.string.error_rec_name));
            Toast.makeText(getActivity(), "Please complete invoice first!", Toast.LENGTH_SHORT).show();
        } else if (rec_phone.getText().toString().isEmpty()) {
            rec_phone.setError(getString(R.string.error_rec_phone));
            Toast.makeText(getActivity(), "Please complete invoice first!", Toast.LENGTH_SHORT).show();
        } else {
            // From API 23 storage permissions are granted at run time, so both must already be
            // granted before the PDF is written; below that they are granted at install.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (ActivityCompat.checkSelfPermission(getActivity(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        == PackageManager.PERMISSION_GRANTED
                        && ActivityCompat.checkSelfPermission(getActivity(), android.Manifest.permission.READ_EXTERNAL_STORAGE)
                        == PackageManager.PERMISSION_GRANTED) {
                    fastPDF();
                } else {
                    // The answer arrives with request code 13 at the activity; this call returns
                    // without building the PDF.
                    ActivityCompat.requestPermissions(getActivity(), new
                            String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            android.Manifest.permission.READ_EXTERNAL_STORAGE}, 13
                    );
                }
            } else {
                fastPDF();
            }


        }
    }

    /**
     * Removes every character except digits and dots, so "28%" parses as 28.0; a string with no
     * digits leaves an empty string, which makes parseDouble throw NumberFormatException.
     */
    public static double getNumberFromString(String str) {
        return Double.parseDouble(str.replaceAll("[^\\.0123456789]", ""));
    }

    /**
     * Returns the form to its state after setup: text fields emptied, dates back to today, all
     * product rows removed and one fresh row added. The tax choice and both spinners keep their
     * selection.
     */
    public void clear() {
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
        // The count and lists are reset before addSingleProduct, so the new row lands at index 0
        // and count_product ends at 1.
        count_product = 0;
        name.clear();
        price.clear();
        quantity.clear();
        totals.clear();
        // Removes the row views so the screen matches the emptied lists.
        lay_product.removeAllViews();
        addSingleProduct();
    }

    /**
     * Builds a name from the current time in milliseconds, such as invoicePDF_1700000000000.pdf;
     * only "pdf" and "CSV" are recognised, matched case-sensitively, and any other type returns
     * null.
     */
    private File getNewFile(String type) {
        File myDir = new File(Environment.getExternalStorageDirectory() + File.separator + "InvoiceMaker" + File.separator);
        if (!myDir.exists()) {
            // Creates the InvoiceMaker folder and any missing parents on first use.
            myDir.mkdirs();
        }
        long time = System.currentTimeMillis();
        String fname;
        File file = null;
        if (type.equals("pdf")) {
            fname = "invoicePDF_" + time + ".pdf";
            file = new File(myDir, fname);
            // Deleting a file of the same name only matters when two calls fall in the same
            // millisecond.
            if (file.exists())
                file.delete();

        } else if (type.equals("CSV")) {
            fname = "invoiceCSV_" + time + ".CSV";
            file = new File(myDir, fname);
            if (file.exists())
                file.delete();
        }
        return file;
    }

    /**
     * Writes the PDF, then opens or sends it according to local_flag, then clears the form. When
     * writing fails it only toasts.
     */
    private void fastPDF() {
        progressbar.setVisibility(View.VISIBLE);
        // This local Document is separate from the document field, which this method leaves
        // untouched.
        Document document = new Document(PageSize.A4);
        File file = getNewFile("pdf");
        boolean written = false;
        try {
            // The writer must be bound before open; FileOutputStream throws FileNotFoundException
            // when the file cannot be created.
            PdfWriter.getInstance(document, new FileOutputStream(file));
            document.open();
            addMetaData(document);
            addTitlePage(document);
            written = true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (DocumentException e) {
            e.printStackTrace();
        }
        // Closing writes the rest of the PDF to disk; it also runs when writing failed, so the
        // document is closed on every path.
        document.close();
        // A file that failed is neither opened nor sent, and the form keeps its entries.
        if (!written) {
            Toast.makeText(getActivity().getApplicationContext(), "Could not write the PDF", Toast.LENGTH_LONG).show();
            progressbar.setVisibility(View.GONE);
            return;
        }
        Uri uri;
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            uri = FileProvider.getUriForFile(getActivity().getApplicationContext(), getActivity().getApplicationContext().getPackageName() + ".provider", file);
        } else {
            uri = Uri.fromFile(file);
        }
        // The send branch hands the PDF as EXTRA_STREAM with the app name as subject; any
        // exception there is only printed.
        if (local_flag == 15) {
            try {
                Intent emailIntent = new Intent(Intent.ACTION_SEND);
                // Lets the receiving app read the content URI without holding storage permission.
                emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                emailIntent.setDataAndType(uri, "application/pdf");
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
                emailIntent.putExtra(Intent.EXTRA_STREAM, uri);
                startActivityForResult(emailIntent, 1000);
            } catch (Exception e) {
                System.out.println("error-" + e.toString());
            }
        } else if (local_flag == 25) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setDataAndType(uri, "application/pdf");
                startActivityForResult(intent, 1000);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(getActivity().getApplicationContext(), "No PDF Viewer Installed", Toast.LENGTH_LONG).show();
            }
        }
        // The viewer or sender has only been started here, so the form is cleared while the other
        // app shows the finished file.
        clear();
        progressbar.setVisibility(View.GONE);
    }

    /**
     * Fills the PDF's document-information fields with fixed strings, independent of the form.
     */
    public void addMetaData(Document document) {
        document.addTitle("InvoiceMaker");
        document.addSubject("Person Info");
        document.addKeywords("Personal,\tEducation, Skills");
        document.addAuthor("InvoiceMaker");
        document.addCreator("InvoiceMaker");
    }

    /**
     * Writes the invoice body in order: title, optional logo, sender block, rule, invoice-number
     * and date rows, product header, product rows, grand total, description, rule and receiver
     * block. As a side effect it replaces totals with this render's row amounts.
     */
    public void addTitlePage(Document document)
            throws DocumentException {
        Font paragraphFont = new Font(Font.FontFamily.TIMES_ROMAN, 18, Font.BOLD);
        Font catFont = new Font(Font.FontFamily.TIMES_ROMAN, 22, Font.UNDERLINE
                | Font.BOLD, BaseColor.BLACK);
        Font companyFont = new Font(Font.FontFamily.TIMES_ROMAN, 12, Font.BOLD);
        Font normalFont = new Font(Font.FontFamily.TIMES_ROMAN, 12, Font.NORMAL);

        Paragraph prLineEmpty = new Paragraph();
        prLineEmpty.add("\n");

        Paragraph prEmpty = new Paragraph();
        prEmpty.add("\n \n");

        // A one-column, full-width table with one empty cell bordered left and bottom, added
        // several times below as a horizontal separator.
        PdfPTable table = new PdfPTable(1);
        table.setWidthPercentage(100);
        PdfPCell c3 = new PdfPCell(new Paragraph(""));
        c3.setBorder(Rectangle.LEFT | Rectangle.BOTTOM);
        table.addCell(c3);

        Paragraph pr = new Paragraph();
        pr.setFont(catFont);
        pr.add("Invoice\n");
        pr.setAlignment(Element.ALIGN_CENTER);
        document.add(pr);

        // The logo is read from logo.jpg in the same InvoiceMaker folder the invoices are written
        // to.
        String logoPath = Environment.getExternalStorageDirectory().toString() + File.separator + "InvoiceMaker" + File.separator + "logo.jpg";
        File file = new File(logoPath);
        if (file.exists()) {
            try {
                Log.e("IMAGE_DOC", ">" + logoPath);
                Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                // A logo.jpg that is no image decodes to null and is left out.
                if (bitmap != null) {
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    // Re-encodes the bitmap into PNG bytes that iText's Image can read; PNG is
                    // lossless, so the quality argument has no effect.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 90, stream);
                    Image image = Image.getInstance(stream.toByteArray());
                    image.setAlignment(Image.ALIGN_RIGHT);
                    document.add(image);
                }
            } catch (IOException e) {
                Log.e("IMAGE_DOC", ">>" + e);
                // Returning here leaves the PDF with only the title; no exception reaches fastPDF,
                // so it treats the file as written.
                return;
            }
        }

        Paragraph pr1 = new Paragraph();
        pr1.setFont(companyFont);
        pr1.add("\n" + com_name.getText().toString() + "\n");
        pr1.add(com_phone.getText().toString() + "\n");
        pr1.add(com_address.getText().toString() + "\n");
        pr1.setAlignment(Element.ALIGN_LEFT);
        document.add(pr1);
        document.add(prLineEmpty);
        document.add(table);
        document.add(prEmpty);

        //2nd Row
        PdfPTable ordertable = new PdfPTable(3);
        ordertable.setWidthPercentage(100);
        PdfPCell c11 = new PdfPCell(new Paragraph("Invoice No."));
        PdfPCell c12 = new PdfPCell(new Paragraph("Order Date"));
        PdfPCell c13 = new PdfPCell(new Paragraph("Delivery Date"));

        c11.setHorizontalAlignment(Element.ALIGN_LEFT);
        c12.setHorizontalAlignment(Element.ALIGN_LEFT);
        c13.setHorizontalAlignment(Element.ALIGN_LEFT);
        c11.setBorder(Rectangle.NO_BORDER);
        c12.setBorder(Rectangle.NO_BORDER);
        c13.setBorder(Rectangle.NO_BORDER);

        ordertable.addCell(c11);
        ordertable.addCell(c12);
        ordertable.addCell(c13);
        document.add(ordertable);
        document.add(table);

        PdfPTable invoiceTable = new PdfPTable(3);
        invoiceTable.setWidthPercentage(100);
        PdfPCell c1 = new PdfPCell(new Paragraph(invoice_no.getText().toString()));
        PdfPCell c2 = new PdfPCell(new Paragraph(order_date.getText().toString()));
        PdfPCell c3_1 = new PdfPCell(new Paragraph(delivery_date.getText().toString()));

        c1.setHorizontalAlignment(Element.ALIGN_LEFT);
        c2.setHorizontalAlignment(Element.ALIGN_LEFT);
        c3_1.setHorizontalAlignment(Element.ALIGN_LEFT);
        c1.setBorder(Rectangle.NO_BORDER);
        c2.setBorder(Rectangle.NO_BORDER);
        c3_1.setBorder(Rectangle.NO_BORDER);

        invoiceTable.addCell(c1);
        invoiceTable.addCell(c2);
        invoiceTable.addCell(c3_1);
        document.add(invoiceTable);
        document.add(prEmpty);

        //3rd ROW
        PdfPTable producttable = new PdfPTable(5);
        producttable.setWidthPercentage(100);
        PdfPCell c5 = new PdfPCell(new Paragraph("NAME"));
        PdfPCell c6 = new PdfPCell(new Paragraph("PRICE"));
        PdfPCell c7 = new PdfPCell(new Paragraph("QUANTITY"));
        PdfPCell c8 = null;
        if (isGst)
            c8 = new PdfPCell(new Paragraph("GST"));
        else
            c8 = new PdfPCell(new Paragraph(""));

        PdfPCell c9 = new PdfPCell(new Paragraph("TOTAL"));

        c5.setHorizontalAlignment(Element.ALIGN_LEFT);
        c5.setBorder(Rectangle.NO_BORDER);
        c6.setHorizontalAlignment(Element.ALIGN_LEFT);
        c6.setBorder(Rectangle.NO_BORDER);
        c7.setHorizontalAlignment(Element.ALIGN_LEFT);
        c7.setBorder(Rectangle.NO_BORDER);
        c8.setHorizontalAlignment(Element.ALIGN_LEFT);
        c8.setBorder(Rectangle.NO_BORDER);
        c9.setHorizontalAlignment(Element.ALIGN_LEFT);
        c9.setBorder(Rectangle.NO_BORDER);

        producttable.addCell(c5);
        producttable.addCell(c6);
        producttable.addCell(c7);
        producttable.addCell(c8);
        producttable.addCell(c9);
        document.add(producttable);
        document.add(table);

        // A separate table for the rows, so the separator table can sit between header and rows.
        producttable = new PdfPTable(5);
        producttable.setWidthPercentage(100);
        String amount;
        // A fresh list on each render, so a preview in onPause followed by a create does not count
        // any row twice.
        totals = new ArrayList<>();
        // Goes by name.size() and reads price and quantity at the same index, which depends on
        // addSingleProduct keeping the three lists equal in length.
        for (int i = 0; i < name.size(); i++) {
            amount = calculateAmount(price.get(i).getText().toString(), quantity.get(i).getText().toString());
            totals.add(amount);
            c5 = new PdfPCell(new Paragraph(name.get(i).getText().toString()));
            c5.setHorizontalAlignment(Element.ALIGN_LEFT);
            c5.setBorder(Rectangle.NO_BORDER);
            producttable.addCell(c5);

            c6 = new PdfPCell(new Paragraph(price.get(i).getText().toString()));
            c6.setHorizontalAlignment(Element.ALIGN_LEFT);
            c6.setBorder(Rectangle.NO_BORDER);
            producttable.addCell(c6);

            c7 = new PdfPCell(new Paragraph(quantity.get(i).getText().toString()));
            c7.setHorizontalAlignment(Element.ALIGN_LEFT);
            c7.setBorder(Rectangle.NO_BORDER);
            producttable.addCell(c7);

            if (isGst)
                c8 = new PdfPCell(new Paragraph(current_gst_percentage));
            else
                c8 = new PdfPCell(new Paragraph(""));
            c8.setHorizontalAlignment(Element.ALIGN_LEFT);
            c8.setBorder(Rectangle.NO_BORDER);
            producttable.addCell(c8);

            c9 = new PdfPCell(new Paragraph(amount));
            c9.setHorizontalAlignment(Element.ALIGN_LEFT);
            c9.setBorder(Rectangle.NO_BORDER);
            producttable.addCell(c9);
        }
        document.add(producttable);
        document.add(table);

        //4th Row
        PdfPTable totalTable = new PdfPTable(5);
        totalTable.setWidthPercentage(100);
        PdfPCell c10 = new PdfPCell(new Paragraph(""));
        PdfPCell c10_1 = new PdfPCell(new Paragraph(""));
        PdfPCell c11_1 = new PdfPCell(new Paragraph("GRAND TOTAL"));
        PdfPCell c12_1 = new PdfPCell(new Paragraph(""));
        // Must follow the row loop, which has just filled totals for these rows.
        String grand_total = calculateGrandTotal();
        PdfPCell c13_1 = new PdfPCell(new Paragraph(grand_total));

        c10.setHorizontalAlignment(Element.ALIGN_LEFT);
        c10.setBorder(Rectangle.NO_BORDER);
        c10_1.setHorizontalAlignment(Element.ALIGN_LEFT);
        c10_1.setBorder(Rectangle.NO_BORDER);
        c11_1.setHorizontalAlignment(Element.ALIGN_LEFT);
        c11_1.setBorder(Rectangle.NO_BORDER);
        c12_1.setHorizontalAlignment(Element.ALIGN_LEFT);
        c12_1.setBorder(Rectangle.NO_BORDER);
        c13_1.setHorizontalAlignment(Element.ALIGN_LEFT);
        c13_1.setBorder(Rectangle.NO_BORDER);

        totalTable.addCell(c10);
        totalTable.addCell(c10_1);
        totalTable.addCell(c11_1);
        totalTable.addCell(c12_1);
        totalTable.addCell(c13_1);
        document.add(totalTable);
        document.add(prEmpty);

        //5th Row
        Paragraph pr_description = new Paragraph();
        String description_text = "Description:-" + description.getText().toString();
        pr_description.add(description_text);
        document.add(pr_description);

        //6th Row
        document.add(table);
        document.add(prLineEmpty);

        Paragraph pr3 = new Paragraph();
        pr3.setFont(companyFont);
        pr3.add("\n" + rec_name.getText().toString() + "\n");
        pr3.add(rec_phone.getText().toString() + "\n");
        pr3.add(rec_address.getText().toString() + "\n");
        pr3.setAlignment(Element.ALIGN_LEFT);
        document.add(pr3);
        // Ends the page after the receiver block.
        document.newPage();
    }

    /**
     * caller is "open" or "share"; any other value only writes the file. Row totals are computed
     * again here, without the totals list.
     */
    public void fastCSV(String caller) {
        // Like the PDF, the CSV needs the storage permission from API 23; Main2Activity's answer to
        // request 14 writes it for the same menu item.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ActivityCompat.checkSelfPermission(getActivity(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            // Kept so the permission answer can run the same action once storage is allowed; only
            // the write permission is checked, though both are requested.
            csv_caller = caller;
            ActivityCompat.requestPermissions(getActivity(), new
                    String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    android.Manifest.permission.READ_EXTERNAL_STORAGE}, 14);
            return;
        }
        progressbar.setVisibility(View.VISIBLE);
        System.out.println("countProduct=" + count_product);

        ArrayList<CSV> csvList = new ArrayList<>();
        // Loops to count_product rather than the list size; the two agree because addSingleProduct
        // and clear change both together.
        for (int k = 0; k < count_product; k++) {
            CSV csv = new CSV();
            csv.setName(name.get(k).getText().toString());
            csv.setPrice(price.get(k).getText().toString());
            csv.setQty(quantity.get(k).getText().toString());
            // A dash marks rows without tax, where the PDF leaves the cell blank.
            if (isGst)
                csv.setGst(current_gst_percentage);
            else
                csv.setGst("-");
            // Uses the same calculateAmount as the PDF, so both files agree on each row's total.
            csv.setTotal(calculateAmount(price.get(k).getText().toString(), quantity.get(k).getText().toString()));
            csvList.add(csv);

        }
        try {

            // A new timestamped name each time, so earlier CSV files are kept.
            File file = getNewFile("CSV");
            FileWriter filewriter = new FileWriter(file);

            CSVUtils.writeLine(filewriter, Arrays.asList("Product Name",
                    "Product Price", "Product Quantity", "GST(%)", "Total Amount"));


            for (CSV obj : csvList) {
                List<String> list = new ArrayList<>();
                list.add(obj.getName());
                list.add(obj.getPrice());
                list.add(obj.getQty());
                list.add(obj.getGst());
                list.add(obj.getTotal());
                CSVUtils.writeLine(filewriter, list);
            }

            // Flushed and closed before the URI is handed on, so the other app reads a complete
            // file.
            filewriter.flush();
            filewriter.close();


            Uri uri;
            // Same URI choice as fastPDF: a FileProvider content URI from API 24, a file URI
            // below.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                uri = FileProvider.getUriForFile(getActivity().getApplicationContext(), getActivity().getApplicationContext().getPackageName() + ".provider", file);
            } else {
                uri = Uri.fromFile(file);
            }
            if (caller.equals("open")) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.setDataAndType(uri, "application/CSV");
                    // startActivity throws ActivityNotFoundException when nothing handles the MIME
                    // type, which the toast reports.
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(getActivity().getApplicationContext(), "No CSV Viewer Installed", Toast.LENGTH_LONG).show();
                }
            } else if (caller.equals("share")) {
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("application/CSV");
                share.putExtra(Intent.EXTRA_STREAM, uri);
                // The chooser lets the user pick which app receives the CSV.
                startActivity(Intent.createChooser(share, "Send to..."));
            }

        } catch (Exception e) {
            System.out.println("error-" + e);
            // The form keeps its entries when the file could not be written or handed on.
            Toast.makeText(getActivity().getApplicationContext(), "Could not write the CSV", Toast.LENGTH_LONG).show();
            progressbar.setVisibility(View.GONE);
            return;
        }
        // Reached only when the file was written and handed on without an exception.
        clear();
        progressbar.setVisibility(View.GONE);
    }

    /**
     * Renders the current form into the fixed preview.pdf through the same addMetaData and
     * addTitlePage as fastPDF, without opening, sending or clearing. The file is returned even
     * when writing failed.
     */
    public File previewPDF() {
        File file = getPreviewFile("pdf");
        Document document = new Document(PageSize.A4);
        try {
            PdfWriter.getInstance(document, new FileOutputStream(file));
            document.open();
            addMetaData(document);
            addTitlePage(document);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (DocumentException e) {
            e.printStackTrace();
        }
        document.close();
        return file;
    }

    /**
     * Always the same preview.pdf in the InvoiceMaker folder, deleted first so each preview
     * replaces the last.
     */
    private File getPreviewFile(String type) {
        File myDir = new File(Environment.getExternalStorageDirectory() + File.separator + "InvoiceMaker" + File.separator);
        if (!myDir.exists()) {
            myDir.mkdirs();
        }
        File file = new File(myDir, "preview.pdf");
        if (file.exists())
            file.delete();
        return file;
    }

    /**
     * Each time the fragment pauses, the form as it stands is written to preview.pdf and the File
     * is stored in the static Main2Activity.previewPDFName; this runs on the main thread.
     */
    @Override
    public void onPause() {
        super.onPause();
        Main2Activity.previewPDFName = previewPDF();
        Log.e(">>>>>>>>>", Main2Activity.previewPDFName + "<<");
    }
}
