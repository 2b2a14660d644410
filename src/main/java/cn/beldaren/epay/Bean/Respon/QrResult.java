/*
 * Response to a QR payment request: the inherited error fields plus a nested Result. That Result
 * holds the code image URL, the code URL, the order id and the transp value.
 */
package cn.beldaren.epay.Bean.Respon;

import java.io.Serializable;

public class QrResult extends BaseRespon implements Serializable {

	private Result result;

	public QrResult() {
	}

	public QrResult(int errcode,String errmsg,Result result){
		super(errcode,errmsg);
		this.result = result;
	}

	/**
	 * Sets only the result, so the error code stays 0 and the message stays null.
	 */
	public QrResult(Result result) {
		this.result = result;
	}

	public Result getResult() {
		return result;
	}

	public void setResult(Result result) {
		this.result = result;
	}

	/**
	 * Result is a non-static inner class, so each instance holds a reference to its enclosing
	 * QrResult. Creating one in code therefore needs an outer instance, as in qr.new Result(...).
	 */
	public class Result implements Serializable{

		private String code_img_url;
		private String code_url;
		private String orderid;
		private String transp;

		public Result() {
		}

		public Result(String code_img_url, String code_url, String orderid, String transp) {
			this.code_img_url = code_img_url;
			this.code_url = code_url;
			this.orderid = orderid;
			this.transp = transp;
		}

		public String getCode_img_url() {
			return code_img_url;
		}

		public String getCode_url() {
			return code_url;
		}

		public String getOrderid() {
			return orderid;
		}

		public String getTransp() {
			return transp;
		}

		public void setCode_img_url(String code_img_url) {
			this.code_img_url = code_img_url;
		}

		public void setCode_url(String code_url) {
			this.code_url = code_url;
		}

		public void setOrderid(String orderid) {
			this.orderid = orderid;
		}

		public void setTransp(String transp) {
			this.transp = transp;
		}
	}
}
