/*
 * Edits one member's basic body data: name, height, weight, birthday, gender and the two pregnancy
 * fields. Boolean intent extras choose among three flows in onCreate: first-member setup, adding a
 * family member, or viewing and editing an existing member. Picker and date dialogs open from
 * click handlers, and their listener objects write the chosen values back into the shared profile
 * field. Saving an edit goes through onSaveMemberClick straight to SyncFlow.dataManager. Adding a
 * member goes through onNextClick, which requests a fresh auth token; the callback chain then
 * reaches onLongResult, which uploads a first weight record, and onGet_records, which stores
 * member, weight and goal locally.
 */
package com.melridor.fit.activity;

import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.Toast;

import com.melridor.fit.FitUtils;
import com.melridor.fit.R;
import com.melridor.fit.SyncFlow;
import com.melridor.fit.UserProfileStore;
import com.melridor.fit.api.cloud.CloudRequestSender;
import com.melridor.fit.constant.AppConfig;
import com.melridor.fit.constant.BodyMetric;
import com.melridor.fit.constant.EditAction;
import com.melridor.fit.constant.MeasureSource;
import com.melridor.fit.constant.MoodLevel;
import com.melridor.fit.constant.UnitSystem;
import com.melridor.fit.constant.UserGender;
import com.melridor.fit.model.MemberProfile;
import com.melridor.fit.model.WeightRecord;
import com.melridor.fit.ui.data.GoalRecord;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import tw.com.velrenia.util.HelperUtil;

public class BasicUserDataActivity extends BaseActivity {
	
	/**
	 * Member being edited, shared with every listener and dialog. Heights and weights are kept in
	 * metric, because setDefaultValues converts its imperial defaults to Metric before storing
	 * them.
	 */
	MemberProfile profile = null;
	/**
	 * Built in onLongResult; onGet_records matches its memberId against the server reply and then
	 * saves it.
	 */
	WeightRecord weightRecord = null;
	/**
	 * Goal record created in onGet_records with start and target both set to the current weight.
	 */
	GoalRecord syncRecord = null;
	/**
	 * Created lazily in onNextClick, and used by onLongResult to upload the first weight.
	 */
	CloudRequestSender cloudClient = null;
	SimpleDateFormat dateFormat = null;
	/**
	 * Filled by showMember, newest first, so index 0 is the latest weight. It stays null in flows
	 * that never call showMember, and onSaveMemberClick then adds no weight record.
	 */
	ArrayList<WeightRecord> weightRecords = null;
	/**
	 * Only showMeasurements reads this field; every other method checks SyncFlow.unitSystem.
	 */
	UnitSystem unitSystem = UnitSystem.Metric;
	
	private CompoundButton.OnCheckedChangeListener unitChangeListener=  new UnitCheckedListener(this);
	private CompoundButton.OnCheckedChangeListener genderChangeListener = new GenderCheckedChangeListener(this);
	/**
	 * Receives the result of the getAuthToken request made in onNextClick.
	 */
	AccountManagerCallback<Bundle> accountCallback = new CookieAccountCallback(this);

	/**
	 * Saves edits to an existing member. The name must be non-empty, and for the pregnant gender
	 * both pregnancy labels must be filled. A new weight record is written only when the profile
	 * weight differs from the latest stored one: with a latest record of 60.0 and a profile weight
	 * of 58.5, a manual record of 58.5 stamped now is saved.
	 */
	public void onSaveMemberClick(View view){
		if(((android.widget.EditText) findViewById(R.id.edt_input_username)).getText().length() == 0){
			Toast.makeText(this, getString(R.string.string_user_plz_input_error_msg), Toast.LENGTH_SHORT).show();
		} else {
			// Returns before any save, so an incomplete pregnant profile changes nothing in
			// storage.
			if(profile.gender ==  UserGender.pregnant ){
				if (((TextView)findViewById(R.id.tv_PregnantDate)).getText().length() > 0 && ((TextView)findViewById(R.id.tv_WeightBefore)).getText().length() > 0) {
					profile.pregnant = true;
				} else {
					Toast.makeText(this, getString(R.string.string_user_plz_input_error_msg), Toast.LENGTH_SHORT).show();
					return;
				}
			}
			
			profile.name = ((android.widget.EditText) findViewById(R.id.edt_input_username)).getText().toString();

			// The member update happens before the weight comparison, so it is stored even when no
			// new weight record follows.
			SyncFlow.dataManager.updateMember(profile, EditAction.modify);
			if(weightRecords != null && weightRecords.size() > 0){
				// Exact float comparison; any difference at all, even a tenth of a kilogram,
				// creates a record.
				if(weightRecords.get(0).weight != profile.weight){
					WeightRecord wRecord = new WeightRecord();
					wRecord.weight = profile.weight;
					wRecord.timestamp = new Date();
					wRecord.inputSource = MeasureSource.manual;
					wRecord.modifyState = EditAction.modify;
					wRecord.memberId	= profile.memberId;
					// New manual records always get the fixed mood great.
					wRecord.mood = MoodLevel.great;

					SyncFlow.dataManager.saveWeight(wRecord, EditAction.modify);
				}
			}
			finishAndShowGuide();
		}
	}

	/**
	 * Builds the screen for one of three flows. The gender listeners are attached last, so the
	 * setChecked calls made by showMember and the defaults do not fire them while the form is
	 * being filled.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        ConnectivityManager conMan = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // Network type 0 is mobile and 1 is Wi-Fi. A device with no mobile network info counts as
        // not connected, so only Wi-Fi decides the warning. The toast only warns and setup goes on.
        boolean Dataconnect = conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null ? conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).isConnected() : false; // MobileData
        boolean WifiConnect = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected(); // Wifi
        if (!Dataconnect && !WifiConnect) {
            Toast toast = Toast.makeText(BasicUserDataActivity.this, getString(R.string.ids_toast_needNetwork), Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }


		// Formats every date label as year, month and day separated by " / ", followed by a
		// trailing space.
		dateFormat = new SimpleDateFormat("yyyy / MM / dd ", Locale.getDefault());
	
		// Fresh blank profile; the two edit branches replace it with a stored member.
		profile = new MemberProfile();

		// First-member setup is the only flow that wires the unit radio buttons.
		if(getIntent().getBooleanExtra(getString(R.id._KEY_ADD_FIRST_MEMBER_), false)){
			setContentView(R.layout.layout_basic_userdata);
			
			// Pregnancy rows start hidden until a gender listener or showMember reveals them.
			setPregnantFieldsVisible(false);
			
			((android.widget.RadioButton)findViewById(R.id.rb_UnitMetric)).setOnCheckedChangeListener(unitChangeListener);
			((android.widget.RadioButton)findViewById(R.id.rb_UnitImperial)).setOnCheckedChangeListener(unitChangeListener);

			// Defaults are written from SyncFlow.unitSystem first. Checking a unit radio below
			// then fires unitChangeListener, because it is already attached.
			setDefaultValues();
			
			if(SyncFlow.unitSystem ==UnitSystem.Metric)
					((android.widget.RadioButton)findViewById(R.id.rb_UnitMetric)).setChecked(true);
			else
				((android.widget.RadioButton)findViewById(R.id.rb_UnitImperial)).setChecked(true);
			
			// The name comes from the stored full name. onNextClick does not overwrite it in this
			// flow, so the name field is not required here.
			profile.name = UserProfileStore.getFullname(this);
		} else {
			setContentView(R.layout.layout_add_member_userdata);
			setPregnantFieldsVisible(false);
			// Loads member id 1. If none exists, the blank profile created above is kept.
			if(getIntent().getBooleanExtra(getString(R.id._KEY_LOGIN_CHECK_MEMBER_DATA_), false)){
				ArrayList<MemberProfile> values = SyncFlow.dataManager.getMembersById(1L);
				if(values.size() > 0){
					profile = values.get(0);
				}
				boolean isPregnant = profile.pregnant;
				
				((android.widget.TextView)findViewById(R.id.tv_UserNameTitle)).setText(R.string.string_sliding_menu_person);
				showMember(profile);
			} else if (getIntent().getBooleanExtra(getString(R.id._KEY_VIEW_MEMBER_DATA_), false)) {
				// Viewing or editing goes to the member SyncFlow reports as current.
				profile = SyncFlow.getCurrentMember();
				
				boolean isPregnant = profile.pregnant;

				((android.widget.TextView)findViewById(R.id.tv_UserNameTitle)).setText(R.string.string_sliding_menu_person);
				showMember(profile);
			} else {
				((android.widget.ImageView)findViewById(R.id.iv_SaveUserData)).setVisibility(View.INVISIBLE);

				((android.widget.Button)findViewById(R.id.btn_del_member)).setText(R.string.string_add_member);
				// In the add-member branch the save icon is hidden and the button is relabelled to
				// add member, because onNextClick picks its action by comparing button text;
				// defaults then seed the new profile.
				setDefaultValues();
			}
		}
		
		((android.widget.RadioButton)findViewById(R.id.rb_Male)).setOnCheckedChangeListener(genderChangeListener);
		((android.widget.RadioButton)findViewById(R.id.rb_Female)).setOnCheckedChangeListener(genderChangeListener);
		((android.widget.RadioButton)findViewById(R.id.rb_Pregnant)).setOnCheckedChangeListener(genderChangeListener);
	}
		
	/**
	 * Hides the soft keyboard, using the name field's window token, when the screen loses focus.
	 */
	@Override
	protected void onPause() {
		super.onPause();

		InputMethodManager imm = (InputMethodManager)getSystemService(
		      Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(((android.widget.EditText) findViewById(R.id.edt_input_username)).getWindowToken(), 0);
	}
	
	/**
	 * Back goes through finishAndShowGuide, so the progress dialog is dismissed and the
	 * first-login guide can still open.
	 */
	@Override
	public void onBackPressed() {
			finishAndShowGuide();
	}
	
	/**
	 * Puts preset label text and matching profile values in place. Both dates start as today. In
	 * imperial mode the labels show feet, inches and pounds, but the profile stores the converted
	 * metric values.
	 */
	private void setDefaultValues(){
		if(SyncFlow.unitSystem ==UnitSystem.Metric) {
			((android.widget.TextView)findViewById(R.id.tv_Height)).setText("164 cm");
			profile.height = 164f;

			((android.widget.TextView)findViewById(R.id.tv_Weight)).setText("52 kg");
			profile.weight = 52f;

			((android.widget.TextView)findViewById(R.id.tv_Birthday)).setText(dateFormat.format(new Date()));
			profile.birthday = new Date();

			((android.widget.TextView)findViewById(R.id.tv_WeightBefore)).setText("52 kg");
			profile.weightBeforePregnant = 52f;

			((android.widget.TextView)findViewById(R.id.tv_PregnantDate)).setText(dateFormat.format(new Date()));
			profile.childBirthday = new Date();
		} else {
			((android.widget.TextView)findViewById(R.id.tv_Height)).setText("5'4\"");
			// 64 inches is the 5 feet 4 inches shown on the label (5 × 12 + 4).
			profile.height = FitUtils.convertUnit(64f, BodyMetric.Height, UnitSystem.Metric);

			((android.widget.TextView)findViewById(R.id.tv_Weight)).setText("115lb");
			profile.weight = FitUtils.convertUnit(115f, BodyMetric.Weight, UnitSystem.Metric);

			((android.widget.TextView)findViewById(R.id.tv_Birthday)).setText(dateFormat.format(new Date()));
			profile.birthday = new Date();

			((android.widget.TextView)findViewById(R.id.tv_WeightBefore)).setText("115lb");
			profile.weightBeforePregnant = FitUtils.convertUnit(115f, BodyMetric.Weight, UnitSystem.Metric);

			((android.widget.TextView)findViewById(R.id.tv_PregnantDate)).setText(dateFormat.format(new Date()));
			profile.childBirthday = new Date();
		} 
} 

	/**
	 * Refreshes the three measurement labels from profile through FitUtils.formatMeasure; both
	 * branches make identical calls.
	 */
	void showMeasurements(float height, float weight,float weightBeforePregnant){
		if(unitSystem ==UnitSystem.Metric){
			((android.widget.TextView)findViewById(R.id.tv_Height)).setText(FitUtils.formatMeasure(profile.height, BodyMetric.Height, this));

			((android.widget.TextView)findViewById(R.id.tv_Weight)).setText(FitUtils.formatMeasure(profile.weight, BodyMetric.Weight, this));

			((android.widget.TextView)findViewById(R.id.tv_WeightBefore)).setText(FitUtils.formatMeasure(profile.weightBeforePregnant, BodyMetric.Weight, this));
		} else {
			((android.widget.TextView)findViewById(R.id.tv_Height)).setText(FitUtils.formatMeasure(profile.height, BodyMetric.Height, this));

			((android.widget.TextView)findViewById(R.id.tv_Weight)).setText(FitUtils.formatMeasure(profile.weight, BodyMetric.Weight, this));

			((android.widget.TextView)findViewById(R.id.tv_WeightBefore)).setText(FitUtils.formatMeasure(profile.weightBeforePregnant, BodyMetric.Weight, this));
		}
	}

	/**
	 * Fills the form from a stored member and sets the pregnancy rows, delete button and name
	 * field to match.
	 */
	private void showMember(MemberProfile member) {
		((android.widget.EditText) findViewById(R.id.edt_input_username)).setText(member.name);
		((android.widget.TextView)findViewById(R.id.tv_Height)).setText(FitUtils.formatMeasure(member.height, BodyMetric.Height, this));

		// Kept in a field so that onSaveMemberClick can compare against the latest weight later.
		weightRecords = SyncFlow.dataManager.getWeightsDescending(member.memberId);
		if(weightRecords != null && weightRecords.size() > 0){
			((android.widget.TextView)findViewById(R.id.tv_Weight)).setText(FitUtils.formatMeasure(weightRecords.get(0).weight, BodyMetric.Weight, this));
		} else {
			((android.widget.TextView)findViewById(R.id.tv_Weight)).setText(FitUtils.formatMeasure(member.weight, BodyMetric.Weight, this));
		}

		((android.widget.TextView)findViewById(R.id.tv_Birthday)).setText(dateFormat.format(member.birthday));
		// For a member not flagged pregnant the two pregnancy labels stay empty.
		// onPregnantDateClick and onWeightBeforeClick treat an empty label as "no value yet".
		if(member.pregnant){
			((android.widget.TextView)findViewById(R.id.tv_WeightBefore)).setText(FitUtils.formatMeasure(member.weightBeforePregnant, BodyMetric.Weight, this));
			((android.widget.TextView)findViewById(R.id.tv_PregnantDate)).setText(dateFormat.format(member.childBirthday));
		}

		
		// Any gender other than male or female checks the pregnant radio.
		if(member.gender == UserGender.male)
			((android.widget.RadioButton)findViewById(R.id.rb_Male)).setChecked(true);
		else if(member.gender == UserGender.female)
			((android.widget.RadioButton)findViewById(R.id.rb_Female)).setChecked(true);
		else
			((android.widget.RadioButton)findViewById(R.id.rb_Pregnant)).setChecked(true);

		if(member.gender == UserGender.pregnant)
			setPregnantFieldsVisible(true);
		else
			setPregnantFieldsVisible(false);
		
		// Member id 1 cannot be deleted or renamed: its delete button is removed and its name
		// field is disabled.
		if(member.memberId == 1l){
			((android.widget.Button)findViewById(R.id.btn_del_member)).setVisibility(View.GONE);
			((android.widget.EditText) findViewById(R.id.edt_input_username)).setEnabled(false);
		} else {
			((android.widget.Button)findViewById(R.id.btn_del_member)).setVisibility(View.VISIBLE);
			((android.widget.EditText) findViewById(R.id.edt_input_username)).setEnabled(true);
		}
	}

	/**
	 * INVISIBLE keeps the rows' layout space, so the form does not shift when they are shown or
	 * hidden. The background is swapped to match.
	 */
	void setPregnantFieldsVisible(boolean isVisible){
		if(isVisible) {
			((android.widget.LinearLayout)findViewById(R.id.ll_PregnantDate)).setVisibility(View.VISIBLE);
			((android.widget.LinearLayout)findViewById(R.id.ll_WeightBefore)).setVisibility(View.VISIBLE);

			((android.widget.LinearLayout)findViewById(R.id.ll_PregnantDateBackground)).setBackgroundResource(R.drawable.health_bg_grid_down);
			((android.widget.LinearLayout)findViewById(R.id.ll_WeightBeforeBackground)).setBackgroundResource(R.drawable.health_bg_grid_down);
 		} else {
			((android.widget.LinearLayout)findViewById(R.id.ll_PregnantDate)).setVisibility(View.INVISIBLE);
			((android.widget.LinearLayout)findViewById(R.id.ll_WeightBefore)).setVisibility(View.INVISIBLE);
			
			((android.widget.LinearLayout)findViewById(R.id.ll_PregnantDateBackground)).setBackgroundColor(getResources().getColor(R.color.fitBackground));
			((android.widget.LinearLayout)findViewById(R.id.ll_WeightBeforeBackground)).setBackgroundColor(getResources().getColor(R.color.fitBackground));
		} 
		
	} 
	
	/**
	 * Row tap handlers only check the matching radio button; the attached listeners then do the
	 * work.
	 */
	public void onUnitMetricClick(View view){
		((android.widget.RadioButton)findViewById(R.id.rb_UnitMetric)).setChecked(true);
	}

	public void onUnitImperialClick(View view){
		((android.widget.RadioButton)findViewById(R.id.rb_UnitImperial)).setChecked(true);
	}

	public void onServiceClick(View view){
		((android.widget.RadioButton)findViewById(R.id.rb_UnitImperial)).setChecked(true);
	}

	/**
	 * Opens a height picker in the current unit system; the dialog's listeners read the pickers
	 * back into the profile.
	 */
	public void onHeightClick(View view) {
		if(SyncFlow.unitSystem ==UnitSystem.Metric) {

			LinearLayout ll = (LinearLayout)LayoutInflater.from(this).inflate(R.layout.picker_height_metric,
					(LinearLayout)findViewById(R.id.picker_height_metric_ll));

			float profileHeight = profile.getHeight();
			int val_int =(int)profileHeight;
			// Splits centimetres into a whole part and one tenth. For 170.96, val_int is 170 and
			// round(9.6) gives 10.
			int decimalPlace = Math.round((profileHeight - (float) val_int)*10);
			// A rounded tenth of 10 carries into the whole part, so 170.96 shows as 171.0 instead
			// of an out-of-range 10.
			if(decimalPlace == 10){
				decimalPlace = 0;
				val_int++;
			}
			NumberPicker np = (NumberPicker)ll.findViewById(R.id.np_height_integer_metric);
			// Whole-centimetre picker limits, from 30 to 271.
			np.setMaxValue(271);
			np.setMinValue(30);
			np.setValue(val_int);

			np = (NumberPicker)ll.findViewById(R.id.np_height_decimal_place_metric);
			np.setMaxValue(9);
			np.setMinValue(0);
			np.setValue(decimalPlace);


			AlertDialog dg = HelperUtil.ShowCustomizeDialog(this, getString(R.string.string_user_plz_input_height), null,
					getString(R.string.string_ok), null,
					new HeightMetricClickListener(this, ll), null,
					new HeightMetricCancelListener(this));
			
			ll.setGravity(Gravity.CENTER_HORIZONTAL);
			dg.setView(ll);
			dg.show();			
		} else if (SyncFlow.unitSystem == UnitSystem.Imperial) {
			
			LinearLayout ll = (LinearLayout)LayoutInflater.from(this).inflate(R.layout.picker_height_imperial,
					(LinearLayout)findViewById(R.id.picker_height_imperial_ll));
			NumberPicker np =null;

			float iVal = profile.getHeight();
			float realHeight = FitUtils.convertUnit(iVal, BodyMetric.Height, UnitSystem.Imperial);
			// Height is converted to imperial and rounded to whole inches before being split.
			int iVal_int = Math.round(realHeight);

			np = (NumberPicker)ll.findViewById(R.id.np_height_ft_imperial);
			np.setMaxValue(8);
			np.setMinValue(1);
			// Feet and inches come from division and remainder by 12: 64 inches gives 5 feet and 4
			// inches.
			np.setValue((int) (iVal_int /12));

			np = (NumberPicker)ll.findViewById(R.id.np_height_inch_imperial);
			np.setMaxValue(11);
			np.setMinValue(0);
			np.setValue((int) (iVal_int % 12));
			
			AlertDialog dg = HelperUtil.ShowCustomizeDialog(this, getString(R.string.string_user_plz_input_height), null,
					getString(R.string.string_ok), null,
					new HeightImperialClickListener(this, ll), null,
					new HeightImperialCancelListener(this));
			
			ll.setGravity(Gravity.CENTER_HORIZONTAL);
			dg.setView(ll);
			dg.show();								
		} 
	}
	
	/**
	 * Same picker scheme as onHeightClick: kilograms to one decimal place in metric, whole pounds
	 * in imperial.
	 */
	public void onWeightClick(View view) {
		if(SyncFlow.unitSystem ==UnitSystem.Metric) {
			LinearLayout ll = (LinearLayout)LayoutInflater.from(this).inflate(R.layout.picker_weight_metric,
					(LinearLayout)findViewById(R.id.picker_weight_metric_ll));

			float profileWeight = profile.getWeight();
			int val_int =(int)profileWeight;
			// For 52.0 kg this gives 52 and tenth 0; for 52.96 it gives tenth 10, which carries to
			// 53.0 below.
			int decimalPlace = Math.round((profileWeight - (float) val_int)*10);
			if(decimalPlace == 10){
				decimalPlace = 0;
				val_int++;
			}
			NumberPicker np = (NumberPicker)ll.findViewById(R.id.np_weight_integer_metric);
			np.setMaxValue(454);
			np.setMinValue(1);
			np.setValue(val_int);

			np = (NumberPicker)ll.findViewById(R.id.np_weight_decimal_place_metric);
			np.setMaxValue(9);
			np.setMinValue(0);
			np.setValue(decimalPlace);

			AlertDialog dg = HelperUtil.ShowCustomizeDialog(this, getString(R.string.string_user_plz_input_weight), null,
					getString(R.string.string_ok), null, 
					new WeightClickListener(this, ll), null, 
					new WeightCancelListener(this));
			
			ll.setGravity(Gravity.CENTER_HORIZONTAL);
			dg.setView(ll);
			dg.show();			
		} else if(SyncFlow.unitSystem == UnitSystem.Imperial) {
			LinearLayout ll = (LinearLayout)LayoutInflater.from(this).
					inflate(R.layout.picker_weight_imperial, (LinearLayout)findViewById(R.id.picker_weight_imperial_ll));
			NumberPicker np =null;

			float realWeight = FitUtils.convertUnit(profile.getWeight(), BodyMetric.Weight, UnitSystem.Imperial);

			np = (NumberPicker)ll.findViewById(R.id.np_weight_integer_imperial);
			np.setMaxValue(1000);
			np.setMinValue(2);
			// The cast truncates, so 115.9 lb starts the picker at 115.
			np.setValue((int) realWeight);

			// 顯示對話盒並設定回應
			AlertDialog dg = HelperUtil.ShowCustomizeDialog(this, getString(R.string.string_user_plz_input_weight), null,
					getString(R.string.string_ok), null,
					new ImperialWeightConfirmListener(this, ll), null,
					new DialogCancelListener(this));

			ll.setGravity(Gravity.CENTER_HORIZONTAL);
			dg.setView(ll);
			dg.show();								
		} 
	}
	
	/**
	 * A missing birthday is set to today before the dialog opens. Date.getYear counts from 1900,
	 * hence the +1900, and getMonth is zero-based, as DatePickerDialog expects.
	 */
	public void onBirthdayClick(View view){
		if(profile.birthday == null)
			profile.birthday = new Date();

		DatePickerDialog dg = new DatePickerDialog(this, 
				new BirthdayDateSetListener(this),
				profile.birthday.getYear() + 1900, 
				profile.birthday.getMonth(), 
				profile.birthday.getDate());
		dg.setTitle(R.string.string_user_plz_input_birthday);
		dg.show();
	}

	public void onMaleClick(View view){
		((android.widget.RadioButton)findViewById(R.id.rb_Male)).setChecked(true);
	}

	public void onFemaleClick(View view){
		((android.widget.RadioButton)findViewById(R.id.rb_Female)).setChecked(true);
	}

	public void onPregnantClick(View view){
		((android.widget.RadioButton)findViewById(R.id.rb_Pregnant)).setChecked(true);
	}

	/**
	 * The pregnancy date dialog opens on today while its label is empty, and otherwise on the
	 * stored date.
	 */
	public void onPregnantDateClick(View view){
		// Setting a default date keeps the else branch below from dereferencing null.
		if(profile.childBirthday == null)
			profile.childBirthday = new Date();
		
		int year = 0;
		int month = 0;
		int day = 0;
		if(((android.widget.TextView)findViewById(R.id.tv_PregnantDate)).getText().length() == 0){
			Date d = new Date();
			year = d.getYear() + 1900;
			month = d.getMonth();
			day = d.getDate();
		} else {
			year = profile.childBirthday.getYear()+1900;
			month = profile.childBirthday.getMonth();
			day = profile.childBirthday.getDate();
		}
		
		DatePickerDialog dg = new DatePickerDialog(this, 
				new PregnantDateSetListener(this),
				year, 
				month, 
				day);
		dg.setTitle(R.string.string_user_plz_input_pregnant_date);
		dg.show();
	}

	/**
	 * Picker for pre-pregnancy weight. While its label is empty the picker starts from the current
	 * weight.
	 */
	public void onWeightBeforeClick(View view){
		if(SyncFlow.unitSystem ==UnitSystem.Metric) {

			LinearLayout ll = (LinearLayout)LayoutInflater.from(this).inflate(R.layout.picker_weight_metric,
					(LinearLayout)findViewById(R.id.picker_weight_metric_ll));

			float profileWeight;
			if(((android.widget.TextView)findViewById(R.id.tv_WeightBefore)).getText().length() == 0)
				profileWeight = profile.getWeight();
			else
				profileWeight = profile.getWeightBeforePregnant();

			int val_int =(int)profileWeight;
			int decimalPlace = Math.round((profileWeight - (float) val_int)*10);
			if(decimalPlace == 10){
				decimalPlace = 0;
				val_int++;
			}
			NumberPicker np = (NumberPicker)ll.findViewById(R.id.np_weight_integer_metric);
			np.setMaxValue(454);
			np.setMinValue(1);
			np.setValue(val_int);

			np = (NumberPicker)ll.findViewById(R.id.np_weight_decimal_place_metric);
			np.setMaxValue(9);
			np.setMinValue(0);
			np.setValue(decimalPlace);

			AlertDialog dg = HelperUtil.ShowCustomizeDialog(this, getString(R.string.string_user_plz_input_weight), null,
					getString(R.string.string_ok), null,
					new WeightMetricClickListener(this, ll), null,
					new WeightMetricCancelListener(this));

			ll.setGravity(Gravity.CENTER_HORIZONTAL);
			dg.setView(ll);
			dg.show();			
		} else if(SyncFlow.unitSystem ==UnitSystem.Imperial) {
			LinearLayout ll = (LinearLayout)LayoutInflater.from(this).
					inflate(R.layout.picker_weight_imperial, (LinearLayout)findViewById(R.id.picker_weight_imperial_ll));
			NumberPicker np =null;

			float realWeight;
			if(((android.widget.TextView)findViewById(R.id.tv_WeightBefore)).getText().length() == 0)
				realWeight = FitUtils.convertUnit(profile.getWeight(), BodyMetric.Weight, UnitSystem.Imperial);
			else
				realWeight = FitUtils.convertUnit(profile.getWeightBeforePregnant(), BodyMetric.Weight, UnitSystem.Imperial);

			np = (NumberPicker)ll.findViewById(R.id.np_weight_integer_imperial);
			np.setMaxValue(1000);
			np.setMinValue(2);
			// Truncated to whole pounds, as in onWeightClick.
			np.setValue((int) realWeight);

			// 顯示對話盒並設定回應
			AlertDialog dg = HelperUtil.ShowCustomizeDialog(this, getString(R.string.string_user_plz_input_weight_before), null,
					getString(R.string.string_ok), null,
					new WeightImperialClickListener(this, ll), null,
					new WeightImperialCancelListener(this));

			ll.setGravity(Gravity.CENTER_HORIZONTAL);
			dg.setView(ll);
			dg.show();								
		} 

	}

	/**
	 * Receives the id assigned to a new member. A positive id starts the upload of a single manual
	 * weight record, serialized as a JSON list. A zero or negative id goes to logError, which
	 * dismisses progress and leaves the screen.
	 */
	@Override
	void onLongResult(Long memberId) {
		if(memberId > 0){
			profile.memberId = memberId;

			weightRecord = new WeightRecord();
			weightRecord.memberId = profile.memberId;
			weightRecord.inputSource = MeasureSource.manual;
			weightRecord.timestamp = new Date();
			weightRecord.weight = profile.weight;

			ArrayList<WeightRecord> records = new ArrayList<WeightRecord>();
			records.clear();
			records.add(weightRecord);

			cloudClient.uploadWeightData(SyncFlow.auth_token, FitUtils.toWeightRecordsJson(records));
		} else {
			logError("onCreate_new_family_member_profile wrong memberID = " + memberId, null, this);
		}
	}
	
	/**
	 * Proceeds only when the first returned entry's memberID string equals the pending weight
	 * record's id. It then saves the member, the weight and the goal locally.
	 */
	@Override
	void onGet_records(ArrayList<HashMap<String, String>> logList) {
		if(logList.get(0).get("memberID").equals(String.valueOf(weightRecord.memberId))) {
			syncRecord = new GoalRecord();
			syncRecord.memberId = profile.memberId;
			syncRecord.startWeight = profile.weight;
			syncRecord.targetWeight = profile.weight;
			syncRecord.endDate = new Date();
			syncRecord.startDate = new Date();

			// Each save adds its return value, and the sum must be exactly 3 before the result
			// counts as success.
			int step = 0;
			step += SyncFlow.dataManager.saveMember(profile, EditAction.none);
			step += SyncFlow.dataManager.saveWeight(weightRecord, EditAction.none);
			step += SyncFlow.dataManager.updateMemberFromUser(syncRecord, EditAction.none);
			
			if(step == 3){
				Toast.makeText(this, profile.name + " 建立資料完成", Toast.LENGTH_SHORT).show();
				// finish() does not end this method, so the lines below also run in the
				// first-member flow.
				if(getIntent().getBooleanExtra(getString(R.id._KEY_ADD_FIRST_MEMBER_), false)) {
					finishAndShowGuide();
				}
				familyMembers = SyncFlow.dataManager.getAllMembers();
				// Takes the last entry of the full member list as the member just added.
				DashboardActivity.lastAddedMember = familyMembers.get(familyMembers.size() - 1);
				settingsHelper.dismiss();
				finish();
			} else	{
				logError("onSend_weight_data_of_one_MelriDor_Account_to_server_side Step = " + step, null, this);
			}
		} else {
			logError("onSend_weight_data_of_one_MelriDor_Account_to_server_side memberID wrong()", null, this);
		}
	}
	
	/**
	 * Every error path here also dismisses the progress dialog and leaves through onBackPressed,
	 * and so through finishAndShowGuide.
	 */
	@Override
	void logError(String message, Exception ex, Context context){
		super.logError(message, ex, context);
		settingsHelper.dismiss();
		BasicUserDataActivity.this.onBackPressed();
	}

	/**
	 * Closes the screen. On the first login it also opens the new-feature guide once.
	 */
	public void finishAndShowGuide(){
		settingsHelper.dismiss();
		
		// The flag defaults to true when missing. commit() writes it synchronously before the
		// guide starts, so the guide shows only once.
		if (SyncFlow.preferences.getBoolean(AppConfig.firstTimeLoginKey, true)) {
			SyncFlow.preferences
					.edit()
					.putBoolean(AppConfig.firstTimeLoginKey, false)
					.commit();

			startActivity(new Intent().setClass(BasicUserDataActivity.this, NewFeatureGuideActivity.class) 
	                .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)); 
		}
		this.finish();
	}
	
	/**
	 * Validates the form, then acts on the clicked button's text. Height, weight and birthday
	 * labels must be filled, a gender must be checked, and for pregnant both pregnancy labels must
	 * be filled. A name is required only when the button reads add member.
	 */
	public void onNextClick(View view) {
		if(((android.widget.TextView)findViewById(R.id.tv_Height)).getText().length() <= 0 ||
			((android.widget.TextView)findViewById(R.id.tv_Weight)).getText().length() <= 0 ||
			((android.widget.TextView)findViewById(R.id.tv_Birthday)).getText().length() <= 0
		){ 
			Toast.makeText(this, getString(R.string.string_user_plz_input_error_msg), Toast.LENGTH_SHORT).show();
		} else if(!((android.widget.RadioButton)findViewById(R.id.rb_Male)).isChecked() && 
					!((android.widget.RadioButton)findViewById(R.id.rb_Female)).isChecked() &&
					!((android.widget.RadioButton)findViewById(R.id.rb_Pregnant)).isChecked()){
			Toast.makeText(this, getString(R.string.string_user_plz_input_error_msg), Toast.LENGTH_SHORT).show();
		} else {
			if(((android.widget.RadioButton)findViewById(R.id.rb_Pregnant)).isChecked()){
				if (((TextView)findViewById(R.id.tv_PregnantDate)).getText().length() > 0 && ((TextView)findViewById(R.id.tv_WeightBefore)).getText().length() > 0) {
					profile.pregnant = true;
				} else {
					Toast.makeText(this, getString(R.string.string_user_plz_input_error_msg), Toast.LENGTH_SHORT).show();
					return;
				}
			}

			if (((Button) view).getText().equals(getString(R.string.string_add_member)) && ((android.widget.EditText) findViewById(R.id.edt_input_username)).getText().length() == 0) {
				Toast.makeText(this, getString(R.string.string_user_plz_input_error_msg), Toast.LENGTH_SHORT).show();
			} else {
				// The progress dialog shown here is dismissed later by onGet_records, logError or
				// finishAndShowGuide.
				settingsHelper.show(false);
				// Add member and next both lead to the token refresh that drives onLongResult and
				// onGet_records.
				if (((Button) view).getText().equals(getString(R.string.string_add_member))  || ((Button) view).getText().equals(getString(R.string.string_next))) {
					if (!getIntent().getBooleanExtra(getString(R.id._KEY_ADD_FIRST_MEMBER_), false)) {
						profile.name = ((android.widget.EditText) findViewById(R.id.edt_input_username)).getText().toString();
					}

					if (cloudClient == null) {
						cloudClient = new CloudRequestSender(handler);
					}

					// The stored gid becomes the token sent with the weight upload.
					SyncFlow.auth_token = UserProfileStore.getGid(this);

					// Invalidates the cached token for the first account of this type, so the
					// getAuthToken call below fetches a fresh one instead of returning the stale
					// one.
					AccountManager.get(this).invalidateAuthToken("com.goyourlife.wsfms", AccountManager.get(this).peekAuthToken(AccountManager.get(this).getAccountsByType("com.goyourlife.wsfms")[0], ""));
					// Asynchronous; the result arrives in accountCallback.
					AccountManager.get(this).getAuthToken(AccountManager.get(this).getAccountsByType("com.goyourlife.wsfms")[0], "", false, accountCallback, null);
				} else if (((Button) view).getText().equals(getString(R.string.string_del_member))) {

					// The delete confirmation is handled by DeleteConfirmClickListener. show()
					// returns at once, so the finally block dismisses the progress dialog right
					// after the confirmation opens.
					try {
						HelperUtil.ShowCustomizeDialog(this, null, getString(R.string.string_del_member),
								getString(R.string.string_ok),
								getString(R.string.string_cancel),
								new DeleteConfirmClickListener(this), new DismissClickListener(this), null).show();
					} finally {
						settingsHelper.dismiss();
					}
				}
			}
		}
	}

	
}
