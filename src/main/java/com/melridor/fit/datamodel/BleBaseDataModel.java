/*
 * Empty serializable base type that the user record and user setting models extend.
 */
package com.melridor.fit.datamodel;

import java.io.Serializable;

public class BleBaseDataModel implements Serializable
{

}
