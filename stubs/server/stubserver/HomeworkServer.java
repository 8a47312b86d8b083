// 作业服务器的替身（stand-in for the homework server，真的服务器拿不到）：只服务 App 调用的 /api/ 路径，
// 老师那一边（学校、班级、作业、批改、推荐）来自 data.json，其余状态由请求改变并保存在内存里。
// 验证码不发短信，而是打印到日志，测试也可用 verifyCode(mobile) 取得。
package stubserver;

import static java.nio.charset.StandardCharsets.UTF_8;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.time.DayOfWeek;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import stubserver.Model.Clazz;
import stubserver.Model.Comment;
import stubserver.Model.Correction;
import stubserver.Model.Feedback;
import stubserver.Model.Homework;
import stubserver.Model.Post;
import stubserver.Model.Question;
import stubserver.Model.Student;
import stubserver.Model.Submission;
import stubserver.Model.Teacher;
import stubserver.Model.Wrong;

public class HomeworkServer {

	private interface Route {
		Object run(Req r) throws IOException;
	}

	/** 抛出即作答：失败信息、会话失效等。 */
	private static class Answer extends RuntimeException {
		final Object body;

		Answer(Object body) {
			super(null, null, false, false);
			this.body = body;
		}
	}

	private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
	private static final ZoneId ZONE = ZoneId.systemDefault();

	private final HttpServer http;
	private final Path dataDir;
	private final Path uploadDir;
	private final Model.Data data;
	private final Map<String, Route> routes = new HashMap<>();
	/** 每个手机号最近发出的验证码；usedCodes 是验证码已经用过的手机号。 */
	private final Map<String, String> codes = new HashMap<>();
	private final Set<String> usedCodes = new HashSet<>();
	private final Map<String, Student> tokens = new HashMap<>();
	/** 待交作业已上传、还没提交的答案照片：userId/homeworkId -> questionId -> 文件。 */
	private final Map<String, Map<String, String>> pending = new HashMap<>();
	private final List<Wrong> wrongs = new ArrayList<>();
	private final List<String> reports = new ArrayList<>();
	private final SecureRandom random = new SecureRandom();
	private int seq = 10000;

	public static HomeworkServer start(int port, Path dataFile) throws IOException {
		return new HomeworkServer(port, dataFile);
	}

	public static void main(String[] args) throws IOException {
		HomeworkServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8090,
				Paths.get("stubs/server/data.json"));
		System.out.println("http://127.0.0.1:" + server.port());
	}

	private HomeworkServer(int port, Path dataFile) throws IOException {
		dataDir = dataFile.toAbsolutePath().getParent();
		uploadDir = Files.createTempDirectory("homework-uploads");
		try (Reader reader = Files.newBufferedReader(dataFile, UTF_8)) {
			data = GSON.fromJson(reader, Model.Data.class);
		}
		seed();
		routes();
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", this::handle);
		http.start();
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public void stop() throws IOException {
		http.stop(0);
		try (Stream<Path> files = Files.list(uploadDir)) {
			for (Path file : files.collect(Collectors.toList())) {
				Files.delete(file);
			}
		}
		Files.delete(uploadDir);
	}

	/** 最近一次发给这个手机号的验证码（用过的也算），没有则为 null。 */
	public synchronized String verifyCode(String mobile) {
		return codes.get(mobile);
	}

	public synchronized void setLatestVersion(int versionCode, boolean forced) {
		data.version.versionCode = versionCode;
		data.version.versionName = versionCode + ".0";
		data.version.forcedUpdate = forced;
	}

	// ---------------------------------------------------------------- 启动

	/** 把 data.json 的相对日期（几天前）换成时间，并把预置的提交和批改按正常流程走一遍（判选择题、进错题本）。 */
	private void seed() {
		for (Homework hw : data.homework) {
			hw.createdTime = ago(hw.daysAgo, 120);
			hw.deadline = hw.createdTime + hw.dueDays * 86400L;
		}
		for (Post p : data.posts) {
			p.createdTime = ago(p.daysAgo, 20);
			for (Comment c : p.comments) {
				c.createdTime = ago(c.daysAgo, 10);
			}
		}
		List<Submission> seeds = data.submissions;
		data.submissions = new ArrayList<>();
		for (Submission seed : seeds) {
			Student s = student(seed.student);
			Homework hw = homework(seed.homeworkId);
			Submission sub = submit(s, hw, seed.answers, ago(seed.daysAgo, 60));
			seed.corrections.forEach((questionId, c) -> correct(s, hw, sub, questionId, c, ago(seed.daysAgo, 30)));
		}
	}

	private void routes() {
		on("versions/latest", this::latest);
		on("student/mobile/verifyCode", this::sendCode);
		on("register", this::register);
		on("logon", this::logon);
		on("logout", this::logout);
		on("user/edit", this::editUser);
		on("user/portrait", this::portrait);
		on("user/security", this::changePassword);
		on("user/resetSecurity", this::resetPassword);
		on("student/logon/qq", this::logonQq);
		on("student/bind/qq", this::bindQq);
		on("student/qq/bindMobile", r -> bindMobile(r, true));
		on("student/weixin/bindMobile", r -> bindMobile(r, false));
		on("student/release/qqBind", r -> release(r, true));
		on("student/release/weixinBind", r -> release(r, false));
		on("theClass/find", this::findClass);
		on("theClass/inJoin", this::joinClass);
		on("student/theClass/lists", this::classList);
		on("student/theClass/leave", this::leaveClass);
		on("student/homework/notice", this::notice);
		on("student/homework/lists", this::homeworkList);
		on("student/homework/detail", this::detail);
		on("student/homework/message", this::messages);
		on("student/homework/submit", this::submitHomework);
		on("student/uploadFile", this::uploadAnswer);
		on("student/uploadFile/del", this::deleteAnswer);
		on("student/theme/subjectNext", this::nextTheme);
		on("student/theme/submit", this::submitTheme);
		on("student/answer/wrong", this::wrongList);
		on("student/answer/wrongNotice", this::wrongNotice);
		on("student/answer/wrongRemove", this::wrongRemove);
		on("student/recommend/lists", this::postList);
		on("student/recommend/detail", r -> ok(post(r, me(r), findPost(r))));
		on("student/recommend/praise", this::praise);
		on("student/recommend/comment", this::comment);
		on("student/recommend/report", this::report);
		on("feedback/lists", r -> ok(me(r).feedback));
		on("feedback/add", this::addFeedback);
		on("student/remind", this::remind);
	}

	private void on(String path, Route route) {
		routes.put("/api/" + path, route);
	}

	private synchronized void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			Route route = routes.get(path);
			if (path.startsWith("/files/")) {
				serveFile(ex, path.substring(7));
			} else if (route == null) {
				send(ex, 404, "text/plain", "not found".getBytes(UTF_8));
			} else {
				Object body;
				try {
					body = route.run(new Req(ex));
				} catch (Answer answer) {
					body = answer.body;
				}
				send(ex, 200, "application/json;charset=UTF-8", GSON.toJson(body).getBytes(UTF_8));
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(UTF_8));
		} finally {
			ex.close();
		}
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		ex.getResponseBody().write(body);
	}

	// ---------------------------------------------------------------- 应答

	private static Map<String, Object> map(Object... keyValues) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < keyValues.length; i += 2) {
			m.put((String) keyValues[i], keyValues[i + 1]);
		}
		return m;
	}

	private static Map<String, Object> ok(Object data) {
		return map("success", true, "message", "操作成功", "data", data);
	}

	private static Answer fail(String message) {
		return new Answer(map("success", false, "message", message));
	}

	/**
	 * 当前学生；token 缺少、未知或已失效时按 App 的 validateToken 认得的方式回答 code 1。
	 * 有强制更新时，没带上新版本号（versionCode）的请求回答 code 3（强制更新）。
	 */
	private Student me(Req r) {
		if (data.version.forcedUpdate && data.version.versionCode > number(r.get("versionCode"), 0)) {
			throw new Answer(map("code", 3, "message", "请更新到新版本" + data.version.versionName));
		}
		Student s = tokens.get(r.get("token"));
		if (s == null) {
			throw new Answer(map("code", 1, "message", "登录已失效，请重新登录"));
		}
		return s;
	}

	private Map<String, Object> login(Req r, Student s, String message) {
		String token = UUID.randomUUID().toString().replace("-", "");
		tokens.put(token, s);
		return map("success", true, "message", message, "token", token, "data", user(r, s));
	}

	private static Map<String, Object> user(Req r, Student s) {
		return map("userId", s.userId, "easyId", s.easyId, "mobile", s.mobile, "userName", s.userName,
				"portrait", url(r, s.portrait), "unionId", s.unionId, "qqOpenId", s.qqOpenId);
	}

	/** 文件名变成 http://Host/files/文件名；已经是网址的（第三方头像）原样返回。 */
	private static String url(Req r, String file) {
		if (file == null || file.isEmpty()) {
			return null;
		}
		return file.startsWith("http") ? file : "http://" + r.host + "/files/" + file;
	}

	private static String time(long epochSecond) {
		return epochSecond == 0 ? null : String.valueOf(epochSecond);
	}

	/** page 从 1 开始，pageSize 默认 10。 */
	private static List<?> page(List<?> list, Req r) {
		int size = number(r.get("pageSize"), 10);
		int from = Math.min(Math.max(0, (number(r.get("page"), 1) - 1) * size), list.size());
		return list.subList(from, Math.min(from + size, list.size()));
	}

	private static int number(String s, int otherwise) {
		return s == null || s.isEmpty() ? otherwise : Integer.parseInt(s);
	}

	private static boolean empty(String s) {
		return s == null || s.trim().isEmpty();
	}

	// ---------------------------------------------------------------- 版本

	/** VersionManager 带上 versionCode；CheckVersionTask 不带，这时对比 0，由 App 自己比较版本号。 */
	private Object latest(Req r) {
		Model.Version v = data.version;
		boolean upgrade = v.versionCode > number(r.get("versionCode"), 0);
		return map("success", true, "isUpgrade", upgrade, "versionCode", v.versionCode,
				"versionName", v.versionName, "forcedUpdate", v.forcedUpdate, "apkUrl", url(r, v.apkUrl),
				"md5", v.md5, "updateInfo", v.updateInfo, "message", v.message);
	}

	// ---------------------------------------------------------------- 账号

	private Object sendCode(Req r) {
		String mobile = r.get("mobile");
		if (empty(mobile)) {
			throw fail("请输入手机号");
		}
		if ("1".equals(r.get("exist")) && byMobile(mobile) == null) {
			throw fail("该手机号尚未注册");
		}
		String code = String.format("%06d", random.nextInt(1000000));
		codes.put(mobile, code);
		usedCodes.remove(mobile);
		System.out.println("[homework-server] verify code for " + mobile + ": " + code);
		return map("success", true, "message", "验证码已发送");
	}

	/** 验证码用一次就作废。 */
	private void useCode(Req r) {
		String code = codes.get(r.get("mobile"));
		if (code == null || usedCodes.contains(r.get("mobile")) || !code.equals(r.get("verifyCode"))) {
			throw fail("验证码错误");
		}
		usedCodes.add(r.get("mobile"));
	}

	/** App 发送的是明文密码先 URLEncoder 编码一次（再经表单编码），这里把那一次解开。 */
	private static String password(Req r, String name) {
		String value = r.get(name);
		try {
			return value == null ? null : Req.decode(value);
		} catch (IllegalArgumentException e) {
			return value;
		}
	}

	private Object register(Req r) {
		String mobile = r.get("mobile"), password = password(r, "password");
		if (empty(mobile) || byMobile(mobile) != null) {
			throw fail(empty(mobile) ? "请输入手机号" : "该手机号已注册");
		}
		if (empty(password)) {
			throw fail("请输入密码");
		}
		useCode(r);
		return login(r, newStudent(mobile, password, "", null), "注册成功");
	}

	private Student newStudent(String mobile, String password, String userName, String portrait) {
		Student s = new Student();
		s.userId = String.valueOf(++seq);
		s.easyId = "2016" + s.userId;
		s.mobile = mobile;
		s.password = password;
		s.userName = userName == null ? "" : userName;
		s.portrait = portrait;
		data.students.add(s);
		return s;
	}

	private Object logon(Req r) {
		Student s = byMobile(r.get("mobile"));
		if (s == null || !s.password.equals(password(r, "password"))) {
			throw fail("手机号或密码错误");
		}
		return login(r, s, "登录成功");
	}

	private Object logout(Req r) {
		me(r);
		tokens.remove(r.get("token"));
		return ok(null);
	}

	private void endSessions(Student s) {
		tokens.values().removeIf(owner -> owner == s);
	}

	private Object editUser(Req r) {
		Student s = me(r);
		if (empty(r.get("userName"))) {
			throw fail("请输入姓名");
		}
		s.userName = r.get("userName").trim();
		return ok(user(r, s));
	}

	private Object portrait(Req r) throws IOException {
		Student s = me(r);
		Req.Upload file = r.files.get("portrait");
		if (file == null) {
			throw fail("请选择头像");
		}
		deleteUpload(s.portrait);
		s.portrait = store(file);
		return ok(map("portrait", url(r, s.portrait)));
	}

	private Object changePassword(Req r) {
		Student s = me(r);
		String newPassword = password(r, "newPassword");
		if (!s.password.equals(password(r, "password"))) {
			throw fail("原密码错误");
		}
		if (empty(newPassword)) {
			throw fail("请输入新密码");
		}
		s.password = newPassword;
		endSessions(s);
		return ok(null);
	}

	private Object resetPassword(Req r) {
		Student s = byMobile(r.get("mobile"));
		String password = password(r, "password");
		if (s == null) {
			throw fail("该手机号尚未注册");
		}
		if (empty(password)) {
			throw fail("请输入密码");
		}
		useCode(r);
		s.password = password;
		endSessions(s);
		return ok(null);
	}

	/** 未绑定的 openId 只回答 success（不带 token），App 随后去绑定手机号。 */
	private Object logonQq(Req r) {
		String openId = r.get("qqOpenId");
		Student s = empty(openId) ? null : byQq(openId);
		return s == null ? map("success", true, "message", "请绑定手机号") : login(r, s, "登录成功");
	}

	private Object bindQq(Req r) {
		Student s = me(r);
		String openId = r.get("qqOpenId");
		if (empty(openId)) {
			throw fail("QQ授权失败");
		}
		Student owner = byQq(openId);
		if (owner != null && owner != s) {
			throw fail("该QQ已绑定其他账号");
		}
		s.qqOpenId = openId;
		return ok(user(r, s));
	}

	/** 把 QQ 的 qqOpenId 或微信的 unionId 绑到手机号上（手机号是新的就用验证码建账号）并登录。 */
	private Object bindMobile(Req r, boolean qq) {
		String mobile = r.get("mobile"), password = password(r, "password"), id = r.get(qq ? "qqOpenId" : "unionId");
		Student s = empty(mobile) ? null : byMobile(mobile);
		if (empty(mobile) || empty(password)) {
			throw fail(empty(mobile) ? "请输入手机号" : "请输入密码");
		}
		if (s != null && !s.password.equals(password)) {
			throw fail("密码错误");
		}
		if (empty(id)) {
			throw fail("授权失败");
		}
		Student owner = qq ? byQq(id) : byUnionId(id);
		if (owner != null && owner != s) {
			throw fail(qq ? "该QQ已绑定其他账号" : "该微信已绑定其他账号");
		}
		useCode(r);
		if (s == null) {
			s = newStudent(mobile, password, r.get("userName"), r.get("portrait"));
		}
		if (qq) {
			s.qqOpenId = id;
		} else {
			s.unionId = id;
		}
		return login(r, s, "绑定成功");
	}

	private Object release(Req r, boolean qq) {
		Student s = me(r);
		if (qq ? s.qqOpenId == null : s.unionId == null) {
			throw fail(qq ? "尚未绑定QQ" : "尚未绑定微信");
		}
		if (qq) {
			s.qqOpenId = null;
		} else {
			s.unionId = null;
		}
		return ok(null);
	}

	private Object remind(Req r) {
		Student s = me(r);
		if ("POST".equals(r.method)) {
			if (empty(r.get("submittedTime"))) {
				throw fail("请选择提醒时间");
			}
			s.remind = r.get("submittedTime");
			return ok(null);
		}
		return ok(map("submittedTime", s.remind));
	}

	private Object addFeedback(Req r) {
		Student s = me(r);
		if (empty(r.get("message"))) {
			throw fail("请输入反馈内容");
		}
		Feedback f = new Feedback();
		f.message = r.get("message");
		f.systemInfo = r.get("systemInfo");
		f.createdTime = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"));
		s.feedback.add(f);
		return ok(null);
	}

	// ---------------------------------------------------------------- 班级

	private Object findClass(Req r) {
		return ok(clazz(r, me(r), classByNum(r.get("classNum"))));
	}

	private Clazz classByNum(String classNum) {
		return data.classes.stream().filter(c -> c.classNum.equals(classNum)).findFirst()
				.orElseThrow(() -> fail("没有找到该班级"));
	}

	private Map<String, Object> clazz(Req r, Student s, Clazz c) {
		Teacher t = data.teachers.stream().filter(x -> x.id.equals(c.teacher)).findFirst().get();
		return map("classNum", c.classNum, "className", c.className, "subjectName", c.subjectName,
				"isJoined", s.classes.contains(c.classNum) ? 1 : 0, "creator", map("userName", t.userName,
						"portrait", url(r, t.portrait), "school", t.school, "createdTime", t.createdTime));
	}

	private Object joinClass(Req r) {
		Student s = me(r);
		Clazz c = classByNum(r.get("classNum"));
		if (s.classes.contains(c.classNum)) {
			throw fail("你已经加入该班级");
		}
		s.classes.add(c.classNum);
		return ok(null);
	}

	private Object classList(Req r) {
		Student s = me(r);
		return ok(s.classes.stream().map(num -> clazz(r, s, classByNum(num))).collect(Collectors.toList()));
	}

	private Object leaveClass(Req r) {
		Student s = me(r);
		if (!s.classes.remove(r.get("classNum"))) {
			throw fail("你不在该班级中");
		}
		return ok(null);
	}

	// ---------------------------------------------------------------- 作业

	/** 学生所在班级的作业，新的在前。 */
	private List<Homework> visible(Student s) {
		return data.homework.stream().filter(hw -> s.classes.contains(hw.classNum))
				.sorted(Comparator.comparingLong((Homework hw) -> hw.createdTime).thenComparing(hw -> hw.homeworkId).reversed())
				.collect(Collectors.toList());
	}

	private Homework visibleHomework(Student s, String homeworkId) {
		return visible(s).stream().filter(hw -> hw.homeworkId.equals(homeworkId)).findFirst()
				.orElseThrow(() -> fail("作业不存在"));
	}

	private Submission submission(Student s, Homework hw) {
		return data.submissions.stream().filter(x -> x.student.equals(s.userId) && x.homeworkId.equals(hw.homeworkId))
				.findFirst().orElse(null);
	}

	/** 老师要批改的题：主观题和其他作业。 */
	private static List<Question> gradedByTeacher(Homework hw) {
		List<Question> list = new ArrayList<>(hw.subjective);
		if (hw.otherWork != null) {
			list.add(hw.otherWork);
		}
		return list;
	}

	private String status(Student s, Homework hw) {
		Submission sub = submission(s, hw);
		if (sub == null) {
			return now() > hw.deadline ? "timeout" : "ready";
		}
		int done = sub.corrections.size();
		return done >= gradedByTeacher(hw).size() ? "finished" : done == 0 ? "notCorrect" : "partCorrect";
	}

	private String subjectCode(Homework hw) {
		return classByNum(hw.classNum).subjectCode;
	}

	private static List<Object> topics(List<Question> questions) {
		return questions.stream().map(q -> map("page", q.page, "topic", q.problem)).collect(Collectors.toList());
	}

	private static Map<String, Object> origin(Homework hw) {
		return map("workbook", map("title", hw.workbook), "objective", topics(hw.objective),
				"subjective", topics(hw.subjective), "otherWork", hw.otherWork == null ? null : hw.otherWork.problem);
	}

	/** 学生要给每道题上传题面图片的作业：选择题和主观题依次。 */
	private static List<Question> themeQuestions(Homework hw) {
		List<Question> list = new ArrayList<>(hw.objective);
		list.addAll(hw.subjective);
		return list;
	}

	private static boolean isThemeProvider(Student s, Homework hw) {
		return s.userId.equals(hw.themeProvider) && themeQuestions(hw).stream().anyMatch(q -> q.theme == null);
	}

	/** dateType：1 今天布置的，2 本周布置的，其他为全部；subjectCode 是逗号分隔的学科；status 为 all 或空时不过滤。 */
	private Object homeworkList(Req r) {
		Student s = me(r);
		String status = r.get("status"), dateType = r.get("dateType"), subjects = r.get("subjectCode");
		LocalDate today = LocalDate.now(), monday = today.with(DayOfWeek.MONDAY);
		List<Object> list = new ArrayList<>();
		for (Homework hw : visible(s)) {
			LocalDate day = date(hw.createdTime);
			String st = status(s, hw);
			Submission sub = submission(s, hw);
			if ("1".equals(dateType) && !day.equals(today)
					|| "2".equals(dateType) && (day.isBefore(monday) || day.isAfter(monday.plusDays(6)))
					|| !empty(subjects) && !Arrays.asList(subjects.split(",")).contains(subjectCode(hw))
					|| !empty(status) && !"all".equals(status) && !status.equals(st)) {
				continue;
			}
			list.add(map("homeworkId", hw.homeworkId, "status", st, "createdTime", time(hw.createdTime),
					"latestSubmitTime", time(hw.deadline), "submittedTime", sub == null ? null : time(sub.submittedTime),
					"correctTime", sub == null ? null : time(sub.correctTime), "isThemeProvider", isThemeProvider(s, hw),
					"origin", origin(hw)));
		}
		return ok(page(list, r));
	}

	/** 已批改、还没看过的作业（最新批改），新的在前。 */
	private List<Submission> unread(Student s) {
		List<String> ids = visible(s).stream().map(hw -> hw.homeworkId).collect(Collectors.toList());
		return data.submissions.stream()
				.filter(x -> x.student.equals(s.userId) && ids.contains(x.homeworkId) && x.correctTime > 0 && !x.read)
				.sorted(Comparator.comparingLong((Submission x) -> x.correctTime).reversed()).collect(Collectors.toList());
	}

	private Object notice(Req r) {
		Student s = me(r);
		long ready = visible(s).stream().filter(hw -> "ready".equals(status(s, hw))).count();
		return ok(map("readyCount", ready, "messageCount", unread(s).size()));
	}

	private Object messages(Req r) {
		Student s = me(r);
		List<Object> list = new ArrayList<>();
		for (Submission sub : unread(s)) {
			Homework hw = homework(sub.homeworkId);
			list.add(map("homeworkId", hw.homeworkId, "workbook", map("title", hw.workbook),
					"objective", topics(hw.objective), "subjective", topics(hw.subjective), "createdTime",
					time(hw.createdTime), "submittedTime", time(sub.submittedTime), "correctTime", time(sub.correctTime)));
		}
		return ok(list);
	}

	/** setRead=1 把批改标为已看。待交作业只给出题目和已上传的照片，不给选择题答案。 */
	private Object detail(Req r) {
		Student s = me(r);
		Homework hw = visibleHomework(s, r.get("homeworkId"));
		Submission sub = submission(s, hw);
		if (sub != null && "1".equals(r.get("setRead"))) {
			sub.read = true;
		}
		Map<String, String> answers = sub != null ? sub.answers : pending(s, hw);
		List<Object> objective = new ArrayList<>();
		for (Question q : hw.objective) {
			String answer = sub == null ? "" : sub.answers.get(q.questionId);
			objective.add(map("questionId", q.questionId, "page", q.page, "problem", q.problem, "answer", answer,
					"correct", sub == null ? "" : q.correct, "rightStatus", sub == null ? "0" : q.correct.equals(answer) ? "2" : "1"));
		}
		List<Object> subjective = new ArrayList<>();
		for (Question q : hw.subjective) {
			subjective.add(answered(r, q, answers, sub));
		}
		return ok(map("homeworkId", hw.homeworkId, "status", status(s, hw), "createdTime", time(hw.createdTime),
				"latestSubmitTime", time(hw.deadline), "rightRate", rightRate(hw, sub), "origin", origin(hw),
				"objective", objective, "subjective", subjective,
				"otherWork", hw.otherWork == null ? null : answered(r, hw.otherWork, answers, sub)));
	}

	private static Map<String, Object> answered(Req r, Question q, Map<String, String> answers, Submission sub) {
		Correction c = sub == null ? null : sub.corrections.get(q.questionId);
		Map<String, Object> m = map("questionId", q.questionId, "page", q.page, "problem", q.problem,
				"answer", url(r, answers.get(q.questionId)), "rightStatus", c == null ? "0" : c.rightStatus);
		m.putAll(correction(r, c));
		return m;
	}

	private static Map<String, Object> correction(Req r, Correction c) {
		if (c == null) {
			return map();
		}
		List<Object> audio = c.correctAudio == null ? null : c.correctAudio.stream()
				.map(a -> map("file", url(r, a.file), "timeLen", a.timeLen)).collect(Collectors.toList());
		return map("correct", url(r, c.correct), "correctAudio", audio, "correctText", c.correctText);
	}

	/** 已判的题（选择题和老师批过的题）中做对的比例，半对算一半。 */
	private static String rightRate(Homework hw, Submission sub) {
		if (sub == null) {
			return "0%";
		}
		double right = hw.objective.stream().filter(q -> q.correct.equals(sub.answers.get(q.questionId))).count();
		for (Correction c : sub.corrections.values()) {
			right += "2".equals(c.rightStatus) ? 1 : "3".equals(c.rightStatus) ? 0.5 : 0;
		}
		int judged = hw.objective.size() + sub.corrections.size();
		return (judged == 0 ? 0 : Math.round(right * 100 / judged)) + "%";
	}

	private Map<String, String> pending(Student s, Homework hw) {
		return pending.computeIfAbsent(s.userId + "/" + hw.homeworkId, k -> new HashMap<>());
	}

	private Object uploadAnswer(Req r) throws IOException {
		Student s = me(r);
		Homework hw = visibleHomework(s, r.get("homeworkId"));
		Req.Upload file = r.files.get("file");
		if (!"ready".equals(status(s, hw))) {
			throw fail("该作业不能再上传答案");
		}
		if (gradedByTeacher(hw).stream().noneMatch(q -> q.questionId.equals(r.get("questionId")))) {
			throw fail("题目不存在");
		}
		if (file == null) {
			throw fail("请选择图片");
		}
		String name = store(file);
		deleteUpload(pending(s, hw).put(r.get("questionId"), name));
		return ok(map("url", url(r, name)));
	}

	private Object deleteAnswer(Req r) throws IOException {
		Student s = me(r);
		String name = pending(s, visibleHomework(s, r.get("homeworkId"))).remove(r.get("questionId"));
		if (name == null) {
			throw fail("图片不存在");
		}
		deleteUpload(name);
		return ok(null);
	}

	/** optionsData 是 [{"questionId":..,"answer":..}]；主观题和其他作业的答案是之前上传的照片。 */
	private Object submitHomework(Req r) {
		Student s = me(r);
		Homework hw = visibleHomework(s, r.get("homeworkId"));
		String status = status(s, hw);
		if (!"ready".equals(status)) {
			throw fail("timeout".equals(status) ? "该作业已过期，无法提交" : "该作业已经提交过了");
		}
		Map<String, String> answers = new HashMap<>(pending(s, hw));
		List<Map<String, String>> options = r.get("optionsData") == null ? List.of()
				: GSON.fromJson(r.get("optionsData"), new TypeToken<List<Map<String, String>>>() {
				}.getType());
		for (Map<String, String> option : options) {
			if (hw.objective.stream().anyMatch(q -> q.questionId.equals(option.get("questionId")))) {
				answers.put(option.get("questionId"), option.get("answer"));
			}
		}
		if (Stream.concat(hw.objective.stream(), gradedByTeacher(hw).stream()).anyMatch(q -> empty(answers.get(q.questionId)))) {
			throw fail("请给所有题目设置答案");
		}
		pending.remove(s.userId + "/" + hw.homeworkId);
		submit(s, hw, answers, now());
		return ok(null);
	}

	/** 存下提交，按答案判选择题，答错的进错题本；没有要老师批的题就直接算批改完成。 */
	private Submission submit(Student s, Homework hw, Map<String, String> answers, long time) {
		Submission sub = new Submission();
		sub.homeworkId = hw.homeworkId;
		sub.student = s.userId;
		sub.answers = answers;
		sub.submittedTime = time;
		for (Question q : hw.objective) {
			if (!q.correct.equals(answers.get(q.questionId))) {
				addWrong(s, hw, q, "objective", answers.get(q.questionId), null, time);
			}
		}
		if (gradedByTeacher(hw).isEmpty()) {
			sub.correctTime = time;
		}
		data.submissions.add(sub);
		return sub;
	}

	/** 老师的批改（data.json 里的）：判错的题进错题本。 */
	private void correct(Student s, Homework hw, Submission sub, String questionId, Correction c, long time) {
		sub.corrections.put(questionId, c);
		sub.correctTime = time;
		sub.read = false;
		if ("1".equals(c.rightStatus)) {
			Question q = question(hw, questionId);
			addWrong(s, hw, q, q == hw.otherWork ? "other" : "subjective", sub.answers.get(questionId), c, time);
		}
	}

	private void addWrong(Student s, Homework hw, Question q, String type, String answer, Correction c, long time) {
		Wrong w = new Wrong();
		w.answerId = String.valueOf(++seq);
		w.student = s.userId;
		w.homeworkId = hw.homeworkId;
		w.questionId = q.questionId;
		w.type = type;
		w.answer = answer;
		w.correction = c;
		w.correctTime = time;
		wrongs.add(w);
	}

	// ---------------------------------------------------------------- 题面图片

	private Object nextTheme(Req r) {
		Student s = me(r);
		Homework hw = visibleHomework(s, r.get("homeworkId"));
		if (!s.userId.equals(hw.themeProvider)) {
			throw fail("你不是这份作业的题面提供者");
		}
		List<Question> questions = themeQuestions(hw);
		int i = 0;
		while (i < questions.size() && questions.get(i).theme != null) {
			i++;
		}
		if (i == questions.size()) {
			throw fail("题面图片已全部上传");
		}
		Question q = questions.get(i);
		return ok(map("homeworkId", hw.homeworkId, "questionId", q.questionId, "page", q.page, "problem", q.problem,
				"remainCount", String.valueOf(i + 1), "subjectTotal", String.valueOf(questions.size()),
				"status", status(s, hw)));
	}

	private Object submitTheme(Req r) throws IOException {
		Student s = me(r);
		Req.Upload file = r.files.get("theme");
		Question q = visible(s).stream().filter(hw -> s.userId.equals(hw.themeProvider))
				.flatMap(hw -> themeQuestions(hw).stream()).filter(x -> x.questionId.equals(r.get("questionId")))
				.findFirst().orElseThrow(() -> fail("题目不存在"));
		if (file == null) {
			throw fail("请选择图片");
		}
		deleteUpload(q.theme);
		q.theme = store(file);
		return ok(map("url", url(r, q.theme)));
	}

	// ---------------------------------------------------------------- 错题本

	private List<Wrong> wrongs(Student s) {
		return wrongs.stream().filter(w -> w.student.equals(s.userId)).collect(Collectors.toList());
	}

	private Object wrongNotice(Req r) {
		List<Wrong> mine = wrongs(me(r));
		List<Object> list = new ArrayList<>();
		for (int code = 1; code <= 5; code++) {
			String subject = String.valueOf(code);
			list.add(map("subjectCode", subject, "count",
					mine.stream().filter(w -> subject.equals(subjectCode(homework(w.homeworkId)))).count()));
		}
		return ok(list);
	}

	private Object wrongList(Req r) {
		List<Object> list = new ArrayList<>();
		List<Wrong> mine = wrongs(me(r));
		mine.sort(Comparator.comparingLong((Wrong w) -> w.correctTime).reversed());
		for (Wrong w : mine) {
			Homework hw = homework(w.homeworkId);
			Question q = question(hw, w.questionId);
			if (!empty(r.get("subjectCode")) && !r.get("subjectCode").equals(subjectCode(hw))) {
				continue;
			}
			boolean choice = "objective".equals(w.type);
			Map<String, Object> m = map("answerId", w.answerId, "type", w.type, "theme", url(r, q.theme),
					"page", q.page, "problem", q.problem, "answer", choice ? w.answer : url(r, w.answer),
					"correct", choice ? q.correct : null, "correctTime", time(w.correctTime),
					"origin", map("workbook", map("title", hw.workbook)));
			m.putAll(correction(r, w.correction));
			list.add(m);
		}
		return ok(page(list, r));
	}

	private Object wrongRemove(Req r) {
		Student s = me(r);
		if (!wrongs.removeIf(w -> w.student.equals(s.userId) && w.answerId.equals(r.get("answerId")))) {
			throw fail("错题不存在");
		}
		return ok(null);
	}

	// ---------------------------------------------------------------- 互动（老师推荐的作答）

	private Post findPost(Req r) {
		return data.posts.stream().filter(p -> p.answerId.equals(r.get("answerId"))).findFirst()
				.orElseThrow(() -> fail("内容不存在"));
	}

	private Map<String, Object> post(Req r, Student s, Post p) {
		Teacher t = data.teachers.stream().filter(x -> x.id.equals(p.teacher)).findFirst().get();
		Homework hw = homework(p.homeworkId);
		Question q = question(hw, p.questionId);
		return map("answerId", p.answerId, "userName", t.userName, "portrait", url(r, t.portrait),
				"answer", url(r, p.answer), "createdTime", time(p.createdTime), "recommendText", p.recommendText,
				"type", q == hw.otherWork ? "other" : "subjective", "workbook", hw.workbook, "page", q.page,
				"problem", q.problem, "isPraise", p.praises.contains(s.userId) ? 1 : 0,
				"isCommented", p.comments.stream().anyMatch(c -> c.student.equals(s.userId)) ? 1 : 0,
				"praises", praises(r, p), "comments", comments(r, p));
	}

	private List<Object> praises(Req r, Post p) {
		return p.praises.stream().map(this::student)
				.map(x -> map("userId", x.userId, "userName", x.userName, "portrait", url(r, x.portrait)))
				.collect(Collectors.toList());
	}

	private List<Object> comments(Req r, Post p) {
		List<Object> list = new ArrayList<>();
		for (Comment c : p.comments) {
			Student x = student(c.student);
			list.add(map("userId", x.userId, "userName", x.userName, "portrait", url(r, x.portrait),
					"comment", c.comment, "createdTime", time(c.createdTime)));
		}
		return list;
	}

	private Object postList(Req r) {
		Student s = me(r);
		List<Object> list = data.posts.stream().filter(p -> s.classes.contains(homework(p.homeworkId).classNum))
				.sorted(Comparator.comparingLong((Post p) -> p.createdTime).reversed())
				.map(p -> post(r, s, p)).collect(Collectors.toList());
		return ok(page(list, r));
	}

	private Object praise(Req r) {
		Student s = me(r);
		Post p = findPost(r);
		if (p.praises.contains(s.userId)) {
			throw fail("你已经赞过了");
		}
		p.praises.add(s.userId);
		return ok(praises(r, p));
	}

	private Object comment(Req r) {
		Student s = me(r);
		Post p = findPost(r);
		if (empty(r.get("comment"))) {
			throw fail("请输入评论内容");
		}
		Comment c = new Comment();
		c.student = s.userId;
		c.comment = r.get("comment").trim();
		c.createdTime = now();
		p.comments.add(c);
		return ok(comments(r, p));
	}

	private Object report(Req r) {
		Student s = me(r);
		Post p = findPost(r);
		reports.add(s.userId + " reported " + p.answerId + " type " + r.get("reportTypeId"));
		System.out.println("[homework-server] " + reports.get(reports.size() - 1));
		return map("success", true, "message", "举报成功");
	}

	// ---------------------------------------------------------------- 查找、文件、时间

	private Student byMobile(String mobile) {
		return data.students.stream().filter(s -> s.mobile.equals(mobile)).findFirst().orElse(null);
	}

	private Student byQq(String openId) {
		return data.students.stream().filter(s -> openId.equals(s.qqOpenId)).findFirst().orElse(null);
	}

	private Student byUnionId(String unionId) {
		return data.students.stream().filter(s -> unionId.equals(s.unionId)).findFirst().orElse(null);
	}

	private Student student(String userId) {
		return data.students.stream().filter(s -> s.userId.equals(userId)).findFirst().get();
	}

	private Homework homework(String homeworkId) {
		return data.homework.stream().filter(hw -> hw.homeworkId.equals(homeworkId)).findFirst().get();
	}

	private static Question question(Homework hw, String questionId) {
		return Stream.concat(hw.objective.stream(), gradedByTeacher(hw).stream())
				.filter(q -> q.questionId.equals(questionId)).findFirst().get();
	}

	/** 上传的文件存进临时目录，返回文件名（由 url() 变成地址）。 */
	private String store(Req.Upload upload) throws IOException {
		String ext = upload.fileName().replaceAll("^.*\\.", "");
		String name = "u" + (++seq) + (ext.matches("[A-Za-z0-9]{1,5}") ? "." + ext : ".jpg");
		Files.write(uploadDir.resolve(name), upload.bytes());
		return name;
	}

	/** 只删上传的文件，data.json 带的文件（在 stubs/server 下）不动。 */
	private void deleteUpload(String name) throws IOException {
		if (name != null && name.matches("u\\d+\\.\\w+")) {
			Files.deleteIfExists(uploadDir.resolve(name));
		}
	}

	/** 先找上传的文件，再找 data.json 旁边的文件（pic.png、voice.amr）。 */
	private void serveFile(HttpExchange ex, String name) throws IOException {
		Path file = name.matches("[A-Za-z0-9_-][A-Za-z0-9._-]*") ? uploadDir.resolve(name) : null;
		if (file != null && !Files.isRegularFile(file)) {
			file = dataDir.resolve(name);
		}
		if (file == null || !Files.isRegularFile(file)) {
			send(ex, 404, "text/plain", "not found".getBytes(UTF_8));
			return;
		}
		String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
		String type = Map.of("png", "image/png", "jpg", "image/jpeg", "jpeg", "image/jpeg", "amr", "audio/amr")
				.getOrDefault(ext, "application/octet-stream");
		send(ex, 200, type, Files.readAllBytes(file));
	}

	private static long now() {
		return System.currentTimeMillis() / 1000;
	}

	/** daysAgo 天前、比现在早 minutes 分钟的时刻，但不早于那一天的零点（今天的作业总在今天）。 */
	private static long ago(int daysAgo, int minutes) {
		long dayStart = LocalDate.now().minusDays(daysAgo).atStartOfDay(ZONE).toEpochSecond();
		return Math.max(dayStart, now() - daysAgo * 86400L - minutes * 60L);
	}

	private static LocalDate date(long epochSecond) {
		return Instant.ofEpochSecond(epochSecond).atZone(ZONE).toLocalDate();
	}
}
