/*
 * Blood-pressure reading tagged RecordType.bloodPressure, with all four readings starting at 0.
 */
package com.melridor.fit.ui.data;

import com.melridor.fit.constant.RecordType;

public class BloodPressureData extends DataItem {
    public int systolic;
    public int diastolic;
    public int pulse;
    public int heartRate;

    public BloodPressureData() {
        super();
        type = RecordType.bloodPressure;
    }
}
