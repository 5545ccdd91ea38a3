/*
 * Serializable base for device models, whose type tag starts as none.
 */
package com.melridor.fit.datamodel;

import com.melridor.fit.constant.DeviceType;

import java.io.Serializable;

public class FitBaseDeviceModel implements Serializable
{
	 /**
	  * The type is fully qualified because the field named DeviceType hides the type name.
	  */
	 public DeviceType DeviceType =  com.melridor.fit.constant.DeviceType.none;
}
