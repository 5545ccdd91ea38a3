/*
 * Goal item tagged RecordType.goal, created inactive with priority 0 and an empty title, notes and
 * tag.
 */
package com.melridor.fit.ui.data;

import com.melridor.fit.constant.RecordType;

public class GoalData extends DataItem {
    public boolean active;
    public String title;
    public String notes;
    public String tag;
    public int priority;
    public GoalData() {
        super();
        type = RecordType.goal;
        active = false;
        title = "";
        notes = "";
        tag = "";
        priority = 0;
    }
}
