/*
 * Distance item tagged RecordType.distances, with distance starting at 0.
 */
package com.melridor.fit.ui.data;

import com.melridor.fit.constant.RecordType;

public class DistanceData extends DataItem {
    public float distance;
    public DistanceData() {
        super();
        type = RecordType.distances;
    }
}
