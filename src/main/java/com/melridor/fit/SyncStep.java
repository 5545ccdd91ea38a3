/*
 * Names the stages of a device sync: setup writes such as time, user info, alarm, targets and
 * units, info reads, and begin and end markers for sport and sleep data.
 */
package com.melridor.fit;

public enum SyncStep {
    none,
    syncTime,
    setUserInfo,
    setAlarm,
    setStepsTarget,
    setUnitInfo,
    setIdleAlert,
    setAntiLost,
    setHand,
    getBasicInfo,
    getSerialNumber,
    getMacAddr,
    healthStart,
    healthFinish,
    healthSportTodayBegin,
    healthSportTodayEnd,
    healthSleepTodayBegin,
    healthSleepTodayEnd,
    healthSportHistoryBegin,
    healthSportHistoryEnd,
    healthSleepHistoryBegin,
    healthSleepHistoryEnd,
}
