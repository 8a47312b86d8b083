/*
 * Wraps common SQLite operations over the shared DBManager database: writes return counts or ids
 * with -1 for failure, and queries turn each cursor row into an object through a caller-supplied
 * RowMapper. Every query closes its cursor before returning, so mappers must copy what they need
 * out of the cursor instead of keeping it.
 */
package com.zenvaro.submithomeworkstudent.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据库增删改查模板
 */
public class SQLiteTemplate {

	/** 把当前行转成对象，index 为行号 */
	public interface RowMapper<T> {
		T mapRow(Cursor cursor, int index);
	}

	private final DBManager manager;

	private SQLiteTemplate(DBManager manager) {
		this.manager = manager;
	}

	/**
	 * Returns a new lightweight wrapper on each call; all wrappers share the one database from the
	 * manager.
	 */
	public static SQLiteTemplate getInstance(DBManager manager) {
		return new SQLiteTemplate(manager);
	}

	/** 返回新行的 id，失败返回 -1 */
	public long insert(String table, ContentValues values) {
		// SQLiteDatabase.insert reports failure as -1 itself, so no try block is needed here.
		return manager.getDatabase().insert(table, null, values);
	}

	/** 返回更新的行数，失败返回 -1 */
	public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
		try {
			return manager.getDatabase().update(table, values, whereClause, whereArgs);
		} catch (SQLException e) {
			return -1;
		}
	}

	/** 返回删除的行数，失败返回 -1 */
	public int deleteByCondition(String table, String whereClause, String[] whereArgs) {
		try {
			return manager.getDatabase().delete(table, whereClause, whereArgs);
		} catch (SQLException e) {
			return -1;
		}
	}

	/** 第一行，没有结果返回 null */
	public <T> T queryForObject(RowMapper<T> rowMapper, String sql, String[] args) {
		Cursor cursor = manager.getDatabase().rawQuery(sql, args);
		try {
			// Only the first row is mapped, with index 0; any further rows are ignored.
			return cursor.moveToFirst() ? rowMapper.mapRow(cursor, 0) : null;
		} finally {
			cursor.close();
		}
	}

	public <T> List<T> queryForList(RowMapper<T> rowMapper, String sql, String[] args) {
		return toList(rowMapper, manager.getDatabase().rawQuery(sql, args));
	}

	/** 分页：从第 startResult 行起最多取 maxResult 行 */
	public <T> List<T> queryForList(RowMapper<T> rowMapper, String sql, int startResult, int maxResult) {
		String[] args = { String.valueOf(startResult), String.valueOf(maxResult) };
		// SQLite reads limit a, b as offset a, count b: startResult 20 and maxResult 10 give rows
		// 21 to 30. sql must not already end with its own limit clause.
		return toList(rowMapper, manager.getDatabase().rawQuery(sql + " limit ?, ?", args));
	}

	public boolean isExistsBySQL(String sql, String[] args) {
		Cursor cursor = manager.getDatabase().rawQuery(sql, args);
		try {
			// True when the query returns at least one row; the row's content is not checked.
			return cursor.moveToFirst();
		} finally {
			cursor.close();
		}
	}

	private <T> List<T> toList(RowMapper<T> rowMapper, Cursor cursor) {
		List<T> list = new ArrayList<T>();
		try {
			while (cursor.moveToNext()) {
				// getPosition is zero-based within this result set, so a paged query's first
				// mapped row still gets index 0.
				list.add(rowMapper.mapRow(cursor, cursor.getPosition()));
			}
		} finally {
			cursor.close();
		}
		return list;
	}
}
