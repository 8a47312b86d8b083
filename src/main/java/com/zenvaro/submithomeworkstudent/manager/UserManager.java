/*
 * Stores local user accounts in the userconfig table and reads them back into UserBean objects,
 * working through SQLiteTemplate on a DBManager created from the first Context given to
 * getInstance. add writes rows, and updateMycenter or the generic updateByField methods change
 * them. Lookups go by userId, by a social-login id, or by the current-user mark. The isCurrent
 * column marks the signed-in account: alterCurrentUser clears it on every row before setting it on
 * one, so queryByisCurrent expects at most one row holding "1". Each read repeats the same
 * column-to-bean mapping and differs only in which columns it copies.
 */
package com.zenvaro.submithomeworkstudent.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.zenvaro.submithomeworkstudent.bean.UserBean;
import com.zenvaro.submithomeworkstudent.db.DBManager;
import com.zenvaro.submithomeworkstudent.db.SQLiteTemplate;
import com.zenvaro.submithomeworkstudent.db.SQLiteTemplate.RowMapper;
import com.zenvaro.submithomeworkstudent.util.StringUtil;

import java.util.List;

public class UserManager {
	private static UserManager userManager = null;
	private Context context;
	/**
	 * Static but assigned in the constructor, so it holds the DBManager from whichever Context
	 * first reached getInstance.
	 */
	private static DBManager manager = null;

	private UserManager(Context context) {
		manager = DBManager.create(context);
		this.context = context;

	}

	/**
	 * The first call fixes the Context; later arguments are ignored and the same instance is
	 * returned.
	 */
	public static UserManager getInstance(Context context) {
		if (userManager == null) {
			userManager = new UserManager(context);
		}
		return userManager;
	}

	/**
	 * 
	 * @param userId
	 * @param easyId
	 * @param password
	 * @param mobile
	 * @param isCurrent
	 * @param userName
	 * @param portrait
	 * @param logintime
	 * @param token
	 * @param wxUnionId
	 * @param qqOpenId
	 * @return
	 */
	public boolean add(String userId, String easyId, String password, String mobile, int isCurrent, String userName,
			String portrait, String logintime, String token, String wxUnionId, String qqOpenId) {
		SQLiteTemplate st = SQLiteTemplate.getInstance(manager);
		ContentValues values = new ContentValues();
		values.put("userId", userId);
		values.put("easyId", easyId);
		values.put("password", password);
		values.put("mobile", mobile);
		values.put("isCurrent", isCurrent);
		values.put("userName", userName);
		values.put("portrait", portrait);
		values.put("logintime", logintime);
		values.put("token", token);
		values.put("wxUnionId", wxUnionId);
		values.put("qqOpenId", qqOpenId);
		// Every column is written as passed, nulls included. The result is true unless insert
		// reports -1.
		return st.insert("userconfig", values) != -1;
	}

	/**
	 * 更新信息：用于 个人中心此界面
	 * 
	 * @param userBean
	 * @return
	 */
	public boolean updateMycenter(UserBean userBean) {
		SQLiteTemplate st = SQLiteTemplate.getInstance(manager);
		ContentValues values = new ContentValues();
		
		// Only non-empty fields are copied. A bean carrying just a new token changes that one
		// column and leaves the stored mobile, password and the rest as they were. logintime and
		// isCurrent are never changed here.
		if (StringUtil.notEmpty(userBean.getMobile())) {
			values.put("mobile", userBean.getMobile());
		}
		if (StringUtil.notEmpty(userBean.getEasyId())) {
			values.put("easyId", userBean.getEasyId());
		}
		if (StringUtil.notEmpty(userBean.getPassword())) {
			values.put("password", userBean.getPassword());
		}
		if (StringUtil.notEmpty(userBean.getUserName())) {
			values.put("userName", userBean.getUserName());
		}
		if (StringUtil.notEmpty(userBean.getPortrait())) {
			values.put("portrait", userBean.getPortrait());
		}
		if (StringUtil.notEmpty(userBean.getToken())) {
			values.put("token", userBean.getToken());
		}
		if (StringUtil.notEmpty(userBean.getUnionId())) {
			values.put("wxUnionId", userBean.getUnionId());
		}
		if (StringUtil.notEmpty(userBean.getQqOpenId())) {
			values.put("qqOpenId", userBean.getQqOpenId());
		}
		// The row is matched on the bean's userId. Any return other than -1 counts as success, so
		// a return of 0 also gives true.
		return st.update("userconfig", values, "userId=?", new String[] { userBean.getUserId() }) != -1;
	}

	public void delete(String userId) {
		SQLiteTemplate st = SQLiteTemplate.getInstance(manager);
		st.deleteByCondition("userconfig", "userId=?", new String[] { userId });

	}

	public UserBean query(String userId) {
		SQLiteTemplate st = SQLiteTemplate.getInstance(manager);
		// queryForObject runs the select below and turns the matched row into a bean through
		// mapRow.
		return st.queryForObject(new RowMapper<UserBean>() {
			@Override
			public UserBean mapRow(Cursor cursor, int index) {
				UserBean userBean = new UserBean();
				// userId is not copied from the row here; the caller already holds it.
				userBean.setPassword(cursor.getString(cursor.getColumnIndex("password")));
				userBean.setUserName(cursor.getString(cursor.getColumnIndex("userName")));
				userBean.setEasyId(cursor.getString(cursor.getColumnIndex("easyId")));
				String isCurrent = cursor.getString(cursor.getColumnIndex("isCurrent"));
				userBean.setPortrait(cursor.getString(cursor.getColumnIndex("portrait")));
				userBean.setMobile(cursor.getString(cursor.getColumnIndex("mobile")));
				userBean.setLogintime(cursor.getString(cursor.getColumnIndex("logintime")));
				userBean.setToken(cursor.getString(cursor.getColumnIndex("token")));
				userBean.setUnionId(cursor.getString(cursor.getColumnIndex("wxUnionId")));
				userBean.setQqOpenId(cursor.getString(cursor.getColumnIndex("qqOpenId")));

				// isCurrent is read as text: "0" means not current, and any other value means
				// current. The other readers below follow the same rule.
				if (isCurrent.equals("0")) {
					userBean.setCurrentUser(false);
				} else {
					userBean.setCurrentUser(true);

				}
				return userBean;
			}
		}, "select * from userconfig where userId=?", new String[] { userId });

	}

	/**
	 * 用户登录 微信登录 返回 用户  
	 * @param wxUnionId
	 * @return
	 */
	public UserBean queryWx(String wxUnionId) {
		SQLiteTemplate st = SQLiteTemplate.getInstance(manager);
		return st.queryForObject(new RowMapper<UserBean>() {
			@Override
			public UserBean mapRow(Cursor cursor, int index) {
				// Copies userId and qqOpenId from the row but not wxUnionId, which is the value
				// the caller searched by.
				UserBean userBean = new UserBean();
				userBean.setPassword(cursor.getString(cursor.getColumnIndex("password")));
				userBean.setUserName(cursor.getString(cursor.getColumnIndex("userName")));
				userBean.setEasyId(cursor.getString(cursor.getColumnIndex("easyId")));
				String isCurrent = cursor.getString(cursor.getColumnIndex("isCurrent"));
				userBean.setPortrait(cursor.getString(cursor.getColumnIndex("portrait")));
				userBean.setMobile(cursor.getString(cursor.getColumnIndex("mobile")));
				userBean.setLogintime(cursor.getString(cursor.getColumnIndex("logintime")));
				userBean.setToken(cursor.getString(cursor.getColumnIndex("token")));
				userBean.setUserId(cursor.getString(cursor.getColumnIndex("userId")));
				userBean.setQqOpenId(cursor.getString(cursor.getColumnIndex("qqOpenId")));
				if (isCurrent.equals("0")) {
					userBean.setCurrentUser(false);
				} else {
					userBean.setCurrentUser(true);

				}
				return userBean;
			}

		}, "select * from userconfig where wxUnionId=?", new String[] { wxUnionId });

	}

	/**
	 * 用户登录 QQ登录 返回 用户  
	 * @param qqOpenId
	 * @return
	 */
	public UserBean queryQQ(String qqOpenId) {
		SQLiteTemplate st = SQLiteTemplate.getInstance(manager);
		return st.queryForObject(new RowMapper<UserBean>() {
			@Override
			public UserBean mapRow(Cursor cursor, int index) {
				// The reverse of queryWx: copies wxUnionId but not qqOpenId, which is the value
				// searched by here.
				UserBean userBean = new UserBean();
				userBean.setPassword(cursor.getString(cursor.getColumnIndex("password")));
				userBean.setUserName(cursor.getString(cursor.getColumnIndex("userName")));
				userBean.setEasyId(cursor.getString(cursor.getColumnIndex("easyId")));
				String isCurrent = cursor.getString(cursor.getColumnIndex("isCurrent"));
				userBean.setPortrait(cursor.getString(cursor.getColumnIndex("portrait")));
				userBean.setMobile(cursor.getString(cursor.getColumnIndex("mobile")));
				userBean.setLogintime(cursor.getString(cursor.getColumnIndex("logintime")));
				userBean.setToken(cursor.getString(cursor.getColumnIndex("token")));
				userBean.setUserId(cursor.getString(cursor.getColumnIndex("userId")));
				userBean.setUnionId(cursor.getString(cursor.getColumnIndex("wxUnionId")));
				
				if (isCurrent.equals("0")) {
					userBean.setCurrentUser(false);
				} else {
					userBean.setCurrentUser(true);

				}
				return userBean;
			}

		}, "select * from userconfig where qqOpenId=?", new String[] { qqOpenId });

	}
	/**
	 * 获取当前用户信息
	 * 
	 * @return
	 */
	public UserBean queryByisCurrent() {
		SQLiteTemplate st = SQLiteTemplate.getInstance(manager);
		// Selects the row whose isCurrent is "1". alterCurrentUser keeps this to one row whenever
		// it is used to switch users.
		return st.queryForObject(new RowMapper<UserBean>() {
			@Override
			public UserBean mapRow(Cursor cursor, int index) {
				UserBean userBean = new UserBean();
				userBean.setUserId(cursor.getString(cursor.getColumnIndex("userId")));
				userBean.setPassword(cursor.getString(cursor.getColumnIndex("password")));
				userBean.setUserName(cursor.getString(cursor.getColumnIndex("userName")));
				userBean.setEasyId(cursor.getString(cursor.getColumnIndex("easyId")));
				String isCurrent = cursor.getString(cursor.getColumnIndex("isCurrent"));
				userBean.setPortrait(cursor.getString(cursor.getColumnIndex("portrait")));
				userBean.setMobile(cursor.getString(cursor.getColumnIndex("mobile")));
				userBean.setLogintime(cursor.getString(cursor.getColumnIndex("logintime")));
				userBean.setToken(cursor.getString(cursor.getColumnIndex("token")));
				userBean.setUnionId(cursor.getString(cursor.getColumnIndex("wxUnionId")));
				userBean.setQqOpenId(cursor.getString(cursor.getColumnIndex("qqOpenId")));
				if (isCurrent.equals("0")) {
					userBean.setCurrentUser(false);
				} else {
					userBean.setCurrentUser(true);

				}
				return userBean;
			}
		}, "select * from userconfig where isCurrent=?", new String[] { "1" });

	}

	/**
	 * Example: A is current and B is not. alterCurrentUser(B) first sets both rows to "0", then
	 * sets B to "1", leaving only B current. If userId matches no row, every row ends at "0" and
	 * there is no current user. Returns whatever the second update returns.
	 */
	public int alterCurrentUser(String userId) {
		SQLiteTemplate st = SQLiteTemplate.getInstance(manager);
		ContentValues value = new ContentValues();
		value.put("isCurrent", "1");
		// Must run before the update below; in the reverse order it would also reset the user just
		// chosen.
		alterAllNotCurrent();// 置换之前的全部为非当前用户
		return st.update("userconfig", value, "userId=?", new String[] { userId });

	}

	/**
	 * 将所有表中的 当前用户变成非当前用户（重置一下） 。之后 在执行置换当前用户的 操作 即update
	 * 
	 * @return
	 */
	public int alterAllNotCurrent() {
		SQLiteTemplate st = SQLiteTemplate.getInstance(manager);
		ContentValues value = new ContentValues();
		value.put("isCurrent", "0");

		// A null where clause and null args apply the change to every row in the table.
		return st.update("userconfig", value, null, null);

	}

	/**
	 * whereClause must hold exactly one ? because only one argument is bound, and key is used as
	 * the column name as given. For example, updateByField("userId=?", "42", "token", "t1") sets
	 * token to t1 on the row for user 42.
	 */
	public int updateByField(String whereClause, String whereArgs, String key, String value) {
		SQLiteTemplate st = SQLiteTemplate.getInstance(manager);
		ContentValues value1 = new ContentValues();

		value1.put(key, value);
		return st.update("userconfig", value1, whereClause, new String[] { whereArgs });

	}

	/**
	 * Same contract as updateByField, but the value is stored as an int.
	 */
	public int updateByFieldInt(String whereClause, String whereArgs, String key, int value) {
		SQLiteTemplate st = SQLiteTemplate.getInstance(manager);
		ContentValues value1 = new ContentValues();

		value1.put(key, value);
		return st.update("userconfig", value1, whereClause, new String[] { whereArgs });

	}


	/**
	 * 查询所有
	 * 
	 * @return
	 */
	public List<UserBean> findAll() {
		SQLiteTemplate st = SQLiteTemplate.getInstance(manager);
		// Returns every stored account ordered by logintime descending. The null last argument
		// means the query binds no arguments.
		return st.queryForList(new RowMapper<UserBean>() {

			@Override
			public UserBean mapRow(Cursor cursor, int index) {
				UserBean userBean = new UserBean();
				userBean.setUserId(cursor.getString(cursor.getColumnIndex("userId")));
				userBean.setEasyId(cursor.getString(cursor.getColumnIndex("easyId")));
				userBean.setPassword(cursor.getString(cursor.getColumnIndex("password")));
				userBean.setUserName(cursor.getString(cursor.getColumnIndex("userName")));
				String isCurrent = cursor.getString(cursor.getColumnIndex("isCurrent"));
				userBean.setPortrait(cursor.getString(cursor.getColumnIndex("portrait")));
				userBean.setMobile(cursor.getString(cursor.getColumnIndex("mobile")));
				userBean.setLogintime(cursor.getString(cursor.getColumnIndex("logintime")));
				userBean.setToken(cursor.getString(cursor.getColumnIndex("token")));
				userBean.setUnionId(cursor.getString(cursor.getColumnIndex("wxUnionId")));
				userBean.setQqOpenId(cursor.getString(cursor.getColumnIndex("qqOpenId")));
				if (isCurrent.equals("0")) {
					userBean.setCurrentUser(false);
				} else {
					userBean.setCurrentUser(true);

				}
				return userBean;
			}
		}, "select * from userconfig order by logintime  desc", null);

	}

}
