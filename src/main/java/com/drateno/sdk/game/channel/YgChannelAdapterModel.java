/*
 * Holds the adapters for one channel id and creates each one on first use from the channel adapter
 * that createChannelFromId returns. The basic adapter is created and initialised in the
 * constructor, while the community and SMS pay adapters wait for their getters. An id with no
 * channel adapter leaves the basic and community adapters null.
 */
package com.drateno.sdk.game.channel;

import android.content.Context;

import com.talaya.share.android.utils.YLog;
import com.drateno.sdk.game.basic.YgBasicAdapterBase;
import com.drateno.sdk.game.community.YgCommunityAdapterBase;
import com.drateno.sdk.game.smspay.YgSmsPayAdapterBase;

public class YgChannelAdapterModel {
	private static String TAG = "YgChannelAdapterModel";
	private int mChannelId;
	private Context mContext;
	
	private YgChannelAdapterBase mChannelAdapter;
	private YgBasicAdapterBase mBasicAdapter;
	private YgCommunityAdapterBase mCommunityAdapter;
	private YgSmsPayAdapterBase mSmsPayAdapter;
	
	public YgChannelAdapterModel(Context context, int ChannelId){
		mChannelId = ChannelId;
		mContext = context;
		init();
	}
	
	private void init(){
		getBasicAdapter();
	}
	
	public YgBasicAdapterBase getBasicAdapter(){
		if( mBasicAdapter == null ){
			YgChannelAdapterBase Adapter = getChannelAdapter();
			if( Adapter != null ){
				// init runs only once per model because the created adapter is cached in
				// mBasicAdapter.
				mBasicAdapter = getChannelAdapter().getBasicAdapter(mContext);
				mBasicAdapter.init(mContext);
			}
		}
		return mBasicAdapter;
	}
	
	public YgCommunityAdapterBase getCommunityAdapter(){
		// An unknown channel id has no channel adapter and gives null, as the basic adapter does.
		if( mCommunityAdapter == null && getChannelAdapter() != null )
			mCommunityAdapter = getChannelAdapter().getCommunityAdapter(mContext);
		return mCommunityAdapter;
	}
	
	public YgSmsPayAdapterBase getSmsPayAdapter(){
		// Needs a channel adapter; the factory checks getChannelAdapter() for null before calling
		// this.
		if( mSmsPayAdapter == null )
			mSmsPayAdapter = getChannelAdapter().getSmsPayAdapter(mContext);
		return mSmsPayAdapter;
	}
	
	public YgChannelAdapterBase getChannelAdapter(){
		if( mChannelAdapter == null ){
			mChannelAdapter = YgChannelAdapterFactory.createChannelFromId(mChannelId);
		}
		// For an unknown id the adapter stays null, so this logs on every call.
		if( mChannelAdapter == null ) YLog.e(TAG, "getChannelAdapter is null");
		return mChannelAdapter;
	}
	
	public static YgChannelAdapterModel createChannelModel(Context context, int ChannelId)
	{
		return new YgChannelAdapterModel(context, ChannelId);
	}
}
