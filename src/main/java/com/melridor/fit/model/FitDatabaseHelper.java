/*
 * Defines the local SQLite schema and how it is rebuilt. SQLiteOpenHelper calls onCreate when the
 * database file is first made and onUpgrade when the stored version is lower than VERSION. Each
 * table stores the whole object as JSON text in its obj_ column. Beside it sit a copied id, a
 * modify flag and a few copied fields for querying, plus, in most tables, a foreign key to
 * tb_MemberProfile. An upgrade drops every table and recreates it, so all local rows are lost
 * whenever VERSION goes up.
 */
package com.melridor.fit.model;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class FitDatabaseHelper extends SQLiteOpenHelper {
    /**
     * Raising this number makes onUpgrade run on existing installs, which wipes every table.
     */
    private static int VERSION = 4;
    public FitDatabaseHelper(Context context) {
        // Opens or creates the named database file; the null factory means the default cursor
        // factory is used.
        super(context, "Fit_Database.db", null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Member rows are the parent that every other table's fkey_ column points at. SQLite
        // enforces those FOREIGN KEY clauses only when foreign key support is on for the
        // connection, and nothing in this class turns it on.
        db.execSQL("CREATE TABLE tb_MemberProfile(" +
                "pkey_MemberProfile INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "obj_MemberProfile TEXT," +
                "int_id_MemberProfile INTEGER," +
                "int_modify_MemberProfile INTEGER);");

        // Activity rows keep the time twice, as integer timestamp and as datetime text, plus
        // distance, calories and steps copied out of the JSON so they can be queried directly.
        db.execSQL("CREATE TABLE tb_ActivityRecord(" +
                "pkey_ActivityRecord INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "obj_ActivityRecord TEXT," +
                "int_id_ActivityRecord INTEGER," +
                "txt_sourceName_ActivityRecord TEXT," +
                "int_modify_ActivityRecord INTEGER," +
                "int_timestamp_ActivityRecord INTEGER," +   // timestamp
                "txt_datetime_ActivityRecord TEXT," +       // datetime
                "int_distance_ActivityRecord INTEGER," +
                "int_calories_ActivityRecord INTEGER," +
                "int_steps_ActivityRecord INTEGER," +
                "fkey_ActivityRecord INTEGER," +
                "FOREIGN KEY(fkey_ActivityRecord) REFERENCES tb_MemberProfile(pkey_MemberProfile));");

        // Device rows copy type, MAC text and product text out of the JSON for lookups.
        db.execSQL("CREATE TABLE tb_DeviceInfo(" +
                "pkey_DeviceInfo INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "obj_DeviceInfo TEXT," +
                "int_id_DeviceInfo INTEGER," +
                "int_modify_DeviceInfo INTEGER," +
                "int_type_DeviceInfo INTEGER," +
                "txt_mac_DeviceInfo TEXT," +
                "txt_product_DeviceInfo TEXT," +
                "fkey_DeviceInfo INTEGER," +
                "FOREIGN KEY(fkey_DeviceInfo) REFERENCES tb_MemberProfile(pkey_MemberProfile));");

        // Sleep rows copy the source name, both time forms and the score out of the JSON.
        db.execSQL("CREATE TABLE tb_SleepRecord(" +
                "pkey_SleepRecord INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "obj_SleepRecord TEXT," +
                "int_id_SleepRecord INTEGER," +
                "txt_sourceName_SleepRecord TEXT," +
                "int_modify_SleepRecord INTEGER," +
                "int_timestamp_SleepRecord INTEGER," +      // timestamp
                "txt_datetime_SleepRecord TEXT," +          // datetime
                "int_score_SleepRecord INTEGER," +
                "fkey_SleepRecord INTEGER," +
                "FOREIGN KEY(fkey_SleepRecord) REFERENCES tb_MemberProfile(pkey_MemberProfile));");

        // Steps target rows keep a date text column instead of a datetime one, alongside the
        // integer timestamp.
        db.execSQL("CREATE TABLE tb_StepsTarget(" +
                "pkey_StepsTarget INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "obj_StepsTarget TEXT," +
                "int_id_StepsTarget INTEGER," +
                "int_modify_StepsTarget INTEGER," +
                "int_timestamp_StepsTarget INTEGER," +      // timestamp
                "txt_date_StepsTarget TEXT," +              // date
                "fkey_StepsTarget INTEGER," +
                "FOREIGN KEY(fkey_StepsTarget) REFERENCES tb_MemberProfile(pkey_MemberProfile));");

        // Weight rows keep only the time columns beside the JSON; the weight value itself lives
        // only in obj_WeightRecord.
        db.execSQL("CREATE TABLE tb_WeightRecord(" +
                "pkey_WeightRecord INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "obj_WeightRecord TEXT," +
                "int_id_WeightRecord INTEGER," +
                "int_modify_WeightRecord INTEGER," +
                "int_timestamp_WeightRecord INTEGER," +      // timestamp
                "txt_datetime_WeightRecord TEXT," +          // datetime
                "fkey_WeightRecord INTEGER," +
                "FOREIGN KEY(fkey_WeightRecord) REFERENCES tb_MemberProfile(pkey_MemberProfile));");

        // Blood pressure rows keep only the time columns beside the JSON.
        db.execSQL("CREATE TABLE tb_BloodPressureRecord(" +
                "pkey_BloodPressureRecord INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "obj_BloodPressureRecord TEXT," +
                "int_id_BloodPressureRecord INTEGER," +
                "int_modify_BloodPressureRecord INTEGER," +
                "int_timestamp_BloodPressureRecord INTEGER," +      // timestamp
                "txt_datetime_BloodPressureRecord TEXT," +          // datetime
                "fkey_BloodPressureRecord INTEGER," +
                "FOREIGN KEY(fkey_BloodPressureRecord) REFERENCES tb_MemberProfile(pkey_MemberProfile));");

        // Drug info rows copy the drug name into its own column.
        db.execSQL("CREATE TABLE tb_DrugInfo(" +
                "pkey_DrugInfo INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "obj_DrugInfo TEXT," +
                "int_id_DrugInfo INTEGER," +
                "int_modify_DrugInfo INTEGER," +
                "txt_drugName_DrugInfo TEXT," +
                "fkey_DrugInfo INTEGER," +
                "FOREIGN KEY(fkey_DrugInfo) REFERENCES tb_MemberProfile(pkey_MemberProfile));");

        // Drug reminder rows copy the drug name the same way as tb_DrugInfo.
        db.execSQL("CREATE TABLE tb_DrugReminder(" +
                "pkey_DrugReminder INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "obj_DrugReminder TEXT," +
                "int_id_DrugReminder INTEGER," +
                "int_modify_DrugReminder INTEGER," +
                "txt_drugName_DrugReminder TEXT," +
                "fkey_DrugReminder INTEGER," +
                "FOREIGN KEY(fkey_DrugReminder) REFERENCES tb_MemberProfile(pkey_MemberProfile));");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS tb_MemberProfile");
        db.execSQL("DROP TABLE IF EXISTS tb_ActivityRecord");
        db.execSQL("DROP TABLE IF EXISTS tb_DeviceInfo");
        db.execSQL("DROP TABLE IF EXISTS tb_SleepRecord");
        db.execSQL("DROP TABLE IF EXISTS tb_StepsTarget");
        db.execSQL("DROP TABLE IF EXISTS tb_WeightRecord");
        db.execSQL("DROP TABLE IF EXISTS tb_BloodPressureRecord");

        db.execSQL("DROP TABLE IF EXISTS tb_DrugInfo");
        db.execSQL("DROP TABLE IF EXISTS tb_DrugReminder");
        // Each table onCreate makes must be dropped above first, or its CREATE TABLE would fail on
        // a table that already exists.
        onCreate(db);
    }
}
