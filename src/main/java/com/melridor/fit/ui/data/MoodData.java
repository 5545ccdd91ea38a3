/*
 * Mood item tagged RecordType.mood, starting at MoodLevel.okay and not notified.
 */
package com.melridor.fit.ui.data;

import com.melridor.fit.constant.MoodLevel;
import com.melridor.fit.constant.RecordType;

public class MoodData extends DataItem {
    public MoodLevel level;
    public boolean notified;

    public MoodData() {
        super();
        type = RecordType.mood;
        level = MoodLevel.okay;
        notified = false;
    }
}
