/*
 * Takes a serialized Attachment from each scale broadcast and forwards its id, name and data to
 * MainMenu's onRawData, as ScaleBroadcastReceiver does for BaseActivity.
 */
package com.melridor.fit.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.melridor.fit.MainMenu;
import com.melridor.fit.ui.data.Attachment;

class TestingScaleReceiver extends BroadcastReceiver {
    final MainMenu activity;

    TestingScaleReceiver(MainMenu testingMenu) {
        this.activity = testingMenu;
    }

    public void onReceive(Context context, Intent intent) {
        // Requires the intent's extras to hold an Attachment under this exact key, because the
        // result is used without a check.
        Attachment attachment = (Attachment) intent.getExtras().getSerializable("SCALE_BROATCAST_STRING");
        this.activity.onRawData(attachment.id, attachment.name, attachment.data);
    }
}
