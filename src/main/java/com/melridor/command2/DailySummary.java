/*
 * Copies a member's body data and birthday into a plain holder of public ints.
 */
package com.melridor.command2;

import com.melridor.fit.model.MemberProfile;

import java.util.Calendar;

public class DailySummary {
    public int day;
    public int distance;
    public int energy;
    public int activityType;
    public int month;
    public int year;

    public DailySummary() {
    }

    /**
     * energy gets the rounded height, distance the rounded weight times 100 (70.4 gives 7000) and
     * activityType the gender's ordinal. The month is made 1-based.
     */
    public DailySummary(MemberProfile member) {
        this.energy = Math.round(member.getHeight());
        this.distance = Math.round(member.getWeight()) * 100;
        this.activityType = member.getGender().ordinal();
        Calendar cal = Calendar.getInstance();
        cal.setTime(member.getBirthday());
        this.year = cal.get(1);
        this.month = cal.get(2) + 1;
        this.day = cal.get(5);
    }
}
