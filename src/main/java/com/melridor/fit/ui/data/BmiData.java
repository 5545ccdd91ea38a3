/*
 * BMI item tagged RecordType.BMI, with an empty note by default.
 */
package com.melridor.fit.ui.data;

import com.melridor.fit.constant.RecordType;

public class BmiData extends DataItem {
    public String note;

    public BmiData() {
        super();
        type = RecordType.BMI;
        note = "";
    }
}
