/*
 * Scale item tagged RecordType.scales, with label, brand, model, note and unit empty and active
 * false.
 */
package com.melridor.fit.ui.data;

import com.melridor.fit.constant.RecordType;

public class ScaleData extends DataItem {
    public String label;
    public String brand;
    public String model;
    public String note;
    public String unit;
    public boolean active;

    public ScaleData() {
        super();
        type = RecordType.scales;
        label = "";
        brand = "";
        model = "";
        note = "";
        unit = "";
        active = false;
    }
}
