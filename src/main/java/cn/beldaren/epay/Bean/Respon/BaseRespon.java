/*
 * Base response body that Gson fills from server JSON. It maps the wire keys "errcode" and "err"
 * onto the error code and message, which every response subclass here inherits.
 */
package cn.beldaren.epay.Bean.Respon;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class BaseRespon implements Serializable {
    @SerializedName("errcode")
    public int errorcode;

    @SerializedName("err")
    public String err;

    public BaseRespon() {

    }

    /**
     * Sets both error fields; the subclass constructors that take an error code and message pass
     * them through super to here.
     */
    public BaseRespon(int errorcode, String errormsg) {
        this.errorcode = errorcode;
        this.err = errormsg;
    }

    public int getErrorcode() {
        return errorcode;
    }

    public String getErrormsg() {
        return err;
    }

    public void setErrorcode(int errorcode) {
        this.errorcode = errorcode;
    }

    public void setErrormsg(String errormsg) {
        this.err = errormsg;
    }

    @Override
    public String toString() {
        // Labels the err field as errormsg, matching the getter names rather than the JSON key.
        return "BaseRespon{" +
                "errorcode='" + errorcode + '\'' +
                ", errormsg='" + err + '\'' +
                '}';
    }
}
