/*
 * Four filter mode constants, Defaut, Name, Message and All, with no further state.
 */
package com.melridor.fit.service;

public enum FilterMode
{
    Defaut,
    Name,
    Message,
    All;
}
