/*
 * Dated item tagged RecordType.date, starting unsynced, not deleted, and stamped with its creation
 * time.
 */
package com.melridor.fit.ui.data;

import com.melridor.fit.constant.RecordType;

import java.util.Date;

public class DateData extends DataItem {

    public Date date;
    public boolean synced;
    public boolean deleted;
    public DateData() { 
        super();
        synced = false;
        deleted = false;
        date = new Date();
        type = RecordType.date;
    }
}
