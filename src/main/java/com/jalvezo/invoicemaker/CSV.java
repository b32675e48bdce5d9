/*
 * Holds one product row as plain strings, filled through setters and read back through getters.
 * Nothing is parsed or checked here, so the total must already be formatted by whoever fills it.
 */
package com.jalvezo.invoicemaker;

/**
 * One product row of the CSV export: the texts of its fields and its computed total.
 */
public class CSV {

    /**
     * All five fields start as null until their setter is called.
     */
    private String name, price, qty, gst, total;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getQty() {
        return qty;
    }

    public void setQty(String qty) {
        this.qty = qty;
    }

    public String getGst() {
        return gst;
    }

    public void setGst(String gst) {
        this.gst = gst;
    }

    public String getTotal() {
        return total;
    }

    public void setTotal(String total) {
        this.total = total;
    }
}
