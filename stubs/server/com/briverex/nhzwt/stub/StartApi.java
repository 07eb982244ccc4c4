// Stands in for the backend endpoints the app's start and home screens call: cities, login check, carousel,
// appointment departments, departments and matter categories, the user's consultations, complaints and
// bindings, the chat server's address and a matter's one-time notice page.
package com.briverex.nhzwt.stub;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class StartApi {

	/** Every key LoginActivity reads from the login answer (MainActivity reads a subset). */
	static final String[] USER_KEYS = {"user_id", "user_name", "password", "id_card", "phone", "address",
			"create_time", "last_login_time", "real_name", "business_name", "business_code", "business_zzcodenumber",
			"business_person", "business_id_card", "province", "city", "county", "mail", "tel", "postcode",
			"business_nowadd", "business_loginadd", "business_type", "business_tel", "business_fax", "business_money",
			"business_info", "business_scope", "flag", "last_login_ip", "stop_type", "be_stop", "jj_time", "stop_time",
			"answer", "question", "question_type", "business_flag", "radion_falg", "radion_flag_two", "aeaa_flag",
			"group_flag"};

	static void register(Backend b) {
		b.on("/mpc/changeArea", (p, s) -> {
			List<Object> r = new ArrayList<Object>();
			for (Map<String, Object> c : s.list("cities"))
				r.add(Backend.pick(c, "department_name", "website", "web_city_urL"));
			return Backend.json(r);
		});

		b.on("/userCenter/test", (p, s) -> {
			String name = p.get("username"), pw = p.get("password");
			if (name == null || name.isEmpty() || pw == null || pw.isEmpty())
				return "-4";
			Map<String, Object> u = s.find("users", "user_name", name);
			if (u == null)
				return "-1";
			String real = String.valueOf(u.get("password"));
			if (!pw.equals(real) && !pw.equals(Backend.md5(real)))
				return "-2";
			Map<String, Object> r = Backend.pick(u, USER_KEYS);
			r.put("password", Backend.md5(real));
			return Backend.json(r);
		});

		b.on("/mpc/indexImagesUrl", (p, s) -> Backend.json(s.list("pictures")));
		for (Map<String, Object> pic : b.list("pictures")) {
			final String path = String.valueOf(pic.get("url")).replace("{self}", "");
			b.bin(path, (p, s) -> new Backend.Bytes("image/png", Backend.resource(path)));
		}

		b.on("/appnhjk/projects/dep_appointment", (p, s) -> {
			List<Object> r = new ArrayList<Object>();
			for (Map<String, Object> d : s.list("departments"))
				if (Boolean.TRUE.equals(d.get("appointment")))
					r.add(Backend.pick(d, "department_id", "department_name", "simple_name"));
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			m.put("error_code", 0);
			m.put("results", Backend.page(r, Backend.num(p.get("page"), 1), Backend.num(p.get("page_size"), 10)));
			return Backend.json(m);
		});

		b.on("/mpt/mptsptj", (p, s) -> {
			List<Object> r = new ArrayList<Object>();
			for (Map<String, Object> d : s.list("departments")) {
				if (Boolean.FALSE.equals(d.get("listed")))
					continue;
				Map<String, Object> m = new LinkedHashMap<String, Object>();
				m.put("id", d.get("department_id"));
				m.put("name", d.get("department_name"));
				r.add(m);
			}
			return Backend.json(r);
		});

		b.on("/mpt/mptspcategory", (p, s) -> {
			Map<String, Integer> counts = new LinkedHashMap<String, Integer>();
			for (Map<String, Object> m : s.list("matters")) {
				if (!MatterApi.applicable(m))
					continue;
				String c = String.valueOf(m.get("category"));
				counts.put(c, counts.containsKey(c) ? counts.get(c) + 1 : 1);
			}
			List<Object> r = new ArrayList<Object>();
			for (Map.Entry<String, Integer> e : counts.entrySet()) {
				Map<String, Object> m = new LinkedHashMap<String, Object>();
				m.put("name", e.getKey());
				m.put("count", e.getValue());
				r.add(m);
			}
			return Backend.json(r);
		});

		b.on("/mpc/grzx", (p, s) -> Backend.json(rows(s, "consults", user(p),
				"apply_title", "apply_content", "apply_create_time", "department_name", "apply_processName")));

		b.on("/mpc/tsjb", (p, s) -> Backend.json(rows(s, "complaints", user(p),
				"apply_title", "apply_content", "apply_create_time", "aeaaName", "runnumber", "department_name")));

		b.on("/mpc/querybind", (p, s) -> {
			List<Object> r = rows(s, "binds", user(p), "type", "screen_name", "zh_id");
			return r.isEmpty() ? "null" : Backend.json(r);
		});

		b.on("/mpc/getzxzxIp", (p, s) -> {
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			m.put("ip", "127.0.0.1");
			m.put("port", s.chatPort);
			return Backend.json(m);
		});

		b.on("/basicform/formoneoff.html", Backend.HTML, (p, s) -> {
			Map<String, Object> m = s.find("matters", "processKey", p.get("processKey"));
			if (m == null)
				return null;
			Map<String, Object> d = s.find("departments", "department_id", m.get("department_id"));
			StringBuilder h = new StringBuilder("<html><head><meta charset=\"UTF-8\"><title>一次性告知单</title></head><body>");
			h.append("<h3>").append(m.get("processName")).append("</h3><table border=\"1\">");
			row(h, "办理部门", d == null ? "" : d.get("department_name"));
			row(h, "事项类型", m.get("sp_type"));
			row(h, "办理依据", m.get("basis"));
			row(h, "办理地点", m.get("place"));
			row(h, "承诺时限", m.get("time_limit"));
			row(h, "收费标准", m.get("fees"));
			h.append("</table><h4>申请材料</h4><ol>");
			@SuppressWarnings("unchecked")
			List<Map<String, Object>> materials = (List<Map<String, Object>>) m.get("materials");
			for (Map<String, Object> x : materials)
				h.append("<li>").append(x.get("name")).append("（").append(x.get("count")).append("份）</li>");
			return h.append("</ol></body></html>").toString();
		});
	}

	/** The caller's user id: userid or user_id. */
	static String user(Map<String, String> p) {
		return p.containsKey("userid") ? p.get("userid") : p.get("user_id");
	}

	/** Rows of the list belonging to the user, with the keys given. */
	static List<Object> rows(Backend s, String list, String user, String... keys) {
		List<Object> r = new ArrayList<Object>();
		for (Map<String, Object> m : s.list(list))
			if (String.valueOf(m.get("user_id")).equals(user))
				r.add(Backend.pick(m, keys));
		return r;
	}

	private static void row(StringBuilder h, String name, Object value) {
		h.append("<tr><th>").append(name).append("</th><td>").append(value == null ? "" : value).append("</td></tr>");
	}
}
