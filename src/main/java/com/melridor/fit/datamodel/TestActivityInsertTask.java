/*
 * Inserts every given TestDbActivityRecord with isModify set to 1 and no duplicate check, then
 * logs the table's row count under the "TestDatabase" tag; call() runs this and returns null.
 */
package com.melridor.fit.datamodel;

import android.util.Log;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.concurrent.Callable;

class TestActivityInsertTask implements Callable {
	TestActivityInsertTask(OrmDatabaseHelper helper, ArrayList TestListDbActivityRecord) {
		this.helper = helper;
		this.records = TestListDbActivityRecord;
	}

	public Object call() throws SQLException {
		return insertTestActivityRecords();
	}

	public Void insertTestActivityRecords() throws SQLException {
		for (TestDbActivityRecord r : (ArrayList<TestDbActivityRecord>) this.records) {
			r.isModify = 1;
			OrmDatabaseHelper.DaoTestActivityRecord.create(r);
		}
		// countOf runs a fresh count, so the logged size includes rows stored before this batch.
		Log.d("TestDatabase", "ORMLite table size (insert): "
				+ OrmDatabaseHelper.DaoTestActivityRecord.countOf());
		
		return null;
	}

	final OrmDatabaseHelper helper;

	private final ArrayList records;
}
