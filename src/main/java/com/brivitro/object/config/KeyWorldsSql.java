package com.brivitro.object.config;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索历史：搜过的关键字存在本地 SQLite 库里（库名由调用处给出），最近的在前。
 */
public class KeyWorldsSql extends SQLiteOpenHelper {
	private static final int VERSION = 1;
	private static final String TABLE = "history";
	private static final String KEYWORLD = "keyworld";

	public KeyWorldsSql(Context context, String name) {
		// ".db" is appended here, so callers pass the bare name.
		super(context, name + ".db", null, VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, " + KEYWORLD + " TEXT NOT NULL)");
	}

	/**
	 * Only version 1 exists, so there is nothing to migrate. Raising VERSION needs code here.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * 全部关键字，最近搜的在前
	 */
	public List<String> loadPage() {
		List<String> list = new ArrayList<String>();
		// Sorting by _id descending puts the newest first, because AUTOINCREMENT ids only grow.
		Cursor cursor = getReadableDatabase().query(TABLE, new String[] { KEYWORLD }, null, null, null, null, "_id DESC");
		try {
			while (cursor.moveToNext()) {
				list.add(cursor.getString(0));
			}
		} finally {
			cursor.close();
		}
		return list;
	}

	public void insertKeyworld(String keyworld) {
		ContentValues values = new ContentValues();
		values.put(KEYWORLD, keyworld);
		// No duplicate check is made: a word searched twice is stored twice.
		getWritableDatabase().insert(TABLE, null, values);
	}

	public void deleteOne(String keyworld) {
		// This removes every row with exactly this text, duplicates included.
		getWritableDatabase().delete(TABLE, KEYWORLD + " = ?", new String[] { keyworld });
	}
}
