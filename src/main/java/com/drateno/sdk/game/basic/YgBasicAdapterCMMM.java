/*
 * Adapter for the MM SMS purchase SDK. Base init loads the basic config, whose initOtherConfigInfo
 * hook supplies appId and appKey; these go to SMSPurchase. When OperatorUtils reports the operator
 * usable, an asynchronous smsInit starts, with isIniting true until onInitFinish runs or smsInit
 * throws.
 */
package com.drateno.sdk.game.basic;

import android.content.Context;

import com.talaya.share.utils.OperatorUtils;

import java.util.HashMap;
import java.util.Properties;

import mm.sms.purchasesdk.OnSMSPurchaseListener;
import mm.sms.purchasesdk.SMSPurchase;

public class YgBasicAdapterCMMM extends YgBasicAdapterBase {

    private String appId;
    private String appKey;

    @Override
    public void init(Context activity) {
        super.init(activity);

        SMSPurchase purchase = SMSPurchase.getInstance();
        // appId and appKey are null here if the basic config did not load.
        purchase.setAppInfo(appId, appKey);

        if (OperatorUtils.checkOperatorAvailability(activity)) {
            isIniting = true;
            try {
                purchase.smsInit(activity, new OnSMSPurchaseListener() {

                    @Override
                    public void onInitFinish(int code) {
                        isIniting = false;
                        System.out.println("onInit finish " + SMSPurchase.getReason(code));
                    }

                    @SuppressWarnings("rawtypes")
                    @Override
                    public void onBillingFinish(int code, HashMap arg1) {
                    }

                });
            } catch (Exception e) {
                isIniting = false;
            }
        }
    }

    @Override
    protected void initOtherConfigInfo(Properties properties) {
        appId = properties.getProperty("appId");
        appKey = properties.getProperty("appKey");
    }
}
