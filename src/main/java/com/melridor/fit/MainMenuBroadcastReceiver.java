/*
 * Passes scale broadcasts to the main menu: it reads the Attachment serialized under
 * SCALE_BROATCAST_STRING and hands its id, name and data to MainMenu.onRawData.
 */
package com.melridor.fit;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.melridor.fit.ui.data.Attachment;

class MainMenuBroadcastReceiver extends BroadcastReceiver {
	
	final MainMenu menu;
	
	MainMenuBroadcastReceiver(MainMenu mainmenu)
	{
		this.menu = mainmenu;
	}
	
	public void onReceive(Context context, Intent intent)
	{
		Attachment attachment = 
				(Attachment) intent.getExtras().getSerializable("SCALE_BROATCAST_STRING");
		menu.onRawData(
			attachment.id, attachment.name, attachment.data);
	}
}
