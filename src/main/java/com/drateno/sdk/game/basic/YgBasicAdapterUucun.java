/*
 * Adapter that starts the AppConnect SDK with an app key and channel read from a raw XML pay
 * config, and finalizes it on destroy. ConfigInfo caches the parsed values in a static field, so
 * after one successful parse the file is not read again; a failed read returns null and the next
 * call tries again. init runs the base init first, and destroy needs the current activity recorded
 * by Drateno4GameBasic.
 */
package com.drateno.sdk.game.basic;

import android.app.Activity;
import android.content.Context;

import com.google.pay.AppConnect;
import com.talaya.share.android.utils.RR;
import com.talaya.share.android.utils.YLog;
import com.talaya.share.utils.Xml2Json;
import com.drateno.sdk.game.Drateno4GameBasic;

import org.json.JSONObject;

public class YgBasicAdapterUucun extends YgBasicAdapterBase {
    private static final String TAG = "YgBasicAdapterUucun";

    private static final String CONFIG_FILE_NAME = "drateno_4_game_pay_config_uucun";

    private static final String CONFIG_FILE_KEY_CHANNEL = "channel";
    private static final String CONFIG_FILE_KEY_APPKEY = "appKey";

    static class ConfigInfo {
        String appKey;
        String channel;

        /**
         * Shared by all adapter instances; stays null until a parse succeeds.
         */
        static ConfigInfo instance;

        public static ConfigInfo getInstance(Context context) {
            if (instance == null) {
                int resId = RR.raw(context, CONFIG_FILE_NAME);
                // The XML is read as JSON with an init_params object holding appKey and channel.
                JSONObject jsonObj = Xml2Json.getJsonFromXml(context, resId);
                if (jsonObj == null) {
                    YLog.e(TAG, "read file " + CONFIG_FILE_NAME + ".xml error");
                } else {
                    JSONObject initParmas = jsonObj.optJSONObject("init_params");
                    // Unlike an unreadable file, a missing init_params returns null right away;
                    // both leave instance null.
                    if (initParmas == null) {
                        YLog.e(TAG, "init_params not find");
                        return null;
                    }
                    // optString gives an empty string for missing keys, and that is only logged.
                    String appKey = initParmas.optString(CONFIG_FILE_KEY_APPKEY);
                    String channel = initParmas.optString(CONFIG_FILE_KEY_CHANNEL);

                    if (appKey.length() == 0) {
                        YLog.e(TAG, "appKey is null");
                    }

                    if (channel.length() == 0) {
                        YLog.e(TAG, "channel is null");
                    }

                    instance = new ConfigInfo();
                    instance.appKey = appKey;
                    instance.channel = channel;
                }
            }

            return instance;
        }
    }

    @Override
    public void init(Context activity) {
        super.init(activity);
        // getInstance returns null when the config cannot be read; the SDK is then left uninitialised.
        ConfigInfo info = ConfigInfo.getInstance(activity);

        if (info != null) {
            // Empty appKey or channel values are passed on as they are.
            AppConnect.getInstance(activity).initSdk(info.appKey, info.channel);
        }
    }

    @Override
    public void destroy() {
        super.destroy();
        // Needs an activity that Drateno4GameBasic recorded earlier, which happens through onResume.
        Activity activity = Drateno4GameBasic.getInstance().getCurrentActivity();
        if (activity != null) {
            AppConnect.getInstance(activity).finalize();
        } else {
            YLog.e(TAG, "current activity is null,do you forget call onResume in activity?");
        }
    }
}
