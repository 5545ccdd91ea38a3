/*
 * ORMLite-mapped device row in tbDeviceInfo, bound to a member and linked to its profile, plus a
 * method that turns it into a sync request body. toJSONObject reads the row's fields and the
 * static SyncFlow.auth_token and wraps one entry in an inputData array.
 */
package com.melridor.fit.datamodel;

import com.melridor.fit.SyncFlow;
import com.melridor.fit.constant.DeviceType;
import com.melridor.fit.constant.EditAction;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@DatabaseTable(tableName = "tbDeviceInfo")
public class DbDeviceInfo extends FitBaseDbModel {
	/**
	 * The database assigns this key on create.
	 */
	@DatabaseField(generatedId = true)
    public int DeviceInfoId;
	
	@DatabaseField
    public EditAction isModify;
	
	@DatabaseField
    public long memberID;
	
	@DatabaseField
    public String productLine;
	
	@DatabaseField
    public String uuid;
	
	@DatabaseField
    public DeviceType deviceType;
	
	@DatabaseField
    public String macAddress;
	@DatabaseField
    public String details;
	@DatabaseField
    public String lastbatteryinfo;
	@DatabaseField(dataType = DataType.DATE)
    public Date lastSyncTime;
	
	@DatabaseField
    public String note1;
    @DatabaseField
    public String note2;
    @DatabaseField
    public String note3;
	
	/**
	 * Stores the profile's id; the full profile is loaded automatically when this row is read.
	 */
	@DatabaseField(foreign = true, foreignAutoRefresh = true)
    public DbMemberProfile dbMemberProfile;
	
	/**
	 * Returns {"inputData":[{...}]} with exactly one entry; if a put or the details parse throws
	 * JSONException, the trace is printed and ret comes back as an empty object, because ret.put
	 * runs last.
	 */
	public JSONObject toJSONObject() {
		JSONObject ret = new JSONObject();
		try {
			JSONArray inputData = new JSONArray();
			JSONObject input = new JSONObject();
			// Token is read from the static SyncFlow.auth_token at call time.
			input.put("gid", SyncFlow.auth_token);
			// Sent as text, so memberID 42 becomes "42".
			input.put("memberID", String.valueOf(memberID));
			// Android's org.json drops a key put with null, so a null productLine or macAddress is
			// left out.
			input.put("productLine", productLine);
			// Unlike the other strings, uuid is always present: null becomes an empty string.
			if (uuid != null) {
				input.put("uuid", this.uuid);
			} else {
				input.put("uuid", "");
			}
			input.put("macAddress", macAddress);
			// details must hold JSON object text; it is parsed and nested as an object, not sent
			// as a string.
			input.put("details", new JSONObject(details));
			// Formats in the device's default time zone; a null lastSyncTime is sent as an empty
			// string.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			input.put("lastSyncTime", lastSyncTime != null ? sdf.format(lastSyncTime) : "");
			inputData.put(input);
			ret.put("inputData", inputData);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return ret;
	}
}
