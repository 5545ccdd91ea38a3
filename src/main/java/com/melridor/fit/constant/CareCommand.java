/*
 * Lists commands for Care devices and scales, plus cloud sync, a search value, the outcomes
 * success and failed, and none.
 */
package com.melridor.fit.constant;

public enum CareCommand {
    none,
    CareGetBattery,
    CareSynctime,
    CareSetting_SetUserInformation,
    CareSetting_SetAlarm,
    CareSetting_SetStepsTarget,
    CareSetting_SetSystemUnit,
    CareUpdate_Setting,
    CareGetFitnessData,
    CareClearFitnessData,
    CareWriteFitnessDataToDB,
    CareGetPeripheral_FirmwareVersion,
    CareGetPeripheral_SerialNumber,
    CareGetPeripheral_MacAddress,
    CareWriteDeviceInfoToDB,
    ScalesConnecting,
    ScalesConnected,
    ScalesSetUTCTime,
    ScalesReadRecord,
    ScalesClearRecord,
    ScalesSetSetting,
    ScalesGetSetting,
    CloudSync,
    success,
    failed,
    FitPlusSearch

}
