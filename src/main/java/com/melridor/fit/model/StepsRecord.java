/*
 * Holds a member's step count for one day and converts it to and from JSON. The day is kept twice,
 * as a free-form date string and as a timeStamp Date, and neither is derived from the other.
 * toJson writes the modify state by ordinal and timeStamp as epoch milliseconds, with 0 for null.
 * fromJson reads the same keys back with opt* defaults. rowId and entryId are not part of the
 * JSON.
 */
package com.melridor.fit.model;

import com.melridor.fit.FitUtils;
import com.melridor.fit.constant.EditAction;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class StepsRecord {
    private long rowId = -1;

    /**
     * Never written to or read from JSON.
     */
    public int entryId = -1;
    public EditAction modifyState = EditAction.none;
    public long memberId = -1;
    public int steps = 0;
    /**
     * Written and read as given; nothing here checks its format or keeps it in step with
     * timeStamp.
     */
    public String date = "";
    public Date timeStamp = null;
    /**
     * Set from the current time's offset when the object is created; fromJson replaces it, with an
     * empty string when absent.
     */
    public String timezone = FitUtils.formatTimezoneOffset(new Date());
    public String note1 = "";
    public String note2 = "";
    public String note3 = "";

    public long getRowId() {
        return rowId;
    }

    public void setRowId(long rowId) {
        this.rowId = rowId;
    }

    public void setModifyState(EditAction modifyState) {
        this.modifyState = modifyState;
    }

    public EditAction getModifyState () {
        return this.modifyState;
    }

    public long getMemberId()                       {return memberId;}
    public void setMemberId(long value)             {this.memberId = value;}

    public void setSteps(int value)                 {this.steps = value;}

    public String getDate()                         {return this.date;}
    public void setDate(String value)               {this.date = value;}

    public Date getTimeStamp()                      {return this.timeStamp;}
    public void setTimeStamp(Date value)            {this.timeStamp = value;}

    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }

    public void setNote1(String note1) {
        this.note1 = note1;
    }

    public void setNote2(String note2) {
        this.note2 = note2;
    }

    public void setNote3(String note3) {
        this.note3 = note3;
    }

    //------------------------------------------------
    //  Methods below to do JSON transform
    //------------------------------------------------
    public String toJson() {
        JSONObject json = new JSONObject();
        // A failing put is swallowed, and the string holds only the keys put before it.
        try {

            if(this.modifyState == null) {
                json.put("isModify", 0);
            } else {
                json.put("isModify",   this.modifyState.ordinal());
            }
            json.put("memberID",       this.memberId);
            json.put("steps",          this.steps);
            json.put("date",           this.date);

            if(this.timeStamp == null) {
                // A null timeStamp is written as 0 and reads back as a Date at epoch 0.
                json.put("timeStamp", 0);
            } else {
                json.put("timeStamp", this.timeStamp.getTime());
            }

            json.put("timezone",       this.timezone);
            json.put("note1",          this.note1);
            json.put("note2",          this.note2);
            json.put("note3",          this.note3);
       } catch (JSONException je) {
            //caught JSONException is ignored
        }
        return json.toString();
   }

   public void fromJson(JSONObject json) {
        // Missing "isModify" gives the first EditAction constant; an out-of-range ordinal throws
        // ArrayIndexOutOfBoundsException uncaught.
        this.modifyState =  EditAction.values()[json.optInt("isModify")];
        this.memberId =     json.optLong("memberID");
        this.steps =        json.optInt("steps");
        this.date =         json.optString("date");
        // The key is "timeStamp" with a capital S, matching toJson but not the "timestamp" key
        // SleepRecord uses.
        this.timeStamp =    new Date(json.optLong("timeStamp"));
        this.timezone =     json.optString("timezone");
        this.note1 =        json.optString("note1");
        this.note2 =        json.optString("note2");
        this.note3 =        json.optString("note3");
    }
}
