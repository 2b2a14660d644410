package cn.beldaren.epay.Bean.Respon;

import java.io.Serializable;

/**
 * Answer of the order query. The Result is also read from push messages and passed to the pay
 * result screen.
 */
public class QueryRespon extends BaseRespon implements Serializable {

    private Result result;

    public Result getResult() {
        return result;
    }

    public static class Result implements Serializable {

        /** "success" once paid. */
        private String status;
        /** Cents as text. */
        private String money;
        /** PayType name, e.g. ALIPAY_QRCODE. */
        private String service;
        private String time_end;
        private String chorderid;
        private String pdorderid;
        private String productName;
        private String attach;

        public String getStatus() {
            return status;
        }

        public String getMoney() {
            return money;
        }

        public String getService() {
            return service;
        }

        public String getTimeEnd() {
            return time_end;
        }

        public String getChorderid() {
            return chorderid;
        }

        public String getPdorderid() {
            return pdorderid;
        }

        public String getProductName() {
            return productName;
        }

        public String getAttach() {
            return attach;
        }

        public void setStatus(String status) {
            this.status = status;
        }
    }
}
