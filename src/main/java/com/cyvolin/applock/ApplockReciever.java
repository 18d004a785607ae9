/*
 * Starts ApplockService whenever a broadcast routed to this receiver arrives, without looking at
 * the intent's action or extras, and logs that the start was requested.
 */
package com.cyvolin.applock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class ApplockReciever extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent myIntent) {
        Intent applockService=new Intent(context,ApplockService.class);
        context.startService(applockService);
        Log.i("Applock Reciver","service started");

    }
}
