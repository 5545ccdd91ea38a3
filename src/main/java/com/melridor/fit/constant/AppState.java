/*
 * Holds app-wide static state: an active flag and two listener references that stay null until
 * assigned.
 */
package com.melridor.fit.constant;

import com.melridor.fit.service.NotificationListener;
import com.melridor.fit.service.PhoneCallListener;

public class AppState {
    public static boolean active = false;
    public static PhoneCallListener fitService = null;
    public static NotificationListener notificationListener = null;
}
