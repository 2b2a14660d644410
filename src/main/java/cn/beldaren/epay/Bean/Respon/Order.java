/*
 * Plain order record whose fields match the snake_case and camelCase keys of the order JSON by
 * name. It does not extend BaseRespon, so it carries no error code or message of its own.
 */
package cn.beldaren.epay.Bean.Respon;

import java.io.Serializable;

public class Order implements Serializable {

    /**
     * The amount stays a string as received, so parse it before comparing or summing.
     */
    private String amount;

    private String attach;

    private String out_trade_no;

    /**
     * Stored as an int, so a status missing from the JSON deserializes as 0. Only the raw code is
     * kept; nothing here maps it to a meaning.
     */
    private int payStatus;

    private String pdorderid;

    private String productName;

    private String service;

    private String trade_time;

    public String getAmount() {
        return amount;
    }

    public String getAttach() {
        return attach;
    }

    public String getOut_trade_no() {
        return out_trade_no;
    }

    public int getPayStatus() {
        return payStatus;
    }

    public String getPdorderid() {
        return pdorderid;
    }

    public String getProductName() {
        return productName;
    }

    public String getService() {
        return service;
    }

    public String getTrade_time() {
        return trade_time;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setAttach(String attach) {
        this.attach = attach;
    }

    public void setOut_trade_no(String out_trade_no) {
        this.out_trade_no = out_trade_no;
    }

    public void setPayStatus(int payStatus) {
        this.payStatus = payStatus;
    }

    public void setPdorderid(String pdorderid) {
        this.pdorderid = pdorderid;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setService(String service) {
        this.service = service;
    }

    public void setTrade_time(String trade_time) {
        this.trade_time = trade_time;
    }
}
