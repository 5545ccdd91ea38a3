/*
 * Holds one drug record for a member (name, chemical name, dosage form and description) with a row
 * id and edit state. The fields are exchanged as a flat JSON string through toJson and fromJson.
 * rowId is never serialized.
 */
package com.melridor.fit.model;

import com.melridor.fit.constant.EditAction;

import org.json.JSONException;
import org.json.JSONObject;

public class DrugEntry {

	private long rowId;
	private long memberId;
	private EditAction modifyState;
	private String drugName;
	/**
	 * These three fields have no accessors; they are filled only by fromJson or left empty.
	 */
	private String chemicalName;
	private String dosageForm;
	private String drugDescription;
	
	public DrugEntry(){
		rowId = -1;
		memberId = -1;
		modifyState = EditAction.none;
		drugName = "";
		chemicalName = "";
		dosageForm = "";
		drugDescription = "";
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
	public EditAction getModifyState() {
		return modifyState;
	}
	public void setModifyState(EditAction modifyState) {
		this.modifyState = modifyState;
	}
	public String getDrugName() {
		return drugName;
	}
	public void setDrugName(String drugName) {
		this.drugName = drugName;
	}
	
	/**
	 * A null modifyState is written as 0, the same value the first EditAction constant produces. A
	 * swallowed JSONException returns the keys put so far.
	 */
	public String toJson(){
		JSONObject jobj = new JSONObject();
		
		try {
			jobj.put("memberID", memberId);
			
			if(modifyState == null){
				jobj.put("isModify", 0);
			}else{
				jobj.put("isModify", modifyState.ordinal());
			}
			
			jobj.put("drugName", drugName);
			jobj.put("chemicalName", chemicalName);
			jobj.put("dosageForm", dosageForm);
			jobj.put("drugDescription", drugDescription);
		} catch (JSONException e) {}
		
		return jobj.toString();
	}
	
	/**
	 * memberId is assigned before the isModify lookup, so an out-of-range ordinal throws
	 * ArrayIndexOutOfBoundsException with memberId already replaced. Missing string keys become
	 * empty strings.
	 */
	public void fromJson(JSONObject jobj){
		memberId = jobj.optLong("memberID");
		modifyState = EditAction.values()[jobj.optInt("isModify")];
		drugName = jobj.optString("drugName");
		chemicalName = jobj.optString("chemicalName");
		dosageForm = jobj.optString("dosageForm");
		drugDescription = jobj.optString("drugDescription");
	}
	
}
