/*
 * Finishes the main menu activity when the dialog this listener is attached to is cancelled.
 */
package com.melridor.fit;

import android.content.DialogInterface;

class MainMenuCancelListener implements DialogInterface.OnCancelListener {

	final MainMenu menu;

	MainMenuCancelListener(MainMenu mainmenu) {
		menu = mainmenu;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		menu.finish();
	}

}
