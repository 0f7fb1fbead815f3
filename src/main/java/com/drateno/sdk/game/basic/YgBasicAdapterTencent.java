/*
 * Adapter for the Tencent WebNet SMS pay SDK. WebNet is initialised once, on the first onResume of
 * the activity whose class name equals mainClassName from the basic config, and every onResume
 * then points WebNet at the resumed activity when SMS pay is supported. Each SMS result parses the
 * extra JSON for a product id and a repeat flag, reports to the listener from setSmsPayListener,
 * and records first-time purchases with YgSmsPayUtils.
 */
package com.drateno.sdk.game.basic;

import android.app.Activity;
import android.content.Context;

import com.tencent.webnet.WebNetEvent;
import com.tencent.webnet.WebNetInterface;
import com.drateno.sdk.game.Drateno4GameSmsPayListener;
import com.drateno.sdk.game.smspay.YgSmsPayUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class YgBasicAdapterTencent extends YgBasicAdapterBase {

    private boolean singleInited = false;

    /**
     * Must be set before a payment result arrives, because SendSMSCB calls it directly.
     */
    private Drateno4GameSmsPayListener listener;

    @Override
    public void init(Context context) {
        super.init(context);
    }

    public void setSmsPayListener(Drateno4GameSmsPayListener listener) {
        this.listener = listener;
    }

    @Override
    public void destroy() {
        super.destroy();

        if (isSupportSmsPay()) {
            WebNetInterface.Destroy();
        }
    }

    @Override
    public void onResume(Activity activity) {
        super.onResume(activity);

        singleInit(activity);

        if (isSupportSmsPay()) {
            WebNetInterface.SetCurActivity(activity);
        }
    }

    private void singleInit(final Activity activity) {
        if (singleInited) {
            return;
        }

        // Resumes of other activities, such as the splash, leave singleInited false, so init still
        // happens on the main activity's first resume.
        if (!isMainActivity(activity)) {
            return;
        }

        singleInited = true;

        WebNetInterface.Init(activity, new WebNetEvent() {
            @Override
            @Deprecated
            public boolean SyncMicBlogCB(int arg0, String arg1) {
                return false;
            }

            @Override
            public boolean SendSMSCB(int code, String extra) {
                String productId = null;
                boolean isRepeated = false;
                try {
                    // Example: {"arg1_string":"p1","arg2_boolean":true} gives productId "p1" and
                    // isRepeated true; bad JSON leaves null and false.
                    JSONObject json = new JSONObject(extra);
                    if (json != null) {
                        productId = json.optString("arg1_string");
                        isRepeated = json.optBoolean("arg2_boolean");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Only code 1040 is treated as success; every other code reports failure.
                switch (code) {
                    // SMS sent successfully
                    case 1040:
                        listener.onSuccess();
                        // A repeated purchase still reports success but is not recorded as paid
                        // again.
                        if(!isRepeated){
                            YgSmsPayUtils.setPaid(activity, productId);
                        }
                        break;

                    default:
                        listener.onFailed();
                        break;
                }
                return true;
            }
        });
    }

    private boolean isMainActivity(Activity activity) {
        // Compares the fully qualified class name exactly; a missing config or a null activity
        // means not main.
        if (activity == null || mMainClassName == null) {
            return false;
        }
        String activityClassName = activity.getClass().getName();
        if (activityClassName.equals(mMainClassName)) {
            return true;
        }
        return false;
    }
}
