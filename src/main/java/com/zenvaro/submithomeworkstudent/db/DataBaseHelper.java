/*
 * Owns the app's local SQLite schema: onCreate builds six tables (user config, schools, drafts,
 * objective answers, subjective answers, interaction messages), each keyed by an autoincrement
 * _id. When SQLiteOpenHelper reports a version change, onUpgrade empties the objective and
 * subjective tables. It then adds a userId column to either table that lacks one, asking
 * checkColumnExist first. SQLiteOpenHelper decides when these callbacks run; this class only
 * supplies them.
 */
package com.zenvaro.submithomeworkstudent.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DataBaseHelper extends SQLiteOpenHelper {
    private static final String TAG = DataBaseHelper.class.getSimpleName();


    //用户信息数据表
    public static final String TABLE_USER_CONFIG = "userconfig";
    //学校信息数据表
    public static final String TABLE_SCHOOL = "school";
    //草稿箱数据表
    public static final String TABLE_DRAFT = "draft";
    //客观题数据表
    public static final String TABLE_OBJECTIVE = "objective";
    //主观题题数据表
    public static final String TABLE_SUBJECTIVE = "subjective";
    //交互消息数据表
    public static final String TABLE_INTERACTION_MESSAGE = "InteractionMessage";


    /**
     * Name and version go straight to SQLiteOpenHelper; opening with a version above the one
     * recorded in the database file is what leads to onUpgrade.
     */
    public DataBaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    /**
     * Runs when the database has just been created. IF NOT EXISTS lets each statement skip a table
     * that is already present. UNIQUE on userconfig.userId and school.schoolName makes a second
     * row with the same value a constraint conflict.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        //用户个人信息表的创建
        db.execSQL("CREATE TABLE IF NOT EXISTS [" + TABLE_USER_CONFIG + "] (" +
                "[_id] INTEGER PRIMARY KEY AUTOINCREMENT," +
                "[userId] VARCHAR(20)UNIQUE ,[easyId] VARCHAR(20),[mobile] VARCHAR(30),[password] VARCHAR(20),[isCurrent] INTEGER,[userName] VARCHAR(20),[portrait] VARCHAR(30),[logintime] VARCHAR(30),[token] VARCHAR(30)," +
                "[wxUnionId] VARCHAR(30),[qqOpenId] VARCHAR(30) " +
                ");");
        //学校信息表的创建
        db.execSQL("CREATE TABLE IF NOT EXISTS [" + TABLE_SCHOOL + "] (" +
                "[_id] INTEGER PRIMARY KEY AUTOINCREMENT," +
                "[schoolName] VARCHAR(20)UNIQUE" +
                ");");
        //草稿箱信息表的创建
        db.execSQL("CREATE TABLE IF NOT EXISTS [" + TABLE_DRAFT + "] (" +
                "[_id] INTEGER PRIMARY KEY AUTOINCREMENT," +
                "[userId] VARCHAR(20),[homeworkId] VARCHAR(20),[workbook] VARCHAR(50),[objective] VARCHAR(100),[subjective] VARCHAR(100),[createTime] VARCHAR(20)," +
                "[lastSubmitTime] VARCHAR(20),[otherWorkName] VARCHAR(500),[otherWorkAnswer] VARCHAR(100)" +
                ");");
        //客观题信息表的创建
        db.execSQL("CREATE TABLE IF NOT EXISTS [" + TABLE_OBJECTIVE + "] (" +
                "[_id] INTEGER PRIMARY KEY AUTOINCREMENT," +
                "[userId] VARCHAR(20),[homeworkId] VARCHAR(20),[questionId] VARCHAR(20),[objectiveName] VARCHAR(50),[objectiveAnswer] VARCHAR(20)" +
                ");");
        //主观题信息表的创建
        db.execSQL("CREATE TABLE IF NOT EXISTS [" + TABLE_SUBJECTIVE + "] (" +
                "[_id] INTEGER PRIMARY KEY AUTOINCREMENT," +
                "[userId] VARCHAR(20),[homeworkId] VARCHAR(20),[questionId] VARCHAR(20),[subjectiveName] VARCHAR(50),[subjectiveAnswer] VARCHAR(100)" +
                ");");
        //消息交互信息表的创建
        db.execSQL("CREATE TABLE IF NOT EXISTS [" + TABLE_INTERACTION_MESSAGE + "] (" +
                "[_id] INTEGER PRIMARY KEY AUTOINCREMENT," +
                "[userId] VARCHAR(20),[answerId] VARCHAR(20),[userName] VARCHAR(100),[portrait] VARCHAR(100),[content] VARCHAR(50),[recommendText] VARCHAR(100), "+
                "[triggerAction] VARCHAR(50), [read] INTEGER" +
                ");");

    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        if (oldVersion != newVersion){
            //清空objective和subjective数据表的数据
            db.execSQL("DELETE FROM " + TABLE_OBJECTIVE);
            db.execSQL("DELETE FROM " + TABLE_SUBJECTIVE);

            // The rows are deleted before the column is added, so no old row is left holding a
            // null userId. A table built by the current onCreate already declares userId and so
            // skips the ALTER.
            boolean exists = checkColumnExist(db, TABLE_OBJECTIVE, "userId");
            if (!exists) {
                db.execSQL("ALTER TABLE " + TABLE_OBJECTIVE + " ADD COLUMN userId VARCHAR;");
            }

            exists = checkColumnExist(db, TABLE_SUBJECTIVE, "userId");
            if (!exists) {
                db.execSQL("ALTER TABLE " + TABLE_SUBJECTIVE + " ADD COLUMN userId VARCHAR;");
            }
        }

    }

    /**
     * 检查表中字段是否存在
     */
    private boolean checkColumnExist(SQLiteDatabase db, String tableName, String columnName) {
        // A LIMIT 0 query returns no rows, but its cursor still lists the table's column names,
        // and getColumnIndex gives -1 for a missing name. Any exception, such as a query on a
        // table that does not exist, is swallowed and reported as false.
        boolean result = false;
        Cursor cursor = null;

        try {
            cursor = db.rawQuery("SELECT * FROM " + tableName + " LIMIT 0", null);
            if (cursor != null && cursor.getColumnIndex(columnName) != -1) {
                result = true;
            }
        } catch (Exception e) {
        } finally {
            // Closing in finally releases the cursor even when the column lookup throws.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return result;
    }
}
