/*
 * Pay endpoints, each built by appending a PayType constant's name to one shared gateway path, so
 * renaming a constant changes the URL it targets. The two scan URLs are not final and can be
 * reassigned at runtime, unlike the other three.
 */
package cn.beldaren.epay.pay;

public class PayUrls {

	/**
	 * For example, this resolves to a URL ending in .../thirdpays/pay/ALIPAY_SCANCODE.
	 */
	public static String alipayScanUrl = "https://gateway.example/sdkServer/thirdpays/pay/" + PayType.ALIPAY_SCANCODE.name();

	public static String wechatScanUrl = "https://gateway.example/sdkServer/thirdpays/pay/" + PayType.WECHAT_SCANCODE.name();

	public final static String tencentScanUrl = "https://gateway.example/sdkServer/thirdpays/pay/" + PayType.TENCENT_SCANCODE.name();

	public final static String alipayQrUrl = "https://gateway.example/sdkServer/thirdpays/pay/" + PayType.ALIPAY_QRCODE.name();

	public final static String wechatQrUrl = "https://gateway.example/sdkServer/thirdpays/pay/" + PayType.WECHAT_QRCODE.name();
}
