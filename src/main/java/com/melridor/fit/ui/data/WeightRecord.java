/*
 * Serializable weight reading; toString dereferences date, so a null date throws
 * NullPointerException.
 */
package com.melridor.fit.ui.data;

import java.util.Date;

public class WeightRecord extends RecordBase {
    public int id;
    public int recordNo;
    public Date date;
    public float weight;
    @Override
    public String toString() {
        return "ID:" + id
                + ", Rec:" + recordNo
                + ", Date:" + date.toString()
                + ", Weight:" + weight;
    }
}
