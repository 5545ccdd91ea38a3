package com.melridor.fit.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class UpdateNeededReceiver extends BroadcastReceiver
{
	final DashboardActivity activity;

    UpdateNeededReceiver(DashboardActivity dashboardactivity)
    {
        super();
        activity = dashboardactivity;
    }
    
    @Override
    public void onReceive(Context context, Intent intent)
    {
        if(intent.getAction().equals("_UPDATE_MELRIDOR_FIT_NEED_UPDATE"))
        {
            // The "url" extra is stored in pendingDeviceType, and deviceType is always set to
            // "MelriDor_CARE" before dialog 2003 opens.
            activity.pendingDeviceType = intent.getExtras().getString("url");
            activity.deviceType = "MelriDor_CARE";
            activity.showDialog(2003);
        }
    }
}
