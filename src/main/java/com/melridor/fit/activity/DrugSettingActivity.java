/*
 * Edits one medicine reminder for the current member: the drug, pickup date and quantity, dosage
 * and unit, frequency, meal timing, follow-up date and up to three dose times. These are held in
 * the static drugSetting and the alarmArray of dose slots until the reminder is saved. onCreate
 * picks the member's first Care, CareX or CareOne device, cancels every phone alarm, switches off
 * one-shot alarms that have passed, and loads the prescription by name or builds a default one.
 * Dialogs and EditAlarmActivity results change drugSetting and alarmArray, and save or delete
 * writes them to SyncFlow.dataManager. Back, save and delete all run exitOrSync, which reschedules
 * phone alarms. On a device with alarm sync it also rewrites the alarm list stored in the device's
 * details and sends commands, each followed by a 3-second syncTimeoutTask.
 */
package com.melridor.fit.activity;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.DatePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.melridor.command.PacketBuilder;
import com.melridor.command2.AlarmFlags;
import com.melridor.command2.SetupCommands;
import com.melridor.fit.FitUtils;
import com.melridor.fit.R;
import com.melridor.fit.SyncFlow;
import com.melridor.fit.api.ble.BleController;
import com.melridor.fit.ble.CareProfile;
import com.melridor.fit.ble.CareXProfile;
import com.melridor.fit.constant.AppConfig;
import com.melridor.fit.constant.DeviceType;
import com.melridor.fit.constant.EditAction;
import com.melridor.fit.constant.MealTiming;
import com.melridor.fit.constant.MedicineForm;
import com.melridor.fit.constant.ReminderFrequency;
import com.melridor.fit.model.DeviceInfoEntry;
import com.melridor.fit.model.DrugEntry;
import com.melridor.fit.model.DrugPrescription;
import com.melridor.fit.service.DrugNotificationScheduler;

@SuppressWarnings("deprecation")
public class DrugSettingActivity extends BaseActivity {	

	/**
	 * The prescription being edited, kept in a static field so it stays reachable through the
	 * class; onCreate replaces it each time. Its quantity and dosage are "count,unitIndex"
	 * strings, and its frequency and usage are index strings, all indexes into the label arrays
	 * below.
	 */
	public static DrugPrescription drugSetting = null;
	
	/**
	 * Format for the pickup and follow-up dates; the trailing space is part of the pattern.
	 */
	SimpleDateFormat dateFormat = null;
	
	/**
	 * Labels from resources, indexed by the unit part of quantity and dosage, by usage and by
	 * frequency. refreshViews and the pickers look entries up by these indexes, so stored indexes
	 * must stay within each array's length.
	 */
	String[] dosageUnits = null;
	String[] doseUsages = null;
	String[] frequencies = null;

	/**
	 * Holds the pickup date so the date picker opens on it; refreshViews sets it.
	 */
	Calendar calendar =null;
	
	private TextView drugNameView = null;
	TextView pickupDateView = null;
	TextView pickupQuantityView = null;
	TextView pickupQuantityUnitView = null;
	TextView dosageView = null;
	TextView dosageUnitView = null;
	TextView frequencyView = null;
	private TextView returnDateView = null;
	TextView doseUsageView = null;
	private ImageView returnNotifyImage = null;
	private ImageView doseNotifyImage = null;
	private ImageView drugPicImage = null;
	private ArrayList<TextView> doseTimeViews = null;
	private ArrayList<LinearLayout> doseTimeLayouts = null;

    /**
     * The 1-based dose slot being edited, set by createAlarmIntent and read by onActivityResult
     * and sendAlarmAtIndex.
     */
    int alarmIndex = 0;
    /**
     * Set in pushAlarmsToDevice: 30 for Care and CareX, 10 for CareOne.
     */
    int syncDelaySeconds = 0;
    
    /**
     * The first device found in onCreate of type Care, CareX or CareOne; deviceType stays none
     * when there is no such device, and that turns device sync off.
     */
    private DeviceInfoEntry device = null;
    private DeviceType deviceType = DeviceType.none;
    /**
     * Parsed from the device details in onCreate. deviceAlarms is the list stored under
     * "newAlarmClockArray", which pushAlarmsToDevice rebuilds and sendAlarmAtIndex reads.
     */
    private String firmwareVersion = null;
    private JSONObject deviceInfo = null;
    private JSONArray deviceAlarms = null;
    
	/**
	 * Dose slots of the drug being edited, one JSON object per slot. "alramTimestamp" holds
	 * seconds after midnight (-1 when unset), "alarmOnOffDays" uses bit 7 for enabled and bits 0
	 * to 6 for repeat days, and one-shot alarms also carry "alarmDatestamp". It is written into
	 * drugSetting only on save.
	 */
	private JSONArray alarmArray = null;
	
	/**
	 * Runs syncTimeoutTask. Each device command removes the pending task and posts it again 3
	 * seconds later, so at most one timeout is pending.
	 */
	Handler handler20 = null;
	
	Runnable syncTimeoutTask = new DrugSettingRefreshTask(this);
	
	/**
	 * One receiver per device type; onResume registers only the one matching deviceType and
	 * onPause unregisters that same one.
	 */
	private BroadcastReceiver careReceiver = new CareDataReceiver(this);
	private BroadcastReceiver careXReceiver = new DrugCareReceiver(this);
	private BroadcastReceiver careOneReceiver = new DrugCareOneReceiver(this);
    /**
     * True once syncWhenConnected starts a device exchange; onResume clears it.
     */
    boolean syncing = false;
    
	private long userId = 0;
	
	private String drugName = null;
	private boolean isAdd = true;
	/**
	 * Set by exitOrSync so onDestroy does not schedule the phone alarms a second time.
	 */
	private boolean alarmsRescheduled = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_drug_setting_activity);
		
		dateFormat = new SimpleDateFormat("yyyy / MM / dd ");
		
		dosageUnits = getResources().getStringArray(R.array.string_dose_reminder_dosage);
		doseUsages = getResources().getStringArray(R.array.string_dose_reminder_usage);
		frequencies = getResources().getStringArray(R.array.string_dose_reminder_frequency);
		
		calendar = Calendar.getInstance();
		
		userId = SyncFlow.getCurrentMemberId();
		handler20 = new Handler();
		
		// The launcher passes "drugName", the reminder to open, and "isAdd". When adding, the
		// delete button is hidden but keeps its space, since it is INVISIBLE rather than GONE.
		Bundle extras = this.getIntent().getExtras();
		drugName = extras.getString("drugName");
		isAdd = extras.getBoolean("isAdd");
		
		if(isAdd){
			((Button) findViewById(R.id.btn_delete)).setVisibility(View.INVISIBLE);
		}
		
		// A member with no drugs at all gets the default drug entry from createDefaultDrug before
		// anything else is loaded.
		if(SyncFlow.dataManager.getDrugsById(userId).size() == 0){
			createDefaultDrug();
		}
		
		ArrayList<DeviceInfoEntry> deviceInfoArray = SyncFlow.dataManager.getDevicesById(userId);
		
		// Only the first matching device is used. If its details fail to parse, device and
		// deviceType are still set while deviceInfo, firmwareVersion and deviceAlarms stay null.
		for(int i = 0; i < deviceInfoArray.size(); i++)
		{
			DeviceType dType = deviceInfoArray.get(i).getDeviceType();
			if(dType == DeviceType.Care || dType == DeviceType.CareX || dType == DeviceType.CareOne)
			{
				device = deviceInfoArray.get(i);
				deviceType = dType;
				try
				{
					deviceInfo = new JSONObject(device.getDetails());
					firmwareVersion = deviceInfo.optString("firmwareVersion");
					deviceAlarms = deviceInfo.optJSONArray("newAlarmClockArray");
				}
				catch(JSONException e)
				{
					e.printStackTrace();
				}
				
				break;
			}
		}
		
		// All scheduled phone alarms are cancelled here and rescheduled in exitOrSync, or in
		// onDestroy when the screen is left another way.
		DrugNotificationScheduler.cancelAllAlarms();
		// Runs after cancelAllAlarms and before the prescription is read, so a one-shot alarm that
		// has already passed is loaded switched off.
		removeExpiredAlarms();
			
		alarmArray = new JSONArray();
		
		ArrayList<DrugPrescription> drugArray = SyncFlow.dataManager.getRemindersByName(userId, drugName);
		
		// When no reminder matches the name, a blank one is built: zero tablets picked up, a
		// zero-tablet dose, after meal, once a day and today's dates. It gets a single dose slot
		// with time -1 and no days, which is the one slot once a day needs.
		if(drugArray.size() <= 0){
            drugSetting = new DrugPrescription();
            drugSetting.setMemberId(userId);  
            drugSetting.setDrugName("");
            drugSetting.setPrescriptionDate(new Date());
            drugSetting.setPrescriptionQuantity("0," + MedicineForm.tablet.ordinal());
            drugSetting.setDosage("0," + MedicineForm.tablet.ordinal());
            drugSetting.setUsage(String.valueOf(MealTiming.afterMeal.ordinal()));
            drugSetting.setFrequency(String.valueOf(ReminderFrequency.onceADay.ordinal()));
    		
    		JSONObject alarmObj = new JSONObject();
    		try {
    			alarmObj.put("alramTimestamp", -1);
    			alarmObj.put("alarmOnOffDays", 0);
    		} catch (JSONException e) {
    			e.printStackTrace();
    		}
    		alarmArray.put(alarmObj);
    		
    		drugSetting.setDosingTime(alarmArray.toString());
            drugSetting.setDosingNotify(true);
            drugSetting.setFollowUpNotify(true);
            drugSetting.setFollowUpDate(new Date());
		}
		else{
			// Only the first reminder with this name is edited. If its dosing time is not valid
			// JSON, the empty alarmArray created above is kept.
			drugSetting = drugArray.get(0);
			
			try {
				alarmArray = new JSONArray(drugSetting.getDosingTime());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		drugNameView = (TextView)findViewById(R.id.tv_drug_name);
		pickupDateView = (TextView)findViewById(R.id.tv_pickup_date);
		pickupQuantityView = (TextView)findViewById(R.id.tv_pickup_quantity);
		pickupQuantityUnitView = (TextView)findViewById(R.id.tv_pickup_quantity_unit);
		dosageView = (TextView)findViewById(R.id.tv_dosage);
		dosageUnitView = (TextView)findViewById(R.id.tv_dosage_unit);
		frequencyView = (TextView)findViewById(R.id.tv_frequency);
		returnDateView = (TextView)findViewById(R.id.tv_return_date);
		doseUsageView = (TextView)findViewById(R.id.tv_dose_usage);
		returnNotifyImage = (ImageView)findViewById(R.id.img_return_notify);
		doseNotifyImage = (ImageView)findViewById(R.id.img_dose_notify);
		drugPicImage = (ImageView)findViewById(R.id.img_drug_pic);
		
		// The three dose rows. alarmArray index j maps to doseTimeViews and doseTimeLayouts index
		// j, so refreshViews expects at most three slots.
		doseTimeViews = new ArrayList<TextView>();
		doseTimeViews.add((TextView)findViewById(R.id.tv_dose_time_1));
		doseTimeViews.add((TextView)findViewById(R.id.tv_dose_time_2));
		doseTimeViews.add((TextView)findViewById(R.id.tv_dose_time_3));
		
		doseTimeLayouts = new ArrayList<LinearLayout>();
		doseTimeLayouts.add((LinearLayout)findViewById(R.id.ll_dose_time_1));
		doseTimeLayouts.add((LinearLayout)findViewById(R.id.ll_dose_time_2));
		doseTimeLayouts.add((LinearLayout)findViewById(R.id.ll_dose_time_3));
		
		refreshViews();

		Window window = getWindow();
		// Adds ALWAYS_HIDDEN to the current soft input mode so the keyboard does not open when the
		// screen starts.
		window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | window.getAttributes().softInputMode);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	    syncing = false;
	    if (deviceType == DeviceType.Care) {
	        registerReceiver(careReceiver, createCareFilter());
	    } else if (deviceType == DeviceType.CareX) {
	        registerReceiver(careXReceiver, createCareXFilter());
	    } else if (deviceType == DeviceType.CareOne) {
	        registerReceiver(careOneReceiver, createCareOneFilter());
	    }
		// Re-renders from drugSetting, so changes made by dialogs and returned results show when
		// the screen comes back.
		refreshViews();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		// unregisterReceiver throws IllegalArgumentException for a receiver that is not
		// registered; that is caught and logged.
		try{
		    if (deviceType == DeviceType.Care) {
		        unregisterReceiver(careReceiver);
		    } else if (deviceType == DeviceType.CareX) {
		        unregisterReceiver(careXReceiver);
		    } else if (deviceType == DeviceType.CareOne) {
		        unregisterReceiver(careOneReceiver);
		    }
		}catch(IllegalArgumentException e){
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onDestroy() {
		// Back, save and delete reschedule phone alarms in exitOrSync. Any other way out
		// reschedules them here, since onCreate cancelled them all.
		if (!alarmsRescheduled)
			DrugNotificationScheduler.scheduleAllAlarms();
		super.onDestroy();
	}
	
	@Override
	public void onBackPressed() {
		// Back goes through exitOrSync; on a device with alarm sync the activity is not finished
		// here.
		exitOrSync();
	}
	
	/**
	 * Adds the default drug for this member with EditAction.none.
	 */
	private void createDefaultDrug(){
		DrugEntry drugEntry = new DrugEntry();
		drugEntry.setDrugName("柔沛");
		drugEntry.setMemberId(userId);
		SyncFlow.dataManager.saveDrug(drugEntry, EditAction.none);
	}
	
	/**
	 * Fills in the default drug's values: 28 of unit 0 picked up, a dose of 1 of unit 0 and
	 * frequency index 0, which updateDoseTimeCount turns into one empty dose slot. It then shows
	 * them with the drug picture. Unlike refreshViews, it leaves the pickup date, usage and notify
	 * switches alone.
	 */
	private void resetToPropecia(){
		drugSetting.setPrescriptionQuantity("28,0");
		drugSetting.setDosage("1,0");
		drugSetting.setFrequency("0");
		
		updateDoseTimeCount(0);
		
		String[] temp = drugSetting.getPrescriptionQuantity().split(",");
		pickupQuantityView.setText(temp[0]);
		pickupQuantityUnitView.setText(dosageUnits[Integer.parseInt(temp[1])]);
		
		temp = drugSetting.getDosage().split(",");
		dosageView.setText(temp[0]);
		dosageUnitView.setText(dosageUnits[Integer.parseInt(temp[1])]);
		
		frequencyView.setText(frequencies[Integer.parseInt(drugSetting.getFrequency())]);
		
		drugPicImage.setImageResource(R.drawable.bg_med_remind_propecia);
	}
	
	/**
	 * Renders every field of drugSetting and the times in alarmArray. Rows past the slot count are
	 * hidden; rows are only made visible by updateDoseTimeCount or by the layout itself.
	 */
	private void refreshViews(){
		calendar.setTime(drugSetting.getPrescriptionDate());
		drugNameView.setText(drugSetting.getDrugName());
		
		// The default drug name gets its own picture; any other name gets the generic one.
		if(drugSetting.getDrugName().equals("柔沛")){
			drugPicImage.setImageResource(R.drawable.bg_med_remind_propecia);
		}
		else{
			drugPicImage.setImageResource(R.drawable.bg_med_remind_pic);
		}
			
		pickupDateView.setText(dateFormat.format(drugSetting.getPrescriptionDate()));
		
		// split(",") yields the count, then the unit index; for example "28,0" shows 28 and
		// dosageUnits[0].
		String[] temp = drugSetting.getPrescriptionQuantity().split(",");
		pickupQuantityView.setText(temp[0]);
		pickupQuantityUnitView.setText(dosageUnits[Integer.parseInt(temp[1])]);
		
		temp = drugSetting.getDosage().split(",");
		dosageView.setText(temp[0]);
		dosageUnitView.setText(dosageUnits[Integer.parseInt(temp[1])]);
		
		frequencyView.setText(frequencies[Integer.parseInt(drugSetting.getFrequency())]);
		
		returnDateView.setText(dateFormat.format(drugSetting.getFollowUpDate()));
		
		doseUsageView.setText(doseUsages[Integer.parseInt(drugSetting.getUsage())]);
		
		// With two slots, the third row (j = 2) becomes GONE and rows 1 and 2 keep their current
		// visibility.
		int alarmCount = alarmArray.length();
		for(int j = 0; j < doseTimeLayouts.size(); j++){
			if( j + 1 > alarmCount){
				doseTimeLayouts.get(j).setVisibility(View.GONE);
			}
		}
		
		for(int j = 0; j < alarmArray.length(); j++){
			// Starts from an empty object, so a slot that cannot be read shows "--:--" through the
			// -1 default.
			JSONObject object = new JSONObject();
			try {
				object = alarmArray.getJSONObject(j);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			int alarmTimestamp = object.optInt("alramTimestamp", -1);
			
			if(alarmTimestamp == -1){
				doseTimeViews.get(j).setText("--:--");
			}else{
				doseTimeViews.get(j).setText(formatTime(alarmTimestamp));
			}
		}
		
		returnNotifyImage.setSelected(drugSetting.isFollowUpNotify());
		doseNotifyImage.setSelected(drugSetting.isDosingNotify());
	}
	
	/**
	 * Turns seconds after midnight into zero-padded "HH:mm". For example, 30600 gives 30600 / 3600
	 * = 8 hours and 30600 % 3600 / 60 = 30 minutes, shown as "08:30"; seconds are dropped.
	 */
	private String formatTime(int alarmTimestamp){
		String hour =  String.valueOf(alarmTimestamp / 3600);
		String min = String.valueOf(alarmTimestamp % 3600 / 60);
		
		if(hour.length() == 1){
			hour = "0" + hour;
		}
		
		if(min.length() == 1){
			min = "0" + min;
		}
		
		return hour + ":" + min;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		switch(requestCode)
		{
		
		// Request 1 returns the drug chosen in DrugSettingChooseDrugActivity. Only the name and
		// picture change, except that picking the default drug name also resets quantity, dosage,
		// frequency and slots through resetToPropecia.
		case 1:
			if(resultCode == RESULT_OK){		
				Bundle extras = data.getExtras();
				String drugName = extras.getString("drugName");
				
				drugSetting.setDrugName(drugName);
				drugPicImage.setImageResource(R.drawable.bg_med_remind_pic);
				
				if(drugSetting.getDrugName().equals("柔沛")){
					resetToPropecia();
				}
			}
			break;
		// Request 2 returns the edited time and repeat days for slot alarmIndex, which
		// createAlarmIntent set before launching the editor.
		case 2:
			if(resultCode == RESULT_OK){
				Bundle extras = data.getExtras();
				int alarmClockTimestamp = extras.getInt("alarmClockTimestamp");			
				
				int offDays = extras.getInt("alarmClockRepeatDays");
				// Setting bit 7 marks the returned alarm enabled. With no repeat days the value is
				// exactly 0x80 and calculateDatestamp gives it a one-shot date; otherwise the
				// datestamp is 0.
				offDays |= 0x80;  // IS_ENABLED_FLAG;
				
				JSONObject alarmObj = new JSONObject();
				try {
					alarmObj.put("alramTimestamp", alarmClockTimestamp);
					alarmObj.put("alarmOnOffDays", offDays);
					alarmObj.put("alarmDatestamp", calculateDatestamp(alarmClockTimestamp, offDays));
					// Replaces the slot in place at position alarmIndex - 1.
					alarmArray.put(alarmIndex - 1, alarmObj);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			break;
		}
	}
	
	public void onDrugNameClick(View view){	
		// Request code 1; onActivityResult handles the result.
		Intent intent = new Intent(this, DrugSettingChooseDrugActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivityForResult(intent, 1);
	}
	
	public void onPickupDateClick(View view){
		// Opens on the date held in calendar, which refreshViews sets from the pickup date;
		// DrugDateListener handles the choice.
		DatePickerDialog dialog = new DatePickerDialog(this, new DrugDateListener(this),
				calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
		dialog.show();
	}
	
	public void onPickupQuantityClick(View view){		
		EditText editText = new EditText(this);
		editText.setText(pickupQuantityView.getText());
		// Limits the entry to three characters on a number keyboard; the OK listener receives this
		// EditText.
		editText.setFilters(new InputFilter[] {new InputFilter.LengthFilter(3) });
		editText.setSelectAllOnFocus(true);
		editText.setInputType(InputType.TYPE_CLASS_NUMBER);
		editText.setBackgroundColor(Color.WHITE);
		
		Builder builder = new Builder(this);
		builder.setView(editText);
		builder.setPositiveButton(getString(R.string.string_ok), new DrugDoseOkListener(this, editText));
		builder.setNegativeButton(getString(R.string.string_cancel), new DrugDoseCancelListener(this));
		
		AlertDialog dialog = builder.create();
		dialog.setCancelable(true);
		
		// The keyboard opens with the dialog, overriding for this window the hidden mode that
		// onCreate set for the screen.
		dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		
		dialog.show();
	}
	
	public void onDosageClick(View view){			
		EditText editText = new EditText(this);
		editText.setText(dosageView.getText());
		editText.setFilters(new InputFilter[] {new InputFilter.LengthFilter(3) });
		editText.setSelectAllOnFocus(true);
		editText.setInputType(InputType.TYPE_CLASS_NUMBER);
		editText.setBackgroundColor(Color.WHITE);
		
		Builder builder = new Builder(this);
		builder.setView(editText);
		
		builder.setPositiveButton(getString(R.string.string_ok), new DrugIntervalOkListener(this, editText));
		builder.setNegativeButton(getString(R.string.string_cancel), new DrugIntervalCancelListener(this));
		
		AlertDialog dialog = builder.create();
		dialog.setCancelable(true);
		
		dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		
		dialog.show();
	}
	
	public void onDrugUnitClick(View view){
		NumberPicker np = new NumberPicker(this);
		np.setMinValue(0);
		np.setMaxValue(dosageUnits.length - 1);
		np.setDisplayedValues(dosageUnits);
		// The picker starts on the unit index stored after the comma in the dosage; for example
		// "1,0" selects dosageUnits[0].
		np.setValue(Integer.parseInt(drugSetting.getDosage().split(",")[1]));
		
		Builder builder = new Builder(this);
		builder.setView(np);

		builder.setPositiveButton(getString(R.string.string_ok), new DrugIntervalPickerListener(this, np));
		builder.setNegativeButton(getString(R.string.string_cancel), new DismissDialogListener(this));

		AlertDialog dialog = builder.create();
		dialog.setCancelable(true);

		dialog.show();
	}
	
	public void onFrequencyClick(View view){
		final NumberPicker np = new NumberPicker(this);

		np.setMinValue(0);
		np.setMaxValue(frequencies.length - 1);
		np.setDisplayedValues(frequencies);
		// The picker starts on the frequency index stored in drugSetting.
		np.setValue(Integer.parseInt(drugSetting.getFrequency()));

		Builder builder = new Builder(this);
		builder.setView(np);
        builder.setPositiveButton(getString(R.string.string_ok), new DrugPickerConfirmListener(this, np));
        
		builder.setNegativeButton(getString(R.string.string_cancel), new DismissDialogListener2(this));

		AlertDialog dialog = builder.create();
		dialog.setCancelable(true);

		dialog.show();
	}
	
	/**
	 * Maps a frequency index to dose slots: 0 gives 1, 1 gives 2, 2 gives 3 and 3 gives 1, and any
	 * other value gives none. Rows are shown or hidden to match, and alarmArray is replaced with
	 * that many unset slots, so times set earlier for this drug are dropped.
	 */
	void updateDoseTimeCount(int checkedId){
		int alarmCount = 0;
		
		if(checkedId == 0){
			alarmCount = 1;
		}
		else if(checkedId == 1){
			alarmCount = 2;
		}
		else if(checkedId == 2){
			alarmCount = 3;
		}			
		else if(checkedId == 3){
			alarmCount = 1;
		}
		
		for(int i = 0; i < doseTimeLayouts.size(); i++){
			if( i + 1 <= alarmCount){
				doseTimeLayouts.get(i).setVisibility(View.VISIBLE);
			}
			else{
				doseTimeLayouts.get(i).setVisibility(View.GONE);
			}
		}	
		
		alarmArray = new JSONArray();
		
		for(int i = 0; i < alarmCount; i++){
			JSONObject alarmObj = new JSONObject();
			try {
				alarmObj.put("alramTimestamp", -1);
				alarmObj.put("alarmOnOffDays", 0);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			alarmArray.put(alarmObj);
			doseTimeViews.get(i).setText("--:--");
		}
	}
	
	public void onDoseUsageClick(View view){
		NumberPicker np = new NumberPicker(this);
		np.setMinValue(0);
		np.setMaxValue(doseUsages.length - 1);
		np.setDisplayedValues(doseUsages);
		// The picker starts on the meal-timing index stored in drugSetting's usage.
		np.setValue(Integer.parseInt(drugSetting.getUsage()));
		
		Builder builder = new Builder(this);
		builder.setView(np);

		builder.setPositiveButton(getString(R.string.string_ok), new DrugDosePickerListener(this, np));
		builder.setNegativeButton(getString(R.string.string_cancel), new DismissDialogListener3(this));
		
		AlertDialog dialog = builder.create();
		dialog.setCancelable(true);
		
		dialog.show();
	}
	
	/**
	 * Records alarmIndex for onActivityResult and loads the slot's time and repeat days; if the
	 * slot cannot be read, both start at 0.
	 */
	private Intent createAlarmIntent(int alarmIndex){
		this.alarmIndex = alarmIndex;
		JSONObject alarmObject = new JSONObject();
		int enableAlarmDays = 0;
		int alarmTimestamp = 0;
		
		try {
			alarmObject = alarmArray.getJSONObject(this.alarmIndex - 1);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		alarmTimestamp = alarmObject.optInt("alramTimestamp", 0);
		enableAlarmDays = alarmObject.optInt("alarmOnOffDays", 0);
		// Drops the enabled bit and passes only the repeat days; for example 0x85 becomes 0x05.
		enableAlarmDays &= 0x7f;  // REPEATING_DAYS_MASK;
		
		Intent intent = new Intent(this, EditAlarmActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		
		intent.putExtra("alarmClockCategory", 7);  // 7:ALARM_CATEGORY_MEDICINE
		intent.putExtra("alarmClockTimestamp", alarmTimestamp);
		intent.putExtra("alarmClockRepeatDays", enableAlarmDays);
		intent.putExtra("isDrugAlarm", true);
		
		// Frequency index 3 is the one that updateReturnDate multiplies by 7, and here it marks
		// the alarm as weekly for the editor.
		if(Integer.parseInt(drugSetting.getFrequency()) == 3){
			intent.putExtra("isOnceAWeek", true);
		}
		else{
			intent.putExtra("isOnceAWeek", false);
		}
			
		return intent;
	}
	
    /**
     * Checks whether setting slot alarmIndex would exceed the device's alarm capacity: 5 for
     * CareOne and 20 otherwise, and never full without alarm sync. For example, a CareOne with
     * three enabled alarms on other drugs and two other set slots here gives 3 + 2 + 1 = 6 > 5,
     * which is full.
     */
    private boolean isAlarmSlotFull(int alarmIndex)
    {
        boolean bFull = false;
        
        if(supportsAlarmSync() == false)
        {
            return bFull;
        }
        
        int maxCount = (deviceType == DeviceType.CareOne) ? 5 : 20;
        int count1 = 0, count2 = 0;
        
        ArrayList<DrugPrescription> drugArray = SyncFlow.dataManager.getRemindersById(userId);
        
        for(DrugPrescription prescription : drugArray)
        {
            String drugName = prescription.getDrugName();
            
            try{
                // Other drugs are counted from the database, but only alarms with a time and
                // nonzero days. This drug is matched by its displayed name and skipped here; it is
                // counted below from the unsaved alarmArray, excluding the slot being edited.
                if(drugName.compareTo(this.drugNameView.getText().toString()) != 0)  
                {
                    // enabled alarms of the other drugs
                    JSONArray alarmObjArray = new JSONArray(prescription.getDosingTime());
                    for(int j = 0; j < alarmObjArray.length(); j++)
                    {
                        JSONObject alarmObject = alarmObjArray.getJSONObject(j);
                        int alarmTimestamp = alarmObject.optInt("alramTimestamp", -1);
                        int enableAlarmDays = alarmObject.optInt("alarmOnOffDays", 0);
         
                        if((alarmTimestamp != -1) && (enableAlarmDays != 0))
                        {
                            count2++;
                        }
                    }
                }
            }catch (JSONException e) {
                e.printStackTrace();
            }
        }
        
        // this drug's set slots, whether or not it is saved yet
        for(int j = 0; j < this.alarmArray.length(); j++){
            JSONObject alarmObject = new JSONObject();
            try {
                alarmObject = this.alarmArray.getJSONObject(j);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            
            int alarmTimestamp = alarmObject.optInt("alramTimestamp", -1);
            // Counts every slot here that has a time, even one whose days are 0, except the slot
            // being edited.
            if(((j + 1) != alarmIndex) && (alarmTimestamp != -1))
            {
                count1++;
            }
        }
        
        // The + 1 stands for the alarm about to be set.
        if((count1 + count2 + 1) > maxCount)
        {
            bFull = true;
        }
        
        return bFull;
    }
    
	/**
	 * Each dose row checks capacity for its own slot before opening EditAlarmActivity with request
	 * code 2; when the device is full, only a hint is shown.
	 */
	public void onEditAlarmClicked1(View view){		
		if (isAlarmSlotFull(1) == false) {
			Intent intent = createAlarmIntent(1);
	        startActivityForResult(intent, 2);
		}else{
			Toast.makeText(this, getString(R.string.string_dose_reminder_clock_full_hint), Toast.LENGTH_SHORT).show();
		}
	}
    
    public void onEditAlarmClicked2(View view) {
        if (isAlarmSlotFull(2) == false) {
			Intent intent = createAlarmIntent(2);
	        startActivityForResult(intent, 2);
		}else{
			Toast.makeText(this, getString(R.string.string_dose_reminder_clock_full_hint), Toast.LENGTH_SHORT).show();
		}
    }
    
    public void onEditAlarmClicked3(View view) {
        if (isAlarmSlotFull(3) == false) {
			Intent intent = createAlarmIntent(3);
	        startActivityForResult(intent, 2);
		}else{
			Toast.makeText(this, getString(R.string.string_dose_reminder_clock_full_hint), Toast.LENGTH_SHORT).show();
		}
    }
	
	/**
	 * Toggles only drugSetting and the icon; the change is stored when save is pressed.
	 */
	public void onReturnNotifyClick(View view){
		boolean selected = drugSetting.isFollowUpNotify();
		drugSetting.setFollowUpNotify(!selected);
		returnNotifyImage.setSelected(!selected);
	}
	
	public void onDoseNotifyClick(View view){
		boolean selected = drugSetting.isDosingNotify();
		drugSetting.setDosingNotify(!selected);
		doseNotifyImage.setSelected(!selected);
	}
	
	/**
	 * Sets the follow-up date to the pickup date at midnight plus the days the pickup quantity
	 * lasts. The days are quantity / (dosage × 1, 2 or 3) for frequency indexes 0 to 2, and
	 * quantity × 7 / dosage for index 3. Division truncates: 29 tablets at 1 per dose twice a day
	 * gives 14 days, and 4 tablets weekly gives 28. A zero quantity or dosage, or another
	 * frequency index, passes 0 to FitUtils.addDays.
	 */
	final void updateReturnDate(){
		// Reads the numbers from the views rather than from drugSetting, so it must run after the
		// views show the new values; non-numeric text throws NumberFormatException.
		int pickupQuantity = Integer.parseInt(pickupQuantityView.getText().toString());
		int dosage = Integer.parseInt(dosageView.getText().toString());
		int frequency = Integer.parseInt(drugSetting.getFrequency());
		
		int hoursPerDose = 0;
		
		if(pickupQuantity != 0 && dosage != 0){
			switch(frequency){
			case 0:
				hoursPerDose = 1;
				hoursPerDose = pickupQuantity / (dosage * hoursPerDose);
				break;
			case 1:
				hoursPerDose = 2;
				hoursPerDose = pickupQuantity / (dosage * hoursPerDose);
				break;
			case 2:
				hoursPerDose = 3;
				hoursPerDose = pickupQuantity / (dosage * hoursPerDose);
				break;
			case 3:
				hoursPerDose = 1;
				hoursPerDose = pickupQuantity * 7 / (dosage * hoursPerDose);
				break;
			}
		}
		
		Calendar cal = Calendar.getInstance();
		cal.setTime(drugSetting.getPrescriptionDate());
		// Clears hour, minute and second before adding days; milliseconds are left as they were.
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		
		Date date = FitUtils.addDays(cal.getTime(), hoursPerDose);
		drugSetting.setFollowUpDate(date);
		returnDateView.setText(dateFormat.format(date));
	}
	
	/**
	 * An empty drug name only shows a hint and stays on the screen. Otherwise the drug entry is
	 * added if missing and alarmArray is written into drugSetting. The reminder is then inserted
	 * or updated, depending on whether one with this name exists, before exitOrSync.
	 */
	public void onSaveDrugSettingClick(View view){
		String drugName = drugSetting.getDrugName();
		if(drugName.isEmpty()){
			Toast.makeText(this, getString(R.string.string_dose_reminder_save_setting_hint), Toast.LENGTH_SHORT).show();
		}
		else{
			DrugEntry drugEntry = new DrugEntry();
			drugEntry.setMemberId(userId);
			drugEntry.setDrugName(drugName);
			if(!SyncFlow.dataManager.hasDrug(drugEntry)){
				SyncFlow.dataManager.saveDrug(drugEntry, EditAction.none);
			}

			drugSetting.setDosingTime(alarmArray.toString());
			ArrayList<DrugPrescription> drugArray = SyncFlow.dataManager.getRemindersByName(userId, drugName);
			
			if(drugArray.size() <= 0){
				SyncFlow.dataManager.saveReminder(drugSetting, EditAction.none);
			}
			else{
				SyncFlow.dataManager.updateReminder(drugSetting, EditAction.none);
			}
			
	        exitOrSync();
		}
	}
	
    /**
     * Reschedules phone alarms first. It then either pushes the alarm list and starts a device
     * sync, or finishes when the device has no alarm sync.
     */
    private void exitOrSync() {
        DrugNotificationScheduler.scheduleAllAlarms();
        alarmsRescheduled = true;
        
        if (supportsAlarmSync()) 
        {
            pushAlarmsToDevice();
            syncWhenConnected();
        } 
        else 
        {
            finish();
        }
    }
	
	/**
	 * Care needs firmware of at least "2.01.02", compared as strings character by character, so
	 * "2.01.03" passes and "2.00.99" does not. CareX and CareOne always qualify, and no device or
	 * any other type never does; Care details that fail to parse count as unsupported.
	 */
	private boolean supportsAlarmSync(){
		if(deviceType == DeviceType.Care){
			try{
				JSONObject deviceData = new JSONObject(device.getDetails());
				String version = deviceData.optString("firmwareVersion");
				if(version.compareTo("2.01.02") >= 0){
	                return true;
				}
			}catch (JSONException e) {
				e.printStackTrace();
			}
		}else if(deviceType == DeviceType.CareX || deviceType == DeviceType.CareOne){
                return true;
		}
		
		return false;
	}
	
	/**
	 * Rebuilds the device's stored alarm list. The first ten entries of deviceAlarms are kept as
	 * they are. Every enabled, timed slot of every reminder of this member is then appended as a
	 * category 7 alarm. The result replaces "newAlarmClockArray" in the device details, is saved
	 * with EditAction.modify and becomes deviceAlarms.
	 */
	private void pushAlarmsToDevice(){
		
		 try {
			JSONArray newAlarms = new JSONArray();
			for (int i = 0; i < 10; i++) {
				// JSONArray.get throws JSONException for an index past the end, so with fewer than
				// ten stored entries the catch below skips the whole push.
				newAlarms.put(deviceAlarms.get(i));
			}					
			
			ArrayList<DrugPrescription> drugArray = SyncFlow.dataManager.getRemindersById(userId);
			for (DrugPrescription drug : drugArray) {
				String drugName = drug.getDrugName();
				JSONArray alarmArray = new JSONArray(drug.getDosingTime());
				for (int j = 0; j < alarmArray.length(); j++) {
					JSONObject alarmObject = alarmArray.getJSONObject(j);

					int alarmTimestamp = alarmObject.optInt("alramTimestamp", -1);
					int enableAlarmDays = alarmObject.optInt("alarmOnOffDays", 0);
					int alarmDatestamp = alarmObject.optInt("alarmDatestamp", 0);
						
					if ((alarmTimestamp != -1) && (enableAlarmDays != 0)) {
						JSONObject alarmObj = new JSONObject();
						alarmObj.put("alarmClockCategory", 7);  // ALARM_CATEGORY_MEDICINE
						// Read before the put, so the first appended alarm gets ID 11, the next
						// 12, and so on.
						alarmObj.put("alarmClockID", newAlarms.length() + 1);
						alarmObj.put("alarmClockTimestamp", alarmTimestamp);
						alarmObj.put("alarmClockOnOffDays", enableAlarmDays);
						alarmObj.put("alarmClockDatestamp", alarmDatestamp);
						// The reminder name is the drug name followed by the 1-based slot number;
						// for example, slot 2 appends "2".
						alarmObj.put("alarmClockReminderName", drugName + (j+1));

						newAlarms.put(alarmObj);
					}
				}
			}

			deviceInfo.put("newAlarmClockArray", newAlarms);
			device.setDetails(deviceInfo.toString());
			SyncFlow.dataManager.updateDevice(device, EditAction.modify);

            deviceAlarms = newAlarms;

            if (deviceType == DeviceType.Care) {
                syncDelaySeconds = 30;
            } else if (deviceType == DeviceType.CareX) {
                syncDelaySeconds = 30;
            } else if (deviceType == DeviceType.CareOne) {
                syncDelaySeconds = 10;
            }

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Gives a one-shot alarm (days exactly 0x80, enabled with no repeat days) the date it will
	 * next ring; every other value returns 0. Dates are packed as year × 372 + month × 31 + day,
	 * with months 1 to 12. Since 372 = 12 × 31 and days are at most 31, each later date gives a
	 * larger value.
	 */
	private int calculateDatestamp(int alramTimestamp, int days){
		int datestamp = 0;
		int override = 0x80;  // enabled with no repeat days: one-shot alarm
		
		if(days == override){
			Calendar cal = Calendar.getInstance();
			cal.setTime(new Date());
			cal.set(Calendar.HOUR_OF_DAY, 0);
			cal.set(Calendar.MINUTE, 0);
			cal.set(Calendar.SECOND, 0);
			// Today's midnight plus the alarm's seconds. A time of day below 86400 keeps the
			// product with 1000 within int range.
			long ms = cal.getTimeInMillis() + (alramTimestamp * 1000);
			cal.setTimeInMillis(ms);
				
			// If that moment, compared as strings in AppConfig.dateTimeFormat, is not after now,
			// the alarm rings tomorrow instead.
			if(AppConfig.dateTimeFormat.format(cal.getTime()).compareTo(AppConfig.dateTimeFormat.format(new Date())) <= 0){
				cal.add(Calendar.DAY_OF_YEAR, 1);
			}
			
			datestamp = (cal.get(Calendar.YEAR) * 372) + ((cal.get(Calendar.MONTH) + 1) * 31) + cal.get(Calendar.DATE);
		}
		
		return datestamp;
	}
	 
	/**
	 * Switches off every one-shot alarm whose date and time have passed, across all of the
	 * member's reminders, and writes back only the reminders that changed. Only slots with a
	 * nonzero "alarmDatestamp" are checked.
	 */
	private void removeExpiredAlarms(){
		try {
			ArrayList<DrugPrescription> drugArray = SyncFlow.dataManager.getRemindersById(userId);
			for (DrugPrescription drug : drugArray) {
				JSONArray alarmArray = new JSONArray(drug.getDosingTime());
				boolean shouldUpdateDb = false;
				for (int j = 0; j < alarmArray.length(); j++) {
					JSONObject alarmObject = alarmArray.getJSONObject(j);
					int alarmTimestamp = alarmObject.optInt("alramTimestamp", -1);
					int alarmDatestamp = alarmObject.optInt("alarmDatestamp", 0);
					if (alarmDatestamp != 0) {
						Calendar calNow = Calendar.getInstance();
						calNow.setTime(new Date());
						int nowDatestamp = (calNow.get(Calendar.YEAR) * 372) + ((calNow.get(Calendar.MONTH) + 1) * 31) + calNow.get(Calendar.DATE);
						// The current time as seconds after midnight at minute resolution; for
						// example 08:30 gives (8 × 60 + 30) × 60 = 30600, the same unit as
						// "alramTimestamp".
						int nowTimestamp = (calNow.get(Calendar.HOUR_OF_DAY) * 60) + calNow.get(Calendar.MINUTE);
						nowTimestamp *= 60;

						// Expired means an earlier date, or today at or before the current minute;
						// an alarm set for 08:30 counts as expired from 08:30:00 on.
						boolean isExpired = (alarmDatestamp < nowDatestamp) ? true : ((alarmDatestamp == nowDatestamp) && (alarmTimestamp <= nowTimestamp));
                        if (isExpired) {  // one-shot alarm already passed: switch it off
							alarmObject.put("alarmOnOffDays", 0);
							alarmObject.put("alarmDatestamp", 0);
							alarmArray.put(j, alarmObject);
							shouldUpdateDb = true;
						}
					}
				}

				if (shouldUpdateDb) {
					drug.setDosingTime(alarmArray.toString());
					SyncFlow.dataManager.updateReminder(drug, EditAction.none);
				}
			}
		}catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Shown when the device is not connected and ready. It can only be closed with OK, which
	 * ExitConfirmListener handles.
	 */
	final void showSyncLaterDialog(){
		Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.ids_dialog_needSyncCare_later);
		builder.setCancelable(false);
		builder.setPositiveButton(R.string.string_ok, new ExitConfirmListener(this));
		builder.show();
	}
	
    /**
     * Starts the exchange only when the link for the device type is connected and ready; otherwise
     * it shows showSyncLaterDialog. Either way, pushAlarmsToDevice has already saved the stored
     * alarm list.
     */
    private void syncWhenConnected() {
        if (deviceType == DeviceType.Care) {
            if (CareProfile.profile.isConnected() && CareProfile.profile.isReady()) {
                syncing = true;
                settingsHelper.show(false);
                requestDeviceData();
            } else {
                showSyncLaterDialog();
            }
        } else if (deviceType == DeviceType.CareX) {
            if (CareXProfile.profile.isConnected() && CareXProfile.profile.isReady()) {
                syncing = true;
                settingsHelper.show(false);
                requestDeviceData();
            } else {
                showSyncLaterDialog();
            }
        } else if (deviceType == DeviceType.CareOne) {
            if (BleController.isConnectionReady() && BleController.isPairingReady()) {
                syncing = true;
                settingsHelper.show(false);
                requestDeviceData();
            } else {
                showSyncLaterDialog();
            }
        }
    }
	
	/**
	 * Each filter has one action, matching the receiver that onResume registers for that device
	 * type.
	 */
	private IntentFilter createCareFilter(){
		IntentFilter filter = new IntentFilter();
		filter.addAction("Action_Care_DATA_Available");
		return filter;
	}
	
	private IntentFilter createCareXFilter(){
		IntentFilter filter = new IntentFilter();
		filter.addAction("Action_Care_X_DATA_Available");
		return filter;
	}
	
	private IntentFilter createCareOneFilter(){
		IntentFilter filter = new IntentFilter();
		filter.addAction("Action_CareOne_DATA_Available_2");
		return filter;
	}

    /**
     * First step of a sync. Care and CareX get an alarm packet carrying the current local time in
     * seconds, and CareOne gets a clock-setting command. Each send replaces the pending timeout
     * with a new one 3 seconds out.
     */
    private void requestDeviceData() 
    {
    	int timestamp = 0;
    	
        if (deviceType == DeviceType.Care) 
        {
        	Date currentDate = new Date();
        	// Local time is epoch milliseconds plus the zone's raw offset and, during daylight
        	// time, its DST saving; for example, a zone at +8 hours adds 28,800,000 ms. Dividing
        	// by 1000 and casting to int keeps whole seconds.
        	long ms = currentDate.getTime() + TimeZone.getDefault().getRawOffset();
        	if(TimeZone.getDefault().inDaylightTime(currentDate)){
        		ms += TimeZone.getDefault().getDSTSavings();
        	}
        	timestamp = (int) (ms / 1000);
        	handler20.removeCallbacks(syncTimeoutTask);
			CareProfile.profile.sendCommand(PacketBuilder.buildAlarmPacket(CareProfile.profile.getSessionId(), timestamp));
			handler20.postDelayed(syncTimeoutTask, 3000);
        }
        else if (deviceType == DeviceType.CareX) 
        {
        	Date currentDate = new Date();
        	long ms = currentDate.getTime() + TimeZone.getDefault().getRawOffset();
        	if(TimeZone.getDefault().inDaylightTime(currentDate)){
        		ms += TimeZone.getDefault().getDSTSavings();
        	}
        	timestamp = (int) (ms / 1000);
        	handler20.removeCallbacks(syncTimeoutTask);
			CareXProfile.profile.sendCommand(PacketBuilder.buildAlarmPacket(CareXProfile.profile.getSessionId(), timestamp));
			handler20.postDelayed(syncTimeoutTask, 3000);
        }
        else if(deviceType == DeviceType.CareOne)
        {
        	handler20.removeCallbacks(syncTimeoutTask);
        	
        	Date currentDate = new Date();
        	BleController.writeFuncCommand(SetupCommands.setClock(currentDate));    
        	handler20.postDelayed(syncTimeoutTask, 3000);
        }
    }
	
	/**
	 * Sends slot alarmIndex of deviceAlarms to the device. Bit 7 of its days becomes the on/off
	 * flag, and bits 6 down to 0 fill daysFlags[0] to [6]; for example, days 0x81 gives on with
	 * only daysFlags[6] set. An index outside the list still sends, with the flag off and
	 * everything zeroed.
	 */
	final void sendAlarmAtIndex(){
		int category = 0;
		int timestamp = 0;
		int onOffFlag = 0;
		byte[] daysFlags = new byte[7];
		boolean validIndex = false;
		int index = this.alarmIndex;
		
        if (deviceType == DeviceType.Care) 
        {
        	if(this.alarmIndex <= this.deviceAlarms.length()){
    			validIndex = true;
        	}
        }
        else if (deviceType == DeviceType.CareX) 
        {
        	if(this.alarmIndex <= this.deviceAlarms.length()){
    			validIndex = true;
        	}
        }
        else if(deviceType == DeviceType.CareOne)
        {
        	// On CareOne, indexes 1 to 5 read deviceAlarms directly and higher indexes read five
        	// entries further on; for example, index 6 reads position 10.
        	if(this.alarmIndex <= 5)
        	{
    			validIndex = true;
        	}
        	else if(this.alarmIndex > 5 && (this.alarmIndex + 5) <= this.deviceAlarms.length())
        	{
        		index += 5;
        		validIndex = true;
        	}
        }
		
		if(validIndex)
		{
			try {
				JSONObject alarmObj = this.deviceAlarms.getJSONObject(index - 1);
				category = alarmObj.optInt("alarmClockCategory");
				timestamp = alarmObj.optInt("alarmClockTimestamp");
				int days = alarmObj.optInt("alarmClockOnOffDays");
				onOffFlag = (((days >> 7) & 1) == 1) ? 1 : 0;
				
				daysFlags[0] = (((days >> 6) & 1) == 1) ? (byte) 1 : (byte) 0;
				daysFlags[1] = (((days >> 5) & 1) == 1) ? (byte) 1 : (byte) 0;
				daysFlags[2] = (((days >> 4) & 1) == 1) ? (byte) 1 : (byte) 0;
				daysFlags[3] = (((days >> 3) & 1) == 1) ? (byte) 1 : (byte) 0;
				daysFlags[4] = (((days >> 2) & 1) == 1) ? (byte) 1 : (byte) 0;
				daysFlags[5] = (((days >> 1) & 1) == 1) ? (byte) 1 : (byte) 0;
				daysFlags[6] = (((days >> 0) & 1) == 1) ? (byte) 1 : (byte) 0;
			}catch (JSONException e) {
				e.printStackTrace();
			}
		}

		// The device receives the original alarmIndex, not the shifted index used for the lookup.
		this.sendAlarmToDevice(this.alarmIndex, onOffFlag, daysFlags, timestamp, category);
	}
	
	/**
	 * On CareOne, packFlags takes the enabled flag first, then daysFlags[1] to [6], and daysFlags[0]
	 * (bit 6 of the days mask) last. Care and CareX get the array in bit order 6 down to 0.
	 */
	private void sendAlarmToDevice(int index, int onOffFlag, byte[] daysFlags, int timestamp, int category){
        if (deviceType == DeviceType.Care) 
        {
        	// firmware older than 2.01.02 takes the packet without category
        	handler20.removeCallbacks(syncTimeoutTask);
			// Versions are compared as strings, as in supportsAlarmSync.
			if(firmwareVersion.compareTo("2.01.02") < 0){				
				CareProfile.profile.sendCommand(PacketBuilder.buildDataPacket(CareProfile.profile.getSessionId(), index, onOffFlag, daysFlags, timestamp));
			}
			else{
				CareProfile.profile.sendCommand(PacketBuilder.buildFlagsPacket(CareProfile.profile.getSessionId(), index, onOffFlag, daysFlags, timestamp, category));
			}
			handler20.postDelayed(syncTimeoutTask, 3000);
        }
        else if (deviceType == DeviceType.CareX) 
        {
        	handler20.removeCallbacks(syncTimeoutTask);
			CareXProfile.profile.sendCommand(PacketBuilder.buildFlagsPacket(CareXProfile.profile.getSessionId(), index, onOffFlag, daysFlags, timestamp, category));
			handler20.postDelayed(syncTimeoutTask, 3000);
        }
        else if (deviceType == DeviceType.CareOne)
        {
        	handler20.removeCallbacks(syncTimeoutTask);
        	
        	AlarmFlags alarmFlags = new AlarmFlags();
        	// Passes the slot index, the whole hours and the leftover minutes to setHour,
        	// setMinute and setInterval in that order, and the category to setMode; 30600 seconds
        	// gives 8 and 30.
        	alarmFlags.setHour(index);
        	alarmFlags.setMinute(timestamp / 3600);
        	alarmFlags.setInterval((timestamp % 3600) / 60);
        	alarmFlags.setMode(category);
        	alarmFlags.packFlags((onOffFlag == 1),  //alarm on or off
        			(daysFlags[1]) == 1,
        			(daysFlags[2]) == 1,
        			(daysFlags[3]) == 1,
        			(daysFlags[4]) == 1,
        			(daysFlags[5]) == 1,
        			(daysFlags[6]) == 1,
        			(daysFlags[0]) == 1);
        	BleController.writeFuncCommand(SetupCommands.setUserProfile(alarmFlags));    
        	handler20.postDelayed(syncTimeoutTask, 3000);
        }
	}
	
	public void onDeleteDrugSettingClick(View view)
	{              
	    // Deletes this reminder, then runs exitOrSync, which rebuilds the phone alarms and the
	    // device list after the deletion.
	    SyncFlow.dataManager.deleteReminder(drugSetting);

        exitOrSync();        
	}	
}
