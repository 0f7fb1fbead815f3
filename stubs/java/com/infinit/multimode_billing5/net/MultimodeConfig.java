// Stand-in for the China Unicom multimode SDK's configuration (com.infinit.multimode_billing5.net.MultimodeConfig): plain holder.
package com.infinit.multimode_billing5.net;

public class MultimodeConfig {
	private static String sAppId = "";
	private static String sCpId = "";
	private static String sFidsms = "";
	private static String sImsi = "";

	public static void setAppId(String appId) {
		sAppId = appId;
	}

	public static String getAppId() {
		return sAppId;
	}

	public static void setCpId(String cpId) {
		sCpId = cpId;
	}

	public static String getCpId() {
		return sCpId;
	}

	public static void setFidsms(String fidsms) {
		sFidsms = fidsms;
	}

	public static String getFidsms() {
		return sFidsms;
	}

	public static void setImsi(String imsi) {
		sImsi = imsi;
	}
}
