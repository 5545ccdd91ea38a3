/*
 * Weight-goal record that round-trips through JSON: toJson writes each field under a fixed key and
 * fromJson reads it back. Enums are stored as ordinals and dates as epoch milliseconds. Keys must
 * match exactly in both methods, including the mixed-case "TargetWeightThisWeek" and "memberID".
 */
package com.melridor.fit.ui.data;

import com.melridor.fit.constant.EditAction;

import java.io.Serializable;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class GoalRecord implements Serializable {
    public long goalId;
    public long memberId;
    public EditAction modifyState;
    public boolean active;
    public float startWeight;
    public float targetWeight;
    public float targetWeightThisWeek;
    public Date startDate;
    public Date endDate;
    public String timezone;
    public String firstNote;
    public String secondNote;
    public String thirdNote;

    /**
     * Ids start at -1 and both dates at the construction time, whereas fromJson yields 0 and the
     * epoch for missing keys.
     */
    public GoalRecord() {
        goalId = -1;
        memberId = -1;
        modifyState = EditAction.none;
        active = false;
        startWeight = 0;
        targetWeight = 0;
        targetWeightThisWeek = 0;
        startDate = new Date();
        endDate = new Date();
        timezone = "";
        firstNote = "";
        secondNote = "";
        thirdNote = "";
    }

    public void setGoalId(long goalId) {
        this.goalId = goalId;
    }

    public long getMemberId() {
        return this.memberId;
    }

    public void setMemberId(long memberId) {
        this.memberId = memberId;
    }

    public void setModifyState(EditAction state) {
        this.modifyState = state;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setStartWeight(float weight) {
        this.startWeight = weight;
    }

    public float getTargetWeight() {
        return this.targetWeight;
    }

    public void setTargetWeight(float weight) {
        this.targetWeight = weight;
    }

    public float getTargetWeightThisWeek() {
        return this.targetWeightThisWeek;
    }

    public void setTargetWeightThisWeek(float weight) {
        this.targetWeightThisWeek = weight;
    }

    public void setStartDate(Date date) {
        this.startDate = date;
    }

    public void setEndDate(Date date) {
        this.endDate = date;
    }

    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }

    public void setFirstNote(String note) {
        this.firstNote = note;
    }

    public void setSecondNote(String note) {
        this.secondNote = note;
    }

    public void setThirdNote(String note) {
        this.thirdNote = note;
    }

    public String toJson() {

        JSONObject rootJson = new JSONObject();

        try {
            rootJson.put("goalid", this.goalId);
            rootJson.put("memberID", this.memberId);

            // A null state is written as 0, so it reads back as the first EditAction constant.
            if (this.modifyState == null) {
                rootJson.put("isModify", 0);
            } else {
                rootJson.put("isModify", this.modifyState.ordinal());
            }

            rootJson.put("isGoalActive", this.active);
            rootJson.put("startweight", this.startWeight);
            rootJson.put("targetweight", this.targetWeight);
            rootJson.put("TargetWeightThisWeek", this.targetWeightThisWeek);

            // Null dates are written as 0 and come back from fromJson as the epoch, not null.
            if (this.startDate == null) {
                rootJson.put("startdate", 0);
            } else {
                rootJson.put("startdate", this.startDate.getTime());
            }
            if (this.endDate == null) {
                rootJson.put("enddate", 0);
            } else {
                rootJson.put("enddate", this.endDate.getTime());
            }
            rootJson.put("timezone", this.timezone);
            rootJson.put("note1", this.firstNote);
            rootJson.put("note2", this.secondNote);
            rootJson.put("note3", this.thirdNote);
        } catch (JSONException ex) {
        }

        // Here put only throws for a non-finite number, such as a NaN weight. The empty catch then
        // skips the remaining keys and returns the partial object.
        return rootJson.toString();
    }

    public void fromJson(JSONObject root) {
        // Missing ids read as 0, not the -1 the constructor uses.
        this.goalId = root.optLong("goalid");
        this.memberId = root.optLong("memberID");
        // isModify is an ordinal: missing gives EditAction.values()[0], and a value past the last
        // constant throws ArrayIndexOutOfBoundsException.
        this.modifyState = EditAction.values()[root.optInt("isModify")];
        this.active = root.optBoolean("isGoalActive");
        // A missing weight reads as 0, matching the constructor, so a later toJson writes every
        // key.
        this.startWeight = (float) root.optDouble("startweight", 0);
        this.targetWeight = (float) root.optDouble("targetweight", 0);
        this.targetWeightThisWeek = (float) root.optDouble("TargetWeightThisWeek", 0);
        // optLong gives 0 for a missing key, so the date becomes the epoch; the milliseconds
        // written by toJson restore the same instant.
        this.startDate = new Date(root.optLong("startdate"));
        this.endDate = new Date(root.optLong("enddate"));
        // Missing strings read as empty, matching the constructor's defaults.
        this.timezone = root.optString("timezone");
        this.firstNote = root.optString("note1");
        this.secondNote = root.optString("note2");
        this.thirdNote = root.optString("note3");
    }
}
