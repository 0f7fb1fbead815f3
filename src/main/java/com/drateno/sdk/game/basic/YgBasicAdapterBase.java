/*
 * Shared base for the per-channel basic adapters. init reads the SMS pay and community flags from
 * Yg1FeatureChecker, then loads the channel's basic config for the main class name and the exit
 * dialog text, and hands the loaded properties to initOtherConfigInfo for subclass keys. The
 * lifecycle methods are empty hooks for subclasses, and exitGame shows the shared exit confirm
 * with the loaded text.
 */
package com.drateno.sdk.game.basic;

import android.app.Activity;
import android.content.Context;

import com.talaya.share.android.utils.RR;
import com.talaya.share.android.utils.YLog;
import com.talaya.share.utils.PropertiesUtils;
import com.drateno.sdk.game.Yg1FeatureChecker;
import com.drateno.sdk.game.YgBuild;
import com.drateno.sdk.game.Drateno4GameBasic;
import com.drateno.sdk.game.Drateno4GameBasic.Drateno4GameExitListener;

import java.io.UnsupportedEncodingException;
import java.util.Properties;

public abstract class YgBasicAdapterBase implements YgIBasicAdapter {

    private static final String EXIT_GAME_MESSAGE_KEY = "exitMessage";

    private static final String EXIT_GAME_TITLE_KEY = "exitTitle";

    private static final String BASIC_CONFIG_FILE_NAME_PREFIX = "drateno_4_game_basic_config_";

    private static final String TAG = "YgBasicAdapterBase";

    private boolean isSupportSmsPay;
    private boolean isSupportCommuntiy;

    protected String mConfigFileName;
    protected String mMainClassName;
    protected String mExitMessage;
    protected String mExitTitle;

    /**
     * Set by subclasses while an asynchronous setup is running; the base only reports it.
     */
    protected boolean isIniting = false;

    public void init(Context activity) {
        isSupportSmsPay = Yg1FeatureChecker.getInstance(activity).isSupportSmsPay();
        isSupportCommuntiy = Yg1FeatureChecker.getInstance(activity).isSupportCommuntiy();

        // Reads the same flags again, so a subclass override of initFeaterChecker decides their
        // final values.
        initFeaterChecker(activity);
        initExitText(activity);
    }

    public void onResume(Activity activity) {

    }

    public void destroy() {

    }

    public void onPause() {

    }

    protected void initFeaterChecker(Context activity) {
        isSupportSmsPay = Yg1FeatureChecker.getInstance(activity).isSupportSmsPay();
        isSupportCommuntiy = Yg1FeatureChecker.getInstance(activity).isSupportCommuntiy();
    }

    protected void initExitText(Context activity) {
        // Uses the same file as the splash screen: drateno_4_game_basic_config_ plus the publish
        // channel name.
        mConfigFileName = BASIC_CONFIG_FILE_NAME_PREFIX + YgBuild.getPublishChannelName(activity);
        int rawId = RR.raw(activity, mConfigFileName);
        // When no properties come back, the fields keep their earlier values (null on first use)
        // and initOtherConfigInfo is not called.
        Properties properties = PropertiesUtils.getPropertiesFromRaw(activity, rawId);
        if (properties != null) {
            try {
                String title, message;

                mMainClassName = properties.getProperty("mainClassName");
                title = properties.getProperty(EXIT_GAME_TITLE_KEY, "");
                message = properties.getProperty(EXIT_GAME_MESSAGE_KEY, "");

                // Re-encoding as ISO-8859-1 and decoding as UTF-8 restores UTF-8 text that was
                // read one byte per char, as Properties loading from a stream does; for example,
                // the bytes of "é" read as "Ã©" become "é" again.
                mExitTitle = new String(title.getBytes("ISO-8859-1"), "utf-8");
                mExitMessage = new String(message.getBytes("ISO-8859-1"), "utf-8");

                initOtherConfigInfo(properties);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } else {
            YLog.w(TAG, "config file " + mConfigFileName + " not find, use default value ");
        }
    }

    /**
     * Called only after the config has loaded and the exit text has been decoded.
     */
    protected void initOtherConfigInfo(Properties properties) {

    }

    protected boolean isSupportSmsPay() {
        return isSupportSmsPay;
    }

    protected boolean isSupportCommuntiy() {
        return isSupportCommuntiy;
    }

    public void exitGame(Activity activity, final Drateno4GameExitListener listener) {
        Drateno4GameBasic.GameExitUtil.showExitConfirm(activity, mExitTitle, mExitMessage,
                listener);
    }

    /**
     * These map the user's answer to onGameExit(true) or onGameExit(false); a null listener is
     * ignored.
     */
    protected void onGameConfirmExit(Drateno4GameExitListener listener) {
        if (listener != null) {
            listener.onGameExit(true);
        }
    }

    protected void onGameCancleExit(Drateno4GameExitListener listener) {
        if (listener != null) {
            listener.onGameExit(false);
        }
    }

    public boolean isIniting() {
        return isIniting;
    }
}
