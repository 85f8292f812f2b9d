/*
 * Opens the app's SQLite database jinan.db at schema version 3 through SQLiteOpenHelper, which
 * calls onCreate when the file is new and onUpgrade when the stored version is lower.
 */
package com.fenveria.jas.tool;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBTool extends SQLiteOpenHelper {

	public DBTool(Context context) {
		super(context, "jinan.db", null, 3);
		
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// New databases get the lydz column here; onUpgrade adds it to host tables from lower
		// versions.
		db.execSQL("create table host(id integer primary key autoincrement,himg varchart(500),hname varchart(50),hpwd varchart(4),hphone varchart(50),issel integer,lydz varchart(100))");
		db.execSQL("create table historyList(id integer primary key autoincrement,hphone varchart(50),czsj varchart(200),czna varchart(200),row1 varchart(200),row2 varchart(200),row3 varchart(200),row4 varchart(200),row5 varchart(200))");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("alter table host add lydz varchart(100)");
	}

}
