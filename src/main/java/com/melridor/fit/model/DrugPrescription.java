/*
 * Holds one drug prescription for a member and turns it into a JSON string and back. toJson writes
 * enums as their ordinal and dates as epoch milliseconds, writing 0 when a date is null; fromJson
 * reads the same keys with the opt* getters, so missing keys become defaults rather than errors.
 * rowId is never written to or read from JSON, so it must be set by whoever loads the object.
 * After a round trip a null date comes back as a Date at epoch 0, not as null.
 */
package com.melridor.fit.model;

import com.melridor.fit.constant.EditAction;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class DrugPrescription {
    /**
     * -1 until a row id is assigned through setRowId; JSON never carries it.
     */
    private long rowId = -1;
    private long memberId = -1;

    /**
     * Stored in JSON by ordinal, so reordering the EditAction constants changes what stored
     * "isModify" values mean.
     */
    private EditAction modifyState= EditAction.none;

    private String drugName = "";
    /**
     * May stay null; toJson writes 0 for null and fromJson always builds a Date, so null turns
     * into epoch 0 after a round trip.
     */
    private Date prescriptionDate = null;
    private String prescriptionQuantity = "";

    private String dosage = "";
    private String usage = "";
    private String frequency = "";
    private String dosingTime = "";

    private boolean dosingNotify   = false;
    private boolean followUpNotify = false;
    /**
     * Same null handling as prescriptionDate: written as 0, read back as a Date at epoch 0.
     */
    private Date followUpDate = null;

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

    public Date getPrescriptionDate() {
        return prescriptionDate;
    }

    public void setPrescriptionDate(Date prescriptionDate) {
        this.prescriptionDate = prescriptionDate;
    }

    public String getPrescriptionQuantity() {
        return prescriptionQuantity;
    }

    public void setPrescriptionQuantity(String prescriptionQuantity) {
        this.prescriptionQuantity = prescriptionQuantity;
    }

    public String getDosage() {
        return dosage;
    }

    public void setDosage(String dosage) {
        this.dosage = dosage;
    }

    public String getUsage() {
        return usage;
    }

    public void setUsage(String usage) {
        this.usage = usage;
    }

    public String getFrequency() {
        return frequency;
    }

    public void setFrequency(String frequency) {
        this.frequency = frequency;
    }

    public String getDosingTime() {
        return dosingTime;
    }

    public void setDosingTime(String dosingTime) {
        this.dosingTime = dosingTime;
    }

    public boolean isDosingNotify() {
        return dosingNotify;
    }

    public void setDosingNotify(boolean dosingNotify) {
        this.dosingNotify = dosingNotify;
    }

    public boolean isFollowUpNotify() {
        return followUpNotify;
    }

    public void setFollowUpNotify(boolean followUpNotify) {
        this.followUpNotify = followUpNotify;
    }

    public Date getFollowUpDate() {
        return followUpDate;
    }

    public void setFollowUpDate(Date followUpDate) {
        this.followUpDate = followUpDate;
    }

    //------------------------------------------------
    //  Methods below to do JSON transform
    //------------------------------------------------
    public String toJson() {
        JSONObject json = new JSONObject();
        // A JSONException from any put is swallowed, so the keys after the failing one are skipped
        // and the partial object is still returned.
        try {
            // The key is spelled "memberID" and must match the key fromJson reads.
            json.put("memberID",  this.memberId);

            if(this.modifyState == null) {
                // A null state is written as 0, which fromJson reads back as the first EditAction
                // constant.
                json.put("isModify", 0);
            } else {
                json.put("isModify", this.modifyState.ordinal());
            }
            json.put("drugName",            this.drugName);

            if(prescriptionDate == null) {
                json.put("prescriptionDate", 0);
            } else {
                // getTime gives epoch milliseconds, the same unit fromJson passes to new Date.
                json.put("prescriptionDate", this.prescriptionDate.getTime());
            }

            json.put("prescriptionQuantity",this.prescriptionQuantity);
            json.put("dosage",              this.dosage);
            json.put("usage",               this.usage);
            json.put("frequency",           this.frequency);
            json.put("dosingTime",          this.dosingTime);
            json.put("dosingNotify",        this.dosingNotify);
            json.put("followUpNotify",      this.followUpNotify);

            if(this.followUpDate == null) {
                json.put("followUpDate", 0);
            } else {
                json.put("followUpDate", this.followUpDate.getTime());
            }
        } catch (JSONException je) {
            //caught JSONException is ignored
        }
        return json.toString();
   }

   public void fromJson(JSONObject json) {
        this.memberId =             json.optLong("memberID");
        // optInt gives 0 for a missing key; an ordinal outside EditAction's range throws
        // ArrayIndexOutOfBoundsException, which nothing here catches.
        this.modifyState =              EditAction.values()[json.optInt("isModify")];
        // optString gives an empty string when the key is missing, matching the field defaults.
        this.drugName =                 json.optString("drugName");
        // A Date is always built, so a missing or 0 value gives epoch 0, never null.
        this.prescriptionDate =         new Date(json.optLong("prescriptionDate"));
        this.prescriptionQuantity =     json.optString("prescriptionQuantity");
        this.dosage =                   json.optString("dosage");
        this.usage =                    json.optString("usage");
        this.frequency =                json.optString("frequency");
        this.dosingTime =               json.optString("dosingTime");
        // optBoolean gives false when the key is missing, which is also the field default.
        this.dosingNotify =             json.optBoolean("dosingNotify");
        this.followUpNotify =           json.optBoolean("followUpNotify");
        this.followUpDate =             new Date(json.optLong("followUpDate"));
    }
}
