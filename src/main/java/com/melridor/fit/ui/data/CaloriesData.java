/*
 * Calorie item tagged RecordType.calories, with calories starting at 0.
 */
package com.melridor.fit.ui.data;

import com.melridor.fit.constant.RecordType;

public class CaloriesData extends DataItem {
    public int calories;
    public CaloriesData() {
        super();
        type = RecordType.calories;
    }
}
