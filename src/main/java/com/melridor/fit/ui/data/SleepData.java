/*
 * Sleep item tagged RecordType.sleep, with hours and minutes at 0; points and stages stay null
 * until assigned.
 */
package com.melridor.fit.ui.data;

import android.graphics.Point;

import com.melridor.fit.constant.RecordType;

import java.util.ArrayList;

public class SleepData extends DataItem {
    public int hours;
    public int minutes;
    public ArrayList<Point> points;
    public ArrayList<Integer> stages;

    public SleepData() {
        super();
        type = RecordType.sleep;
    }
}
