/*
 * Channel adapter that defers its SDK setup to the first onResume, because those SDK calls take
 * the Activity passed there, while init only gets a Context. On that first resume it initialises
 * the billing app when SMS pay is supported, and the community SDK from a raw XML config when
 * community is supported. exitGame uses the billing SDK's exit dialog when SMS pay is supported
 * and the shared dialog otherwise, then exits the community SDK; destroy clears the community
 * challenge state.
 */
package com.drateno.sdk.game.basic;

import android.app.Activity;
import android.content.Context;

import cn.cmgame.billing.api.GameInterface;
import cn.emagsoftware.gamecommunity.api.GameCommunity;

import com.talaya.share.android.utils.RR;
import com.talaya.share.android.utils.YLog;
import com.talaya.share.utils.Xml2Json;
import com.drateno.sdk.game.Drateno4GameBasic.Drateno4GameExitListener;

import org.json.JSONObject;

public class YgBasicAdapterCMCC extends YgBasicAdapterBase {
    private static final String TAG = "YgBasicAdapterCMCC";

    /**
     * Set before the SDK calls, so setup runs at most once per adapter even if it fails.
     */
    private boolean isInited;

    @Override
    public void init(Context activity) {
        super.init(activity);
    }

    private void initCommunitySDK(Activity activity) {
        int resId = RR.raw(activity, "drateno_4_game_community_config_cmcc");
        // The XML is read as JSON with an init_params object holding appName, key, secret, appId
        // and packageName.
        JSONObject obj = Xml2Json.getJsonFromXml(activity, resId);

        if (obj == null)
            return;

        JSONObject init_params = obj.optJSONObject("init_params");
        if (init_params == null) {
            YLog.e(TAG, "init_params not find");
            return;
        }

        String appName = init_params.optString("appName");
        // optString returns an empty string for a missing key, so these checks only log and
        // initialisation goes on with empty values.
        if (appName == null || appName.length() < 1) {
            YLog.e(TAG, "appName is null");
        }

        String key = init_params.optString("key");
        if (key == null || key.length() < 1) {
            YLog.e(TAG, "key is null");
        }

        String secret = init_params.optString("secret");
        if (secret == null || secret.length() < 1) {
            YLog.e(TAG, "secret is null");
        }

        String appId = init_params.optString("appId");
        if (appId == null || appId.length() < 1) {
            YLog.e(TAG, "appId is null");
        }

        String packageName = init_params.optString("packageName");
        if (packageName == null || packageName.length() < 1) {
            // An absent packageName falls back to the app's own package.
            packageName = activity.getPackageName();
        }

        GameCommunity.initializeSDK(activity, appName, key, secret, appId, packageName);
    }

    @Override
    public void destroy() {
        super.destroy();
        if (isSupportCommuntiy()) {
            GameCommunity.clearChallengeState();
        }
    }

    @Override
    public void onResume(Activity activity) {
        super.onResume(activity);
        singleInit(activity);
    }

    private void singleInit(Activity activity) {
        if (!isInited) {
            isInited = true;
            if (isSupportSmsPay()) {
                GameInterface.initializeApp(activity);
            }

            if (isSupportCommuntiy()) {
                initCommunitySDK(activity);
            }
        }
    }

    @Override
    public void exitGame(final Activity activity, final Drateno4GameExitListener listener) {
        // With SMS pay off, the basic config's exit confirm asks instead.
        if (isSupportSmsPay()) {
            GameInterface.exit(activity, new GameInterface.GameExitCallback() {

                @Override
                public void onConfirmExit() {
                    onGameConfirmExit(listener);
                }

                @Override
                public void onCancelExit() {
                    onGameCancleExit(listener);
                }
            });
        } else {
            super.exitGame(activity, listener);
        }

        // Runs after whichever exit branch was taken, without waiting for the listener callbacks.
        if (isSupportCommuntiy()) {
            GameCommunity.exit();
        }
    }
}
