/*
 * Picks a pay channel for the running game and hands out the basic, SMS pay and community adapters
 * built for it. ChannelConfigInfo reads the raw config resource once, which gives an optional
 * fixed pay channel and a bitmask of supported channels. ChannelManage turns that config and the
 * SIM operator into one channel id, then builds and caches a YgChannelAdapterModel for that id.
 * The public getters resolve the current model on each call, so they all depend on that shared
 * config and cache. SMS pay also requires that the channel suits the SIM operator, unless the
 * config fixes a cmcc or telecom channel.
 */
package com.drateno.sdk.game.channel;

import android.content.Context;
import android.util.Log;

import com.talaya.share.android.utils.RR;
import com.talaya.share.android.utils.YLog;
import com.talaya.share.utils.OperatorUtils;
import com.drateno.sdk.game.Drateno4GameApplicaton;
import com.drateno.sdk.game.basic.YgBasicAdapterBase;
import com.drateno.sdk.game.community.YgCommunityAdapterBase;
import com.drateno.sdk.game.instance.manage.YgIinstanceManage;
import com.drateno.sdk.game.instance.manage.YgInstanceManage;
import com.drateno.sdk.game.smspay.YgSmsPayAdapterBase;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * 
 * This is used to create {@link YgBasicAdapterBase}, {@link YgCommunityAdapterBase} and
 * {@link YgSmsPayAdapterBase}
 *
 */
public class YgChannelAdapterFactory implements IAdapterFactory, YgIChannelConst, YgIinstanceManage {
	private static final String TAG = "YgChannelAdapterFactory";
	private static YgChannelAdapterFactory instance = null;
	
	/**
	 * Builds the singleton lazily and registers it with the instance manager under the class name,
	 * so the manager can clear it through destroyInstance.
	 */
	public static YgChannelAdapterFactory getInstance(){
		if(instance == null){
			instance = new YgChannelAdapterFactory();
			YgInstanceManage.getInstance().addManage(YgChannelAdapterFactory.class.getName(), instance);
		}
		return instance;
	}
	
	private YgChannelAdapterFactory(){
	}
	
	public YgBasicAdapterBase getBasicAdapter(Context context) {
		YgChannelAdapterModel model = ChannelManage.getInstance().getCurChannelModel(context);
		return model.getBasicAdapter();
	}

	/**
	 * Returns null when the current channel id has no adapter (for example id 0) or when
	 * isMatchedOperator rejects the SIM operator.
	 */
	public YgSmsPayAdapterBase getSmsPayAdapter(Context context) {
		YgSmsPayAdapterBase payAdapter = null;
		YgChannelAdapterModel model = ChannelManage.getInstance().getCurChannelModel(context);
		YgChannelAdapterBase channelAdapter = model.getChannelAdapter();
		if (channelAdapter != null){
			//判断支付通道能不能使用
			if (isCheckSmsStateFromOperSDK(channelAdapter.getChannelId())) {
				payAdapter = model.getSmsPayAdapter();
			}
			else if(isMatchedOperator(context, channelAdapter.getChannelId())){
				payAdapter = model.getSmsPayAdapter();
			}
		}
		return payAdapter;
	}

	/**
	 * 获取运营商SDK是否支持
	 * @param ChannelId
	 * @return
	 */
	private boolean isCheckSmsStateFromOperSDK(int ChannelId){
		// Only the cmcc and telecom channels skip the SIM operator check, and only when a
		// pay channel is fixed in the config; every other channel falls through to
		// isMatchedOperator.
		return ChannelId == CHANNEL_ID_cmcc && isSpecificPayChannelId() ||
				ChannelId == CHANNEL_ID_telecom && isSpecificPayChannelId();
	}
	
	public YgCommunityAdapterBase getCommunityAdapter(Context context) {
		YgChannelAdapterModel model = ChannelManage.getInstance().getCurChannelModel(context);
		return model.getCommunityAdapter();
	}
	
	/**
	 * An empty string stands for "no channel", such as when no supported channel matched and the
	 * id fell back to 0.
	 */
	public String getPayChannelName(Context context) {
		YgChannelAdapterBase channelAdapter = ChannelManage.getInstance().getCurChannelModel(context).getChannelAdapter();
		if( channelAdapter != null ){
			return channelAdapter.getChannelName();
		}
		else{
			return "";
		}
	}
	
	public boolean isSpecificPayChannelId(){
		return ChannelConfigInfo.getInstance().isSpecificPayChannelId();
	}
	
	public int getPayChannelId(){
		return ChannelConfigInfo.getInstance().getPayChannelId();
	}
	
	/**
	 * Destroys the basic adapters of every cached model and drops the cache; the parsed config in
	 * ChannelConfigInfo is kept.
	 */
	public void destroyChannel(){
		ChannelManage.getInstance().destroy();
	}
	
	/**
	 * 是否匹配运营商，非运营商通道总是匹配
	 * @param context
	 * @param ChannelId
	 * @return
	 */
	private static boolean isMatchedOperator(Context context, int ChannelId)
	{
		// Channels that are not operators (tencent, tom, uucun) always match.
		boolean match = true;
		
		if(ChannelId == CHANNEL_ID_cmcc ||
		   ChannelId == CHANNEL_ID_telecom ||
		   ChannelId == CHANNEL_ID_unicom){
			int operId = OperatorUtils.getOperatorChannelId(context);
			match = (ChannelId == operId);
		}
		else if(ChannelId == CHANNEL_ID_cmmm){
			// cmmm bills through the cmcc operator, so a cmmm channel (32) matches only a SIM
			// whose operator id is cmcc (1).
			int operId = OperatorUtils.getOperatorChannelId(context);
			match = (CHANNEL_ID_cmcc == operId);
		}
		return match;
	}

	/**
	 * Returns null for any id outside the seven known ones, including 0.
	 */
	public static YgChannelAdapterBase createChannelFromId(int ChannelId){
		return 	ChannelId == CHANNEL_ID_cmcc ? new YgChannelAdapterCmcc() :  //cmcc
				ChannelId == CHANNEL_ID_telecom ? new YgChannelAdapterTelecom() : //telecom
				ChannelId == CHANNEL_ID_unicom ? new YgChannelAdapterUnicom() : //unicom
				ChannelId == CHANNEL_ID_tencent ? new YgChannelAdapterTencent() : //tencent
				ChannelId == CHANNEL_ID_tom ? new YgChannelAdapterTom() : //tom
				ChannelId == CHANNEL_ID_cmmm ? new YgChannelAdapterCmmm() : //cmmm
				ChannelId == CHANNEL_ID_uucun ? new YgChannelAdapterUucun() : //uucun
				null;
	}
	
	
	/**
	 * Holds one model per channel id, so each channel's adapters are built, and its basic adapter
	 * initialised, at most once until destroy.
	 */
	private static class ChannelManage {
		private static ChannelManage instance = null;
		private Map<Integer, YgChannelAdapterModel> mChannelList = new HashMap<Integer, YgChannelAdapterModel>();  
		
		public static ChannelManage getInstance(){
			if( instance == null )
				instance = new ChannelManage();
			return instance;
		}
		
		public YgChannelAdapterModel getCurChannelModel(Context context){
			int ChannelId = getMatchChannelId(context);
			YgChannelAdapterModel channelModel = null;
			if(mChannelList.containsKey(ChannelId)){
				channelModel = mChannelList.get(ChannelId);
			}
			else{
				// This constructor call also creates and initialises the basic adapter (see
				// YgChannelAdapterModel.init).
				channelModel = YgChannelAdapterModel.createChannelModel(context, ChannelId);
				if( channelModel == null ){
					Log.e(TAG, "has not supported pay channel");
				}
				else{
					mChannelList.put(ChannelId, channelModel);
				}
			}
			return channelModel;
		}
		
		public void destroy(){
	    	for(YgChannelAdapterModel model : mChannelList.values()){
	    		YgBasicAdapterBase basicAdapter = model.getBasicAdapter();
		    	if(basicAdapter != null){
		    		basicAdapter.destroy();
		    	}
	    	}
	    	
	    	// Clearing the singleton discards the model map with it; the next lookup rebuilds
	    	// models and initialises their basic adapters again.
	    	instance = null;
		}
        
        /**
         * 如果游戏有配置指定的支付通道，则选择配置的通道，否则从查询当前运营的通道
         * 如果支持电信、移动、联通
         * 	联通 -> 联通
         * 	移动 -> 移动
         * 	电信 -> 电信
         * 		
         * 	否则如果支持腾讯
         * 	用腾讯支付
         * 	否则如果支持TOM
         * 	用TOM支付
         */
		private static int getMatchChannelId(Context context){
			// Without a fixed channel this id is 0, which stays the result when no branch below
			// matches and yields a model with no adapters.
			int outChannelId = ChannelConfigInfo.getInstance().getPayChannelId();
			if(ChannelConfigInfo.getInstance().isSpecificPayChannelId()){
				return outChannelId;
			}
			
			int supportChannelIds = ChannelConfigInfo.getInstance().getSupportChannelIds();
			int operatorId = OperatorUtils.getOperatorChannelId(context);
			// Example: payCmcc and payTencent set gives a mask of 1|8 = 9; a cmcc SIM (1) gives
			// 1&9 = 1 and picks cmcc, a unicom SIM (4) gives 0 and falls to tencent (8).
			if( (operatorId & supportChannelIds) > 0 ){ //移动、联通、电信
				outChannelId = operatorId;
			}
			else if( (supportChannelIds & CHANNEL_ID_tencent) > 0 ){
				outChannelId = CHANNEL_ID_tencent;
			}
			else if( (supportChannelIds & CHANNEL_ID_tom) > 0 ){
				outChannelId = CHANNEL_ID_tom;
			}
			return outChannelId;
		}
	}
	
	
	/**
	 * Parsed config, loaded in the constructor on the first getInstance call and reused after
	 * that.
	 */
	private static class ChannelConfigInfo {
		private static ChannelConfigInfo instance = null;
		/**
		 * Every id here has an adapter in createChannelFromId, so the loops below never get null.
		 */
		private int[] channleIds = {
				CHANNEL_ID_cmcc, //cmcc
				CHANNEL_ID_telecom, //telecom
				CHANNEL_ID_unicom, //unicom
				CHANNEL_ID_tencent, //tencent
				CHANNEL_ID_tom,  //tom
				CHANNEL_ID_cmmm, //cmmm
				CHANNEL_ID_uucun  //uucun
		};
		/**
		 * Bitmask of the channels enabled in the config, one bit per channel id.
		 */
		private int supportChannelIds;
		private String mPayChannelName;
		private Context mContext;
		private int mPayChannelId;
		
		
		public static ChannelConfigInfo getInstance()
		{
			if( instance == null )
				instance = new ChannelConfigInfo();
			return instance;
		}
		
		private ChannelConfigInfo(){
			mContext = Drateno4GameApplicaton.getContext();
			readSupportPayChannel(mContext);
		}
		
		public void destroy(){
			instance = null;
		}
		
		private void readSupportPayChannel(Context context){
			Properties properties = new Properties();
			// On IOException the remaining steps are skipped, so the mask and the pay channel id
			// stay 0, meaning nothing is supported and no channel is fixed.
			try (InputStream inStream = context.getResources().openRawResource(RR.raw(context, "drateno_4_game_common_config"))) {
				properties.load(inStream);
				
				//设置指定的支付通道 无指定支付通道不需要设置payChannelName
				mPayChannelName = properties.getProperty("payChannelName", "");
				// Must run before any isSpecificPayChannelId call, since that test is
				// mPayChannelId > 0.
				mPayChannelId = getPayChannelIdFromName(mPayChannelName);
				
				//读取支持的支付方式
				int len = channleIds.length;
				YgChannelAdapterBase Adapter;
				for(int i=0; i<len; ++i){
					Adapter = YgChannelAdapterFactory.createChannelFromId(channleIds[i]);
					readSupportPay_(properties, Adapter);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		private void readSupportPay_(Properties properties, YgChannelAdapterBase Adapter){
			// A missing key counts as "false"; Boolean.parseBoolean accepts only "true", in any
			// letter case. Example: payCmcc=true and payTom=TRUE give 1|16 = 17.
			String b = properties.getProperty(Adapter.getConfigChannelKey(), "false");
			if(Boolean.parseBoolean(b)){
				supportChannelIds |= Adapter.getChannelId();
			}
		}
		
		private int getPayChannelIdFromName(String PayChannelName){
			// An empty or missing payChannelName means "no fixed channel" and returns 0 without
			// logging.
			if( PayChannelName == null || PayChannelName.length() == 0) {
				return 0;
			}
			int ChannelId = 0;
			int len = channleIds.length;
			for(int i=0; i<len; ++i){
				YgChannelAdapterBase Adapter = YgChannelAdapterFactory.createChannelFromId(channleIds[i]);
				// Names are compared exactly and are case-sensitive, so "CMCC" matches nothing.
				if( Adapter.getChannelName().equals(PayChannelName) ){
					ChannelId = channleIds[i];
					break;
				}
			}
			// An unknown name logs and returns 0, so the config behaves as if no channel were
			// fixed.
			if( ChannelId <= 0 ){
				YLog.e(TAG, "specific pay channel name error");
			}
			return ChannelId;
		}
		
		public boolean isSpecificPayChannelId(){
			return mPayChannelId > 0;
		}
		
		public int getPayChannelId(){
			return mPayChannelId;
		}
		
		public int getSupportChannelIds(){
			return supportChannelIds;
		}
		
	}

	/**
	 * Clears only the factory singleton; the ChannelManage cache and ChannelConfigInfo keep their
	 * state.
	 */
	@Override
	public void destroyInstance() {
		instance = null;
	}
}
