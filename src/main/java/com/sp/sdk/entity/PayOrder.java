/*
 * Holds one order passed to the game's payment callback. It is filled through setters, with money
 * and ids kept as strings. Only status, msg and a subset of fields appear in toString.
 */
package com.sp.sdk.entity;

/**
 * An order as handed to the game's PayCallback (status 7 order created, 404 failed).
 */
public class PayOrder {
    private int status;
    private String msg;
    /**
     * The amount is kept as text exactly as given, for example "6.00". It is not parsed or rounded
     * here.
     */
    private String money;
    private String orderid;
    private String extendInfo;
    private String account;
    private String accountname;
    private String productid;
    private String productname;
    private String productdesc;
    /**
     * This is false for a new order until setProcessing(true) is called.
     */
    private boolean processing;
    /**
     * result has a setter but no getter. It is read only by toString.
     */
    private String result;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public String getOrderid() {
        return orderid;
    }

    public void setOrderid(String orderid) {
        this.orderid = orderid;
    }

    public String getExtendInfo() {
        return extendInfo;
    }

    public void setExtendInfo(String extendInfo) {
        this.extendInfo = extendInfo;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getAccountname() {
        return accountname;
    }

    public void setAccountname(String accountname) {
        this.accountname = accountname;
    }

    public String getProductid() {
        return productid;
    }

    public void setProductid(String productid) {
        this.productid = productid;
    }

    public String getProductname() {
        return productname;
    }

    public void setProductname(String productname) {
        this.productname = productname;
    }

    public String getProductdesc() {
        return productdesc;
    }

    public void setProductdesc(String productdesc) {
        this.productdesc = productdesc;
    }

    public boolean isProcessing() {
        return processing;
    }

    public void setProcessing(boolean processing) {
        this.processing = processing;
    }

    public void setResult(String result) {
        this.result = result;
    }

    /**
     * Leaves out account, accountname, productdesc and processing. Unset fields print as "null",
     * so a new order prints "PayOrder{status=0, msg=null, money=null, ...}".
     */
    @Override
    public String toString() {
        return "PayOrder{status=" + status + ", msg=" + msg + ", money=" + money + ", orderid=" + orderid
                + ", extendInfo=" + extendInfo + ", productid=" + productid + ", productname=" + productname
                + ", result=" + result + "}";
    }
}
