/*
 * Broadcasts the raw bytes of a BLE characteristic along with an integer type. The type is read
 * from the first byte and, for some values, from the data length or the third byte.
 */
package com.melridor.fit.ble;

import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.melridor.fit.FitUtils;

public class CareTypeBroadcaster {
	private static String logTag = "BroadCastUpdateForCareType";
	
	public static void sendCareTypeBroadcast(Context context, String action, BluetoothGattCharacteristic characteristic) {
		if (context != null) {
			Intent intent = new Intent(action);
			int type = 2054;
			byte[] data = null;
			if(characteristic != null)
			{
				data = characteristic.getValue();
				// Example: {8, x, 4} gives 2052; a 16-byte value starting with 12 gives 3074. Any
				// other first byte becomes the type as a signed value, so 0xF0 gives -16.
				switch(data[0])
				{
					case 8:
						//如果data長度為2是代表只有收到這個感測器的開啟或關閉的狀態
						if(data.length != 2)
						{
							//如果做完量測data[2]代表的是感測器的類型
							if(data[2] == 3)
								type = 2051;
							else if(data[2] == 4)
								type = 2052;
							else if(data[2] == 5)
								type = 2053;
						}
						
						break;
					case 12:
						//依資料長度決定類型
						if(data.length == 16)
							type = 3074;
						else
							type = 12;
						break;
					case 14:
						//data[2]代表的是感測器的類型
						if(data[2] == 1)
							type = 3585;
						else if(data[2] == 2)
							type = 3586;
						else if(data[2] == 3)
							type = 3587;
						else
							type = data[0];
						break;
					default:
						type = data[0];
						break;
						
				}
				// The type extra is added only when a characteristic is given. When it is null,
				// the raw-data extra is null and the 0 is used only in the log line.
				intent.putExtra("Receive_Care_Type", type);
			}
			else
			{
				type = 0;
			}
			intent.putExtra("Receive_Care_Rawdata", data);
			logDebug(context, "send broadcast, action: " + action + ", type: " + type);
			context.sendBroadcast(intent);
		}
	}
	
	private static void logDebug(Context context, String msg) {
		// Each message goes to logcat and also to FitUtils.logMessage.
		Log.d(logTag, msg);
		FitUtils.logMessage(context, "[" + 
				logTag + "], " + msg);
	}
}
