/*
 * Adds EGame SDK initialisation to the base init, only when the community feature is supported.
 */
package com.drateno.sdk.game.basic;

import android.content.Context;

import com.egame.sdk.control.EGame;

public class YgBasicAdapterTelecom extends YgBasicAdapterBase {

    @Override
    public void init(Context activity) {
        super.init(activity);
        if (isSupportCommuntiy()) {
            EGame.init(activity);
        }
    }
}
