/*
 * Screen where the current member binds or unbinds QQ and WeChat accounts, with a switch and a
 * status icon for each. onCreate loads the layout, creates the Tencent instance, wires the views
 * and REST client, then refreshes the auth token through accountCallback. It also posts a loading
 * runnable and builds the WeChat QR address. onClick reads qqBound and wechatBound: a bound
 * account gets an UnbindSocialAccountTask, an unbound one starts a login. A WeChat login code that
 * comes back through the application is exchanged in onResume by requestWechatToken, and tapping
 * the WeChat text fetches qrUrl for a popup.
 */
package com.melridor.fit.activity;

import android.accounts.AccountManagerCallback;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.appconfig.server.ServerConfig;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.melridor.fit.MelriDorFitApplication;
import com.melridor.fit.ProgressDialogHelper;
import com.melridor.fit.R;
import com.melridor.fit.SyncFlow;
import com.melridor.fit.constant.DeviceType;
import com.melridor.fit.model.DeviceInfoEntry;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.tauth.Tencent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;

import tw.com.velrenia.net.AnyRestClient;

public class BindActivity extends Activity implements OnClickListener{

	/**
	 * Status icons show whether each account is bound, and the switches are what the user taps;
	 * updateBindImages always sets both together.
	 */
	private ImageView 
	qqStatusIcon, wechatStatusIcon, qqSwitch, wechatSwitch;
	
	/**
	 * Stays empty until setupWechatText builds it, and showErWeiMa requests whatever it holds.
	 */
	private String qrUrl="";
	
	/**
	 * This class only reads these flags, in onClick to choose unbind or login and in
	 * updateBindImages to pick images.
	 */
	boolean qqBound, wechatBound;
	MelriDorFitApplication app;
	
	Tencent qqAuth;
	
	String openId;
	
	ProgressDialogHelper progressDialog = new ProgressDialogHelper(this);
	AnyRestClient restClient = null;
	
	/**
	 * Handed to app.refreshAuthToken in onCreate.
	 */
	public AccountManagerCallback<Bundle> accountCallback = new BindAccountCallback(this);
	Handler handler = new BindHandler(this);

	PopupWindow popupWindow;
	/**
	 * When the matching flag is true, onClick skips the unbind request even though the account is
	 * bound.
	 */
	boolean wechatBinding;
	boolean qqBinding=false;
	String qrContent;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		setContentView(R.layout.layout_bind);
		this.app = (MelriDorFitApplication) this.getApplication();
		
		this.qqAuth = Tencent.createInstance("YOUR_QQ_APP_ID", this);
		
		initViews();
		// setupWechatText, called just after, reads SyncFlow.auth_token at that moment, so qrUrl
		// holds whichever token is current then.
		app.refreshAuthToken(this.accountCallback);
		
		Handler showProgTdHandler = new Handler();
		// Posting the runnable to a Handler made on the main thread runs it after onCreate
		// returns, not inside it.
		showProgTdHandler.post(new ShowLoadingRunnable(this));
		setupWechatText();
		
		this.findViewById(R.id.back).setOnClickListener(new BackClickListener(this));
	}
	
	public void setupWechatText(){
		TextView wechatText = (TextView)this.findViewById(R.id.txt_wechat1);
		TextView wechatSubText = (TextView)this.findViewById(R.id.txt_wechat2);
			
		String macAddress = "";
		boolean hasDevice = false;
		
		// If several CareX devices are listed, the loop keeps the last one's MAC; with none,
		// macAddress stays empty and hasDevice false.
		for (DeviceInfoEntry e : SyncFlow.dataManager.getDevicesById(SyncFlow.getCurrentMemberId())) {
			if (e.deviceType == DeviceType.CareX) {
				hasDevice = true;
				macAddress = e.macAddress;
			}
		}
		// For example "AA:BB:CC:DD:EE:FF" becomes "AABBCCDDEEFF", the last path segment of qrUrl.
		macAddress = macAddress.replace(":", "");
		this.qrUrl = ServerConfig.getAccountServerUrl(this) + "/v20151123/socialnetwork/weixin/"
				+ SyncFlow.auth_token + "/"
				+ SyncFlow.getCurrentMemberId()  + "/"
				+ macAddress;
		
		System.out.println(">>>url:"+this.qrUrl);
		
		// Without a CareX device the text leads to adding a device; with one, onClick's
		// txt_wechat1 case opens the QR popup.
		if (hasDevice == false){
			wechatText.setText(Html.fromHtml(this.getString(R.string.string_wechat_bdev)));
			wechatSubText.setText("");
			wechatText.setOnClickListener(new AddDeviceClickListener(this));
		}else{
			wechatText.setText(Html.fromHtml(this.getString(R.string.string_open_w1)));
			wechatSubText.setText(this.getString(R.string.string_open_w2));
			wechatText.setOnClickListener(this);
		}
	}
	
	private void initViews() {
		qqStatusIcon = (ImageView) findViewById(R.id.isbind_qq);
		wechatStatusIcon = (ImageView) findViewById(R.id.isbind_wechat);
		
		qqSwitch = (ImageView) findViewById(R.id.bind_qq);
		wechatSwitch = (ImageView) findViewById(R.id.bind_wechat);
		
		qqSwitch.setOnClickListener(this);
		wechatSwitch.setOnClickListener(this);
		
		// Setup failures are only printed, so restClient may stay null.
		try {
			restClient = new AnyRestClient(this);
			restClient.initialize(ServerConfig.getAccountServerUrl(this));
			restClient.SetTimeout(20);
		} catch (Exception e) {e.printStackTrace();}
	}
	
	public void loginQq(){
		this.progressDialog.show(false);
		
		// QqAuthListener receives the outcome of the "all" scope login.
		this.qqAuth.login(this, "all", new QqAuthListener(this));
	}
	
	/**
	 * Scans the header names of restClient's response without regard to case and returns the last
	 * Set-Cookie value, so with two such values the second is returned.
	 */
	public String getSetCookie(){
		Map<String, List<String>> headers = restClient.getHeaderFields();
        Set<String> headersName = headers.keySet();
        
        List<String> list = null;
        for (String cName : headersName) {
           if(cName != null && cName.compareToIgnoreCase("Set-Cookie") == 0){
                list = headers.get(cName);
                break;
           }
        }
         
        return list.get(list.size()-1);
	}
	
	public void loginWechat(){
		MelriDorFitApplication myApp = (MelriDorFitApplication)this.getApplication();
		IWXAPI api = myApp.getWxApi();
		
		SendAuth.Req req = new SendAuth.Req();
		req.scope = "snsapi_userinfo";
	    req.state = "wechat_sdk_demo_test";
	    // A false result means the request did not reach WeChat, and the user sees a toast.
	    if (api.sendReq(req) == false){
	    	Toast.makeText(this, this.getString(R.string.string_login_no_wechat), Toast.LENGTH_SHORT).show();	    	
	    }	    
	}

	public void requestWechatToken(final String ca){
		progressDialog.show(true);
		
		// Posts the form fields appid, secret, code and grant_type, and WechatLoginCallback
		// handles the reply.
		com.c.a.a_2 wxHc = new com.c.a.a_2();
		com.c.a.c.f ps = new com.c.a.c.f();
		
		ps.b("appid", "YOUR_WECHAT_APP_ID");
		ps.b("secret", "YOUR_WECHAT_APP_SECRET");
		ps.b("code", ca);
		ps.b("grant_type", "authorization_code");
		
		// The token service's address is the setting "wechat_token_url" of "server_config" when one is set.
		String url = getSharedPreferences("server_config", MODE_PRIVATE)
				.getString("wechat_token_url", "https://api.weixin.qq.com/sns/oauth2/access_token");
		wxHc.a(com.c.a.c.b.d_2.POST, url, ps, new WechatLoginCallback(this));
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		MelriDorFitApplication myApp = (MelriDorFitApplication)this.getApplication();
		String ca = myApp.getSessionToken();
		// A WeChat code is good for one exchange: it is taken from the application on the return from WeChat.
		if (ca != null) {
			myApp.setSessionToken(null);
			this.requestWechatToken(ca);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bind_qq:
			if (this.qqBound == true){
				if (this.qqBinding == false){
					progressDialog.show(false);
					// "4" is the QQ account type
					new UnbindSocialAccountTask(this).execute("4");
				}
			}
			else
				this.loginQq();
			break;
		case R.id.bind_wechat:
			if (this.wechatBound == true){
				if (this.wechatBinding == false){
					progressDialog.show(false);
					// "42" is the WeChat account type
					new UnbindSocialAccountTask(this).execute("42");
				}
			}
			else
				this.loginWechat();
			break;
		case R.id.txt_wechat1:
			this.showErWeiMa(v);
			break;
			
		default:
			break;
		}
	}
	
	/**
	 * Each account's switch and status icon are switched together between their on and off images.
	 */
	public void updateBindImages(){		//更新绑定图片
		
		if (this.qqBound == true){
			qqSwitch.setImageResource(R.drawable.sw_on);
			qqStatusIcon.setImageResource(R.drawable.ic_bangding_qqon_d);
		}else{
			qqSwitch.setImageResource(R.drawable.sw_off);
			qqStatusIcon.setImageResource(R.drawable.ic_bangding_qq_d);
		}
		
		if (this.wechatBound == true){
			wechatSwitch.setImageResource(R.drawable.sw_on);
			wechatStatusIcon.setImageResource(R.drawable.ic_bangding_wechaton_d);
		}else{
			wechatSwitch.setImageResource(R.drawable.sw_off);
			wechatStatusIcon.setImageResource(R.drawable.ic_bangding_wechat_d);
		}
	}
	
	public Bitmap createQrBitmap(String url){
		// The QR side is 80% of the display width, for example 864 pixels on a 1080 pixel wide
		// screen, giving an 864 by 864 square.
		int widthPix = (int) (this.getWindowManager().getDefaultDisplay().getWidth() * 0.8);
        String content = url;

		// A null or empty address returns null without encoding.
		if (content == null || "".equals(content) || content.length() < 1)
			return null;
		Map<EncodeHintType, Object> hints = new Hashtable<EncodeHintType, Object>();
		hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
		BitMatrix matrix = null;
		try {
			matrix = new QRCodeWriter().encode(
					content, 
					BarcodeFormat.QR_CODE, 
					widthPix, 
					widthPix,
					hints);
		} catch (WriterException e) {
			e.printStackTrace();
		}
		
		
		// Row-major layout: pixel (x, y) sits at y * widthPix + x. A set module becomes opaque
		// black, any other pixel opaque white.
		int[] pixels = new int[widthPix * widthPix];
		
		for (int y = 0; y < widthPix; y++){
			for (int x = 0; x < widthPix; x++){
				if (matrix.get(x, y))
					pixels[y * widthPix + x] = 0xff000000;
				else
					pixels[y * widthPix + x] = 0xFFFFFFFF;
			}
		}
		
		Bitmap bitmap = Bitmap.createBitmap(widthPix, widthPix, Bitmap.Config.ARGB_8888);
		// A stride of widthPix matches the row length used to fill the array.
		bitmap.setPixels(pixels, 0, widthPix, 0, 0, widthPix, widthPix);
		return bitmap;
	}
	
	public void showErWeiMa(final View pos){
		progressDialog.show(true);
		com.c.a.a_2 hc = new com.c.a.a_2();
		com.c.a.c.f ps = new com.c.a.c.f();
		// The user gid is sent under the name "Cookie", and QrCodePopupCallback receives the
		// tapped view as pos.
		ps.a("Cookie", this.app.getUserGid());
		
		hc.a(com.c.a.c.b.d_2.GET, this.qrUrl, ps, new QrCodePopupCallback(this, pos));
	}
	
	public void saveBitmap(Bitmap bitmap) {
        // mkdir creates only the last folder, Melridor, inside DCIM.
        String path = Environment.getExternalStorageDirectory() + File.separator + "DCIM" + File.separator + "Melridor";
        File dir = new File(path);
        if (!dir.exists())
            dir.mkdir();

        // The millisecond timestamp keeps names of successive saves apart.
        File file = new File(dir, "melridor-fit" + System.currentTimeMillis() +".png");
        
        try {
            FileOutputStream out = new FileOutputStream(file);
            try {
                // PNG is lossless, so the quality value 100 is ignored.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.flush();
            } finally {
                // Closing in finally releases the stream even when compress or flush throws.
                out.close();
            }
            
            Toast.makeText( this ,  this.getString(R.string.string_save_ok), Toast.LENGTH_SHORT).show();
            // Asks the media scanner to index the new file so gallery apps can list it.
            this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
        } catch (FileNotFoundException e) {
        	 Toast.makeText( this , this.getString(R.string.string_save_error), Toast.LENGTH_SHORT).show();
        	 
        } catch (IOException e) {
        	 Toast.makeText( this , this.getString(R.string.string_save_error), Toast.LENGTH_SHORT).show();
        }
    }
}
