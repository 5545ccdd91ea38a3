/*
 * Callbacks from drug rows, each given the row position and drug name.
 */
package com.melridor.fit.adapter;

public interface DrugActionListener
{
    public void onSelect(int position, String name);
    public void onRemove(int position, String name);
}
