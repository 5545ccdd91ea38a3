/*
 * Shows the last signed-in account, read from the "login" preferences, with its nickname, photo
 * and login-type icon. The account is resumed either by asking for a password or by returning at
 * once. Tapping the head image or the icon with login type 0 swaps the head for a password panel
 * and toggles the keyboard. Any other type finishes at once with result code 2. onLogin returns
 * the typed password the same way. Tapping the root layout while the panel is open restores the
 * head view.
 */
package com.melridor.fit.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.melridor.fit.R;

public class SwitchAcountsActivity extends Activity implements View.OnClickListener {
   
	        private LinearLayout rootLayout;
	        private EditText passwordEdit;
	        /**
	         * Values 0 to 4 each select their own icon drawable in onCreate; any other value
	         * leaves the layout's default icon.
	         */
	        private int loginType;
	        private String accountName, password, nickname;
	        InputMethodManager inputMethodManager;   
	        private LinearLayout passwordPanel, loginWithPanel;
	        private ImageView headImage;
	     
	 protected void onCreate(Bundle savedInstanceState) {

		        super.onCreate(savedInstanceState);
		        setContentView(R.layout.layout_switch_activity);
		        ImageView imgType=(ImageView)findViewById(R.id.imgType);
		        headImage=(ImageView)findViewById(R.id.head);
		        ImageView back=(ImageView)findViewById(R.id.back);
		        TextView nicknameText=(TextView)findViewById(R.id.nickname);
		        rootLayout=(LinearLayout)findViewById(R.id.layout);
		        rootLayout.setOnClickListener(this);
		        passwordEdit=(EditText)findViewById(R.id.edt_password);

		        passwordEdit.setTypeface(Typeface.SANS_SERIF);
		        passwordPanel=(LinearLayout)findViewById(R.id.needpwd);
		    	loginWithPanel=(LinearLayout)findViewById(R.id.login_with);
		    	
		    	// read last use account from share preference
				SharedPreferences sharedPreferences=getSharedPreferences("login", Activity.MODE_PRIVATE);
				// A missing key reads as 0, which sends the user down the password path.
				loginType=sharedPreferences.getInt("logintype", 0);
				
				// These default to null when absent, and setText(null) shows an empty nickname.
				accountName=sharedPreferences.getString("name", null);
				password=sharedPreferences.getString("pwd", null);
				nickname = sharedPreferences.getString("nickname", null);
				nicknameText.setText(nickname);
				imgType.setOnClickListener(this);
				back.setOnClickListener(this);
				headImage.setOnClickListener(this);
				ImageLoader loader = ImageLoader.getInstance();
				// The head photo is cached both in memory and on disk.
				DisplayImageOptions imageOption = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();
				
				loader.displayImage(sharedPreferences.getString("photo", ""), headImage, imageOption);
				
				// get the Input method manager to show or hide the input method
				inputMethodManager= (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				// select the icon according to the type account login type 
				if(loginType==0)
					imgType.setImageDrawable(getResources().getDrawable(R.drawable.email_login_style));
				else if(loginType==1)
					imgType.setImageDrawable(getResources().getDrawable(R.drawable.qq_login_style));
				else if(loginType==2)
					imgType.setImageDrawable(getResources().getDrawable(R.drawable.wb_login_style));
				else if(loginType==3)
					imgType.setImageDrawable(getResources().getDrawable(R.drawable.fb_login_style));
				else if(loginType==4)
					imgType.setImageDrawable(getResources().getDrawable(R.drawable.wechat_login_style));
		    }

	 
	 
		/**
		 * The imgType case has no break and falls through, so the icon and the head image act the
		 * same.
		 */
		public void onClick(View v) {			
			switch(v.getId()){
			case R.id.imgType:
				// when the icon is click
			case R.id.head:// when head image is click
				showPasswordOrReturn();
				break;
			case R.id.layout:
				// The head image is hidden only while the password panel is open, so this branch
				// undoes showPasswordOrReturn. toggleSoftInput flips the keyboard state, so this
				// call closes what that method opened.
				if(headImage.getVisibility()!=View.VISIBLE){
					// if the main part is not instead by the input part
					headImage.setVisibility(View.VISIBLE);
					passwordPanel.setVisibility(View.GONE);
					loginWithPanel.setVisibility(View.VISIBLE);
					inputMethodManager.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);
				}
				
				break;
			case R.id.back:
				// when back is button click
				finish();
				break;
				
			}
			
		}
		
		/**
		 * For non-zero login types, the result is set before finish, so the caller receives code 2
		 * with the account under the "bundle" extra.
		 */
		private void showPasswordOrReturn() {
			if(loginType==0){
				// if login type doesn't use the third party
				headImage.setVisibility(View.GONE);
				passwordPanel.setVisibility(View.VISIBLE);
				loginWithPanel.setVisibility(View.GONE);
				
				inputMethodManager.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);
			}else{
				// if login type use the third party
				Bundle bundle = new Bundle();    
				bundle.putString("name", accountName);
				Intent intent= new Intent().putExtra("bundle", bundle);
				bundle.putString("pwd", password);
				setResult(2, intent);
				finish();	
				
			}
			
		}

		// when the login button is clicked
		public void onLogin(View v) {
			// Overwrites the stored password with whatever was typed, including an empty string,
			// before returning code 2 with name and pwd.
			password=passwordEdit.getText().toString();
			Bundle bundle = new Bundle();    
			bundle.putString("name", accountName);
			bundle.putString("pwd", password);
			Intent intent= new Intent().putExtra("bundle", bundle);
			setResult(2, intent);
			finish();

}

}
