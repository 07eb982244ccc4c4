// Stands in for the backend endpoints of a user's own applications (the records of "applications", see
// ApplyApi): the counts by state, the list of one state, deleting an unsubmitted one, revoking one awaiting
// review, the result delivery (read and changed), the published notice with its attachments, the flow so far,
// the correction asked for and its submission, and whether one may still be evaluated.
//
// Fields these read besides ApplyApi's: start_time (accepted), reason (the correction asked for by the node
// nodeName), supplied (true once the correction is submitted: the row then reads 补正反馈), flow (the names of
// the nodes passed, the last one the current), files (the notice's attachments {name_cn, file_real_name,
// file_name, ftp_path}, their content in "files"). An application is evaluated when "councils" holds a row whose
// pyInsid is its insId.
package com.briverex.nhzwt.stub;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class MyApplyApi {

	/** The count keys of /mpt/appinfo, with the state each counts. */
	static final String[][] COUNTS = {{"wtj", "未提交"}, {"dsh", "待审核"}, {"sf", "待收费"}, {"zzbl", "正在办理"},
			{"bz", "补正"}, {"bypz", "不予批准"}, {"pz", "已批准"}};
	static final String[] GAIN = {"gain_type", "post_person", "post_phone", "post_fix_phone", "post_address",
			"post_apply_content", "post_postcode"};

	@SuppressWarnings("unchecked")
	static void register(Backend b) {
		b.on("/mpt/appinfo", (p, s) -> {
			if (s.find("users", "user_id", p.get("userid")) == null)
				return "null";
			Map<String, Object> r = new LinkedHashMap<String, Object>();
			for (String[] c : COUNTS)
				r.put(c[0], mine(s, p.get("userid"), c[1]).size());
			return Backend.json(r);
		});

		// The lists ask for 收费 and 批准 where the states are 待收费 and 已批准.
		b.on("/mpt/insinfo", (p, s) -> {
			String state = "收费".equals(p.get("insstate")) ? "待收费" : "批准".equals(p.get("insstate")) ? "已批准"
					: p.get("insstate");
			List<Object> r = new ArrayList<Object>();
			for (Map<String, Object> a : mine(s, p.get("userid"), state))
				r.add(row(s, a));
			return Backend.json(r);
		});

		b.on("/mpt/mptdelflowins", (p, s) -> remove(s, p, "未提交"));

		b.on("/mpt/mptrepealFlowIns", (p, s) -> remove(s, p, "待审核"));

		b.on("/mpt/mptselgain", (p, s) -> {
			Map<String, Object> a = s.find("applications", "insId", p.get("insId"));
			if (a == null || !String.valueOf(a.get("processKey")).equals(p.get("processKey")))
				return "add".equals(p.get("opt")) ? "false" : "null";
			if (!"add".equals(p.get("opt")))
				return a.get("gain") == null ? "null" : Backend.json(Backend.pick((Map<String, Object>) a.get("gain"), GAIN));
			String type = p.get("gain_type");
			if (!Arrays.asList("print", "get", "post").contains(type)
					|| !Arrays.asList("待审核", "待收费", "正在办理", "补正").contains(a.get("state")))
				return "false";
			Map<String, Object> gain = new LinkedHashMap<String, Object>();
			for (String k : GAIN)
				if ("post".equals(type) || k.equals("gain_type"))
					gain.put(k, p.get(k));
			a.put("gain", gain);
			return "true";
		});

		b.on("/mpt/mptpublicFile", (p, s) -> {
			Map<String, Object> a = s.find("applications", "insId", p.get("insId"));
			if (a == null || !String.valueOf(a.get("processKey")).equals(p.get("processKey")))
				return "null";
			Map<String, Object> ins = Backend.pick(row(s, a), "runnumber", "receviedTime", "aeaaName",
					"appPersonName", "startTime", "insState");
			ins.put("processName", ins.remove("aeaaName"));
			ins.put("completeTime", text(a.get("finish_time")));
			List<Object> files = new ArrayList<Object>();
			if (a.get("files") != null)
				for (Map<String, Object> f : (List<Map<String, Object>>) a.get("files")) {
					Map<String, Object> file = Backend.pick(f, "file_name", "file_real_name", "ftp_path", "name_cn");
					file.put("server_ip", ApplyApi.FTP_HOST);
					file.put("server_out_ip", ApplyApi.FTP_HOST);
					files.add(file);
				}
			Map<String, Object> r = new LinkedHashMap<String, Object>();
			r.put("ins", Backend.json(ins));
			r.put("file", Backend.json(files));
			return Backend.json(r);
		});

		b.on("/mpt/mptcklc", (p, s) -> {
			Map<String, Object> a = s.find("applications", "insId", p.get("insid"));
			if (a == null)
				return "[]";
			List<Object> r = new ArrayList<Object>();
			for (Object node : a.get("flow") == null ? Collections.singletonList("网上申报") : (List<Object>) a.get("flow")) {
				Map<String, Object> n = new LinkedHashMap<String, Object>();
				n.put("nodename", node);
				r.add(n);
			}
			return Backend.json(r);
		});

		b.on("/mpt/mptcxsupply", (p, s) -> {
			Map<String, Object> a = s.find("applications", "insId", p.get("insid"));
			return a == null || !"补正".equals(a.get("state")) ? "null"
					: Backend.json(Backend.pick(a, "reason", "nodeName"));
		});

		b.on("/mpt/mptsupplytj", (p, s) -> {
			Map<String, Object> a = s.find("applications", "insId", p.get("flowinsid"));
			if (a == null || !"补正".equals(a.get("state")) || Boolean.TRUE.equals(a.get("supplied"))
					|| !String.valueOf(a.get("processKey")).equals(p.get("flowkey"))
					|| !String.valueOf(a.get("nodeName")).equals(p.get("nodename")))
				return "false";
			a.put("supplied", true);
			return "true";
		});

		// Anything but null lets the user evaluate: a finished application of theirs not yet evaluated.
		b.on("/mpt/mptcouncilcx", (p, s) -> {
			Map<String, Object> a = s.find("applications", "insId", p.get("insid"));
			if (a == null || !String.valueOf(a.get("user_id")).equals(p.get("userid")) || evaluated(s, a)
					|| !Arrays.asList("已批准", "不予批准").contains(a.get("state")))
				return "null";
			return Backend.json(Backend.pick(row(s, a), "insId", "runnumber", "pyNum"));
		});
	}

	/** The user's applications in that state, the latest created first. */
	private static List<Map<String, Object>> mine(Backend s, String user, String state) {
		List<Map<String, Object>> r = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> a : s.list("applications"))
			if (String.valueOf(a.get("user_id")).equals(user) && String.valueOf(a.get("state")).equals(state))
				r.add(a);
		Collections.sort(r, (x, y) -> text(y.get("create_time")).compareTo(text(x.get("create_time"))));
		return r;
	}

	/** Deletes (or revokes) the application when it is in the given state; "success" then. */
	private static String remove(Backend s, Map<String, String> p, String state) {
		Map<String, Object> a = s.find("applications", "insId", p.get("insId"));
		if (a == null || !state.equals(a.get("state")) || !String.valueOf(a.get("processKey")).equals(p.get("processKey")))
			return "false";
		s.list("applications").remove(a);
		return "success";
	}

	/** A list row: all JSON strings but pyNum (an int). */
	static Map<String, Object> row(Backend s, Map<String, Object> a) {
		Map<String, Object> m = s.find("matters", "processKey", a.get("processKey"));
		Map<String, Object> d = s.find("departments", "department_id", a.get("businessDep"));
		String limit = m == null ? "" : text(m.get("time_limit")).replaceAll("\\D", "");
		Map<String, Object> r = new LinkedHashMap<String, Object>();
		r.put("insId", text(a.get("insId")));
		r.put("runnumber", text(a.get("runnumber")));
		r.put("processKey", text(a.get("processKey")));
		r.put("aeaaName", m == null ? "" : text(m.get("processName")));
		r.put("department_name", d != null ? text(d.get("department_name")) : m == null ? "" : MatterApi.department(s, m));
		r.put("businessDep", text(a.get("businessDep")));
		r.put("sonleveldep", text(a.get("sonleveldep")));
		r.put("insState", Boolean.TRUE.equals(a.get("supplied")) ? "补正反馈" : text(a.get("state")));
		r.put("createtime", text(a.get("create_time")));
		r.put("receviedTime", text(a.get("received_time")));
		r.put("startTime", text(a.get("start_time")));
		r.put("appPersonName", text(a.get("appPersonName")));
		r.put("acceptPeriod", limit.isEmpty() ? "0" : limit);
		r.put("snodeName", text(a.get("nodeName")));
		r.put("pyNum", evaluated(s, a) ? 1 : 0);
		return r;
	}

	private static boolean evaluated(Backend s, Map<String, Object> a) {
		return s.find("councils", "pyInsid", a.get("insId")) != null;
	}

	private static String text(Object o) {
		return o == null ? "" : String.valueOf(o);
	}
}
