/*
 * Turns each broadcast it receives into a start of AdotService. The service's own START_SDK action
 * starts it at once, and any other action sets a wake-up alarm that starts it later.
 */
package com.galtator.android;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AdotReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action=intent.getAction();
        if(AdotService.ACTION_STARTSDK.equals(action)){
        	Intent i=new Intent(context,AdotService.class);
        	context.startService(i);
        }else{
        	 AlarmManager alm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE); 
        	 Intent i=new Intent(context,AdotService.class);
             PendingIntent sender = PendingIntent.getService(context,0, i, 0); 
             // The trigger time is an absolute elapsed-realtime value of 100000 ms since boot, not
             // a delay from now.
             alm.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, 100000, sender); 
        }
        
    }
 
}
