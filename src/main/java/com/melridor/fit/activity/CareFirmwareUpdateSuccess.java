/*
 * Shows the screen that follows a firmware update: it records how long the recovery scan took,
 * shows a success picture chosen by device type, and sends the user to DashboardActivity from
 * either the back key or the button.
 */
package com.melridor.fit.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.melridor.fit.ImageUtility;
import com.melridor.fit.R;

public class CareFirmwareUpdateSuccess extends BaseActivity
{

    /**
     * Starts as "" and is replaced in onCreate with the device type from the launching intent.
     */
    private String deviceType = "";
    private Button newFeatureButton;
    private ImageView successImage = null;

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_firmware_update_success);

        //Check scan's start time to save duration;
        if(CareRecoverGuide.scanStartTime!=0)
        {
            // Elapsed milliseconds since CareRecoverGuide.scanStartTime are passed to
            // com.umeng.a.b_2.a under the "find_dead_care_duration" key. Resetting the start time
            // to 0 afterwards means one scan start is reported at most once.
            long durationValue = System.currentTimeMillis() - CareRecoverGuide.scanStartTime;
            com.umeng.a.b_2.a(this, "find_dead_care_duration", durationValue);
            CareRecoverGuide.scanStartTime = 0;

        }
        deviceType = getIntent().getExtras().getString("no.nordicsemi.android.dfu.extra.EXTRA_DEVICE_TYPE");
        successImage = (ImageView)findViewById(R.id.img_care_firmwareupdate_success);
        newFeatureButton = (Button)findViewById(R.id.btn_new_feature);
        newFeatureButton.setText(R.string.string_ok);
        // If the type matches none of the three strings, the image keeps whatever the layout gives
        // it.
        if(deviceType.equalsIgnoreCase("MelriDor_CARE"))
            successImage.setImageBitmap(ImageUtility.loadBitmap(this, R.drawable.update5, Bitmap.Config.ARGB_8888, 1));
        else if(deviceType.equalsIgnoreCase("MelriDor_CAREX"))
            successImage.setImageBitmap(ImageUtility.loadBitmap(this, R.drawable.update5_carex, Bitmap.Config.ARGB_8888, 1));
        else if(deviceType.equalsIgnoreCase("MelriDor_CAREONE"))
            successImage.setImageBitmap(ImageUtility.loadBitmap(this, R.drawable.update5_careone, Bitmap.Config.ARGB_8888, 1));
    }

    @Override
    public void onBackPressed()
    {
        Intent intent = new Intent(this, DashboardActivity.class);

        // FLAG_ACTIVITY_SINGLE_TOP reuses DashboardActivity if it is already at the top of the
        // task instead of stacking a new copy. finish() then removes this screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        this.finish();

    }

    /**
     * Has the public void (View) signature used by layout click handlers. It does exactly what the
     * back key does.
     */
    public void onNewFeatureClick(View v)
    {
        Intent intent = new Intent(this, DashboardActivity.class);

        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        this.finish();

    }
}
