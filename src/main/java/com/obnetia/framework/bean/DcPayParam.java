/*
 * Holds one purchase's fields as plain get and set properties, with no checks on any value.
 * DcHttpUtil.makeOrder copies them into the order form, and its failure path copies them into the
 * result handed to the game.
 */
package com.obnetia.framework.bean;

public class DcPayParam {
    private String cpBill;
    /**
     * makeOrder does not send this field; only the failure result reads it, as orderNo.
     */
    private String orderID;
    /**
     * Kept as a float. makeOrder sends String.valueOf(price), so 6 goes as "6.0", and the failure
     * result keeps both that text and the value cut to an int.
     */
    private float price;
    private String extension;
    private String productId;
    private String productName;
    private String payType;

    public String getCpBill() {
        return cpBill;
    }

    public void setCpBill(String cpBill) {
        this.cpBill = cpBill;
    }

    public String getOrderID() {
        return orderID;
    }

    public void setOrderID(String orderID) {
        this.orderID = orderID;
    }

    public float getPrice() {
        return price;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getPayType() {
        return payType;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }
}
