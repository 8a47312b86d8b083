// 作业服务器替身的数据：data.json 读进这些类，运行中的状态（账号、提交、错题……）也存在这里。
package stubserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Model {

	private Model() {
	}

	static class Data {
		Version version = new Version();
		List<Teacher> teachers = new ArrayList<>();
		List<Clazz> classes = new ArrayList<>();
		List<Student> students = new ArrayList<>();
		List<Homework> homework = new ArrayList<>();
		List<Submission> submissions = new ArrayList<>();
		List<Post> posts = new ArrayList<>();
	}

	static class Version {
		int versionCode;
		String versionName, message, apkUrl, md5, updateInfo;
		boolean forcedUpdate;
	}

	static class Teacher {
		String id, userName, portrait, school, createdTime;
	}

	static class Clazz {
		String classNum, className, subjectCode, subjectName, teacher;
	}

	static class Student {
		/**
		 * A student whose data leaves these fields unset keeps an empty name and a 20:00 reminder.
		 */
		String userId, easyId, mobile, password, userName = "", portrait, qqOpenId, unionId, remind = "20:00";
		List<String> classes = new ArrayList<>();
		List<Feedback> feedback = new ArrayList<>();
	}

	static class Feedback {
		String message, systemInfo, createdTime, reply = "", replyTime = "";
	}

	/** 布置时间由 daysAgo（几天前）算出，截止时间是布置后 dueDays 天。 */
	static class Homework {
		String homeworkId, classNum, workbook, themeProvider;
		int daysAgo, dueDays;
		List<Question> objective = new ArrayList<>(), subjective = new ArrayList<>();
		Question otherWork;
		transient long createdTime, deadline;
	}

	/** correct 是选择题的答案，theme 是上传的题面图片。 */
	static class Question {
		String questionId, page, problem, correct, theme;
	}

	/** answers：选择题的选项，主观题和其他作业的照片文件。corrections：老师对主观题和其他作业的批改。 */
	static class Submission {
		String homeworkId, student;
		int daysAgo;
		Map<String, String> answers = new HashMap<>();
		/**
		 * Corrections are kept in a LinkedHashMap, so they come back in the order they were put
		 * in; answers use a HashMap and have no fixed order.
		 */
		Map<String, Correction> corrections = new LinkedHashMap<>();
		transient long submittedTime, correctTime;
		transient boolean read;
	}

	/** rightStatus：1 错，2 对，3 半对。 */
	static class Correction {
		String rightStatus, correct;
		List<Text> correctText;
		List<Audio> correctAudio;
	}

	static class Text {
		String content;
	}

	static class Audio {
		String file;
		int timeLen;
	}

	static class Post {
		String answerId, teacher, homeworkId, questionId, answer, recommendText;
		int daysAgo;
		List<String> praises = new ArrayList<>();
		List<Comment> comments = new ArrayList<>();
		transient long createdTime;
	}

	static class Comment {
		String student, comment;
		int daysAgo;
		transient long createdTime;
	}

	/** 错题本的一条：选择题答错，或老师判错的主观题。 */
	static class Wrong {
		String answerId, student, homeworkId, questionId, type, answer;
		Correction correction;
		long correctTime;
	}
}
