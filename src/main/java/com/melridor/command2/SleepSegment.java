/*
 * Pairs a sleep item's end boundary with its mapped sleep type.
 */
package com.melridor.command2;

import java.util.Date;

class SleepSegment {
    public Date startTime;
    public int sleepType;
}
