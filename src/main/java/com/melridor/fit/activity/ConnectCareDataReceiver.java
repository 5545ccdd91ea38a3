/*
 * Handles Care data broadcasts while the step screen is scanning. A packet of type 3 yields a
 * pairing time and a four-digit code; the progress dialog then closes and the pairing screen opens
 * with both values. Any other action shows the Bluetooth reboot dialog. Other packet types under
 * the data action are ignored.
 */
package com.melridor.fit.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.melridor.fit.R;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

class ConnectCareDataReceiver extends BroadcastReceiver {
	final ConnectCareStepActivity activity;
	
	ConnectCareDataReceiver(ConnectCareStepActivity a) {
		this.activity = a;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) 
	{
		// Broadcasts that arrive after scanning stops are dropped, so they cannot raise the reboot
		// dialog.
		if (!activity.scanning)
			return;
		
		if ("Action_Care_DATA_Available".equals(intent.getAction())) 
		{
			byte[] packetData = intent.getByteArrayExtra("Receive_Care_Rawdata");
			switch (intent.getIntExtra("Receive_Care_Type", -1)) 
			{
				case 3:
				{
					// bytes 1-4: pairing time (little endian), bytes 5-8: code digits
					byte[] pairingtime = new byte[4];
					for(int i=0; i<pairingtime.length; i++){
						int offset = 0;
						pairingtime[i] = packetData[i+1+offset];
					}

					String s_pairingtime;
					// In little-endian order, bytes 0x10 00 00 00 give the string "16".
					s_pairingtime = String.valueOf(ByteBuffer.wrap(pairingtime).order(ByteOrder.LITTLE_ENDIAN).getInt());
					byte[] temp = new byte[4];
					for(int i=0; i<temp.length; i++){
						int offset = 4;
						temp[i] = packetData[i+1+offset];
					}
					String bcdcode;
					// Each byte is printed as a signed decimal with no padding, so bytes 1, 2, 3,
					// 4 give "1234"; the packet must hold at least 9 bytes.
					bcdcode = String.format("%d%d%d%d",temp[0],temp[1],temp[2],temp[3]);
					// The progress dialog closes before moving to the pairing screen.
					activity.settingsHelper.dismiss();
					activity.startActivity(new Intent().setClass(activity, ConnectCareStepPairing.class)
							.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
							.putExtra("PAIRINGTIME", s_pairingtime)
							.putExtra("BCDCODE", bcdcode)
							.putExtra(activity.getString(R.id._KEY_ADD_DEVICE_),true));
					break;
				}
			}
		}
		else
			activity.showRebootBluetoothDialog();
	}
}
