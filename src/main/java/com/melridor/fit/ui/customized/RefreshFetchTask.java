/*
 * Animates a refresh header back to its resting height. It steps the offset down by 25 px every 4
 * ms on the worker thread and hands each value to the UI thread through publishProgress. Once the
 * offset reaches headerHeight it marks the view as refreshing (status 2) and calls the refresh
 * listener, still on the worker thread.
 */
package com.melridor.fit.ui.customized;

import android.os.AsyncTask;

public class RefreshFetchTask extends AsyncTask<Void, Integer, Void> {
    final RefreshableView view;
    public RefreshFetchTask(RefreshableView view) {
        this.view = view;
    }
    @Override
    protected Void doInBackground(Void... params) {
        int topMargin = view.scrollOffset;
        while (true) {
            topMargin -= 25;
            // Example: scrollOffset 100 and headerHeight 40 publish 75 and 50, then 25 falls below
            // 40, so 40 is published instead and the loop ends.
            if (topMargin <= view.headerHeight) {
                // 如果下拉距离达到可刷新的标准，则将距离定位为headerHeight
                publishProgress(view.headerHeight);
                view.currentStatus = 2; // refreshing

                if(view.refreshListener!=null) view.refreshListener.onRefresh();
                break;
            } else {
                // 时刻记得要通知主线程更新View
                publishProgress(topMargin);
            }

            view.sleepMillis(4);
        }
        return null;
    }

    @Override
    protected void onProgressUpdate(Integer... topMargin) {
        // Runs on the UI thread. The header is updated before the new offset is stored.
        view.updateHeaderView();
        view.scrollOffset = topMargin[0];
        view.scrollTo(0, -view.scrollOffset);
    }

}
