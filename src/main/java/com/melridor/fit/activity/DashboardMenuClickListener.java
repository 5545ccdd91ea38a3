/*
 * Maps dashboard sliding-menu positions to screens. Positions 0, 1 and 3 each open a fixed
 * activity. Position 2 opens one of two guide screens depending on FitUtils.isFeatureEnabled().
 * Any other position does nothing.
 */
package com.melridor.fit.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.melridor.fit.FitUtils;
import com.melridor.fit.R;

class DashboardMenuClickListener
    implements android.widget.AdapterView.OnItemClickListener
{
    final DashboardActivity activity;

    DashboardMenuClickListener(DashboardActivity dashboardactivity)
    {
        activity = dashboardactivity;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterview, View view, int i, long l)
    {
        switch(i)
        {
        case 0: // '\0'
            // With FLAG_ACTIVITY_SINGLE_TOP an instance already on top is reused.
            activity.startActivity((new Intent()).setClass(activity, SettingActivity.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));
            return;

        case 1: // '\001'
            activity.startActivity((new Intent()).setClass(activity, DashboardItemOrderActivity.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));
            return;

        case 2: // '\002'
            // Only position 2 breaks out of the switch to reach the feature check below. All other
            // cases return inside it.
            break;

        case 3: // '\003'
            activity.startActivity((new Intent()).setClass(activity, DirectionsActivity.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));
            return;

        default:
            return;
        }
        // When the feature is enabled, the firmware update guide opens with the rescue menu title
        // as its "guideTitle" extra. Otherwise the recover guide opens.
        if(FitUtils.isFeatureEnabled())
        {
            activity.startActivity((new Intent()).setClass(activity, CareFirmwareUpdateGuide.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP).putExtra("guideTitle", activity.getString(R.string.string_sliding_menu_rescue)));
            return;
        } else
        {
            activity.startActivity((new Intent()).setClass(activity, CareRecoverGuide.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));
            return;
        }
    }
}
