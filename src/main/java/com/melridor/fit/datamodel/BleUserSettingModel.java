/*
 * Serializable user settings: slot, sex, age, height as raw bytes, unit and privacy codes.
 */
package com.melridor.fit.datamodel;

public class BleUserSettingModel extends BleBaseDataModel
{
	public int userIndex;
	public int sex;
	public int age;
	public byte[] height;
	public int unit;
	public int privacy;
}
