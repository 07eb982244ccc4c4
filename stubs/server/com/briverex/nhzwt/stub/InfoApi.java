// Stands in for the backend endpoints of the information screens: announcements, policies and regulations,
// approval notices (lists, search, detail) with their attachments' download, hot approvals and the case
// statistics computed from the applications the stand-in holds.
package com.briverex.nhzwt.stub;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

class InfoApi {

	/** Rows a page on the lists whose screens count 20 a page. */
	static final int PAGE = 20;
	static final String[] NOTICE_ROW = {"insId", "processKey", "runnumber", "processName", "department_name",
			"appPersonName", "receviedTime", "completeTime", "insState"};
	static final String[] POLICY_ROW = {"id", "c_title", "d_publishTime", "i_wailian", "c_address"};
	static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

	static void register(Backend b) {
		// The first num announcements, newest first; with article_id, that article (the usage agreement is
		// article 304445) or announcement.
		b.on("/mpc/indexNewsMess", (p, s) -> {
			if (p.containsKey("article_id")) {
				Map<String, Object> n = s.find("articles", "ID", p.get("article_id"));
				if (n == null)
					n = s.find("news", "ID", p.get("article_id"));
				return n == null ? "null" : Backend.json(n);
			}
			List<Map<String, Object>> news = sorted(s.list("news"), "ADD_DATE");
			news = news.subList(0, Math.min(Math.max(Backend.num(p.get("num"), 20), 0), news.size()));
			return news.isEmpty() ? "null" : Backend.json(news);
		});

		b.on("/mpc/zcfglist", (p, s) -> policies(s.list("policies"), p.get("page")));

		b.on("/mpc/zcfgtj", (p, s) -> {
			List<Map<String, Object>> r = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> m : s.list("policies"))
				if (has(m.get("c_title"), p.get("cTitle")) && has(m.get("c_symbol"), p.get("cSymbol")))
					r.add(m);
			return policies(r, p.get("page"));
		});

		b.on("/mpc/zcfgContent", (p, s) -> {
			Map<String, Object> m = s.find("policies", "id", p.get("id"));
			return m == null ? "null" : Backend.json(Backend.pick(m, "c_title", "c_postDepName", "c_symbol",
					"d_publishTime", "d_excuteTime", "c_content"));
		});
		// An outside link (i_wailian 是) points at a page of the stand-in that shows the policy's text.
		for (Map<String, Object> m : b.list("policies")) {
			final String link = String.valueOf(m.get("c_address"));
			if ("是".equals(m.get("i_wailian")) && link.startsWith("{self}")) {
				final Object content = m.get("c_content");
				b.on(link.substring("{self}".length()), Backend.HTML, (p, s) -> "<html><head><meta charset=\"UTF-8\">"
						+ "</head><body>" + content + "</body></html>");
			}
		}

		b.on("/mpc/wsgslist", (p, s) -> {
			List<Map<String, Object>> r = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> n : s.list("notices"))
				if (String.valueOf(n.get("insState")).equals(p.get("insState")))
					r.add(n);
			return notices(s, r, p.get("page"));
		});

		// Search by matter name and applicant (parts of them) and by the day received (y-M-d, unpadded).
		b.on("/mpc/wsgstj", (p, s) -> {
			String day = p.get("receviedTime");
			LocalDate date = null;
			if (day != null && !day.trim().isEmpty()) {
				try {
					date = LocalDate.parse(day.trim(), DateTimeFormatter.ofPattern("y-M-d"));
				} catch (Exception e) {
					return "null";
				}
			}
			List<Map<String, Object>> r = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> n : s.list("notices")) {
				String received = String.valueOf(n.get("receviedTime"));
				if (has(matter(s, n).get("processName"), p.get("processName"))
						&& has(n.get("appPersonName"), p.get("appPersonName"))
						&& (date == null || received.startsWith(date.toString())))
					r.add(n);
			}
			return notices(s, r, p.get("page"));
		});

		// The notice's record and its attachments, each as JSON text inside the answer.
		b.on("/mpc/wsgsContent", (p, s) -> {
			Map<String, Object> n = null;
			for (Map<String, Object> m : s.list("notices"))
				if (String.valueOf(m.get("insId")).equals(p.get("insId"))
						&& String.valueOf(m.get("processKey")).equals(p.get("processKey")))
					n = m;
			if (n == null)
				return "null";
			Map<String, Object> ins = Backend.pick(notice(s, n), "runnumber", "receviedTime", "processName",
					"appPersonName", "startTime", "completeTime", "insState");
			List<Object> files = new ArrayList<Object>();
			@SuppressWarnings("unchecked")
			List<Map<String, Object>> fs = (List<Map<String, Object>>) n.get("files");
			for (Map<String, Object> f : fs == null ? new ArrayList<Map<String, Object>>() : fs)
				files.add(Backend.pick(f, "file_name", "file_real_name", "ftp_path", "server_ip", "server_out_ip",
						"name_cn"));
			Map<String, Object> r = new LinkedHashMap<String, Object>();
			r.put("ins", Backend.json(ins));
			r.put("file", Backend.json(files));
			return Backend.json(r);
		});

		// The matters most applied for, most first (ties in the matters' order), at most ten.
		b.on("/mpc/rmsplist", (p, s) -> {
			final Map<Object, Integer> counts = new LinkedHashMap<Object, Integer>();
			for (Map<String, Object> a : s.list("applications")) {
				Object k = a.get("processKey");
				counts.put(k, counts.containsKey(k) ? counts.get(k) + 1 : 1);
			}
			List<Map<String, Object>> matters = new ArrayList<Map<String, Object>>(s.list("matters"));
			Collections.sort(matters, Comparator.comparing((Map<String, Object> m) ->
					-(counts.containsKey(m.get("processKey")) ? counts.get(m.get("processKey")) : 0)));
			List<Object> sj = new ArrayList<Object>();
			for (Map<String, Object> m : matters.subList(0, Math.min(10, matters.size())))
				sj.add(Backend.pick(m, "processKey", "processName", "sp_object"));
			if (sj.isEmpty())
				return "null";
			Map<String, Object> r = new LinkedHashMap<String, Object>();
			r.put("sj", sj);
			return Backend.json(r);
		});

		// Accepted = submitted (received); finished = approved or rejected. The month is the current one.
		// ipNum: rejected among the finished; timeNum: the same among those received outside working hours
		// (Monday to Friday, 8:30 to 17:00).
		b.on("/mpc/bjtjlist", (p, s) -> {
			String month = LocalDate.now().toString().substring(0, 7);
			int monthAccepted = 0, monthFinished = 0, accepted = 0, finished = 0, rejected = 0, outside = 0,
					outsideRejected = 0;
			for (Map<String, Object> a : s.list("applications")) {
				String state = String.valueOf(a.get("state")), received = String.valueOf(a.get("received_time"));
				if ("未提交".equals(state) || a.get("received_time") == null || received.isEmpty())
					continue;
				accepted++;
				if (received.startsWith(month))
					monthAccepted++;
				if (!"已批准".equals(state) && !"不予批准".equals(state))
					continue;
				finished++;
				if (String.valueOf(a.get("finish_time")).startsWith(month))
					monthFinished++;
				LocalDateTime t = LocalDateTime.parse(received, TIME);
				boolean off = t.getDayOfWeek() == DayOfWeek.SATURDAY || t.getDayOfWeek() == DayOfWeek.SUNDAY
						|| t.toLocalTime().isBefore(LocalTime.of(8, 30)) || t.toLocalTime().isAfter(LocalTime.of(17, 0));
				if (off)
					outside++;
				if ("不予批准".equals(state)) {
					rejected++;
					if (off)
						outsideRejected++;
				}
			}
			Map<String, Object> r = new LinkedHashMap<String, Object>();
			r.put("system_month_banjie", String.valueOf(monthFinished));
			r.put("system_month_shouli", String.valueOf(monthAccepted));
			r.put("system_all_banjie", String.valueOf(finished));
			r.put("system_all_shouli", String.valueOf(accepted));
			r.put("ipNum", rate(rejected, finished));
			r.put("timeNum", rate(outsideRejected, outside));
			return Backend.json(r);
		});
	}

	/** A page of the policies, newest first: {"sj": rows, "count": all}, or null when there are none. */
	private static String policies(List<Map<String, Object>> all, String page) throws Exception {
		List<Object> rows = new ArrayList<Object>();
		for (Map<String, Object> m : Backend.page(sorted(all, "d_publishTime"), Backend.num(page, 1), PAGE))
			rows.add(Backend.pick(m, POLICY_ROW));
		return answer(rows, all.size());
	}

	/** A page of the notices, the latest received first, as the lists show them. */
	private static String notices(Backend s, List<Map<String, Object>> all, String page) throws Exception {
		List<Object> rows = new ArrayList<Object>();
		for (Map<String, Object> n : Backend.page(sorted(all, "receviedTime"), Backend.num(page, 1), PAGE))
			rows.add(Backend.pick(notice(s, n), NOTICE_ROW));
		return answer(rows, all.size());
	}

	private static String answer(List<Object> rows, int count) throws Exception {
		if (count == 0)
			return "null";
		Map<String, Object> r = new LinkedHashMap<String, Object>();
		r.put("sj", rows);
		r.put("count", count);
		return Backend.json(r);
	}

	/** The notice with its matter's name and department's name. */
	private static Map<String, Object> notice(Backend s, Map<String, Object> n) {
		Map<String, Object> r = new LinkedHashMap<String, Object>(n);
		Map<String, Object> m = matter(s, n);
		Map<String, Object> d = s.find("departments", "department_id", m.get("department_id"));
		r.put("processName", m.get("processName"));
		r.put("department_name", d == null ? "" : d.get("department_name"));
		return r;
	}

	private static Map<String, Object> matter(Backend s, Map<String, Object> n) {
		Map<String, Object> m = s.find("matters", "processKey", n.get("processKey"));
		return m == null ? new LinkedHashMap<String, Object>() : m;
	}

	/** A copy sorted by the key, the greatest first (numbers as numbers, text as text). */
	private static List<Map<String, Object>> sorted(List<Map<String, Object>> all, final String key) {
		List<Map<String, Object>> r = new ArrayList<Map<String, Object>>(all);
		Collections.sort(r, (x, y) -> {
			Object a = x.get(key), b = y.get(key);
			if (a instanceof Number && b instanceof Number)
				return Long.compare(((Number) b).longValue(), ((Number) a).longValue());
			return String.valueOf(b).compareTo(String.valueOf(a));
		});
		return r;
	}

	/** Whether the value contains the asked text; an empty ask matches all. */
	private static boolean has(Object value, String ask) {
		return ask == null || ask.trim().isEmpty() || (value != null && String.valueOf(value).contains(ask.trim()));
	}

	private static String rate(int part, int whole) {
		return whole == 0 ? "0.0%" : String.format(Locale.ROOT, "%.1f%%", part * 100.0 / whole);
	}
}
