/*
 * Walks the user through a three-step pre-update guide, then checks the target device before the
 * update continues. The target MAC and device type come from the launching intent. updateStep
 * records the current guide step, and each onNextClick advances it. On the last step, Care and
 * CareX devices go through processDevice with their profile's BleManager. CareOne devices get a
 * pairing packet and a delayed FirmwareWarringStopTask. The scan callback and every posted task
 * are built with this activity, so the follow-up work runs against this instance's fields.
 */
package com.melridor.fit.activity;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.melridor.command2.PairingPacket;
import com.melridor.fit.FitUtils;
import com.melridor.fit.ImageUtility;
import com.melridor.fit.R;
import com.melridor.fit.api.ble.BleController;
import com.melridor.fit.ble.BleManager;
import com.melridor.fit.ble.CareProfile;
import com.melridor.fit.ble.CareXProfile;
import com.melridor.command.PacketBuilder;

public class CareFirmwareUpdateWarring extends com.melridor.fit.activity.BaseActivity
{
    /**
     * Only onNextClick changes this, and only forward from step1 to step2 to step3. It stays at
     * step3, so each later click repeats the step3 device work.
     */
    private NotificationStep updateStep = NotificationStep.step1;
    BluetoothAdapter bluetoothAdapter;
    private Handler handler6;

    SharedPreferences preferences;

    String deviceMac = "";
    String deviceType = "";
    private ImageView picImage = null;

    // Device scan callback.
    BluetoothAdapter.LeScanCallback leScanCallback = new FirmwareWarringScanCallback(this);

    Runnable timeoutTask = new FirmwareWarringNavigateTask(this);

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        bluetoothAdapter = bluetoothManager.getAdapter();
        handler6 = new Handler();
        Bundle bundle = getIntent().getExtras();
        deviceMac = bundle.getString(getString(R.string._KEY_DEVICE_MAC_ADDRESS_));
        deviceType = bundle.getString("no.nordicsemi.android.dfu.extra.EXTRA_DEVICE_TYPE");
        Log.i("CareFirmwareUpdateWarring", "CareFirmwareUpdateWarring, target MAC Address: " + deviceMac);

        // Returns before setContentView when the feature check passes, so picImage and the button
        // are never set up on that path. The activity finishes instead.
        if (FitUtils.isFeatureEnabled())
        {
            Intent curIntent = new Intent();
            curIntent.setClass(this, CareFirmwareUpdateGuide.class);
            curIntent.putExtra("guideTitle", this.getString(R.string.string_dialog_firmware_update_title));
            curIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(curIntent);
            this.finish();
            return;
        }

        setContentView(R.layout.carefirmwareupdatewarring);


        picImage = (ImageView)findViewById(R.id.img_care_firmwareupdate_pic);
        // Picks the step 1 picture by device type. An unmatched type leaves the layout's default
        // image.
        if(deviceType.equalsIgnoreCase("MelriDor_CARE"))
            picImage.setImageBitmap(ImageUtility.loadBitmap(this, R.drawable.update1, Bitmap.Config.ARGB_8888, 1));
        else if(deviceType.equalsIgnoreCase("MelriDor_CAREX"))
            picImage.setImageBitmap(ImageUtility.loadBitmap(this, R.drawable.update1_carex, Bitmap.Config.ARGB_8888, 1));
        else if(deviceType.equalsIgnoreCase("MelriDor_CAREONE"))
            picImage.setImageBitmap(ImageUtility.loadBitmap(this, R.drawable.update1_careone, Bitmap.Config.ARGB_8888, 1));

    }

    public void onNextClick(View v)
    {
        switch(updateStep)
        {
            case step1:
                if(deviceType.equalsIgnoreCase("MelriDor_CARE"))
                    picImage.setImageBitmap(ImageUtility.loadBitmap(this, R.drawable.update2, Bitmap.Config.ARGB_8888, 1));
                else if(deviceType.equalsIgnoreCase("MelriDor_CAREX"))
                    picImage.setImageBitmap(ImageUtility.loadBitmap(this, R.drawable.update2_carex, Bitmap.Config.ARGB_8888, 1));
                else if(deviceType.equalsIgnoreCase("MelriDor_CAREONE"))
                    picImage.setImageBitmap(ImageUtility.loadBitmap(this, R.drawable.update2_careone, Bitmap.Config.ARGB_8888, 1));
                // The same button is relabelled at each step to state the condition the user
                // confirms next.
                Button nextBtn = (Button) findViewById(R.id.btn_connectFitBtn);
                nextBtn.setText(R.string.string_care_is_close_to_device);
                updateStep = NotificationStep.step2;
                break;
            case step2:
                ImageView imgView = (ImageView)findViewById(R.id.img_care_firmwareupdate_pic);
                // Unlike step 1, step 2 shows update3 for every device type.
                imgView.setImageBitmap(ImageUtility.loadBitmap(this, R.drawable.update3, Bitmap.Config.ARGB_8888, 1));
                nextBtn = (Button) findViewById(R.id.btn_connectFitBtn);
                nextBtn.setText(R.string.string_app_is_in_foreground);
                updateStep = NotificationStep.step3;
                break;
            case step3:
                preferences = PreferenceManager.getDefaultSharedPreferences(this);

                // Called before any device work starts. The tasks posted below run only after this
                // click handler returns.
                settingsHelper.show(false);

                if(deviceType.equalsIgnoreCase("MelriDor_CARE"))
                {
                    BleManager ble = CareProfile.profile;
                    processDevice(ble);
                }
                else if(deviceType.equalsIgnoreCase("MelriDor_CAREX"))
                {
                    BleManager ble =CareXProfile.profile;
                    processDevice(ble);
                }
                else if(deviceType.equalsIgnoreCase("MelriDor_CAREONE"))
                {
                    // CareOne skips processDevice. It writes the pairing packet through
                    // BleController and posts FirmwareWarringStopTask 4000 ms later on a Handler
                    // created on the main thread.
                    byte[] pairPackage = PairingPacket.buildPairPacket();
                    BleController.writeFuncCommand(pairPackage);
                    FirmwareWarringStopTask ffT = new FirmwareWarringStopTask(this);
                    new Handler().postDelayed(ffT, 4000);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Handles three cases. If the profile holds the target MAC and is connected, a request packet
     * with the current session id is sent and FirmwareWarringPromptTask is posted 4 s later. If
     * the MAC matches but the profile is not connected, uninit() runs and FirmwareWarringScanTask
     * is posted 2 s later. Any other MAC starts a scan at once. equalsIgnoreCase ignores letter
     * case in the MAC and returns false for a null profile address.
     */
    private void processDevice(BleManager ble)
    {
        if (deviceMac.equalsIgnoreCase(ble.getMacAddress()))
        {
            if (ble.isConnected())
            {
                ble.sendCommand(PacketBuilder.buildRequestPacket(ble.getSessionId()));
                FirmwareWarringPromptTask ffdT2 = new FirmwareWarringPromptTask(this, ble);
                new Handler().postDelayed(ffdT2, 4000);
            }
            else
            {
                // The profile is uninitialised before the delayed scan task is posted.
                ble.uninit();
                FirmwareWarringScanTask fdT = new FirmwareWarringScanTask(this);
                new Handler().postDelayed(fdT, 2000);
            }
        }
        else
        {
            // Start scan the device.
            FirmwareWarringScanStartTask ffsT = new FirmwareWarringScanStartTask(this);
            // post() without a delay still runs only after the current click handler has returned.
            new Handler().post(ffsT);
        }
    }
}
