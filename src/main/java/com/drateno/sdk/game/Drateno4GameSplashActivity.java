/*
 * Runs a full-screen splash that steps through an optional channel logo and an optional Drateno
 * logo, then starts the game's main activity and finishes itself. curShowIndex holds the next
 * step, and startLoop advances it, showing that step's logo if the channel's basic config enables
 * it or else recursing straight to the next step. Static logos post a delayed message whose
 * handler calls startLoop again, while the cmcc animation calls startLoop from its completion
 * callback. The config is re-read from a raw properties resource on every step, and if it cannot
 * be read, startLoop does nothing and the black screen stays. The back key is swallowed
 * throughout.
 */
package com.drateno.sdk.game;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;

import cn.cmgame.billing.api.GameInterface;
import cn.cmgame.billing.ui.OpeningAnimation;

import com.talaya.share.android.utils.RR;
import com.talaya.share.android.utils.YLog;
import com.talaya.share.utils.PropertiesUtils;
import com.drateno.sdk.game.channel.YgChannelAdapterFactory;
import com.drateno.sdk.game.channel.YgIChannelConst;

import java.util.Properties;

/**
 * Splash screen shown before the game's main activity. Steps run in a fixed order: channel logo,
 * then Drateno logo, then launch of the class named by mainClassName in the channel's basic config.
 */
public class Drateno4GameSplashActivity extends Activity {

    private static final String TAG = "Yodo14GameSplashActivity";

    /**
     * Only what_go_run is ever sent, and handleMessage ignores msg.what, so every message just
     * runs the next step.
     */
    private static final int what_go_run = 0;
    private static final int what_show_channel_logo = 1;
    private static final int what_show_drateno_logo = 2;

    /**
     * Compared against curShowIndex in startLoop; any index of 2 or more falls into the final
     * branch that launches the main activity.
     */
    private static final int show_index_show_channel_logo = 0;
    private static final int show_index_show_drateno_logo = 1;
    private static final int show_index_go_mainactivity = 2;

    /**
     * Index of the next step; startLoop increments it before acting, so each call moves the
     * sequence forward by one step.
     */
    private int curShowIndex = 0;
    private Handler myHandler;

    private RelativeLayout layout;

    /**
     * Held so onDestroy can call destroySplash on the billing library's animation.
     */
    private OpeningAnimation mCmccOpeningAnimation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView, so this call
        // must stay ahead of it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Root container for the whole sequence; each logo view is added to it and stays there,
        // with later ones drawn over earlier ones.
        layout = new RelativeLayout(this);
        layout.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        layout.setBackgroundColor(Color.BLACK);

        setContentView(layout);

        // Clears any earlier Drateno4GameBasic state before the splash starts its own sequence.
        if (!Drateno4GameBasic.isDestroyed()) {
            Drateno4GameBasic.getInstance().destroy();
        }

        // init must come before startLoop, because the first step may already use mShowListener
        // and myHandler.
        init();

        startLoop();
    }

    private void init() {
        // Both static logo steps schedule the next step after 1300 ms, so each such logo stays up
        // about 1.3 seconds.
        mShowListener = new ShowListener() {

            @Override
            public void showYodo1LogoFinish() {
                myHandler.sendEmptyMessageDelayed(what_go_run, 1300);
            }

            @Override
            public void showChannelLogoFinish() {
                myHandler.sendEmptyMessageDelayed(what_go_run, 1300);
            }
        };

        createHandler();
    }

    /**
     * Example: with showChannelLogo=false and showYodo1Logo=true, index 0 becomes 1, no channel
     * logo is shown and the method recurses; index 1 becomes 2, the Drateno logo shows and the
     * method returns; 1300 ms later the handler calls in again, index 2 becomes 3 and
     * goMainActivity runs.
     */
    private void startLoop() {
        ConfigInfo configInfo = getConfigInfo();
        if (configInfo != null) {
            if (curShowIndex == show_index_show_channel_logo) {
                curShowIndex++;
                if (configInfo.showChannelLogo) {
                    showChannelLogo();
                    return;
                }
                startLoop();
            } else if (curShowIndex == show_index_show_drateno_logo) {
                curShowIndex++;
                if (configInfo.showYodo1Logo) {
                    showYodo1Logo();
                    return;
                }
                startLoop();
            } else {
                // Incremented here too, so any later call still lands in this branch. If
                // goMainActivity cannot start the activity, nothing schedules another call and the
                // splash stays.
                curShowIndex++;
                goMainActivity();
            }
        }
    }

    private void createHandler() {
        // The no-argument Handler binds to the looper of the thread that creates it, here the UI
        // thread from onCreate, so startLoop and its view changes run there.
        myHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                startLoop();
                return;
            }
        };
    }

    private void goMainActivity() {
        ConfigInfo configInfo = getConfigInfo();
        if (configInfo != null) {
            String mainClassName = configInfo.mainClassName;
            // A null or empty class name only logs; the splash is neither finished nor advanced.
            if (mainClassName != null && mainClassName.length() > 0) {
                Intent intent = new Intent();
                intent.setClassName(this, mainClassName);
                startActivity(intent);
                // overridePendingTransition must directly follow startActivity or finish to
                // suppress the transition, hence clearAnimation comes last.
                finish();
                clearAnimation();
                return;
            }
            YLog.e(TAG, "mainClassName====" + mainClassName);
        }
        YLog.e(TAG, "goMainActivity failed");
    }

    @SuppressWarnings("deprecation")
    private void clearAnimation() {
        // Build.VERSION.SDK is the API level as a string; ECLAIR is level 5, the first level with
        // overridePendingTransition.
        if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.ECLAIR) {
            overridePendingTransition(0, 0);
        } else {
            YLog.w(TAG, "device os version level < 5,do not clear activity transition animation");
        }
    }

    private void showChannelLogo() {

        // Pay channel cmcc uses the animated opening from the billing library, and tom uses a scaled
        // Tom logo. Any other value loads an image named after the channel. If no specific pay
        // channel is set, the publish channel name picks the logo.
        int payChannelId = YgChannelAdapterFactory.getInstance().getPayChannelId();
        if (!YgChannelAdapterFactory.getInstance().isSpecificPayChannelId()) {
            String publishChannel = YgBuild.getPublishChannelName(this);
            showChannelLogo_(publishChannel);
            return;
        }

        if (YgIChannelConst.CHANNEL_ID_cmcc == payChannelId) {
            showChannelLogoCmcc();
        } else if (YgIChannelConst.CHANNEL_ID_tom == payChannelId) {
            showChannelLogoTom();
        } else {
            String payChannel = Drateno4GameBasic.getInstance().getChannelName(this);
            showChannelLogo_(payChannel);
        }
    }

    private void showChannelLogo_(String name) {
        // The white background shows wherever the logo image leaves space, replacing the black set
        // in onCreate.
        layout.setBackgroundColor(Color.WHITE);

        ImageView imageview = new ImageView(this);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        imageview.setLayoutParams(params);

        // FIT_XY stretches the image to the full screen without keeping its aspect ratio.
        imageview.setScaleType(ScaleType.FIT_XY);

        // For example, a name of "abc" looks up the drawable drateno_4_game_logo_abc.
        String logoName = "drateno_4_game_logo_" + name;
        int resId = RR.drawable(this, logoName);
        YLog.i(TAG, "logoName===" + logoName + ",resId===" + resId);
        imageview.setImageResource(resId);

        layout.addView(imageview);

        // Called right after the view is added, so the 1300 ms delay starts as soon as the logo is
        // placed.
        mShowListener.showChannelLogoFinish();
    }

    /**
     * A drawable named after the publish channel takes the place of the Drateno logo when it exists.
     * Otherwise a generated splash bitmap is used. The local layout hides the field, and it is
     * added on top of the root layout.
     */
    private void showYodo1Logo() {

        RelativeLayout layout = new RelativeLayout(this);
        layout.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        String publishChannel = YgBuild.getPublishChannelName(this);
        String logoName = "yodo1_4_game_logo_replaceyodo1_" + publishChannel;

        int resId = RR.drawable(this, logoName);
        // A positive id is treated as found; otherwise the generated splash from Drateno4GameUtils
        // fills the background.
        if (resId > 0) {
            layout.setBackgroundResource(resId);
        } else {
            layout.setBackgroundDrawable(new BitmapDrawable(Drateno4GameUtils.createYodo1Splash(this)));
        }

        // Added to the root on top of anything the channel logo step placed there, covering it.
        this.layout.addView(layout);

        mShowListener.showYodo1LogoFinish();
    }

    private void showChannelLogoTom() {
        // Scales the logo to fit inside the screen while keeping its ratio. Example: a 1080x1920
        // screen gives rateWH 0.5625 and an 800x600 image gives imageRate 1.333; rateWH is
        // smaller, so the width becomes 1080 and the height 1080 * 600/800 = 810.
        DisplayMetrics dm = getResources().getDisplayMetrics();

        double screenWidth = dm.widthPixels;
        double screenHeight = dm.heightPixels;

        BitmapDrawable drawable = (BitmapDrawable) getResources().getDrawable(
                RR.drawable(this, "drateno_4_game_logo_tom"));
        Bitmap image = drawable.getBitmap();

        double imageWidth = image.getWidth();
        double imageHeight = image.getHeight();
        double newWidth, newHeight;
        double rateWH;

        rateWH = screenWidth / screenHeight;

        double imageRate = imageWidth / imageHeight;
        if (rateWH < imageRate) {
            newWidth = screenWidth;
            newHeight = newWidth * (imageHeight / imageWidth);
        } else {
            newHeight = screenHeight;
            newWidth = newHeight * (imageWidth / imageHeight);
        }

        // The (int) casts drop fractions, and filter=false picks nearest-neighbour scaling.
        image = Bitmap.createScaledBitmap(image, (int) newWidth, (int) newHeight, false);

        ImageView imageview = new ImageView(this);
        imageview.setImageBitmap(image);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Centred at its own size, so the black root background shows around the scaled image.
        params.addRule(RelativeLayout.CENTER_IN_PARENT);

        imageview.setScaleType(ScaleType.CENTER);
        imageview.setLayoutParams(params);

        layout.addView(imageview);

        mShowListener.showChannelLogoFinish();
    }

    /**
     * Callbacks that the static logo steps fire once their view is placed; both schedule the next
     * step.
     */
    interface ShowListener {
        void showYodo1LogoFinish();

        void showChannelLogoFinish();
    }

    private ShowListener mShowListener;

    private void showChannelLogoCmcc() {
        // The cmcc step does not use the handler: the animation's completion callback stores the
        // music flag in Drateno4GameBasic and calls startLoop, so timing follows the animation.
        mCmccOpeningAnimation = new OpeningAnimation(this, true, new GameInterface.AnimationCompleteCallback() {

            @Override
            public void onAnimationCompleted(boolean arg0) {
                YLog.i(TAG, "Music Availability=" + arg0);
                Drateno4GameBasic.getInstance().setMusicAvailability(arg0);
                startLoop();
            }
        });

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);

        mCmccOpeningAnimation.setLayoutParams(params);
        layout.addView(mCmccOpeningAnimation);
    }

    /**
     * Tears down only when the channel name is "cmcc", and clears the field so a second call does
     * nothing.
     */
    private void destryoCmcc() {
        String channel = Drateno4GameBasic.getInstance().getChannelName(this);
        if ("cmcc".equals(channel)) {
            if (mCmccOpeningAnimation != null) {
                mCmccOpeningAnimation.destroySplash();
                mCmccOpeningAnimation = null;
            }
        }
    }

    /**
     * Example: publish channel "abc" loads the raw resource drateno_4_game_basic_config_abc; null
     * is returned when no such resource is found.
     */
    private Properties getBasicConfig() {
        String channelId = YgBuild.getPublishChannelName(this);
        String fileName = "drateno_4_game_basic_config_" + channelId;

        int resId = RR.raw(this, fileName);
        if (resId > 0) {
            return PropertiesUtils.getPropertiesFromRaw(this, resId);
        } else {
            YLog.e(TAG, "CommonJson is null");
        }
        return null;
    }

    class ConfigInfo {
        String mainClassName;

        boolean showChannelLogo;
        boolean showYodo1Logo;
    }

    /**
     * Builds a fresh ConfigInfo on each call, or returns null when the config is missing.
     * Boolean.parseBoolean yields true only for "true" in any case, so a missing or different
     * value turns that logo step off.
     */
    private ConfigInfo getConfigInfo() {

        ConfigInfo info = null;

        Properties prop = getBasicConfig();
        if (prop != null) {
            String mainClassName = prop.getProperty("mainClassName");
            String showChannelLogo = prop.getProperty("showChannelLogo");
            String showYodo1Logo = prop.getProperty("showYodo1Logo");

            info = new ConfigInfo();
            info.mainClassName = mainClassName;
            info.showChannelLogo = Boolean.parseBoolean(showChannelLogo);
            info.showYodo1Logo = Boolean.parseBoolean(showYodo1Logo);
        }

        return info;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Passing null removes every pending message, so no delayed startLoop runs after the
        // activity is destroyed.
        myHandler.removeCallbacksAndMessages(null);
        destryoCmcc();
    }

    @Override
    protected void onResume() {
        super.onResume();
        YLog.i(TAG, "Drateno4GameSplashActivity onResume");
        Drateno4GameBasic.getInstance().onResume(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consuming the back key keeps the user from leaving the splash before the sequence ends.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }
}
