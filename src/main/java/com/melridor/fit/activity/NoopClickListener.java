/*
 * Dialog button listener whose onClick does nothing, so the button only closes the dialog; the
 * stored activity is not read here.
 */
package com.melridor.fit.activity;

import android.content.DialogInterface;

class NoopClickListener implements DialogInterface.OnClickListener {

    final ConnectCareXStepActivity activity;

    NoopClickListener(ConnectCareXStepActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
    }
}
