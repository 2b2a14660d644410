/*
 * Response carrying income totals on top of the inherited error code and message. All five figures
 * are kept as strings exactly as received, so callers must parse them before doing any arithmetic
 * or comparison.
 */
package cn.beldaren.epay.Bean.Respon;

public class IncomeRespon extends BaseRespon{

    /**
     * These fields have no SerializedName annotations, so Gson matches each one by its exact Java
     * name, and renaming a field silently drops it from the mapping.
     */
    private String realMoney;

    private String refundCount;

    private String refundMoney;

    private String tradeCount;

    private String tradeMoney;

    public String getRealMoney() {
        return realMoney;
    }

    public String getRefundCount() {
        return refundCount;
    }

    public String getRefundMoney() {
        return refundMoney;
    }

    public String getTradeCount() {
        return tradeCount;
    }

    public String getTradeMoney() {
        return tradeMoney;
    }

    public void setRealMoney(String realMoney) {
        this.realMoney = realMoney;
    }

    public void setRefundCount(String refundCount) {
        this.refundCount = refundCount;
    }

    public void setRefundMoney(String refundMoney) {
        this.refundMoney = refundMoney;
    }

    public void setTradeCount(String tradeCount) {
        this.tradeCount = tradeCount;
    }

    public void setTradeMoney(String tradeMoney) {
        this.tradeMoney = tradeMoney;
    }
}
