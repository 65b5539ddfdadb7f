package com.project.xenotictracker.utility;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.project.xenotictracker.event.EventBus;

/**
 * Receives the SMS Retriever's broadcast and hands the message text to the activation page, which
 * waits for it on the sms-verification subject.
 */
public class SmsBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras();
        if (!SmsRetriever.SMS_RETRIEVED_ACTION.equals(intent.getAction()) || extras == null)
            return;
        Status status = (Status) extras.get(SmsRetriever.EXTRA_STATUS);
        String message = extras.getString(SmsRetriever.EXTRA_SMS_MESSAGE);
        if (status != null && status.getStatusCode() == CommonStatusCodes.SUCCESS && message != null)
            EventBus.getInstance().postsmsVerificationAction(message);
    }
}
