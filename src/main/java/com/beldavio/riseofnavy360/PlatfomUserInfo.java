/*
 * One shared holder of the current order and platform user, kept as plain strings: the amount,
 * product, notify URI, app order id and medal count for a purchase, and the signed-in user's name
 * and id. Values stay as given until they are overwritten; nothing is parsed or checked here.
 */
package com.beldavio.riseofnavy360;

// 订单和平台用户信息
public class PlatfomUserInfo {

	private static final PlatfomUserInfo instance = new PlatfomUserInfo();

	private String moneyAmount;
	private String exchangeRate;
	private String productName;
	private String productId;
	private String notifyUri;
	private String appName;
	private String appUserName;
	private String appUserId;
	private String appOrderId;
	private String medalNum;
	private String qihooUserName;
	/**
	 * PlatformTest expects this to be set after sign-in and sent as the qihoo_user_id extra of the
	 * pay intent.
	 */
	private String qihooUserId;

	public static PlatfomUserInfo getInstance() {
		return instance;
	}

	public String getMoneyAmount() {
		return moneyAmount;
	}

	public void setMoneyAmount(String moneyAmount) {
		this.moneyAmount = moneyAmount;
	}

	public String getExchangeRate() {
		return exchangeRate;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public String getNotifyUri() {
		return notifyUri;
	}

	public void setNotifyUri(String notifyUri) {
		this.notifyUri = notifyUri;
	}

	public String getAppName() {
		return appName;
	}

	public String getAppUserName() {
		return appUserName;
	}

	public String getAppUserId() {
		return appUserId;
	}

	public String getAppOrderId() {
		return appOrderId;
	}

	public void setAppOrderId(String appOrderId) {
		this.appOrderId = appOrderId;
	}

	public void setMedalNum(String medalNum) {
		this.medalNum = medalNum;
	}

	public String getQihooUserName() {
		return qihooUserName;
	}

	public void setQihooUserName(String qihooUserName) {
		this.qihooUserName = qihooUserName;
	}

	public String getQihooUserId() {
		return qihooUserId;
	}

	public void setQihooUserId(String qihooUserId) {
		this.qihooUserId = qihooUserId;
	}
}
