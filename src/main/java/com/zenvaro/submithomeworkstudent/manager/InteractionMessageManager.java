/*
 * Keeps interaction messages for the current user in a local InteractionMessage table that carries
 * a read flag. add stores a message as unread, queryNew lists the unread ones newest first, and
 * update marks them all read. query pages through every message, and clearAll deletes them. Each
 * call looks up the current user through UserManager, so results follow whoever is current at that
 * moment, and one shared instance holds the DBManager.
 */
package com.zenvaro.submithomeworkstudent.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.zenvaro.submithomeworkstudent.bean.InteractionMessageBean;
import com.zenvaro.submithomeworkstudent.bean.UserBean;
import com.zenvaro.submithomeworkstudent.db.DBManager;
import com.zenvaro.submithomeworkstudent.db.SQLiteTemplate;

import java.util.List;

/**
 * 互动消息
 */
public class InteractionMessageManager {
    /**
     * Built by the first getInstance call, whose Context is kept for every later user lookup.
     */
    private static InteractionMessageManager messageManager = null;
	private static DBManager manager = null;
	private Context context;

	private InteractionMessageManager(Context context) {
		// 创建数据库或者打开数据库
		manager = DBManager.create(context);
		this.context = context;
	}

	public static InteractionMessageManager getInstance(Context context) {
		if (messageManager == null) {
			messageManager = new InteractionMessageManager(context);
		}
		return messageManager;
	}

	/**
	 * 添加互动消息
	 */
	public boolean add(InteractionMessageBean bean) {
	    // Every message starts unread (read 0) and is tied to the current user; the result is true
	    // when the insert reports anything other than -1.
	    boolean isSuccess = false;
		// 获取用户
		UserManager dao = UserManager.getInstance(context);
		UserBean userBean = dao.queryByisCurrent();
		SQLiteTemplate st = SQLiteTemplate.getInstance(manager);
		ContentValues values = new ContentValues();
		values.put("userId", userBean.getUserId()); // 用户
        values.put("answerId", bean.getAnswerId()); // 答疑id
        values.put("userName", bean.getUserName());
        values.put("portrait", bean.getPortrait());
        values.put("content", bean.getContent());
		values.put("recommendText", bean.getRecommendText());
		values.put("triggerAction", bean.getTriggerAction());
		values.put("read", 0); // 是否消息被阅读过
		if (st.insert("InteractionMessage", values) != -1) {
		    isSuccess = true;
        }
		return isSuccess;
	}

	/**
	 * 查询新的互动消息
	 */
	public List<InteractionMessageBean> queryNew() {
		// 获取用户
		UserManager dao = UserManager.getInstance(context);
		// Unread messages of the current user, newest first by _id.
		UserBean userBean = dao.queryByisCurrent();
		SQLiteTemplate st = SQLiteTemplate.getInstance(manager);
		return st.queryForList(new SQLiteTemplate.RowMapper<InteractionMessageBean>() {
			@Override
			public InteractionMessageBean mapRow(Cursor cursor, int index) {
				InteractionMessageBean bean = new InteractionMessageBean();
                bean.setAnswerId(cursor.getString(cursor.getColumnIndex("answerId")));
                bean.setUserName(cursor.getString(cursor.getColumnIndex("userName")));
                bean.setPortrait(cursor.getString(cursor.getColumnIndex("portrait")));
			    bean.setRecommendText(cursor.getString(cursor.getColumnIndex("recommendText")));
			    bean.setContent(cursor.getString(cursor.getColumnIndex("content")));
			    bean.setTriggerAction(cursor.getString(cursor.getColumnIndex("triggerAction")));
				return bean;
			}
		}, "select * from InteractionMessage where userId=? and read=? order by _id desc", new String[] { userBean.getUserId(), "0" });
	}

	/**
	 * 分页查询互动消息
	 */
	public List<InteractionMessageBean> query(int page, int pageSize) {
		// 获取用户
		UserManager dao = UserManager.getInstance(context);
		// Skips (page - 1) * pageSize rows and takes pageSize, newest first, so pages start at 1:
		// with size 20, page 1 gives rows 1 to 20 and page 3 gives rows 41 to 60.
		UserBean userBean = dao.queryByisCurrent();
		SQLiteTemplate st = SQLiteTemplate.getInstance(manager);
		return st.queryForList(new SQLiteTemplate.RowMapper<InteractionMessageBean>() {
			@Override
			public InteractionMessageBean mapRow(Cursor cursor, int index) {
                InteractionMessageBean bean = new InteractionMessageBean();
                bean.setAnswerId(cursor.getString(cursor.getColumnIndex("answerId")));
                bean.setUserName(cursor.getString(cursor.getColumnIndex("userName")));
                bean.setPortrait(cursor.getString(cursor.getColumnIndex("portrait")));
                bean.setRecommendText(cursor.getString(cursor.getColumnIndex("recommendText")));
                bean.setContent(cursor.getString(cursor.getColumnIndex("content")));
                bean.setTriggerAction(cursor.getString(cursor.getColumnIndex("triggerAction")));
				return bean;
			}
		}, "select * from InteractionMessage where userId=" + userBean.getUserId() + " order by _id desc", (page - 1)
				* pageSize, pageSize);
	}

	/**
	 * 将未读消息更新为已读
	 */
	public boolean update() {
		// 获取用户
		UserManager dao = UserManager.getInstance(context);
		// Flags every unread message of the current user as read in one update.
		UserBean userBean = dao.queryByisCurrent();
		SQLiteTemplate st = SQLiteTemplate.getInstance(manager);
		ContentValues values = new ContentValues();
		values.put("read", "1"); // 是否更新为已读
		if (st.update("InteractionMessage", values, "userId=? and read=?", new String[] { userBean.getUserId(), "0" }) != -1) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 清空互动消息
	 */
	public boolean clearAll() {
		// 获取用户
		UserManager dao = UserManager.getInstance(context);
		// Deletes every message of the current user, read or not.
		UserBean userBean = dao.queryByisCurrent();
		SQLiteTemplate st = SQLiteTemplate.getInstance(manager);
		return st.deleteByCondition("InteractionMessage", "userId=?", new String[] { userBean.getUserId() }) != -1;
	}
}
