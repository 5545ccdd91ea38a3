/*
 * Screen shown after a failed update. It reads the MAC and device type from the intent and picks
 * an image for the type, matching the type without regard to case. When the restart flag is set it
 * asks about restarting Bluetooth, with FirmwareUpdateFailClickListener on yes and
 * EmptyFirmwareFailClickListener on no. Retry hands the MAC and type on to
 * CareFirmwareUpdateWarring and closes this screen; cancel just closes it.
 */
package com.melridor.fit.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.melridor.fit.ImageUtility;
import com.melridor.fit.R;

public class CareFirmwareUpdateFail extends BaseActivity {
	private String deviceMac = "";
	String deviceType = "";
	private ImageView failImage = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_firmware_update_fail);

		deviceMac = getIntent().getExtras().getString(getString(R.string._KEY_DEVICE_MAC_ADDRESS_));
		deviceType = getIntent().getExtras().getString("no.nordicsemi.android.dfu.extra.EXTRA_DEVICE_TYPE");

		failImage = (ImageView) findViewById(R.id.img_care_firmwareupdate_fail);
		
    	if(deviceType.equalsIgnoreCase("MelriDor_CARE")){
    		failImage.setImageBitmap(ImageUtility.loadBitmap(this, R.drawable.update6, Bitmap.Config.ARGB_8888, 1));
    	}else if(deviceType.equalsIgnoreCase("MelriDor_CAREX")){
    		failImage.setImageBitmap(ImageUtility.loadBitmap(this, R.drawable.update6_carex, Bitmap.Config.ARGB_8888, 1));
    	}else if(deviceType.equalsIgnoreCase("MelriDor_CAREONE")){
    		failImage.setImageBitmap(ImageUtility.loadBitmap(this, R.drawable.update6_careone, Bitmap.Config.ARGB_8888, 1));
    	}
    	
    	// A missing flag reads as false, so the dialog appears only when the update screen gave up
    	// after running out of retries.
    	boolean isNeedToRestartBT = getIntent().getExtras().getBoolean("_KEY_IS_NEED_RESTART_BT_");
    	if(isNeedToRestartBT){
    		new AlertDialog.Builder(this)
			.setTitle(R.string.ids_dialog_rebootbt_title)
			.setMessage(R.string.ids_dialog_rebootbt_msg)
			.setPositiveButton(R.string.ids_dialog_rebootbt_btn_yes, new FirmwareUpdateFailClickListener(this))
			.setNegativeButton(R.string.ids_dialog_rebootbt_btn_no, new EmptyFirmwareFailClickListener(this))
			.show();
    	}
    	
	}
	
	public void onCancelClick(View paramView){
	     finish();
	}
	    
	public void onRetryClick(View paramView)
	{
		Intent intentinfo = new Intent(this, CareFirmwareUpdateWarring.class);
		intentinfo.putExtra(getString(R.string._KEY_DEVICE_MAC_ADDRESS_), deviceMac);
		intentinfo.putExtra("no.nordicsemi.android.dfu.extra.EXTRA_DEVICE_TYPE", deviceType);
		// SINGLE_TOP reuses an instance of the target screen that is already on top instead of
		// stacking a new one.
		intentinfo.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intentinfo);
		finish();
	}
	
}
