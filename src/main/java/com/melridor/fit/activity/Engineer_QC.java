/*
 * Runs a factory test screen for a Bluetooth scale. Items in a list call the public methods here,
 * which send commands through ScaleBleManager while ScaleBleManager.isConnected is true. The
 * scale's replies reach onRawData, which branches on the action string and then on a numeric mode.
 * It writes each result to the top of an on-screen log, often with a toast. The fields userId,
 * recordId, weight and measureTime keep the last parsed record, and readMode chooses between a
 * plain record read and the EEPROM check. The loopback retry task and loopbackRunning are shared
 * with disconnectBle, which cancels both.
 */
package com.melridor.fit.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.method.ScrollingMovementMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.melridor.fit.FitUtils;
import com.melridor.fit.R;
import com.melridor.fit.ScaleBleManager;
import com.melridor.fit.SyncFlow;
import com.melridor.fit.ui.data.BodyRecord;
import com.melridor.fit.ui.data.WeightRecord;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.Date;

public class Engineer_QC extends BaseActivity
{
	/**
	 * Holds a reference to this activity. It is registered in onResume and unregistered in
	 * onPause, so replies broadcast while the screen is paused are not received here.
	 */
	public BroadcastReceiver bleReceiver = new EngineerQcScaleReceiver(this);
	/**
	 * Set by showProgressDialog and cleared by dismissProgressDialog; null means no spinner is
	 * showing.
	 */
	ProgressDialog progressDialog = null;
	
    private TextView logView;
    private ListView itemListView;
    /**
     * Filled from a string array resource in initViews; the list shows the entries in that order.
     */
    String[] itemNames;
    
    byte[] dataBytes;
    /**
     * At 0, a user-record reply is only logged. At any other value, the next user-record reply
     * runs the EEPROM check, and the value then goes back to 0.
     */
    int readMode = 0;
    
    public int recordId = 0;
    public int userId = 0;
    /**
     * lastUserId and lastRecordId are set only on the EEPROM check path, where they feed the
     * expected weight and time.
     */
    public int lastUserId;
    public int lastRecordId;
    public float weight = 0;
    public Date measureTime;
    public int unusedCounter = 0;

    /**
     * Indexed by the sex value of a user-setting reply and by setTestUser. Only indexes 0, 1 and
     * 11 have labels; the others hold empty strings.
     */
    String[] sexNames={"女","男","","","","","","","","","","懷孕"};
    /**
     * privacyNames and unitNames each have two entries, so they can only label the values 0 and 1.
     */
    String[] privacyNames={"不公開","公開"};
    String[] unitNames={"英制","公制"};

    /**
     * Replaced by each dialog method, so it always holds the most recently built dialog.
     */
    private AlertDialog.Builder dialogBuilder;	
    
	/**
	 * Created together with the activity, so the retry task posted here runs on that thread's
	 * looper.
	 */
	Handler handler21 = new Handler();
    /**
     * While true, a loopback reply schedules the retry task instead of reporting success;
     * disconnectBle sets it back to false.
     */
    boolean loopbackRunning = false;
	Runnable loopbackRetryTask = new EngineerLoopbackRunnable(this);
    
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_qc_engineer_mode);
		initViews();
		
		// This only prompts the user to turn Bluetooth on and ignores the result. No scan starts
		// until connectDevice is called.
		checkBluetoothEnabled();
	}

	/**
	 * Handles every scale reply: action names the event, mode names the command it answers, and
	 * data is the raw payload. Every action branch first dismisses the progress dialog, so the
	 * spinner never outlasts a reply. Unknown actions and modes are ignored.
	 */
	@Override
	public void onRawData(int mode, String action, byte[] data)
    {
        try
        {
            if(action.equals("Action_DATA_Available"))
            {
                dismissProgressDialog();
                switch(mode)
                {
                    case 4097: // device model name
                    {
                    	// US-ASCII decoding is the only step that can throw
                    	// UnsupportedEncodingException, which the catch at the end handles.
                    	String mName = new String(data ,"US-ASCII");
            			appendLog("[read] ModelName:" + mName);
            			Toast.makeText(this, mName, Toast.LENGTH_SHORT).show();
            			break;
                    }
                    case 4104: // loopback data
                    {
                    	// A null or empty payload is dropped without a log line. The first two
                    	// bytes are skipped and the rest is decoded with the default charset; for
                    	// example, a 6-byte payload gives the text of bytes 2 to 5.
                    	if(data != null && data.length != 0) 
                    	{
                            String data3 = new String(Arrays.copyOfRange(data, 2, data.length));
                            if(loopbackRunning == false)
                            {
                                appendLog("[read] Loopback_ok:" + data3);
                                Toast.makeText(this, "Setting Ok " + data3, Toast.LENGTH_SHORT).show();
                            }
                            else
                            {
            	                // During a running loopback test, each reply schedules
            	                // loopbackRetryTask 10000 ms later and shows no success message.
            	                // This repeats until disconnectBle removes the task.
            	                handler21.postDelayed(loopbackRetryTask, 10000);
                            }            		
                    	}
                		break;
                    }
                    case 4102: // user record
                    {
                		// Plain read: a null parse result or a recordNo of 0 counts as no data.
                		if(readMode == 0)
                		{	
                            WeightRecord r = FitUtils.parseWeightPacket(data);
                            if (r != null && r.recordNo != 0)
                            {
                                userId = r.id;
                                recordId = r.recordNo;
                                weight = (float) r.weight;
                                
                                measureTime = r.date;
                                long ts = measureTime.getTime() / 1000L;
                    			appendLog("[read] " + r.toString());
                            }
                            else
                            {
                            	appendLog("[read] No Data!!!");
                                showToast("No Data!!!");
                            }
                		}
                		else
                		{
                            // EEPROM path: the same parse and the same no-data rule as the plain
                            // read, followed by a comparison against the test pattern.
                            WeightRecord r = FitUtils.parseWeightPacket(data);
                            if (r != null && r.recordNo != 0)
                            {
                                userId = r.id;
                                recordId = r.recordNo;
                                weight = (float) r.weight;
                                
                                measureTime = r.date;
                                long ts = measureTime.getTime() / 1000L;
                            	lastUserId = userId;
                            	lastRecordId = recordId;
                            	// EEPROM test pattern: weight and time are derived from user and record number
                            	float expectedWeight = (float) (lastUserId * lastRecordId + lastRecordId + lastRecordId * 0.1);
                            	long expectedTs = 1388534400 + 86400 * lastUserId + 3600 * lastRecordId;
                            	
                                // Both values must match exactly. For user 2, record 3, the
                                // expected weight is 2*3 + 3 + 0.3 = 9.3, and the expected time is
                                // 1388534400 + 2*86400 + 3*3600 = 1388718000 seconds.
                                if(weight == expectedWeight && ts == expectedTs)
                                {
                        			appendLog("[read] EEPROM Test: user:" + userId + ", record:" + recordId + ", userWeight:" + expectedWeight + ", time:" + ts);
                                }
                                else
                                {
                        			appendLog("[read] EEPROM Fail");
                                    showToast("EEPROM Fail");
                                }
                            }
                            else
                            {
                            	appendLog("[read] No Data!!!");
                                showToast("No Data!!!");
                            }
                            
                            // Reset after pass, fail or no data alike, so each EEPROM request
                            // checks only one reply.
                            readMode = 0;
                		}
                		break;
                    }
                    case 4103: // user setting
                    {
                        // A null parse result is logged as no data. Otherwise the record's sex,
                        // privacy and unit values index the label arrays above.
                        BodyRecord r = FitUtils.parseBloodPressurePacket(data);
                        if(r != null)
                        {
                        	userId = r.userNo;
                        	String height = new String(r.height ,"US-ASCII");
                            // With unit 1, a decimal point goes in before the last digit, so
                            // "1760" becomes "176.0". Other units keep the digits as they are.
                            if(r.unit == 1)
                            {
                            	StringBuffer sb = new StringBuffer(height);
                            	sb.insert(height.length() - 1, ".");
                            	height = sb.toString();
                            }
                            String strInfo = new StringBuilder("user:").append(userId).append(" \nheight:").append(height)
                            		.append(" \nPrivacy:").append(privacyNames[r.privacy]).append(" \nunit:").append(unitNames[r.unit])
                            		.append(" \nsex:").append(sexNames[r.sex]).toString();
                            // This comma-separated form is the one written to the log.
                            String strInfo2 = new StringBuilder("user:").append(userId).append(" ,height:").append(height)
                                    .append(" ,Privacy:").append(privacyNames[r.privacy]).append(" ,unit:").append(unitNames[r.unit])
                                    .append(" ,sex:").append(sexNames[r.sex]).toString();
                			appendLog("[read] " + strInfo2);
                        }
                        else
                        {
                        	appendLog("[read] No data!!!!");
                        	showToast("No data!!!!");
                        }
                        break;
                    }
                }
            }
            else if (action.equals("Action_Device_Disconnected"))
            {
                dismissProgressDialog();
                // Assumes a non-empty payload. A first byte of 1 restarts scanning; any other
                // value leaves the scale disconnected.
                if(data[0] == 1) 
                {
                	ScaleBleManager.startScanning();
                }
            }
            else if (action.equals("Action_Services_Available"))
            {
                dismissProgressDialog();
                appendLog("[read] Connect Success");
            	showToast("Connect Success");
            }
            else if (action.equals("Action_Services_failed"))
            {
                dismissProgressDialog();
                // Same rule as a disconnect: a first payload byte of 1 restarts the scan before
                // the failure is logged.
                if(data[0] == 1) 
                {
                	ScaleBleManager.startScanning();
                }
                appendLog("[read] Services Failed");
            }
            else if (action.equals("Action_OK"))
            {
                dismissProgressDialog();
                // Acknowledgements for write commands; only modes 4099 and 4100 produce a message.
                switch(mode)
                {
                    case 4099: // clean user record
                    	Toast.makeText(this, "Clean User Record Ok", Toast.LENGTH_SHORT).show();
	    				appendLog("[read] Clean User Record Ok");
                        break;
                    case 4100: // set UTC time
	    				appendLog("[read] Set UTC Time Ok");
                        Toast.makeText(this, "Set UTC Time Ok", Toast.LENGTH_SHORT).show();
                        break;
                }
            }
            else if(action.equals("Action_Scan_Timeout"))
            {
                // A scan timeout and a command timeout are reported identically.
                dismissProgressDialog();
                appendLog("[read] Timeout");
            	showToast("Timeout");
            }
            else if(action.equals("Action_Timeout"))
            {
                dismissProgressDialog();
                appendLog("[read] Timeout");
            	showToast("Timeout");
            }
        }
        catch (UnsupportedEncodingException e)
        {
            // Reached only from the US-ASCII decoding; the stack trace is printed and the reply is
            // dropped.
            e.printStackTrace();
        }
    }
	
    /**
     * Must run after setContentView, because it looks up views in that layout.
     */
    public void initViews()
    {
    	logView = (TextView) findViewById(R.id.tv_engineer);
    	// Lets the log text view scroll once it grows past its height.
    	logView.setMovementMethod(ScrollingMovementMethod.getInstance()) ;
    	itemListView = (ListView) findViewById(R.id.lv_engineer);

        itemNames = getResources().getStringArray(R.array.test_engineer_item);
        ArrayAdapter<String> itemAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, itemNames);
        itemListView.setAdapter(itemAdapter);
        // The click listener holds this activity and dispatches each list item to one of the
        // methods below.
        itemListView.setOnItemClickListener(new EngineerQcItemClickListener(this));
    }

    /**
     * Puts the new message first, so the latest entry is on top. For example, logging "A" and then
     * "B" gives "B\nA\n".
     */
    public void appendLog(String msg)
    {
        logView.setText(new StringBuilder(String.valueOf(msg)).append("\n").append(logView.getText()).toString());
    }
    
    /**
     * The scale service is set up if it is not yet. A scan starts only when services are not ready and
     * Bluetooth is on. Otherwise checkBluetoothEnabled has already sent the enable request.
     */
    public void connectDevice()
    {
        // Called on every tap, even when already connected.
        SyncFlow.initScaleService();
        if (ScaleBleManager.isConnected == false) 
        {
            // If Bluetooth is off, nothing starts the scan after the user enables it, because
            // onActivityResult only forwards to super. The tester has to tap connect again.
            if(checkBluetoothEnabled())
            {
            	// The next reply of any listed action closes this spinner: services available or
            	// failed, disconnected, or a timeout.
            	showProgressDialog("Connect to Device, Please wait...");
                appendLog("[write] Connect to Device");
            	ScaleBleManager.startScanning();
            }
        }
    }
    
    /**
     * This and the other dialog methods do nothing while ScaleBleManager.isConnected is false,
     * so the user gets no feedback before connecting.
     */
    public void showReadUserRecordDialog()
    {
        LayoutInflater inflater = (LayoutInflater)this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if(ScaleBleManager.isConnected)
        {
	        View layout = inflater.inflate(R.layout.layout_get_user_record_alert, null);
	        EditText alertTextEdit1 = (EditText) layout.findViewById(R.id.put_user_record);
	        dialogBuilder = new AlertDialog.Builder(this);
	        dialogBuilder.setTitle("Read User Record");
	        dialogBuilder.setView(layout);
	        // The Ok listener keeps the EditText so it can read the number entered when Ok is
	        // pressed.
	        dialogBuilder.setPositiveButton("Ok", new EngineerQcWriteUserRecordClickListener(this, alertTextEdit1));
	        dialogBuilder.setNegativeButton("Cancel", new EngineerQcNegativeClickListener(this));
	        dialogBuilder.show();
        }
    }
    
    public void showGetUserSettingDialog()
    {
        LayoutInflater inflater = (LayoutInflater)this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if(ScaleBleManager.isConnected)
        {
	        View layout = inflater.inflate(R.layout.layout_get_user_setting_alert, null);
	        EditText alertTextEdit1 = (EditText) layout.findViewById(R.id.put_user_record);
	        dialogBuilder = new AlertDialog.Builder(this);
	        dialogBuilder.setTitle("Get User Setting");
	        dialogBuilder.setView(layout);
	        dialogBuilder.setPositiveButton("Ok", new EngineerQcWriteUserSettingClickListener(this, alertTextEdit1));
	        dialogBuilder.setNegativeButton("Cancel", new EngineerQcCancelClickListener(this));
	        dialogBuilder.show();
        }
    }
    
    public void setUtcTime() 
    {
        if(ScaleBleManager.isConnected)
        {
            appendLog("[write] Set UTC Time");
            // Sends the phone's current time in whole seconds since the Unix epoch; the success
            // reply comes back as Action_OK with mode 4100.
            ScaleBleManager.requestSetUtcTime(System.currentTimeMillis()/1000);
        }
	}
    
    public void showCleanUserRecordDialog()
    {
        LayoutInflater inflater = (LayoutInflater)this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if(ScaleBleManager.isConnected)
        {
	        View layout = inflater.inflate(R.layout.layout_clean_user_record_alert, null);
	        EditText alertTextEdit1 = (EditText) layout.findViewById(R.id.put_user_record);
	        dialogBuilder = new AlertDialog.Builder(this);
	        dialogBuilder.setTitle("Clean User Record");
	        dialogBuilder.setView(layout);
	        dialogBuilder.setPositiveButton("Ok", new EngineerQcCleanUserRecordClickListener(this, alertTextEdit1));
	        dialogBuilder.setNegativeButton("Cancel", new EngineerQcDismissClickListener(this));
	        dialogBuilder.show();
        }
    }
    
    public void setTestUser() 
    {
        if(ScaleBleManager.isConnected)
        {
        	// user1, female, age:31，kgs, Visibility.publish, height:176(char)
        	int user = 1;
        	int sex = 0;
        	int age = 31;
        	int unit = 1;
        	int privacy = 1;
        	// Four ASCII digits whose last digit is a decimal place, matching how onRawData shows
        	// unit-1 heights ("1760" as "176.0").
        	byte[] height = new byte[]{'1', '7', '6', '0'};
        	
            // Logs sexNames[0], unitNames[1] and privacyNames[1] for the values sent.
            appendLog("[write] Set User:" + user + ", sex:" + sexNames[sex] + ", age:" + age + ", " + unitNames[unit] + ", " + privacyNames[privacy] + ", height:176");
            ScaleBleManager.requestSetSetting(user, age, sex, unit, privacy, height);
        }
	}

    public void showResetDefaultSettingDialog()
    {
        LayoutInflater inflater = (LayoutInflater)this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if(ScaleBleManager.isConnected)
        {
	        View layout = inflater.inflate(R.layout.layout_reset_default_user_setting_alert, null);
	        EditText alertTextEdit1 = (EditText) layout.findViewById(R.id.put_user_record);
	        dialogBuilder = new AlertDialog.Builder(this);
	        dialogBuilder.setTitle("Reset Default User Setting");
	        dialogBuilder.setView(layout);
	        dialogBuilder.setPositiveButton("Ok", new EngineerResetUserListener(this, alertTextEdit1));
	        dialogBuilder.setNegativeButton("Cancel", new EngineerResetCancelListener(this));
	        dialogBuilder.show();
        }
    }
    
    public void getDeviceModel()
    {
        if(ScaleBleManager.isConnected)
        {
        	appendLog("[write] Get Device Model");
        	ScaleBleManager.requestDeviceModel();
        }
    }
   
    public void disconnectBle()
    {
    	if(ScaleBleManager.isConnected)
    	{
    		// The retry is cancelled and the flag cleared before the break request, so no retry
    		// runs after the disconnect. A late loopback reply would be logged as a plain success.
    		handler21.removeCallbacks(loopbackRetryTask);
    		loopbackRunning = false;
    		// The scale's answer comes back through onRawData as Action_Device_Disconnected.
    		ScaleBleManager.requestBreak();
	        appendLog("[write] Disconnect BLE");
    	}
    }

    public void showEepromTestDialog()
    {
        LayoutInflater inflater = (LayoutInflater)this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if(ScaleBleManager.isConnected)
        {
	        View layout = inflater.inflate(R.layout.layout_eeprom_alert, null);
	        EditText alertTextEdit1 = (EditText) layout.findViewById(R.id.put_user_record);
	        dialogBuilder = new AlertDialog.Builder(this);
	        dialogBuilder.setTitle("EEPROM Test");
	        dialogBuilder.setView(layout);
	        dialogBuilder.setPositiveButton("Ok", new EngineerEepromListener(this, alertTextEdit1));
	        dialogBuilder.setNegativeButton("Cancel", new EngineerEepromCancelListener(this));
	        dialogBuilder.show();
        }
    }
    
    public void showLoopbackTestDialog()
    {
        LayoutInflater inflater = (LayoutInflater)this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if(ScaleBleManager.isConnected)
        {
	        View layout = inflater.inflate(R.layout.layout_loopback_alert, null);
	        EditText alertTextEdit1 = (EditText) layout.findViewById(R.id.put_loopback_data);
	        dialogBuilder = new AlertDialog.Builder(this);
	        dialogBuilder.setTitle("Loopback Test");
	        dialogBuilder.setView(layout);
	        dialogBuilder.setPositiveButton("Ok", new EngineerLoopbackListener(this, alertTextEdit1));
	        dialogBuilder.setNegativeButton("Cancel", new EngineerQcNeutralClickListener(this));
	        dialogBuilder.show();
        }
    }
    
    /**
     * Uses the same layout and title as showLoopbackTestDialog but attaches different button
     * listeners.
     */
    public void showLoopbackTestDialogAlt()
    {
        LayoutInflater inflater = (LayoutInflater)this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if(ScaleBleManager.isConnected)
        {
	        View layout = inflater.inflate(R.layout.layout_loopback_alert, null);
	        EditText alertTextEdit1 = (EditText) layout.findViewById(R.id.put_loopback_data);
	        dialogBuilder = new AlertDialog.Builder(this);
	        dialogBuilder.setTitle("Loopback Test");
	        dialogBuilder.setView(layout);
	        dialogBuilder.setPositiveButton("Ok", new EngineerQcSetPasswordClickListener(this, alertTextEdit1));
	        dialogBuilder.setNegativeButton("Cancel", new EngineerQcPositiveClickListener(this));
	        dialogBuilder.show();
        }
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		int id = item.getItemId();

		// The settings item is consumed with no further action.
		if (id == R.id.action_settings)
		{
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

    /**
     * Empty override, so errors passed to this hook are dropped in this screen.
     */
    @Override
	void logError(String msg, Exception e, Context context) {
	
	}
	
    //檢查藍牙功能是否開啟, 沒開自動要求開啟
    private Boolean checkBluetoothEnabled()
    {
        // Returns true only when an adapter exists and is enabled. Otherwise it starts the system
        // enable prompt with request code 2 and returns false at once, before the user answers.
        Boolean bResult = false;
        BluetoothManager bleManager = (BluetoothManager)this.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter bleAdapter = bleManager.getAdapter();
        if (bleAdapter == null || !bleAdapter.isEnabled())
        {
            Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(intent, 2);
        }
        else
        {
            bResult = true;
        }
        return bResult;
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Request code 2 gets no special handling here.
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    @Override
    protected void onDestroy()
    {
	    // Closes any spinner before the window goes away, so the dialog is not left attached to a
	    // destroyed activity.
	    dismissProgressDialog();
	    super.onDestroy();
    }

	public void showToast(String mess)
    {
    	Toast.makeText(this, mess, Toast.LENGTH_SHORT).show();
    }

	private void showProgressDialog(String msg)
	{
        // Closes any earlier spinner first, so at most one is shown at a time.
        dismissProgressDialog();
        progressDialog = new ProgressDialog(this);
        progressDialog.setIcon(R.drawable.ic_launcher);
        progressDialog.setTitle(R.string.app_name);
        progressDialog.setMessage(msg);
        // The user can back out of the wait; EngineerQcCancelListener handles that cancellation.
        progressDialog.setCancelable(true);
        progressDialog.setOnCancelListener(new EngineerQcCancelListener(this));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.show();
	}

    private void dismissProgressDialog()
    {
        if (progressDialog != null)
        {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }
    
    @Override
    protected void onResume()
    {
        super.onResume();
        // The filter uses this exact action string, and it must match what the broadcaster sends.
        registerReceiver(bleReceiver, new IntentFilter("SCALE_BROATCAST_STRING"));
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // Paired with the registration in onResume; the receiver is registered only while the
        // screen is in the foreground.
        unregisterReceiver(bleReceiver);
    }

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent msg)
	{
		switch (keyCode)
		{
			case KeyEvent.KEYCODE_BACK:
				// Back ends the whole app process, not just this screen.
				android.os.Process.killProcess(android.os.Process.myPid()); // 結束應用程式
				break;
			default:
				break;
		}

		return super.onKeyDown(keyCode, msg);
	}
}
