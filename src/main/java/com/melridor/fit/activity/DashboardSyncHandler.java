/*
 * Shows the dashboard's internet status bar when a message with what 0 arrives. A delayed
 * TransparentClickTask later calls the activity's transparent-click handler. Other message codes
 * are ignored.
 */
package com.melridor.fit.activity;

import android.view.View;
import android.os.Handler;
import android.os.Message;
import android.widget.LinearLayout;

import com.melridor.fit.R;

class DashboardSyncHandler extends Handler
{
    private Runnable hideTask;
    private Handler handler;
    final DashboardActivity activity;

    DashboardSyncHandler(DashboardActivity dashboardactivity)
    {
        super();
        // The no-argument Handler binds to the looper of the thread that builds this object, so
        // hideTask runs on that thread.
        handler = new Handler();
        hideTask = new TransparentClickTask(this);
        activity = dashboardactivity;
    }

    @Override
    public void handleMessage(Message message)
    {
        super.handleMessage(message);
        if(message.what == 0)
        {
            LinearLayout.LayoutParams layoutparams;
            // Both dimensions are MATCH_PARENT (-1), and the frame gets weight 262.
            layoutparams = new LinearLayout.LayoutParams(-1, -1, 262F);
            activity.dashboardFrame.setLayoutParams(layoutparams);
            activity.internetStatusLayout.setVisibility(View.VISIBLE);
            activity.transparentLayout.setVisibility(View.VISIBLE);
            // The sharing flag decides between the "data will be synced" text and the "server is
            // busy" text.
            if(activity.sharing)
            {
                activity.internetStatusText.setText(R.string.string_data_stored_will_be_synced);
            } else
            {
                activity.internetStatusText.setText(R.string.string_server_is_busy);
            }
            // Removing the earlier hideTask first means repeated messages restart one 10-second
            // countdown rather than queueing several.
            handler.removeCallbacks(hideTask);
            handler.postDelayed(hideTask, 10000L);
        }
    }
}
