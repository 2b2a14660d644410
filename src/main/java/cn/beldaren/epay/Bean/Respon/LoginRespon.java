/*
 * Login response that adds a login status, an app key and a merchant profile to the inherited
 * error fields. Gson fills every field by its Java name, including the m-prefixed ones, and the
 * accessors keep that prefix, as in getmPhone. The class declares Serializable again, although
 * BaseRespon already implements it.
 */
package cn.beldaren.epay.Bean.Respon;

import java.io.Serializable;

public class LoginRespon extends BaseRespon implements Serializable {

    /**
     * Kept as an int, so a status absent from the JSON leaves it at 0.
     */
    private int login_status;

    private String appkey;

    private String mPhone;

    private String mCity;

    private String mIndustry;

    private String mFastMail;

    private String mUser;

    private String appid;

    private String mid;

    private String mName;

    private String mAddress;

    public LoginRespon() {

    }

    /**
     * Fills only the error fields, the status and the app key; appid, mid and all the m-prefixed
     * profile fields stay null until a setter or deserialization sets them.
     */
    public LoginRespon(int errorcode,String errormsg,int login_status,String appkey){
        super(errorcode,errormsg);
        this.login_status = login_status;
        this.appkey = appkey;
    }

    public String getAppid() {
        return appid;
    }

    public String getAppkey() {
        return appkey;
    }

    public int getLogin_status() {
        return login_status;
    }

    public String getMid() {
        return mid;
    }

    public String getmAddress() {
        return mAddress;
    }

    public String getmCity() {
        return mCity;
    }

    public String getmFastMail() {
        return mFastMail;
    }

    public String getmIndustry() {
        return mIndustry;
    }

    public String getmName() {
        return mName;
    }

    public String getmPhone() {
        return mPhone;
    }

    public String getmUser() {
        return mUser;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public void setAppkey(String appkey) {
        this.appkey = appkey;
    }

    public void setLogin_status(int login_status) {
        this.login_status = login_status;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    public void setmAddress(String mAddress) {
        this.mAddress = mAddress;
    }

    public void setmCity(String mCity) {
        this.mCity = mCity;
    }

    public void setmFastMail(String mFastMail) {
        this.mFastMail = mFastMail;
    }

    public void setmIndustry(String mIndustry) {
        this.mIndustry = mIndustry;
    }

    public void setmName(String mName) {
        this.mName = mName;
    }

    public void setmPhone(String mPhone) {
        this.mPhone = mPhone;
    }

    public void setmUser(String mUser) {
        this.mUser = mUser;
    }

    @Override
    public String toString() {
        // Lists only this class's own fields; the inherited error code and message are not printed
        // because super.toString is not called.
        return "LoginRespon{" +
                "login_status=" + login_status +
                ", appkey='" + appkey + '\'' +
                ", mPhone='" + mPhone + '\'' +
                ", mCity='" + mCity + '\'' +
                ", mIndustry='" + mIndustry + '\'' +
                ", mFastMail='" + mFastMail + '\'' +
                ", mUser='" + mUser + '\'' +
                ", appid='" + appid + '\'' +
                ", mid='" + mid + '\'' +
                ", mName='" + mName + '\'' +
                ", mAddress='" + mAddress + '\'' +
                '}';
    }
}
