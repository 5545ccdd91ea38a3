/*
 * Step-count item tagged RecordType.steps, with count starting at 0.
 */
package com.melridor.fit.ui.data;

import com.melridor.fit.constant.RecordType;

public class StepsData extends DataItem {
    public int count;
    public StepsData() {
        super();
        type = RecordType.steps;
    }
}
