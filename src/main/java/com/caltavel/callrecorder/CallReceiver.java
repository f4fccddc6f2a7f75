package com.caltavel.callrecorder;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

/**
 * Starts CallRecorderService for a call and stops it when the phone goes idle: an outgoing call
 * from when it is placed, an incoming one from when it is answered.
 */
public class CallReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent service = new Intent(context, CallRecorderService.class);
        String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
        if (Intent.ACTION_NEW_OUTGOING_CALL.equals(intent.getAction())) {
            service.putExtra("number", intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER)).putExtra("type", 0);
            context.startService(service);
        } else if (TelephonyManager.EXTRA_STATE_RINGING.equals(state)) {
            ringingNumber = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
        } else if (TelephonyManager.EXTRA_STATE_OFFHOOK.equals(state) && ringingNumber != null) {
            service.putExtra("number", ringingNumber).putExtra("type", 1);
            context.startService(service);
        } else if (TelephonyManager.EXTRA_STATE_IDLE.equals(state)) {
            ringingNumber = null;
            context.stopService(service);
        }
    }

    /**
     * The number of the incoming call that is ringing, kept until it is answered or ends.
     */
    private static String ringingNumber;
}
