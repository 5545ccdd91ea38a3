/*
 * Stores one blood-pressure reading (systolic and diastolic values, pulse, an irregular-heartbeat
 * value and an IndicatorColor level), along with its timestamp, owning member and edit state. All
 * fields are private and reached through getters and setters. toJson and fromJson exchange a flat
 * JSON shape in which both enums travel as ordinals and the date travels as epoch millis. rowId
 * and syncFlag stay local to the object.
 */
package com.melridor.fit.model;

import com.melridor.fit.constant.EditAction;
import com.melridor.fit.constant.IndicatorColor;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class BloodPressureEntry {

	private long rowId;
	/**
	 * Set only by the constructor; there is no accessor and no JSON key for it.
	 */
	private int syncFlag;
	private long memberId;
	private int diastolic;
	private int systolic;
	private int pulse;
	/**
	 * Serialized under the key "ihb".
	 */
	private int irregularHeartbeat;
	private IndicatorColor bpLevel;
	private Date timestamp;
	private EditAction modifyState;
	
	public BloodPressureEntry(){
		rowId = -1;
		syncFlag = -1;
		memberId = -1;
		diastolic = 0;
		systolic = 0;
		pulse = 0;
		irregularHeartbeat = 0;
		bpLevel = IndicatorColor.none;
		timestamp = null;
		modifyState = EditAction.none;
	}
	
	public long getRowId() {
		return rowId;
	}
	public void setRowId(long rowId) {
		this.rowId = rowId;
	}
	
	public long getMemberId() {
		return memberId;
	}
	public void setMemberId(long memberId) {
		this.memberId = memberId;
	}
	
	public int getDiastolic() {
		return diastolic;
	}
	public void setDiastolic(int diastolic) {
		this.diastolic = diastolic;
	}
	
	public int getSystolic() {
		return systolic;
	}
	public void setSystolic(int systolic) {
		this.systolic = systolic;
	}
	
	public int getPulse() {
		return pulse;
	}
	public void setPulse(int pulse) {
		this.pulse = pulse;
	}
	
	public int getIrregularHeartbeat() {
		return irregularHeartbeat;
	}
	public void setIrregularHeartbeat(int irregularHeartbeat) {
		this.irregularHeartbeat = irregularHeartbeat;
	}
	
	public IndicatorColor getBpLevel() {
		return bpLevel;
	}
	public void setBpLevel(IndicatorColor bpLevel) {
		this.bpLevel = bpLevel;
	}

	public Date getTimestamp() {
		return timestamp;
	}
	public void setTimestamp(Date timestamp) {
		this.timestamp = timestamp;
	}

	public EditAction getModifyState() {
		return modifyState;
	}
	public void setModifyState(EditAction modifyState) {
		this.modifyState = modifyState;
	}

	/**
	 * A swallowed JSONException returns the keys put so far. A null bpLevel, timestamp or
	 * modifyState is each written as 0, which fromJson reads back as the first enum constant or
	 * the epoch.
	 */
	public String toJson(){
		JSONObject jobj = new JSONObject();
		
		try {
			jobj.put("memberID", memberId);
			jobj.put("diastolic", diastolic);
			jobj.put("systolic", systolic);
			jobj.put("pulse", pulse);
			jobj.put("ihb", irregularHeartbeat);
			
			if(bpLevel == null){
				jobj.put("bpLevel", 0);
			}else{
				jobj.put("bpLevel", bpLevel.ordinal());
			}
			
			if(timestamp == null){
				jobj.put("timestamp", 0);
			}else{
				jobj.put("timestamp", timestamp.getTime());
			}
			
			if(modifyState == null){
				jobj.put("isModify", 0);
			}else{
				jobj.put("isModify", modifyState.ordinal());
			}
		} catch (JSONException e) {}
		
		return jobj.toString();
	}
	
	/**
	 * Fields are assigned top to bottom. If the bpLevel ordinal is out of range, values()[...]
	 * throws ArrayIndexOutOfBoundsException after memberId through irregularHeartbeat have already
	 * been replaced, leaving the object partly updated.
	 */
	public void fromJson(JSONObject jobj){
		memberId = jobj.optLong("memberID");
		diastolic = jobj.optInt("diastolic");
		systolic = jobj.optInt("systolic");
		pulse = jobj.optInt("pulse");
		irregularHeartbeat = jobj.optInt("ihb");
		
		bpLevel = IndicatorColor.values()[jobj.optInt("bpLevel")];
		// A missing timestamp yields new Date(0), not null.
		timestamp = new Date(jobj.optLong("timestamp"));
		// Same ordinal lookup as bpLevel. A missing key gives the first EditAction constant.
		modifyState = EditAction.values()[jobj.optInt("isModify")];
	}

}
