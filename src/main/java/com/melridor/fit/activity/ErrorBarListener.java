/*
 * Load listener for the dashboard that hides the error bar when onLoad fires, but only if the bar
 * is currently visible.
 */
package com.melridor.fit.activity;

import android.view.View;
import android.widget.LinearLayout;

import com.melridor.fit.R;
import com.melridor.fit.ui.customized.OnLoadListener;

class ErrorBarListener implements OnLoadListener {
    final DashboardActivity activity;

    ErrorBarListener(DashboardActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLoad() {
        // The visibility is read on the calling thread, the hiding is posted to the UI thread
        // through HideErrorBarRunnable, and bars that are INVISIBLE or GONE are left alone.
        if(((LinearLayout) activity.findViewById(R.id.llErrorBar)).getVisibility() == View.VISIBLE)
            activity.runOnUiThread(new HideErrorBarRunnable(this));
    }
}
