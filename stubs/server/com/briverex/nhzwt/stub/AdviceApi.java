// Stands in for the backend endpoints of consultations, complaints and evaluations: the departments that take
// them, a department's matters, a matter's name and department, saving a consultation or a complaint (kept in the
// lists "consults" and "complaints" with the id of the user whose id card or phone they give, which /mpc/grzx and
// /mpc/tsjb answer), and saving the evaluation of a finished application (kept in "councils", which
// /mpt/mptcouncilcx and the lists' pyNum read).
package com.briverex.nhzwt.stub;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class AdviceApi {

	static void register(Backend b) {
		// isIndex=Y: the listed departments (the complaint screen adds 法制办 itself); isIndex=N: the matter's
		// department
		b.on("/mpt/mptcreate", (p, s) -> "Y".equals(p.get("isIndex")) ? departments(s)
				: matter(s, p, "department_id"));

		b.on("/mpt/mtpOnlineQuestionApply", (p, s) -> "Y".equals(p.get("isIndex")) ? departments(s)
				: matter(s, p, "processname", "department_id"));

		b.on("/mpt/mptgetprocess", (p, s) -> {
			List<Object> r = new ArrayList<Object>();
			for (Map<String, Object> m : s.list("matters"))
				if (String.valueOf(m.get("department_id")).equals(p.get("depid"))) {
					Map<String, Object> e = new LinkedHashMap<String, Object>();
					e.put("processName", m.get("processName"));
					e.put("processkey", m.get("processKey"));
					r.add(e);
				}
			return Backend.json(r);
		});

		b.on("/mpt/mptsavequestionapply", (p, s) -> {
			Map<String, Object> m = s.find("matters", "processKey", p.get("processKey"));
			Map<String, Object> r = new LinkedHashMap<String, Object>();
			if (m == null || AccountApi.empty(p.get("apply_title")) || AccountApi.empty(p.get("apply_content"))) {
				r.put("msg", "0");
				return Backend.json(r);
			}
			Map<String, Object> c = saved(s, p, "consults", "ZX", "apply_username", "apply_telephone", "apply_idcard",
					"apply_adress", "apply_title", "apply_content", "processKey");
			Map<String, Object> d = department(s, p.get("apply_department_id"), m.get("department_id"));
			c.put("department_id", d.get("department_id"));
			c.put("department_name", d.get("department_name"));
			c.put("apply_processName", m.get("processName"));
			r.put("msg", "1");
			r.put("searchNum", c.get("number"));
			r.put("searchPwd", c.get("pwd"));
			return Backend.json(r);
		});

		b.on("/mpt/mptsavecreate", (p, s) -> {
			Map<String, Object> r = new LinkedHashMap<String, Object>();
			String runnumber = p.get("apply_runnumber");
			Map<String, Object> app = AccountApi.empty(runnumber) ? null : s.find("applications", "runnumber", runnumber);
			Map<String, Object> d = department(s, p.get("apply_department_id"), null);
			if (!AccountApi.empty(runnumber) && app == null)
				r.put("msg", "事项编号不存在");
			else if (app != null && s.find("complaints", "runnumber", runnumber) != null)
				r.put("msg", "事项已投诉过请勿重复投诉");
			else if (d == null || AccountApi.empty(p.get("apply_title")) || AccountApi.empty(p.get("apply_content")))
				r.put("msg", "处理失败");
			if (!r.isEmpty())
				return Backend.json(r);
			Map<String, Object> c = saved(s, p, "complaints", "TS", "apply_username", "apply_idcard", "apply_telephone",
					"apply_email", "apply_address", "apply_title", "apply_content", "apply_type");
			Map<String, Object> m = app == null ? null : s.find("matters", "processKey", app.get("processKey"));
			c.put("runnumber", app == null ? "" : runnumber);
			c.put("aeaaName", m == null ? "" : m.get("processName"));
			c.put("department_id", d.get("department_id"));
			c.put("department_name", d.get("department_name"));
			r.put("msg", "1");
			r.put("count", c.get("number"));
			r.put("password", c.get("pwd"));
			return Backend.json(r);
		});

		// Keeps the evaluation of the user's approved or rejected application, once; msg 1, else 0.
		b.on("/mpc/subCouncil", (p, s) -> {
			Map<String, Object> a = s.find("applications", "insId", p.get("pyInsid"));
			boolean ok = a != null && String.valueOf(a.get("user_id")).equals(p.get("user_id"))
					&& Arrays.asList("已批准", "不予批准").contains(a.get("state"))
					&& s.find("councils", "pyInsid", p.get("pyInsid")) == null;
			for (String k : SCORES)
				ok &= !AccountApi.empty(p.get(k));
			if (ok) {
				Map<String, Object> c = new LinkedHashMap<String, Object>();
				for (String k : new String[] {"pyInsid", "user_id", "py_bwzsm", "py_content", "py_other_describe",
						"py_shenhe_time"})
					c.put(k, p.get(k) == null ? "" : p.get(k));
				for (String k : SCORES)
					c.put(k, p.get(k));
				s.list("councils").add(c);
			}
			Map<String, Object> r = new LinkedHashMap<String, Object>();
			r.put("msg", ok ? "1" : "0");
			return Backend.json(r);
		});
	}

	/** The six scores of an evaluation, all required. */
	static final String[] SCORES = {"py_spxl", "py_fwtd", "py_gzdwzx", "py_sbgczbzclcs", "py_sbgcsffs", "py_sfczlzwt"};

	private static String departments(Backend s) throws Exception {
		List<Object> r = new ArrayList<Object>();
		for (Map<String, Object> d : s.list("departments")) {
			if (Boolean.FALSE.equals(d.get("listed")))
				continue;
			Map<String, Object> e = new LinkedHashMap<String, Object>();
			e.put("depId", d.get("department_id"));
			e.put("sname", d.get("simple_name"));
			e.put("tel", d.get("tel"));
			e.put("dbname", d.get("department_name"));
			e.put("department_id", d.get("department_id"));
			r.add(e);
		}
		return Backend.json(r);
	}

	/** The given keys of the matter named by processkey (or processKey), or null. */
	private static String matter(Backend s, Map<String, String> p, String... keys) throws Exception {
		String key = p.containsKey("processkey") ? p.get("processkey") : p.get("processKey");
		Map<String, Object> m = s.find("matters", "processKey", key);
		if (m == null)
			return "null";
		Map<String, Object> r = new LinkedHashMap<String, Object>();
		for (String k : keys)
			r.put(k, String.valueOf(m.get("processname".equals(k) ? "processName" : k)));
		return Backend.json(r);
	}

	/** The department with the given id, else the one with the fallback id, else null. */
	private static Map<String, Object> department(Backend s, String id, Object fallback) {
		Map<String, Object> d = s.find("departments", "department_id", id);
		return d != null || fallback == null ? d : s.find("departments", "department_id", fallback);
	}

	/** A new row (first in the list) with the given parameters, the user whose id card or phone they give, the
	 * time, a number and a password. */
	private static Map<String, Object> saved(Backend s, Map<String, String> p, String list, String prefix,
			String... keys) {
		Map<String, Object> u = s.find("users", "id_card", p.get("apply_idcard"));
		if (u == null)
			u = s.find("users", "phone", p.get("apply_telephone"));
		Map<String, Object> c = new LinkedHashMap<String, Object>();
		c.put("user_id", u == null ? "" : u.get("user_id"));
		for (String k : keys)
			c.put(k, p.get(k) == null ? "" : p.get(k));
		Date now = new Date();
		c.put("apply_create_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(now));
		c.put("number", String.format("%s%s%03d", prefix, new SimpleDateFormat("yyyyMMdd").format(now),
				s.list(list).size() + 1));
		c.put("pwd", String.valueOf(new SecureRandom().nextInt(900000) + 100000));
		s.list(list).add(0, c);
		return c;
	}
}
