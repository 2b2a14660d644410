/*
 * Version-check response that adds the latest version string and its download URL to the inherited
 * error fields; Gson maps both by their exact field names.
 */
package cn.beldaren.epay.Bean.Respon;

public class VersionResult extends BaseRespon {

    private String download_url;
    private String latest_version;

    public String getDownload_url() {
        return download_url;
    }

    public String getLatest_version() {
        return latest_version;
    }

    public void setDownload_url(String download_url) {
        this.download_url = download_url;
    }

    public void setLatest_version(String latest_version) {
        this.latest_version = latest_version;
    }
}
