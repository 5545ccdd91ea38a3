/*
 * Empty serializable base that every ORMLite row class in this package extends.
 */
package com.melridor.fit.datamodel;

import java.io.Serializable;

public class FitBaseDbModel implements Serializable{

}
