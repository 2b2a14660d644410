/*
 * Payment response made of the inherited error fields plus a nested Result that describes the
 * trade. The Result gives the channel and platform order ids, amount, end time, pay method,
 * numeric trade status and transp. The "result" key is mapped explicitly with SerializedName,
 * while the nested fields rely on Gson matching their Java names. toString joins the result's text
 * with BaseRespon's, so one call logs the whole reply.
 */
package cn.beldaren.epay.Bean.Respon;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ScanPayResult extends BaseRespon implements Serializable {

	@SerializedName("result")
	private Result result;

	/**
	 * Unlike QrResult there is no no-argument constructor; instances come from one of these two
	 * constructors or from deserialization.
	 */
	public ScanPayResult(int errcode, String errmsg, Result result) {
		super(errcode, errmsg);
		this.result = result;
	}

	/**
	 * Only the result is set, so the error code stays 0 and the message stays null.
	 */
	public ScanPayResult(Result result) {
		this.result = result;
	}

	public Result getResult() {
		return result;
	}

	public void setResult(Result result) {
		this.result = result;
	}

	/**
	 * A non-static inner class, so creating one directly needs an enclosing ScanPayResult
	 * instance.
	 */
	public class Result implements Serializable {

		private String chorderid;
		private String end_time;
		private String money;
		private String payway;
		private String pdorderid;
		/**
		 * An int, so a trade_status absent from the JSON reads as 0.
		 */
		private int trade_status;
		private String transp;

		public String getChorderid() {
			return chorderid;
		}

		public String getEnd_time() {
			return end_time;
		}

		public String getMoney() {
			return money;
		}

		public String getPayway() {
			return payway;
		}

		public String getPdorderid() {
			return pdorderid;
		}

		public int getTrade_status() {
			return trade_status;
		}

		public String getTransp() {
			return transp;
		}

		public void setChorderid(String chorderid) {
			this.chorderid = chorderid;
		}

		public void setEnd_time(String end_time) {
			this.end_time = end_time;
		}

		public void setMoney(String money) {
			this.money = money;
		}

		public void setPayway(String payway) {
			this.payway = payway;
		}

		public void setPdorderid(String pdorderid) {
			this.pdorderid = pdorderid;
		}

		public void setTrade_status(int trade_status) {
			this.trade_status = trade_status;
		}

		public void setTransp(String transp) {
			this.transp = transp;
		}

		@Override
		public String toString() {
			return "Result{" +
					"money='" + money + '\'' +
					", pdorderid='" + pdorderid + '\'' +
					", end_time='" + end_time + '\'' +
					", trade_status='" + trade_status + '\'' +
					", chorderid='" + chorderid + '\'' +
					", transp='" + transp + '\'' +
					", payway='" + payway + '\'' +
					'}';
		}
	}

	@Override
	public String toString() {
		// The null check lets a reply without a result print instead of throwing. For example, a
		// fresh instance with no result gives "ScanPayResult{result=null}
		// BaseRespon{errorcode='0', errormsg='null'}".
		return "ScanPayResult{" +
				"result=" + (result!=null?result.toString():"null") +
				"} " + super.toString();
	}
}
