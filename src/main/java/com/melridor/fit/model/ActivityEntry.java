/*
 * Holds one activity sample for a member (distance, calories, steps, a timestamp with its timezone
 * text, a source name and three notes) plus a local row id, sync flag and edit state. toJson
 * flattens the entry into a JSON string. fromJson reads that same key set back into this instance.
 * toSummaryJson builds a smaller object holding only the counts and a formatted date. rowId and
 * syncFlag never enter or leave JSON, so a fromJson call leaves them as they were.
 */
package com.melridor.fit.model;

import com.melridor.fit.FitUtils;
import com.melridor.fit.constant.EditAction;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityEntry {

	/**
	 * Stays -1 until setRowId is called, and is never written to JSON.
	 */
	private long rowId;
	/**
	 * Only the constructor assigns it (to -1), and neither JSON method reads or writes it.
	 */
	public int syncFlag;
	public EditAction modifyState;
	public long memberId;
	public long distance;
	public long calories;
	public long steps;
	public Date timestamp;
	public String timezone;
	public String sourceName;
	public String firstNote;
	public String secondNote;
	public String thirdNote;
	
	/**
	 * A -1 id marks an unset value. The timezone is computed from the clock at construction time,
	 * so an entry that never gets setTimezone keeps the offset that was in effect when it was
	 * created.
	 */
	public ActivityEntry(){
		rowId = -1;
		syncFlag = -1;
		modifyState = EditAction.none;
		memberId = -1;
		distance = 0;
		calories = 0;
		steps = 0;
		timestamp = null;
		timezone = FitUtils.formatTimezoneOffset(new Date());
		sourceName = "";
		firstNote = "";
		secondNote = "";
		thirdNote = "";
	}
	
	public long getRowId() {
		return rowId;
	}

	public void setRowId(long rowId) {
		this.rowId = rowId;
	}

	public EditAction getModifyState() {
		return modifyState;
	}

	public void setModifyState(EditAction modifyState) {
		this.modifyState = modifyState;
	}
	
	public long getMemberId() {
		return memberId;
	}

	public void setMemberId(long memberId) {
		this.memberId = memberId;
	}

	public long getDistance() {
		return distance;
	}

	public void setDistance(long distance) {
		this.distance = distance;
	}

	public long getCalories() {
		return calories;
	}

	public void setCalories(long calories) {
		this.calories = calories;
	}

	public long getSteps() {
		return steps;
	}

	public void setSteps(long steps) {
		this.steps = steps;
	}

	public Date getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(Date timestamp) {
		this.timestamp = timestamp;
	}

	public void setTimezone(String timezone) {
		this.timezone = timezone;
	}

	public String getSourceName() {
		return sourceName;
	}

	public void setSourceName(String sourceName) {
		this.sourceName = sourceName;
	}

	public void setFirstNote(String firstNote) {
		this.firstNote = firstNote;
	}

	public void setSecondNote(String secondNote) {
		this.secondNote = secondNote;
	}

	public void setThirdNote(String thirdNote) {
		this.thirdNote = thirdNote;
	}

	/**
	 * Any JSONException is swallowed, and the string of whatever keys were already put is
	 * returned. A null modifyState becomes 0, the same value the first EditAction constant
	 * produces, so the two cannot be told apart in the output.
	 */
	public String toJson(){
		JSONObject jobj = new JSONObject();
		
		try {
			if(modifyState == null){
				jobj.put("isModify", 0);
			}else{
				jobj.put("isModify", modifyState.ordinal());
			}
			jobj.put("memberID", memberId);
			jobj.put("distance", distance);
			jobj.put("calories", calories);
			jobj.put("steps", steps);
			// A null timestamp is written as 0 millis, which fromJson turns into new Date(0)
			// rather than back into null.
			if(timestamp == null){
				jobj.put("timestamp", 0);
			}else{
				jobj.put("timestamp", timestamp.getTime());
			}
			jobj.put("timezone", timezone);
			jobj.put("sourceName", sourceName);
			jobj.put("note1", firstNote);
			jobj.put("note2", secondNote);
			jobj.put("note3", thirdNote);
		} catch (JSONException e) {}
		
		return jobj.toString();
	}
	
	/**
	 * Overwrites every serialized field in place. A missing key reads as 0 for optInt and optLong,
	 * and as an empty string for optString. A missing isModify selects the first EditAction
	 * constant. An isModify outside the range of values() throws ArrayIndexOutOfBoundsException
	 * before any field is assigned.
	 */
	public void fromJson(JSONObject jobj){
		modifyState = EditAction.values()[jobj.optInt("isModify")];
		memberId = jobj.optLong("memberID");
		distance = jobj.optLong("distance");
		calories = jobj.optLong("calories");
		steps = jobj.optLong("steps");
		// After this line the timestamp is never null; an absent key gives the epoch.
		timestamp = new Date(jobj.optLong("timestamp"));
		timezone = jobj.optString("timezone");
		sourceName = jobj.optString("sourceName");
		firstNote = jobj.optString("note1");
		secondNote = jobj.optString("note2");
		thirdNote = jobj.optString("note3");
	}
	
	/**
	 * Returns the JSONObject itself, not a string. The counts are stored as decimal text, so steps
	 * 8421 becomes "8421".
	 */
	public JSONObject toSummaryJson(){
		JSONObject jobj = new JSONObject();
		
		try {
			jobj.put("steps", String.valueOf(steps));
			jobj.put("calories", String.valueOf(calories));
			jobj.put("distance", String.valueOf(distance));
			// The timestamp goes to FitUtils.formatDate as it is, including null.
			jobj.put("timestamp", FitUtils.formatDate(timestamp));
		} catch (JSONException e) {}
		
		return jobj;
	}
}
