/*
 * Describes one device linked to a member: product line, uuid, MAC address, details text, last
 * sync time, a DeviceType, last battery info and three notes, plus a local row id, sync flag and
 * edit state. toJson writes these fields as a flat JSON string, with the enums as ordinals and the
 * date as epoch millis. fromJson reads the same keys back into this instance. rowId and syncFlag
 * take no part in JSON.
 */
package com.melridor.fit.model;

import com.melridor.fit.constant.DeviceType;
import com.melridor.fit.constant.EditAction;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceInfoEntry {

	private long rowId;
	/**
	 * Only the constructor assigns it, and neither JSON method reads or writes it.
	 */
	public int syncFlag;
	public EditAction modifyState;
	public long memberId;
	public String productLine;
	public String uuid;
	public String macAddress;
	public String details;
	/**
	 * Null until set. toJson writes null as 0.
	 */
	public Date lastSyncTime;
	/**
	 * Starts as DeviceType.none and must stay non-null for toJson to finish.
	 */
	public DeviceType deviceType;
	public String lastBatteryInfo;
	public String firstNote;
	public String secondNote;
	public String thirdNote;
	
	public DeviceInfoEntry(){
		rowId = -1;
		syncFlag = -1;
		modifyState = EditAction.none;
		memberId = -1;
		productLine = "";
		uuid = "";
		macAddress = "";
		details = "";
		lastSyncTime = null;
		deviceType = DeviceType.none;
		lastBatteryInfo = "";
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

	public String getProductLine() {
		return productLine;
	}

	public void setProductLine(String productLine) {
		this.productLine = productLine;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getMacAddress() {
		return macAddress;
	}

	public void setMacAddress(String macAddress) {
		this.macAddress = macAddress;
	}

	public String getDetails() {
		return details;
	}

	public void setDetails(String details) {
		this.details = details;
	}

	public Date getLastSyncTime() {
		return lastSyncTime;
	}

	public void setLastSyncTime(Date lastSyncTime) {
		this.lastSyncTime = lastSyncTime;
	}

	public DeviceType getDeviceType() {
		return deviceType;
	}

	public void setDeviceType(DeviceType deviceType) {
		this.deviceType = deviceType;
	}

	public void setLastBatteryInfo(String lastBatteryInfo) {
		this.lastBatteryInfo = lastBatteryInfo;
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
	 * A JSONException is swallowed and yields whatever keys were put before it. A
	 * NullPointerException from deviceType is not caught by that block.
	 */
	public String toJson(){
		JSONObject jobj = new JSONObject();
		
		try{
			if(modifyState == null){
				jobj.put("isModify", 0);
			}else{
				jobj.put("isModify", modifyState.ordinal());
			}	
			jobj.put("memberID", memberId);
			jobj.put("productLine", productLine);
			jobj.put("uuid", uuid);
			jobj.put("macAddress", macAddress);
			jobj.put("details", details);
			// A null lastSyncTime becomes 0 millis, which fromJson turns into the epoch rather
			// than null.
			if(lastSyncTime == null){
				jobj.put("lastSyncTime", 0);
			}else{
				jobj.put("lastSyncTime", lastSyncTime.getTime());
			}
			// Unlike modifyState, this has no null check, so a null deviceType throws
			// NullPointerException out of toJson.
			jobj.put("deviceType", deviceType.ordinal());
			// The key is all lower case, matching what fromJson reads.
			jobj.put("lastbatteryinfo", lastBatteryInfo);
			jobj.put("note1", firstNote);
			jobj.put("note2", secondNote);
			jobj.put("note3", thirdNote);
		}catch (JSONException e) {}
		
		return jobj.toString();
	}
	
	/**
	 * Overwrites every serialized field in place. Missing keys give 0 or an empty string. An
	 * isModify outside EditAction's range throws ArrayIndexOutOfBoundsException before anything is
	 * assigned.
	 */
	public void fromJson(JSONObject jobj){
		modifyState = EditAction.values()[jobj.optInt("isModify")];
		memberId = jobj.optLong("memberID");
		productLine = jobj.optString("productLine");
		uuid = jobj.optString("uuid");
		macAddress = jobj.optString("macAddress");
		details = jobj.optString("details");
		// lastSyncTime is never null after this line, because an absent value becomes new Date(0).
		lastSyncTime = new Date(jobj.optLong("lastSyncTime"));
		// A deviceType ordinal out of range throws ArrayIndexOutOfBoundsException after the
		// earlier fields are already replaced. A missing key selects the first constant.
		deviceType = DeviceType.values()[jobj.optInt("deviceType")];
		lastBatteryInfo = jobj.optString("lastbatteryinfo");
		firstNote = jobj.optString("note1");
		secondNote = jobj.optString("note2");
		thirdNote = jobj.optString("note3");
	}
}
