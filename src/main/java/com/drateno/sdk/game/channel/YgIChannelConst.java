/*
 * Channel ids, config keys and display names shared by the channel classes.
 */
package com.drateno.sdk.game.channel;

public interface YgIChannelConst {

	/**
	 * Each id is a distinct power of two, so the ids can be ORed into the support bitmask and
	 * tested with &.
	 */
	int CHANNEL_ID_cmcc = 1;
	int CHANNEL_ID_telecom = 2;
	int CHANNEL_ID_unicom = 4;
	int CHANNEL_ID_tencent = 8;
	int CHANNEL_ID_tom = 16;
	int CHANNEL_ID_cmmm = 32;
	int CHANNEL_ID_uucun = 64;
	
	String CHANNEL_CONFIG_KEY_cmcc = "payCmcc";
	String CHANNEL_CONFIG_KEY_telecom = "payTelecom";
	String CHANNEL_CONFIG_KEY_unicom = "payUnicom";
	String CHANNEL_CONFIG_KEY_tencent = "payTencent";
	String CHANNEL_CONFIG_KEY_tom = "payTom";
	String CHANNEL_CONFIG_KEY_cmmm = "payCmmm";
	String CHANNEL_CONFIG_KEY_uucun = "payUucun";
	
	
	public static final String GAME_CHANNEL_NAME_CMCC = "cmcc";
    public static final String GAME_CHANNEL_NAME_TELECOM = "telecom";
    public static final String GAME_CHANNEL_NAME_UNICOM = "unicom";
    public static final String GAME_CHANNEL_NAME_TENCENT = "tencent";
    public static final String GAME_CHANNEL_NAME_TOM = "tom";
    public static final String GAME_CHANNEL_NAME_CMMM = "cmmm";
    public static final String GAME_CHANNEL_NAME_UUCUN = "uucun";
    /**
     * No id, config key or adapter uses this name, so a payChannelName of baidu fixes no channel.
     */
    public static final String GAME_CHANNEL_NAME_BAIDU = "baidu";
}
