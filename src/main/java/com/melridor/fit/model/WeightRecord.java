/*
 * Holds one weight measurement for a member, with comment, input source, mood, timezone and notes,
 * and converts it to and from JSON. Enums are written by ordinal, with 0 when null, and read back
 * by indexing values(), so the constant order in each enum is part of the stored format. The
 * timestamp is written as epoch milliseconds, with 0 for null, and always read back as a Date.
 * rowId and entryId are not part of the JSON.
 */
package com.melridor.fit.model;

import com.melridor.fit.FitUtils;
import com.melridor.fit.constant.EditAction;
import com.melridor.fit.constant.MeasureSource;
import com.melridor.fit.constant.MoodLevel;

import java.io.Serializable;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class WeightRecord implements Serializable {
    private long rowId = -1;

    /**
     * Never written to or read from JSON.
     */
    public int          entryId = -1;
    public String       comment = "";
    /**
     * A null source is written as 0 and comes back as the first MeasureSource constant.
     */
    public MeasureSource inputSource = MeasureSource.manual;
    public EditAction modifyState = EditAction.none;
    public long memberId = -1;
    /**
     * A null mood is written as 0 and comes back as the first MoodLevel constant.
     */
    public MoodLevel mood = MoodLevel.okay;
    public Date timestamp = null;
    /**
     * Set from the current time's offset when the object is created; fromJson overwrites it, with
     * an empty string when absent.
     */
    public String timezone = FitUtils.formatTimezoneOffset(new Date());
    public float weight = 0f;
    public String note1 = "";
    public String note2 = "";
    public String note3 = "";

    public long getRowId()                          {return this.rowId;}
    public void setRowId(long rowId)                {this.rowId = rowId;}

    public void setComment(String value)            {this.comment = value;}
    public void setInputSource(MeasureSource value) {this.inputSource = value;}

    public EditAction getModifyState()                       {return modifyState;}
    public void setModifyState(EditAction value)             {this.modifyState = value;}

    public long getMemberId()                       {return memberId;}
    public void setMemberId(long value)             {this.memberId = value;}

    public void setMood(MoodLevel mood) {
        this.mood = mood;
    }

    public Date getTimestamp()                      {return timestamp;}
    public void setTimestamp(Date timestamp) {
        this.timestamp = timestamp;
    }

    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }

    public float getWeight()                           {return this.weight;}
    public void setWeight(float value)                 {this.weight = value;}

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
            // The puts run in order; a JSONException skips the later keys and the partial string
            // is still returned.
            json.put("comment",     this.comment);

            if(this.inputSource == null) {
                json.put("inputSource", 0);
            } else {
                json.put("inputSource", this.inputSource.ordinal());
            }
            if(this.modifyState == null) {
                json.put("isModify", 0);
            } else {
                json.put("isModify",   this.modifyState.ordinal());
            }
            json.put("memberID",       this.memberId);
            if(this.mood == null) {
                json.put("mood", 0);
            } else {
                json.put("mood",       this.mood.ordinal());
            }
            if (this.timestamp == null) {
                // A null timestamp is written as 0 and reads back as a Date at epoch 0.
                json.put("timestamp", 0);
            } else {
                json.put("timestamp", this.timestamp.getTime());
            }
            json.put("timezone",       this.timezone);
            // The float goes in as a double. NaN or infinity cannot be put, so the weight key is
            // then left out and reads back as NaN.
            if (!Float.isNaN(this.weight) && !Float.isInfinite(this.weight)) {
                json.put("weight",         this.weight);
            }
            json.put("note1",          this.note1);
            json.put("note2",          this.note2);
            json.put("note3",          this.note3);
       } catch (JSONException je) {
            //caught JSONException is ignored
        }
        return json.toString();
   }

    public void fromJson(JSONObject json) {
        this.comment =      json.optString("comment");
        // A missing key gives index 0; an ordinal outside MeasureSource's range throws
        // ArrayIndexOutOfBoundsException, which nothing here catches.
        this.inputSource =  MeasureSource.values()[(json.optInt("inputSource"))];
        this.modifyState =  EditAction.values()[json.optInt("isModify")];
        this.memberId =     json.optLong("memberID");
        // Out-of-range mood ordinals throw the same way as inputSource.
        this.mood =         MoodLevel.values()[json.optInt("mood")];
        // Always builds a Date, so a missing timestamp becomes epoch 0 rather than null.
        this.timestamp =    new Date(json.optLong("timestamp"));
        this.timezone =     json.optString("timezone");
        // optDouble gives NaN when weight is missing, so weight becomes NaN, not 0. Writing it
        // back with toJson then leaves the weight key out.
        this.weight =       (float)json.optDouble("weight");
        this.note1 =        json.optString("note1");
        this.note2 =        json.optString("note2");
        this.note3 =        json.optString("note3");
    }
}
