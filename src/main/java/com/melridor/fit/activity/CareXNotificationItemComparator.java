/*
 * Orders notification items by title alone; compare casts both arguments, so any other element
 * type throws ClassCastException, then hands them to compareLabels.
 */
package com.melridor.fit.activity;

import java.util.Comparator;

class CareXNotificationItemComparator implements Comparator {
    final CareXNotificationSetting setting;

    CareXNotificationItemComparator(CareXNotificationSetting setting) {
        this.setting = setting;
    }
    
    @Override
    public int compare(Object object1, Object object2) {
        return compareLabels((CareXNotificationItem) object1, (CareXNotificationItem) object2);
    }

    /**
     * For example, "Zoom" sorts before "alarm", because 'Z' is 90 and 'a' is 97.
     */
    public int compareLabels(CareXNotificationItem object1, CareXNotificationItem object2) {
        // Case-sensitive, so uppercase titles sort before lowercase ones; a null title throws.
        return object1.title.compareTo(object2.title);
    }
}
