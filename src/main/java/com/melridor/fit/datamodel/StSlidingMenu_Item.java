/*
 * Plain holder of two strings for one sliding-menu entry, both empty by default.
 */
package com.melridor.fit.datamodel;

public class StSlidingMenu_Item 
{
	public String textView = "";
	public String imageView = "";
}
