package com.melridor.command2;

/**
 * Idle alert window that SetupCommands.setDeviceSettings sends to the band: start and end as hour
 * and minute, interval in minutes, and days as a weekday bit mask (0 = off).
 */
public class IdleAlertData {
    public int startHour;
    public int startMinute;
    public int endHour;
    public int endMinute;
    public int interval;
    public int days;

    public void setStartHour(int startHour) {
        this.startHour = startHour;
    }

    public void setStartMinute(int startMinute) {
        this.startMinute = startMinute;
    }

    public void setEndHour(int endHour) {
        this.endHour = endHour;
    }

    public void setEndMinute(int endMinute) {
        this.endMinute = endMinute;
    }

    public void setIntervalMinutes(int interval) {
        this.interval = interval;
    }

    /**
     * On means every weekday, as the Care bands always get all seven days.
     */
    public void setEnabled(boolean enabled) {
        this.days = enabled ? 0x7F : 0;
    }
}
