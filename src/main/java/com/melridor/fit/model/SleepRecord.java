/*
 * Holds one sleep score for a member at a point in time and converts it to and from JSON. toJson
 * and fromJson round trip the modify state, member, score, timestamp, timezone, source name and
 * notes; rowId and entryId stay out of JSON. toSummaryJson builds a smaller object for display,
 * with the score as text and the timestamp formatted through FitUtils. A null timestamp is written
 * as 0 and reads back as a Date at epoch 0.
 */
package com.melridor.fit.model;

import com.melridor.fit.FitUtils;
import com.melridor.fit.constant.EditAction;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class SleepRecord {
    private long rowId = -1;

    /**
     * Never written to or read from JSON.
     */
    public int entryId = -1;
    public EditAction modifyState = EditAction.none;
    public long memberId = -1;
    public int score = 0;
    public Date timestamp = null;
    /**
     * Computed from the moment the object is created; fromJson overwrites it, with an empty string
     * if the key is missing.
     */
    public String timezone = FitUtils.formatTimezoneOffset(new Date());
    public String sourceName = "";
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

    public EditAction getModifyState() {
        return modifyState;
    }

    public long getMemberId()                          {return memberId;}
    public void setMemberId(long value)                {this.memberId = value;}

    public int getScore()                              {return score;}
    public void setScore(int value)                    {this.score = value;}

    public Date getTimestamp()                         {return timestamp;}
    public void setTimestamp(Date timestamp) {
        this.timestamp = timestamp;
    }
    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }

    public String getSourceName()                      {return this.sourceName;}
    public void setSourceName(String sourceName) {
        this.sourceName = sourceName;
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
        try {
            if(this.modifyState == null) {
                // A null state is written as 0 and reads back as the first EditAction constant.
                json.put("isModify", 0);
            } else {
                json.put("isModify",   this.modifyState.ordinal());
            }
            json.put("memberID",       this.memberId);
            json.put("score",          this.score);

            if(this.timestamp == null) {
                json.put("timestamp", 0);
            } else {
                json.put("timestamp", this.timestamp.getTime());
            }

            json.put("timezone",       this.timezone);
            json.put("sourceName",     this.sourceName);
            json.put("note1",          this.note1);
            json.put("note2",          this.note2);
            json.put("note3",          this.note3);
       } catch (JSONException je) {
            //caught JSONException is ignored
        }
        return json.toString();
   }

   public void fromJson(JSONObject json) {
        // A missing key gives ordinal 0; an ordinal beyond EditAction's range throws
        // ArrayIndexOutOfBoundsException uncaught.
        this.modifyState =  EditAction.values()[json.optInt("isModify")];
        this.memberId =     json.optLong("memberID");
        this.score =        json.optInt("score");
        // Always builds a Date, so a missing or 0 timestamp becomes epoch 0.
        this.timestamp =    new Date(json.optLong("timestamp"));
        this.timezone =     json.optString("timezone");
        this.sourceName =   json.optString("sourceName");
        this.note1 =        json.optString("note1");
        this.note2 =        json.optString("note2");
        this.note3 =        json.optString("note3");
    }

    //-------------------------------------------------------
    //  Methods below to output specific data in JSON format
    //-------------------------------------------------------
    public JSONObject toSummaryJson() {
        // A JSONException is swallowed and the object holds whatever was put before it.
        JSONObject jsonRecord = new JSONObject();
        try {
            // The score goes in as text, so 82 becomes "82" rather than a number.
            jsonRecord.put("score", String.valueOf(this.score));
            // The timestamp is passed to FitUtils.formatDate as is, including when it is null.
            jsonRecord.put("timestamp", FitUtils.formatDate(this.timestamp));
        } catch(JSONException e) {

        }
        return jsonRecord;
    }
}
