package com.norvefen.core.model;

import java.util.ArrayList;

/**
 * The records read from a device in one reply.
 */
public interface RecordSet<T> {

	ArrayList<T> getRecords();
}
