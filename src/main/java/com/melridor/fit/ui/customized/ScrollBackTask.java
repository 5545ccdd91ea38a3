/*
 * Scrolls the pull-to-refresh view back. The background loop lowers the offset by SCROLL_SPEED
 * every 4 ms and publishes each positive step. On the UI thread, the final result 0 resets the
 * scroll and marks the refresh finished.
 */
package com.melridor.fit.ui.customized;

import android.os.AsyncTask;

public class ScrollBackTask extends AsyncTask<Void, Integer, Integer> {

    final RefreshableView view;

    public ScrollBackTask(RefreshableView view) {
        super();
        this.view = view;
    }

    @Override
    protected Integer doInBackground(Void... params) {
        // From offset 60 it publishes 35 and 10, then -15 ends the loop; an offset of 25 or less
        // publishes nothing.
        int count = view.scrollOffset;
        while (true) {
            count -= RefreshableView.SCROLL_SPEED;
            if (count <= 0) {
                break;
            }
            publishProgress(count);
            view.sleepMillis(4);
        }
        return 0;
    }

    @Override
    protected void onProgressUpdate(Integer... offset) {
        updateScroll(offset);
    }

    @Override
    protected void onPostExecute(Integer offset) {
        finishScroll(offset);
    }

    protected void updateScroll(Integer... offset) {
        view.scrollOffset = offset[0];
        view.scrollTo(0, -view.scrollOffset);
    }

    protected void finishScroll(Integer offset) {
        view.scrollOffset = offset;
        view.scrollTo(0, -view.scrollOffset);
        view.currentStatus = RefreshableView.STATUS_REFRESH_FINISHED;

    }

}
