/*
 * Stores homework drafts in the local database as one draft row per homework plus objective and
 * subjective question rows. These rows are keyed by homeworkId and by the userId of whoever is the
 * current user at call time. Most methods look that user up through UserManager before touching
 * the tables, so switching users changes which rows they see; query and queryHomeWorkId take the
 * userId as an argument instead. The class is a process-wide singleton sharing one DBManager, and
 * delete removes question rows before the draft row.
 */
package com.zenvaro.submithomeworkstudent.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.zenvaro.submithomeworkstudent.bean.DraftHomeWorkInfoBean;
import com.zenvaro.submithomeworkstudent.bean.HomeworkDraftBean;
import com.zenvaro.submithomeworkstudent.bean.Objective;
import com.zenvaro.submithomeworkstudent.bean.Subjective;
import com.zenvaro.submithomeworkstudent.bean.UserBean;
import com.zenvaro.submithomeworkstudent.db.DBManager;
import com.zenvaro.submithomeworkstudent.db.SQLiteTemplate;
import com.zenvaro.submithomeworkstudent.util.StringUtil;

import java.util.List;

/**
 * 提交作业草稿箱
 */
public class DraftManager {
	/**
	 * Created on the first getInstance call; the Context given then is the one kept for all later
	 * calls.
	 */
	private static DraftManager draftManager = null;
	private static DBManager manager = null;
	/**
	 * Reassigned at the start of each method that needs the user, so its value only matters within
	 * that call.
	 */
	private UserManager dao;
	private UserBean userBean;

	private Context context;

	private DraftManager(Context context) {
		// 创建数据库或者打开数据库
		manager = DBManager.create(context);
		this.context = context;
	}

	/**
	 * Once the instance exists, later Context arguments are ignored.
	 */
	public static DraftManager getInstance(Context context) {
		if (draftManager == null) {
			draftManager = new DraftManager(context);
		}
		return draftManager;
	}

	/**
	 * 添加
	 */
	public boolean add(HomeworkDraftBean bean) {
		// 获取用户
		dao = UserManager.getInstance(context);
		// Inserts the draft header for the current user. The four text fields are put only when
		// non-empty, so an empty objective, subjective or other-work value is left out of the
		// insert. Returns true when the insert does not report -1.
		userBean = dao.queryByisCurrent();
		SQLiteTemplate st = SQLiteTemplate.getInstance(manager);
		ContentValues values = new ContentValues();
		values.put("userId", userBean.getUserId()); // 用户
		values.put("homeworkId", bean.homeWorkInfoBean.homeworkId); // 作业id
		values.put("createTime", bean.homeWorkInfoBean.createdTime); // 创建时间
		values.put("lastSubmitTime", bean.homeWorkInfoBean.submittedTime); // 上次提交的时间
		values.put("workbook", bean.homeWorkInfoBean.workbook); // 作业本
		if (StringUtil.notEmpty(bean.homeWorkInfoBean.objective)) {
			values.put("objective", bean.homeWorkInfoBean.objective);
		}
		if (StringUtil.notEmpty(bean.homeWorkInfoBean.subjective)) {
			values.put("subjective", bean.homeWorkInfoBean.subjective);
		}
		if (StringUtil.notEmpty(bean.homeWorkInfoBean.otherWork)) {
			values.put("otherWorkName", bean.homeWorkInfoBean.otherWork);
		}
		if (StringUtil.notEmpty(bean.otherWorkAnswer)) {
			values.put("otherWorkAnswer", bean.otherWorkAnswer);
		}
		return st.insert("draft", values) != -1;
	}

	/**
	 * 添加客观题
	 */
	public boolean addObjective(Objective bean, String homeworkId) {
		// 获取用户
		dao = UserManager.getInstance(context);
		// Saves one objective answer row under the given homeworkId; an empty answer leaves
		// objectiveAnswer out, while the name and questionId are always written.
		userBean = dao.queryByisCurrent();
		SQLiteTemplate st = SQLiteTemplate.getInstance(manager);
		ContentValues values = new ContentValues();
		values.put("userId", userBean.getUserId()); // 用户
		values.put("homeworkId", homeworkId); // 作业id
		values.put("objectiveName", bean.objectiveName); // 题目名称
		if (StringUtil.notEmpty(bean.objectiveAnswer)) {
			values.put("objectiveAnswer", bean.objectiveAnswer);
		}
		values.put("questionId", bean.questionId); // 题目id
		return st.insert("objective", values) != -1;
	}

	/**
	 * 添加主观题
	 */
	public boolean addSubjective(Subjective bean, String homeworkId) {
		// 获取用户
		dao = UserManager.getInstance(context);
		// Subjective counterpart of addObjective, with the same rule for an empty answer.
		userBean = dao.queryByisCurrent();
		SQLiteTemplate st = SQLiteTemplate.getInstance(manager);
		ContentValues values = new ContentValues();
		values.put("userId", userBean.getUserId()); // 用户
		values.put("homeworkId", homeworkId); // 作业
		values.put("subjectiveName", bean.subjectiveName); // 名称
		if (StringUtil.notEmpty(bean.subjectiveAnswer)) {
			values.put("subjectiveAnswer", bean.subjectiveAnswer);
		}
		values.put("questionId", bean.questionId); // 题目id
		return st.insert("subjective", values) != -1;
	}

	/**
	 * 更新
	 */
	public boolean updateDraft(HomeworkDraftBean bean) {
		// 获取用户
		dao = UserManager.getInstance(context);
		userBean = dao.queryByisCurrent();
		SQLiteTemplate st = SQLiteTemplate.getInstance(manager);
		ContentValues values = new ContentValues();
		values.put("otherWorkName", bean.homeWorkInfoBean.otherWork);
		values.put("otherWorkAnswer", bean.otherWorkAnswer);
		// Matches the row by the bean's own userId and homeworkId rather than the current user,
		// and rewrites only the other-work name and answer, null values included.
		return st.update("draft", values, "userId=? and homeworkId=?", new String[] { bean.userId, bean.homeWorkInfoBean.homeworkId }) != -1;
	}

	/**
	 * 更新
	 */
	public boolean updateObjective(Objective bean, String questionId) {
		// 获取用户
		dao = UserManager.getInstance(context);
		userBean = dao.queryByisCurrent();
		SQLiteTemplate st = SQLiteTemplate.getInstance(manager);
		ContentValues values = new ContentValues();
		values.put("objectiveName", bean.objectiveName);
		values.put("objectiveAnswer", bean.objectiveAnswer);
		// Rows are matched by questionId and current user only, not by homeworkId, so a questionId
		// shared by several homeworks is updated in all of them.
		return st.update("objective", values, "questionId=? and userId=?", new String[] { questionId, userBean.getUserId() }) != -1;
	}

	/**
	 * 更新
	 */
	public boolean updateSubjective(Subjective bean, String questionId) {
		// 获取用户
		dao = UserManager.getInstance(context);
		userBean = dao.queryByisCurrent();
		SQLiteTemplate st = SQLiteTemplate.getInstance(manager);
		ContentValues values = new ContentValues();
		values.put("subjectiveName", bean.subjectiveName);
		values.put("subjectiveAnswer", bean.subjectiveAnswer);
		// Same matching as updateObjective, applied to the subjective table.
		return st.update("subjective", values, "questionId=? and userId=?", new String[] { questionId, userBean.getUserId() }) != -1;
	}

	/**
	 * 删除草稿
	 */
	public int delete(String draftId) {
		// 获取用户
		dao = UserManager.getInstance(context);
		userBean = dao.queryByisCurrent();
		SQLiteTemplate st = SQLiteTemplate.getInstance(manager);
		// The argument is matched against homeworkId; both question tables are cleared first, and
		// only the draft table's delete count is returned.
		st.deleteByCondition("objective", "homeworkId=? and userId=?", new String[] { draftId, userBean.getUserId() });
		st.deleteByCondition("subjective", "homeworkId=? and userId=?", new String[] { draftId, userBean.getUserId() });
		return st.deleteByCondition("draft", "homeworkId=? and userId=?", new String[] { draftId, userBean.getUserId() });
	}

	/**
	 * 查询
	 */
	public List<DraftHomeWorkInfoBean> query(String userId) {
		// Lists the drafts of the given userId; each row yields its homeworkId, workbook, both
		// times and the objective and subjective columns, while the other-work columns are not
		// read back.
		SQLiteTemplate st = SQLiteTemplate.getInstance(manager);
		return st.queryForList(new SQLiteTemplate.RowMapper<DraftHomeWorkInfoBean>() {
			@Override
			public DraftHomeWorkInfoBean mapRow(Cursor cursor, int index) {
				DraftHomeWorkInfoBean bean = new DraftHomeWorkInfoBean();
				bean.homeworkId = cursor.getString(cursor.getColumnIndex("homeworkId")); // 作业id
				bean.workbook = cursor.getString(cursor.getColumnIndex("workbook")); // 作业本
				bean.createdTime = cursor.getString(cursor.getColumnIndex("createTime")); // 创建作业时间
				bean.submittedTime = cursor.getString(cursor.getColumnIndex("lastSubmitTime")); // 上次提交时间
				bean.objective = cursor.getString(cursor.getColumnIndex("objective"));
				bean.subjective = cursor.getString(cursor.getColumnIndex("subjective"));
				return bean;
			}
		}, "select * from draft where userId=?", new String[] { userId });
	}

	/**
	 * 查询
	 */
	public List<Objective> queryObjective(String homeworkId) {
		// 获取用户
		dao = UserManager.getInstance(context);
		userBean = dao.queryByisCurrent();
		SQLiteTemplate st = SQLiteTemplate.getInstance(manager);
		// Returns questionId, name and answer for the current user's objective rows of one
		// homework.
		return st.queryForList(new SQLiteTemplate.RowMapper<Objective>() {
			@Override
			public Objective mapRow(Cursor cursor, int index) {
				Objective bean = new Objective();
				bean.questionId = cursor.getString(cursor.getColumnIndex("questionId"));
				bean.objectiveName = cursor.getString(cursor.getColumnIndex("objectiveName"));
				bean.objectiveAnswer = cursor.getString(cursor.getColumnIndex("objectiveAnswer"));
				return bean;
			}
		}, "select * from objective where homeworkId=? and userId=?", new String[] { homeworkId, userBean.getUserId() });
	}

	/**
	 * 查询草稿是否存在
	 */
	public boolean isExistsByField(final String homeworkId) {
		// 获取用户
		dao = UserManager.getInstance(context);
		userBean = dao.queryByisCurrent();
		SQLiteTemplate st = SQLiteTemplate.getInstance(manager);
		// True when the current user has any draft row for this homework.
		return st.isExistsBySQL("select * from draft where userId=? and homeworkId=?", new String[] { userBean.getUserId(), homeworkId });
	}

	/**
	 * 查询客观题是否存在
	 */
	public boolean isExistsByQustionId(String table, final String questionId) {
		// 获取用户
		dao = UserManager.getInstance(context);
		userBean = dao.queryByisCurrent();
		SQLiteTemplate st = SQLiteTemplate.getInstance(manager);
		// Checks the objective table for a row with this questionId owned by the current user.
		return st.isExistsBySQL("select * from objective where userId=? and questionId=?", new String[] { userBean.getUserId(), questionId });
	}

	/**
	 * 查询作业id
	 */
	public String queryHomeWorkId(String userId) {
		SQLiteTemplate st = SQLiteTemplate.getInstance(manager);
		// Reads the homeworkId column for the given user and returns one value mapped from the
		// result.
		return st.queryForObject(new SQLiteTemplate.RowMapper<String>() {

			@Override
			public String mapRow(Cursor cursor, int index) {
				HomeworkDraftBean bean = new HomeworkDraftBean();
				bean.userId = cursor.getString(cursor.getColumnIndex("homeworkId"));
				return bean.userId;
			}
		}, "select homeworkId from draft where userId=?", new String[] { userId });
	}

}
