/*
 * Lists the engineering menu strings and hands item clicks to an EngineerMenuItemListener that is
 * given this activity. While the screen is resumed, it also registers the inherited receiver for
 * the scale broadcast action.
 */
package com.melridor.fit.activity;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.melridor.fit.R;

public class Engineer_Menu extends BaseActivity {
	Intent launchIntent;
	private ListView menuList;
	String[] menuItems;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_engineer_menu);
		initMenu(); //連上listener
	}
	
	public void initMenu(){
		
		menuList=(ListView)findViewById(R.id.lv_engineer_menu);
		menuItems=getResources().getStringArray(R.array.test_engineer_menu_item);
		
        ArrayAdapter<String> mAdapter = new ArrayAdapter<String>(this, 
        		android.R.layout.simple_list_item_1, menuItems);
        
        menuList.setAdapter(mAdapter);
        menuList.setOnItemClickListener(new EngineerMenuItemListener(this));
	}
	/**
	 * 註冊體重計廣播接收器
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Registered in onResume and unregistered in onPause, so the receiver listens only while
		// this screen is in front.
		registerReceiver(receiver,new IntentFilter("SCALE_BROATCAST_STRING"));
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		unregisterReceiver(receiver);	
	}

	/**
	 * The empty body discards errors passed to logError from this screen.
	 */
	@Override
	void logError(String tag, Exception e, Context c) {
		
	}
}
