/*
 * Holds one member's profile: identity, body measures, pregnancy data, privacy, a weight goal and
 * the dashboard item order. Fields are public and also have getters and setters. toJson builds a
 * JSON string, nesting the goal's JSON and an array of dashboard item JSON. fromJson restores from
 * a JSONObject inside one try, so a JSONException stops the remaining steps while fields assigned
 * before it keep their new values. Dates are stored as epoch milliseconds, with 0 for null, and
 * enums by ordinal.
 */
package com.melridor.fit.model;

import com.melridor.fit.constant.EditAction;
import com.melridor.fit.constant.UserGender;
import com.melridor.fit.constant.Visibility;
import com.melridor.fit.ui.data.DataItem;
import com.melridor.fit.ui.data.GoalRecord;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MemberProfile implements Serializable {
    /**
     * Private with only a setter, and never written to or read from JSON.
     */
    private long rowId = -1;

    public long memberId = -1;
    public String name = "";
    public Date birthday = null;
    public Date childBirthday = null;
    public Date lastSyncTime = null;
    /**
     * toJson calls ordinal on gender without a null check, so a null gender throws
     * NullPointerException, which the JSONException catch does not stop.
     */
    public UserGender gender = UserGender.male;
    public float height = 0f;
    public float weight = 0f;
    public float weightBeforePregnant = 0f;
    public String iconUrl = "";
    public boolean pregnant = false;
    public int scale100Id = -1;
    public Visibility privacy = Visibility.publish;
    public EditAction modifyState = EditAction.none;
    public int footLength = 0;
    public String note1 = "";
    public String note2 = "";
    public String note3 = "";
    /**
     * fromJson fills this instance rather than replacing it, so the object must not be null;
     * toJson also calls it directly.
     */
    public GoalRecord weightGoal = new GoalRecord();
    /**
     * fromJson replaces this list with a new one; setDashboardItems stores the caller's list as
     * given.
     */
    public ArrayList<DataItem> dashboardItems = new ArrayList<DataItem>();

    public void setRowId(long rowId)                   {this.rowId = rowId;}

    public long getMemberId()                          {return memberId;}
    public void setMemberId(long value)                {this.memberId = value;}

    public String getName()                            {return this.name;}
    public void setName(String value)                  {this.name = value;}

    public Date getBirthday()                          {return this.birthday;}
    public void setBirthday(Date value)                {this.birthday = value;}

    public void setChildBirthday(Date childBirthday) {
        this.childBirthday = childBirthday;
    }

    public void setLastSyncTime(Date lastSyncTime) {
        this.lastSyncTime = lastSyncTime;
    }

    public UserGender getGender()                      {return this.gender;}
    public void setGender(UserGender value)            {this.gender = value;}

    public float getHeight()                           {return this.height;}
    public void setHeight(float value)                 {this.height = value;}

    public float getWeight()                           {return this.weight;}
    public void setWeight(float value)                 {this.weight = value;}

    public float getWeightBeforePregnant()                   {return this.weightBeforePregnant;}
    public void setWeightBeforePregnant(float value)         {this.weightBeforePregnant = value;}

    public void setIconUrl(String url)                 {this.iconUrl = url;}

    public void setPregnant(boolean pregnant) {
        this.pregnant = pregnant;
    }

    public void setScale100Id(int scale100Id) {
        this.scale100Id = scale100Id;
    }

    public void setPrivacy(Visibility privacy) {
        this.privacy = privacy;
    }

    public EditAction getModifyState() {
        return modifyState;
    }

    public void setModifyState(EditAction modifyState) {
        this.modifyState = modifyState;
    }

    public void setFootLength(int footLength) {
        this.footLength = footLength;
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

    public void setWeightGoal(GoalRecord weightGoal) {
        this.weightGoal = weightGoal;
    }

    public void setDashboardItems(ArrayList<DataItem> dashboardItems) {
        this.dashboardItems = dashboardItems;
    }

    public String toJson() {
        JSONObject json = new JSONObject();
        // Only JSONException is caught; a put that throws skips every key after it, and the
        // partial string is still returned.
        try {
            json.put("memberID",             this.memberId);
            json.put("name",                 this.name);

            if(this.birthday == null) {
                // A null birthday is written as 0 and comes back from fromJson as a Date at epoch
                // 0.
                json.put("birthday", 0);
            } else {
                json.put("birthday", this.birthday.getTime());
            }
            if (this.childBirthday == null) {
                json.put("childBirthday", 0);
            } else {
                json.put("childBirthday", this.childBirthday.getTime());
            }
            if (this.lastSyncTime == null) {
                json.put("lastSyncTime", 0);
            } else {
                json.put("lastSyncTime", this.lastSyncTime.getTime());
            }

            json.put("gender",               this.gender.ordinal());

            // put with a NaN or infinite float throws JSONException, so a NaN height drops height
            // and every key after it.
            json.put("height",               this.height);
            json.put("weight",               this.weight);
            json.put("weightBeforePregnant", this.weightBeforePregnant);

            json.put("iconUrl",              this.iconUrl);

            json.put("isPregnant",           this.pregnant);
            json.put("scale100Id",           this.scale100Id);

            if(this.privacy == null) {
                // The key "Privacy" starts with a capital letter, and fromJson must read it the
                // same way; null is written as 0.
                json.put("Privacy", 0);
            } else {
                json.put("Privacy", this.privacy.ordinal());
            }
            if(this.modifyState == null) {
                json.put("isModify", 0);
            } else {
                json.put("isModify",             this.modifyState.ordinal());
            }
            // Spelled "footlength" in lower case, unlike the field; fromJson uses the same
            // spelling.
            json.put("footlength",              this.footLength);
            json.put("note1",                   this.note1);
            json.put("note2",                   this.note2);
            json.put("note3",                   this.note3);
            // Stores whatever GoalRecord.toJson returns; fromJson reads it back with optString and
            // parses it as a JSON object.
            json.put("WeightGoal", this.weightGoal.toJson());

            JSONArray dashboardArray = new JSONArray();
            // Items go into the array in list order, and parseDashboardItems rebuilds them in that
            // order.
            for(DataItem dataItem: this.dashboardItems) {
                dashboardArray.put(dataItem.toJson());
            }
            json.put("DashboardItemOrder", dashboardArray);
        } catch (JSONException je) {
            //caught JSONException is ignored
        }

        return json.toString();
    }

    public void fromJson(JSONObject json) {
        // Order matters here: dashboardItems is assigned before WeightGoal is parsed, so a bad
        // WeightGoal still leaves the new dashboard list in place, while a bad dashboard entry
        // throws first and leaves both the old list and the old goal.
        try {
            this.memberId =                 json.optLong("memberID");
            this.name =                     json.optString("name");
            this.birthday =                 new Date(json.optLong("birthday"));
            this.childBirthday =            new Date(json.optLong("childBirthday"));
            this.lastSyncTime =             new Date(json.optLong("lastSyncTime"));
            // A missing key gives ordinal 0; an ordinal beyond UserGender's range throws
            // ArrayIndexOutOfBoundsException, which is not a JSONException and is not caught.
            this.gender =                   UserGender.values()[json.optInt("gender")];
            // A missing key makes height 0. The same applies to weight and weightBeforePregnant.
            this.height =                   (float)json.optDouble("height", 0);
            this.weight =                   (float)json.optDouble("weight", 0);
            this.weightBeforePregnant =     (float)json.optDouble("weightBeforePregnant", 0);
            this.iconUrl =                  json.optString("iconUrl");
            this.pregnant =                 json.optBoolean("isPregnant");
            this.scale100Id =               json.optInt("scale100Id");
            // Missing "Privacy" gives the first Visibility constant; out-of-range ordinals throw
            // uncaught as with gender.
            this.privacy =                  Visibility.values()[json.optInt("Privacy")];
            this.modifyState =              EditAction.values()[json.optInt("isModify")];
            this.footLength =               json.optInt("footlength");
            this.note1 =                    json.optString("note1");
            this.note2 =                    json.optString("note2");
            this.note3 =                    json.optString("note3");
            // WeightGoal is read as text and parsed again, and it fills the existing GoalRecord in
            // place. If the key is missing or not a JSON object, the JSONException is caught and
            // weightGoal keeps its old values.
            this.dashboardItems =           this.parseDashboardItems(json.optJSONArray("DashboardItemOrder"));
            this.weightGoal.fromJson(new JSONObject(json.optString("WeightGoal")));
       } catch (JSONException je) {
            //caught JSONException is ignored
        }
    }

    /**
     * Returns a new list each call. A null array, such as a missing key, gives an empty list. For
     * three elements where the second is not JSON, the parse at i = 1 throws and the list built so
     * far is discarded with the exception.
     */
    public ArrayList<DataItem> parseDashboardItems(JSONArray jsonArray) throws JSONException {
        ArrayList<DataItem> dashboardItems = new ArrayList<DataItem>();
        if (jsonArray != null) {
            for(int i = 0; i < jsonArray.length(); i++) {
                DataItem item = new DataItem();
                // optString(i) returns a nested object's text or a string element's text, so both
                // shapes parse; a missing element gives an empty string and a JSONException.
                item.fromJson(new JSONObject(jsonArray.optString(i)));
                dashboardItems.add(item);
            }
        }
        return dashboardItems;
    }
}
