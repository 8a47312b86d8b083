/*
 * Keeps one DBManager per process around a DataBaseHelper, created on the first call to create;
 * getDatabase asks the helper for a writable database on every call.
 */
package com.zenvaro.submithomeworkstudent.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * 本地数据库，整个进程共用一个
 */
public class DBManager {

	private static final String DB_NAME = "submithomework.db";
	private static final int DB_VERSION = 1;
	private static DBManager dbManager;

	private final DataBaseHelper helper;

	private DBManager(Context context) {
		// Uses the application context so the static instance never keeps an Activity alive.
		helper = new DataBaseHelper(context.getApplicationContext(), DB_NAME, null, DB_VERSION);
	}

	/** 创建或打开数据库 */
	public static synchronized DBManager create(Context context) {
		// Later calls ignore their context and return the first instance.
		if (dbManager == null) {
			dbManager = new DBManager(context);
		}
		return dbManager;
	}

	public SQLiteDatabase getDatabase() {
		return helper.getWritableDatabase();
	}
}
