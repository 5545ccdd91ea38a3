// Stand-in for Umeng socialize's SocializeAsyncTask: doInBackground on a worker thread, then onPostExecute with
// its result on the main thread.
package com.umeng.socialize.common;

import android.os.Handler;
import android.os.Looper;

public abstract class SocializeAsyncTask {
    protected abstract Object doInBackground();

    protected void onPostExecute(Object result) {
    }

    public void execute() {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Object result = doInBackground();
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        onPostExecute(result);
                    }
                });
            }
        }).start();
    }
}
