/*
 * Routes a tap on the engineer QC menu list to one action on the activity, chosen by the position
 * of the tapped row.
 */
package com.melridor.fit.activity;

import android.view.View;
import android.widget.AdapterView;

class EngineerQcItemClickListener implements AdapterView.OnItemClickListener {

	final Engineer_QC engineer;
	
	EngineerQcItemClickListener(Engineer_QC engineer) {
		this.engineer = engineer;
	}
	
	public void onItemClick(AdapterView<?> arg0, View arg1, int index, long arg3) {
        // Positions 0 to 11 map one to one onto the calls below, so the row order of the list must
        // match this switch. For example, row 4 opens the clean-record dialog and row 5
        // disconnects. Any other position has no effect.
        switch(index){
	        case 0:
				engineer.connectDevice();
	            break;
	        case 1:
	        	engineer.setUtcTime();
	            break;
	        case 2:
	            engineer.getDeviceModel();
	            break;
	        case 3:
	        	engineer.setTestUser();
	            break;
	        case 4:
	        	engineer.showCleanUserRecordDialog();
	        	break;
	        case 5:
	        	engineer.disconnectBle();
	        	break;
	        case 6:
	        	engineer.showReadUserRecordDialog();
	        	break;
	        case 7:
	        	engineer.showLoopbackTestDialog();
	        	break;
	        case 8:
	        	engineer.showGetUserSettingDialog();
	        	break;
	        case 9:
	        	engineer.showLoopbackTestDialogAlt();
	        	break;
	        case 10:
	        	engineer.showEepromTestDialog();
	        	break;
	        case 11:
	        	engineer.showResetDefaultSettingDialog();
	        	break;
        }
    }
}
