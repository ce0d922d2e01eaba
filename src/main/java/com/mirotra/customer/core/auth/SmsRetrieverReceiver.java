/*
 * Reacts only to SMS Retriever broadcasts that report success, and starts the consent intent they
 * carry for a result on the activity given at construction.
 */
package com.mirotra.customer.core.auth;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

/**
 * Receives the SMS user consent broadcast and opens the consent dialog. Its result (request code
 * 4000) reaches the activity, which hands it to the current screen.
 */
public class SmsRetrieverReceiver extends BroadcastReceiver {

    public static final int SMS_CONSENT_REQUEST = 4000;

    private final Activity activity;

    public SmsRetrieverReceiver(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any other action that reaches this receiver is ignored.
        if (!SmsRetriever.SMS_RETRIEVED_ACTION.equals(intent.getAction())) {
            return;
        }
        Bundle extras = intent.getExtras();
        if (extras == null) {
            return;
        }
        // A missing status, or any code other than SUCCESS, such as a timeout, ends here without
        // showing a dialog.
        Status status = (Status) extras.get(SmsRetriever.EXTRA_STATUS);
        if (status != null && status.getStatusCode() == CommonStatusCodes.SUCCESS) {
            Intent consentIntent = extras.getParcelable(SmsRetriever.EXTRA_CONSENT_INTENT);
            // Nothing is started when there is no consent intent, or when the activity is already
            // finishing.
            if (consentIntent != null && !activity.isFinishing()) {
                try {
                    activity.startActivityForResult(consentIntent, SMS_CONSENT_REQUEST);
                } catch (ActivityNotFoundException ignored) {
                    // no consent screen on this device
                }
            }
        }
    }
}
