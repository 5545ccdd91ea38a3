package com.melridor.fit.activity;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorDescription;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.Gson;
import com.melridor.fit.FitUtils;
import com.melridor.fit.MelriDorFitApplication;
import com.melridor.fit.R;
import com.melridor.fit.SyncFlow;
import com.melridor.fit.UserProfileStore;
import com.melridor.fit.api.cloud.CloudRequestSender;
import com.melridor.fit.api.facebook.FacebookAPI;
import com.melridor.fit.constant.AppConfig;
import com.melridor.fit.model.DatabaseUpgradeAgent;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.tauth.Tencent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;

import org.json.JSONObject;

import tw.com.velrenia.data.FacebookPropertiesDatav20141007;
import tw.com.velrenia.data.QQPropertiesData;
import tw.com.velrenia.data.WeiboPropertiesData;
import tw.com.velrenia.io.GetFreeSpace;

/**
 * The launcher. A saved session (the account of type com.goyourlife.wsfms is the last one logged in
 * and members are stored) goes straight to the dashboard. Otherwise the user logs in with e-mail
 * and password or a social account; the account service adds the account through its own screen
 * (request code 6969), its auth token becomes the cloud cookie, and resetAndSync downloads the
 * account's data into the local database before the dashboard, or the first member's profile,
 * opens.
 */
public class LoginActivity extends BaseActivity {

	static final String ACCOUNT_TYPE = "com.goyourlife.wsfms";
	static final String SERVICE_PACK = "wsfms_service_pack.apk";
	static final int REQUEST_SWITCH_ACCOUNT = 1;
	static final int REQUEST_FIRST_MEMBER = 2;

	public static Point screenSize = new Point();

	AccountManagerFuture<Bundle> accountFuture;
	String userName, password, expiresIn;
	LoginType loginType = LoginType.login;
	private QQPropertiesData qqProperties;
	private CloudRequestSender cloudApi;
	private EditText userNameEdit, passwordEdit;
	private Tencent qqAuth;
	private BroadcastReceiver facebookReceiver = new FacebookLoginReceiver(this);
	private String tag = "LoginActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_login_activity);
		getWindowManager().getDefaultDisplay().getSize(screenSize);

		userNameEdit = (EditText) findViewById(R.id.edt_email);
		passwordEdit = (EditText) findViewById(R.id.edt_password);
		qqAuth = Tencent.createInstance("YOUR_QQ_APP_ID", this);
		registerReceiver(facebookReceiver, new IntentFilter("com.melridor.run.Facebook_LOGIN_SUCCESS"));

		// Records of the old database are moved first; the saved session is followed afterwards.
		if (DatabaseUpgradeAgent.hasData()) {
			new AlertDialog.Builder(this).setMessage(R.string.string_login_migrate_data).setCancelable(false)
					.setPositiveButton(R.string.string_ok, new LoginAccountClickListener(this, isAccountSaved())).show();
		} else if (isAccountSaved() && SyncFlow.dataManager.countMembers() > 0) {
			openDashboard();
		} else if (!hasAccountService()) {
			showDialog(1010);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// WeChat hands its authorization code to WXEntryActivity, which keeps it in the application.
		MelriDorFitApplication app = (MelriDorFitApplication) getApplication();
		String code = app.getSessionToken();
		if (code != null) {
			app.setSessionToken(null);
			requestWechatToken(code);
		}
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(facebookReceiver);
		super.onDestroy();
	}

	boolean isAccountSaved() {
		Account[] accounts = AccountManager.get(this).getAccountsByType(ACCOUNT_TYPE);
		return accounts.length > 0 && accounts[0].name.equals(
				SyncFlow.preferences.getString(getString(R.string._KEY_LAST_LOGIN_ACCOUNT_), null));
	}

	private boolean hasAccountService() {
		for (AuthenticatorDescription description : AccountManager.get(this).getAuthenticatorTypes()) {
			if (ACCOUNT_TYPE.equals(description.type))
				return true;
		}
		return false;
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		if (id == 1010) {
			return new AlertDialog.Builder(this).setMessage(R.string.string_login_service_pack)
					.setPositiveButton(R.string.string_ok, new LoginDialogDismissListener(this))
					.setNegativeButton(R.string.btn_cancel, new LoginDialogClickListener(this)).create();
		}
		return super.onCreateDialog(id);
	}

	public void onLogin(View v) {
		loginType = LoginType.login;
		userName = userNameEdit.getText().toString().trim();
		password = passwordEdit.getText().toString();
		accountFuture = addAccount(emailBundle(userName, password));
		new Thread(new LoginIntentRunnable(this)).start();
	}

	public void onRegister(View v) {
		startActivity(new Intent(this, RegisterActivity.class));
	}

	public void onSwitchAccount(View v) {
		startActivityForResult(new Intent(this, SwitchAcountsActivity.class), REQUEST_SWITCH_ACCOUNT);
	}

	public void onQqLogin(View v) {
		loginType = LoginType.qqlogin;
		qqAuth.login(this, "all", new QqLoginListener(this));
	}

	public void onWeiboLogin(View v) {
		loginType = LoginType.wblogin;
		new WeiboAuth(this, "YOUR_WEIBO_APP_KEY", "https://api.weibo.com/oauth2/default.html", "all")
				.authorize(new WeiboLoginListener(this));
	}

	public void onFacebookLogin(View v) {
		loginType = LoginType.fblogin;
		FacebookAPI.login(this);
	}

	public void onWechatLogin(View v) {
		loginType = LoginType.wechatlogin;
		SendAuth.Req req = new SendAuth.Req();
		req.scope = "snsapi_userinfo";
		req.state = "wechat_sdk_demo_test";
		if (((MelriDorFitApplication) getApplication()).getWxApi().sendReq(req) == false) {
			Toast.makeText(this, getString(R.string.string_login_no_wechat), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Exchanges the WeChat authorization code for the openid and access token that
	 * LoginOpenIdCallback signs in with.
	 */
	void requestWechatToken(String code) {
		settingsHelper.show(false);
		com.c.a.c.f params = new com.c.a.c.f();
		params.b("appid", "YOUR_WECHAT_APP_ID");
		params.b("secret", "YOUR_WECHAT_APP_SECRET");
		params.b("code", code);
		params.b("grant_type", "authorization_code");
		// The token service's address is the setting "wechat_token_url" of "server_config" when one is set.
		String url = getSharedPreferences("server_config", MODE_PRIVATE)
				.getString("wechat_token_url", "https://api.weixin.qq.com/sns/oauth2/access_token");
		new com.c.a.a_2().a(com.c.a.c.b.d_2.POST, url, params, new LoginOpenIdCallback(this));
	}

	private Bundle emailBundle(String email, String pwd) {
		Bundle options = new Bundle();
		options.putString("com.goyourlife.account.field.email", email);
		options.putString("com.goyourlife.account.field.password", pwd);
		options.putInt("LoginType", LoginType.login.ordinal());
		return options;
	}

	private Bundle socialBundle(String key, Object properties) {
		Bundle options = new Bundle();
		options.putString("com.goyourlife.account.membership", "com.goyourlife.account.membership.full");
		options.putString(key, new Gson().toJson(properties));
		return options;
	}

	Bundle buildCommunityBundle(String user, String token) {
		QQPropertiesData wechatData = new QQPropertiesData();
		wechatData.serviceUID = user;
		wechatData.serviceAccessToken = token;
		wechatData.serviceProviderID = "42";
		wechatData.gid = "-1";
		return socialBundle("com.goyourlife.account.options.wechat", wechatData);
	}

	/**
	 * Replaces the account of this type: the account service shows its own screen, whose intent the
	 * callers start for request code 6969.
	 */
	private AccountManagerFuture<Bundle> addAccount(Bundle options) {
		settingsHelper.show(false);
		AccountManager am = AccountManager.get(this);
		if (am.getAccountsByType(ACCOUNT_TYPE).length > 0) {
			am.removeAccount(am.getAccountsByType(ACCOUNT_TYPE)[0], null, null);
		}
		return am.addAccount(ACCOUNT_TYPE, null, null, options, null, null, null);
	}

	/**
	 * An account request that did not complete closes the progress and tells the user.
	 */
	void onAccountRequestFailed(Exception e) {
		Log.w("LoginActivity", "Account request did not complete", e);
		settingsHelper.dismiss();
		runOnUiThread(new Runnable() {
			public void run() {
				Toast.makeText(LoginActivity.this, R.string.string_connect_cloud_cookie_fail, Toast.LENGTH_SHORT).show();
			}
		});
	}

	void CloudLoginValidate(FacebookPropertiesDatav20141007 data) {
		accountFuture = addAccount(socialBundle("com.goyourlife.account.options.facebook", data));
		new Thread(new LoginFutureIntentRunnable(this, accountFuture)).start();
	}

	void CloudLoginValidate(WeiboPropertiesData data) {
		accountFuture = addAccount(socialBundle("com.goyourlife.account.options.weibo", data));
		new Thread(new AccountIntentRunnable(this, accountFuture)).start();
	}

	QQPropertiesData getQQProperties() {
		return qqProperties;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 6969) {
			// The account service answers with isSuccess; without an answer the user left its screen.
			if (data != null && data.getBooleanExtra("isSuccess", false)) {
				onAccountAdded();
			} else {
				settingsHelper.dismiss();
				if (data != null) {
					Toast.makeText(this, getString(R.string.string_login_wrong_password), Toast.LENGTH_SHORT).show();
				}
			}
		} else if (requestCode == REQUEST_SWITCH_ACCOUNT) {
			if (resultCode == 2) {
				loginSavedAccount(data.getBundleExtra("bundle"));
			}
		} else if (requestCode == REQUEST_FIRST_MEMBER) {
			if (SyncFlow.dataManager.countMembers() > 0) {
				openDashboard();
			}
		} else if (loginType == LoginType.fblogin) {
			FacebookAPI.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Logs in again with the account that SwitchAcountsActivity returns, as the type it was last
	 * logged in with.
	 */
	private void loginSavedAccount(Bundle saved) {
		userName = saved.getString("name");
		password = saved.getString("pwd");
		loginType = LoginType.values()[getSharedPreferences("login", MODE_PRIVATE).getInt("logintype", 0)];
		switch (loginType) {
		case login:
			userNameEdit.setText(userName);
			passwordEdit.setText(password);
			accountFuture = addAccount(emailBundle(userName, password));
			break;
		case qqlogin:
			QQPropertiesData qqData = new QQPropertiesData();
			qqData.serviceUID = userName;
			qqData.serviceAccessToken = password;
			qqData.serviceProviderID = "4";
			qqData.gid = "-1";
			accountFuture = addAccount(socialBundle("com.goyourlife.account.options.qq", qqData));
			break;
		case wblogin:
			WeiboPropertiesData weiboData = new WeiboPropertiesData();
			weiboData.serviceUID = userName;
			weiboData.serviceAccessToken = password;
			weiboData.serviceProviderID = "5";
			weiboData.gid = "-1";
			CloudLoginValidate(weiboData);
			return;
		case fblogin:
			FacebookPropertiesDatav20141007 fbData = new FacebookPropertiesDatav20141007();
			fbData.facebookID = userName;
			fbData.facebookAccessToken = password;
			fbData.serviceProviderID = "2";
			fbData.gid = "-1";
			CloudLoginValidate(fbData);
			return;
		case wechatlogin:
			accountFuture = addAccount(buildCommunityBundle(userName, password));
			break;
		}
		new Thread(new LoginAuthIntentRunnable(this)).start();
	}

	/**
	 * The account was added: it becomes the last login account, and a fresh auth token is asked
	 * for; LoginAccountCallback sets it as the cloud cookie.
	 */
	private void onAccountAdded() {
		AccountManager am = AccountManager.get(this);
		Account account = am.getAccountsByType(ACCOUNT_TYPE)[0];
		SyncFlow.preferences.edit().putString(getString(R.string._KEY_LAST_LOGIN_ACCOUNT_), account.name).commit();
		am.invalidateAuthToken(ACCOUNT_TYPE, am.peekAuthToken(account, ""));
		am.getAuthToken(account, "", false, new LoginAccountCallback(this), null);
	}

	/**
	 * Remembers the login for SwitchAcountsActivity, empties the local database and downloads the
	 * account's data: members (5007), then weights (5003), activity (5014), sleep (5016), blood
	 * pressure (5023), devices (5019) and step goals (5022), each saved by BaseActivity's loaders.
	 */
	void resetAndSync() {
		String fullname = UserProfileStore.getFullname(this);
		getSharedPreferences("login", MODE_PRIVATE).edit().putInt("logintype", loginType.ordinal())
				.putString("name", userName).putString("pwd", password)
				.putString("nickname", TextUtils.isEmpty(fullname) ? UserProfileStore.getUsername(this) : fullname)
				.putString("photo", UserProfileStore.getShowPhotoUrl(this)).commit();

		SyncFlow.dataManager.clearAll();
		SyncFlow.auth_token = UserProfileStore.getGid(this);
		cloudApi = new CloudRequestSender(handler);
		cloudApi.removeGroup(SyncFlow.auth_token);
	}

	private String daysAgo(int days) {
		return FitUtils.formatDate(FitUtils.addDays(new Date(), -days));
	}

	@Override
	void saveFamilyMembers(JSONObject result) {
		super.saveFamilyMembers(result);
		if (SyncFlow.dataManager.countMembers() > 0) {
			cloudApi.queryGroupTimeRange(SyncFlow.auth_token, daysAgo(365), daysAgo(0));
		} else {
			openNextScreen();
		}
	}

	@Override
	public void onFamilyMemberDataFinished() {
		cloudApi.queryRangeData(SyncFlow.auth_token, daysAgo(7), daysAgo(0));
	}

	@Override
	public void onMeasurementDataFinished() {
		cloudApi.queryRangeByTime(SyncFlow.auth_token, daysAgo(7), daysAgo(0));
	}

	@Override
	public void onDeviceDataFinished() {
		cloudApi.queryRangeByDate(SyncFlow.auth_token, daysAgo(365), daysAgo(0));
	}

	@Override
	public void onSettingsDataFinished() {
		cloudApi.clearData(SyncFlow.auth_token);
	}

	@Override
	public void onReminderDataFinished() {
		cloudApi.queryGroup(SyncFlow.auth_token);
	}

	@Override
	public void onProfileDataFinished() {
		runOnUiThread(new Runnable() {
			public void run() {
				openNextScreen();
			}
		});
	}

	/**
	 * A failed download request (BaseActivityHandler) ends the wait; the user may log in again.
	 */
	@Override
	protected void onDataChanged() {
		settingsHelper.dismiss();
	}

	private void openNextScreen() {
		settingsHelper.dismiss();
		if (SyncFlow.dataManager.countMembers() > 0) {
			openDashboard();
		} else {
			Intent firstMember = new Intent(this, BasicUserDataActivity.class)
					.putExtra(getString(R.id._KEY_ADD_FIRST_MEMBER_), true);
			if (SyncFlow.preferences.getBoolean(AppConfig.firstTimeLoginKey, true)) {
				// The first member's screen then opens the tour, and the tour the dashboard: nothing waits here.
				startActivity(firstMember);
				finish();
			} else {
				startActivityForResult(firstMember, REQUEST_FIRST_MEMBER);
			}
		}
	}

	private void openDashboard() {
		startActivity(new Intent(this, DashboardActivity.class));
		finish();
	}

	/**
	 * Runs on LoginAccountRunnable's thread once the old records were moved.
	 */
	void onDataMigrated(final boolean accountSaved) {
		runOnUiThread(new Runnable() {
			public void run() {
				if (accountSaved && SyncFlow.dataManager.countMembers() > 0) {
					openDashboard();
				}
			}
		});
	}

	/**
	 * Copies the account service's package from the assets to storage and hands it to the
	 * installer.
	 */
	void copyServicePack() {
		InputStream in = null;
		OutputStream out = null;
		try {
			in = getAssets().open(SERVICE_PACK);
			File apk = new File(GetFreeSpace.getPath_with_EnoughSpace(in.available(), this), SERVICE_PACK);
			out = new FileOutputStream(apk);
			byte[] buffer = new byte[8192];
			int count;
			while ((count = in.read(buffer)) != -1) {
				out.write(buffer, 0, count);
			}
			out.close();
			in.close();
			startActivity(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(apk),
					"application/vnd.android.package-archive"));
		} catch (Exception e) {
			Toast.makeText(this, getString(R.string.string_login_service_pack_fail), Toast.LENGTH_SHORT).show();
			logError("copyServicePack()", e, this);
		} finally {
			try {
				if (out != null)
					out.close();
			} catch (Exception e) {
			}
			try {
				if (in != null)
					in.close();
			} catch (Exception e) {
			}
		}
	}

	void logMessage(String message) {
		Log.d(tag, message);
		FitUtils.logMessage(this, "[" + tag + "], " + message);
	}
}
