package com.amazon.whisperlink.core.android.listener;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Stand-in for the WhisperLink SDK's time change receiver (Amazon WhisperLink, not served):
 * GenericAndroidPlatform registers it for TIME_SET/TIMEZONE_CHANGED; it notes the change and
 * nothing in this app keeps time-bound state that it would reset.
 */
public class TimeChangeListener extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("TimeChangeListener", "Time changed: " + intent.getAction());
    }
}
