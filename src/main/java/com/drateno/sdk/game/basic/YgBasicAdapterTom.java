/*
 * Adapter whose init is empty, so unlike the others it never reads the feature flags or the basic
 * config, and both flags stay false; its once-only resume step only sets a flag.
 */
package com.drateno.sdk.game.basic;

import android.app.Activity;
import android.content.Context;

public class YgBasicAdapterTom extends YgBasicAdapterBase {

    private boolean singelInited;

    @Override
    public void init(Context activity) {
    }

    public void destroy() {
        super.destroy();
    };

    @Override
    public void onResume(Activity activity) {
        super.onResume(activity);
        singleInit(activity);
    }

    private void singleInit(Activity activity) {
        if (!singelInited) {
            singelInited = true;
        }
    }
}
