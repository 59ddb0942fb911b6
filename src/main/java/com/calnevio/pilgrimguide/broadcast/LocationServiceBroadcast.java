/*
 * Starts LocationTimerService when a broadcast arrives, but only if the stored "tmpEmail"
 * preference matches one of three fixed addresses, ignoring case.
 */
package com.calnevio.pilgrimguide.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.calnevio.pilgrimguide.Utils.Utility;
import com.calnevio.pilgrimguide.services.LocationTimerService;

public class LocationServiceBroadcast extends BroadcastReceiver {

    Utility utility;
    @Override
    public void onReceive(Context context, Intent intent) {
        // A new Utility is built on each broadcast from the receiving context, because a receiver
        // keeps no state between calls.
        utility=new Utility(context);
        String email=utility.getStringFromPref("tmpEmail");
        if(email.equalsIgnoreCase("demo.user@mail.example") || email.equalsIgnoreCase("tester@mail.example") || email.equalsIgnoreCase("master.tester@mail.example")){
            // Skips the "Booted" toast and the start call when the service is already running, so
            // an extra broadcast does not start it again.
            if(!Utility.isMyLocationServiceRunning(context)){
                Toast.makeText(context,"Booted",Toast.LENGTH_LONG).show();
                Intent startService = new Intent(context, LocationTimerService.class);
                context.startService(startService);
            }
        }
    }
}
