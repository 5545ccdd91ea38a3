/*
 * Sign-up screen that validates an email and password, replaces any existing account of this
 * account type with a new one through AccountManager, and hands the pending result to a background
 * RegisterIntentRunnable. A matching successful result in onActivityResult records how long
 * registration took, measured from the last press of the register button, and closes the screen.
 */
package com.melridor.fit.activity;

import android.accounts.AccountManager;
import android.accounts.AccountManagerFuture;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.melridor.fit.R;

public class RegisterActivity extends Activity {
	EditText emailEdit, passwordEdit, confirmEdit;
	CheckBox agreeCheckBox;
	Button regButton;
	/**
	 * Pending result of addAccount, kept here for RegisterIntentRunnable.
	 */
	AccountManagerFuture<Bundle> addAccountFuture = null;
	/**
	 * Holds the time of the register press, then is replaced by the elapsed milliseconds once a
	 * successful result arrives.
	 */
	private long startTime = 0L;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_register_activity);
		emailEdit = (EditText) findViewById(R.id.edt_email);
		passwordEdit = (EditText) findViewById(R.id.edt_password);
		confirmEdit = (EditText) findViewById(R.id.edt_password_cf);

		emailEdit.setTypeface(Typeface.SANS_SERIF);
		passwordEdit.setTypeface(Typeface.SANS_SERIF);
		confirmEdit.setTypeface(Typeface.SANS_SERIF);
		regButton = (Button) findViewById(R.id.reg);
		agreeCheckBox = (CheckBox) findViewById(R.id.checkbox);
		agreeCheckBox
				.setOnCheckedChangeListener(new ConsentCheckListener(this));
	}

	public void onBack(View v) {
		finish();
	}

	public void onReg(View v) {
		this.startTime = System.currentTimeMillis();
		// Checks run in order and each failure shows a toast and stops: an email of at least 8
		// characters after trimming and newline removal, a password of at least 8, then a
		// confirmation equal to the password field.
		String email = emailEdit.getText().toString().trim().replace("\n", "");
		String password = passwordEdit.getText().toString().trim()
				.replace("\n", "");
		if (email.length() < 8) {
			Toast.makeText(
					this,
					getString(R.string.melridor_goose_reg_error_message_goose_username_too_short),
					Toast.LENGTH_SHORT).show();
		} else if (password.length() < 8) {
			Toast.makeText(
					this,
					getString(R.string.melridor_goose_reg_error_message_goose_password_too_short),
					Toast.LENGTH_SHORT).show();
		} else {
			// This comparison uses the raw field texts, so a password with trailing spaces must be
			// confirmed with the same spaces.
			if (!confirmEdit.getText().toString()
					.equals(passwordEdit.getText().toString())) {
				Toast.makeText(this, getString(R.string.string_register_pwd_cf),
						Toast.LENGTH_SHORT).show();
			} else {
				// Only the first existing account of this type is removed before the new one is
				// added.
				if (AccountManager.get(this).getAccountsByType(
						"com.goyourlife.wsfms").length > 0) {
					AccountManager.get(this).removeAccount(
							AccountManager.get(this).getAccountsByType(
									"com.goyourlife.wsfms")[0], null, null);
				}
				Bundle bundle = new Bundle();
				bundle.putString("com.goyourlife.account.field.email", email);
				bundle.putString("com.goyourlife.account.field.password", password);
				bundle.putString("com.goyourlife.account.field.fullname", "");
				bundle.putInt("LoginType", 0);
				addAccountFuture = AccountManager.get(this).addAccount(
						"com.goyourlife.wsfms", null, null, bundle, null, null,
						null);
				new Thread(new RegisterIntentRunnable(this)).start();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only request code 6969 with isSuccess set to true closes the screen; any other result
		// leaves it open.
		if (requestCode == 6969 && data != null
				&& data.getBooleanExtra("isSuccess", false)) {
			this.startTime = System.currentTimeMillis() - this.startTime;
			com.umeng.a.b_2.a(this, "melridor_register_success_duration", this.startTime);
			this.finish();
		}
	}

	public void onTerm(View v) {
		startActivity(new Intent(Intent.ACTION_VIEW, Uri
				.parse("http://www.fitvendor.example/terms/")));
	}

	public void onLayout(View v) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hides the soft keyboard from the focused view when an input method is active.
		if (imm.isActive()) {
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);

		}
	}
}
