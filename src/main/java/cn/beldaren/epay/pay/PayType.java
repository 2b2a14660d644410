/*
 * Payment methods known to the app, each with a user-facing label in Chinese. The constant names
 * are also used verbatim as the last path segment of the pay URLs in PayUrls.
 */
package cn.beldaren.epay.pay;

public enum PayType {
    /**
     * WECHAT_SUB and WECHAT_WAP share one label, so a label cannot tell types apart.
     */
    WECHAT_SUB("微信"),
    WECHAT_WAP("微信"),
    ALIPAY_WAP("支付宝"),
    ALIPAY_SCANCODE("支付宝刷卡"),
    WECHAT_SCANCODE("微信刷卡"),
    TENCENT_SCANCODE("QQ钱包刷卡"),
    TENCENT_QRCODE("QQ钱包二维码"),
    ALIPAY_QRCODE("支付宝扫码"),
	JD_QRCODE("京东钱包扫码"),
	WECHAT_QRCODE("微信扫码");

    private String label;

    PayType(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }
}
