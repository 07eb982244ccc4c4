// Stands in for the backend's appointment endpoints: a department's appointable matters, the free slots of the
// coming working days (the seed's daily times, one booking each per matter), booking a slot, the user's
// bookings and revoking a pending one. More than three missed bookings ("未办理") bar a user from booking.
package com.briverex.nhzwt.stub;

import java.text.SimpleDateFormat;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class AppointmentApi {

	/** How many working days ahead can be booked, from tomorrow. */
	static final int DAYS = 3;

	static void register(Backend b) {
		b.on("/appnhjk/projects/ins_appointment", (p, s) -> {
			List<Object> r = new ArrayList<Object>();
			for (Map<String, Object> m : s.list("matters"))
				if (Boolean.TRUE.equals(m.get("appointment")) && String.valueOf(m.get("department_id")).equals(p.get("dep_id"))) {
					Map<String, Object> x = new LinkedHashMap<String, Object>();
					x.put("ins_id", m.get("processKey"));
					x.put("ins_name", m.get("processName"));
					r.add(x);
				}
			if (r.isEmpty())
				return "null";
			return answer(0, Backend.page(r, Backend.num(p.get("page"), 1), Backend.num(p.get("page_size"), 10)));
		});

		b.on("/appnhjk/projects/set_appointment", (p, s) -> {
			if (empty(p, "user_id", "processKey"))
				return answer(10016, "缺少必要参数");
			if (missed(s, p.get("user_id")) > 3)
				return answer(10001, "预约超过三次未办理就不允许预约");
			return answer(0, free(s, p.get("processKey")));
		});

		b.on("/appnhjk/projects/add_appointment", (p, s) -> {
			if (empty(p, "processKey", "id", "phone", "cardid", "select_time", "user_id"))
				return answer(10016, "缺少必要参数");
			if (missed(s, p.get("user_id")) > 3)
				return answer(10001, "预约超过三次未办理就不允许预约");
			Map<String, Object> slot = null;
			for (Map<String, Object> x : free(s, p.get("processKey")))
				if (x.get("id").equals(p.get("id")))
					slot = x;
			if (slot == null)
				return answer(10002, "该时间段已不可预约");
			int id = 0;
			for (Map<String, Object> a : s.list("appointments"))
				id = Math.max(id, Backend.num(String.valueOf(a.get("id")), 0));
			Map<String, Object> a = new LinkedHashMap<String, Object>();
			a.put("id", String.valueOf(id + 1));
			a.put("user_id", p.get("user_id"));
			a.put("processKey", p.get("processKey"));
			a.put("slot", slot.get("id"));
			a.put("apptime", slot.get("appdate"));
			a.put("createTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
			a.put("flag", "待办");
			a.put("phone", p.get("phone"));
			a.put("cardid", p.get("cardid"));
			s.list("appointments").add(a);
			return answer(0, "预约成功");
		});

		b.on("/appnhjk/projects/user_appointment", (p, s) -> {
			if (empty(p, "user_id"))
				return answer(10016, "缺少必要参数");
			List<Object> r = new ArrayList<Object>();
			for (Map<String, Object> a : s.list("appointments"))
				if (String.valueOf(a.get("user_id")).equals(p.get("user_id"))) {
					Map<String, Object> m = s.find("matters", "processKey", a.get("processKey"));
					Map<String, Object> d = s.find("departments", "department_id", m.get("department_id"));
					Map<String, Object> x = Backend.pick(a, "id", "createTime", "apptime", "flag");
					x.put("ins_name", m.get("processName"));
					x.put("simple_name", d.get("simple_name"));
					r.add(x);
				}
			Collections.reverse(r); // newest first
			return answer(0, Backend.page(r, Backend.num(p.get("page"), 1), Backend.num(p.get("page_size"), 10)));
		});

		b.on("/appnhjk/projects/del_user_appointment", (p, s) -> {
			if (empty(p, "id"))
				return answer(10016, "缺少必要参数");
			Map<String, Object> a = s.find("appointments", "id", p.get("id"));
			if (a == null || !"待办".equals(a.get("flag")))
				return answer(0, "false");
			s.list("appointments").remove(a);
			return answer(0, "true");
		});
	}

	/** The slots of the coming working days not yet booked for the matter; none for a matter not bookable. */
	static List<Map<String, Object>> free(Backend s, String processKey) {
		List<Map<String, Object>> r = new ArrayList<Map<String, Object>>();
		Map<String, Object> m = s.find("matters", "processKey", processKey);
		if (m == null || !Boolean.TRUE.equals(m.get("appointment")))
			return r;
		LocalDate day = LocalDate.now();
		for (int n = 0; n < DAYS; ) {
			day = day.plusDays(1);
			if (day.getDayOfWeek() == DayOfWeek.SATURDAY || day.getDayOfWeek() == DayOfWeek.SUNDAY)
				continue;
			n++;
			for (Map<String, Object> t : s.list("appointment_times")) {
				String id = day.toString().replace("-", "") + "_" + t.get("id");
				if (booked(s, processKey, id))
					continue;
				Map<String, Object> x = new LinkedHashMap<String, Object>();
				x.put("id", id);
				x.put("date", day.toString());
				x.put("setDate", t.get("setDate"));
				x.put("setTime", t.get("setTime"));
				x.put("appdate", day + " " + t.get("setDate") + " " + t.get("setTime"));
				r.add(x);
			}
		}
		return r;
	}

	private static boolean booked(Backend s, String processKey, String slot) {
		for (Map<String, Object> a : s.list("appointments"))
			if (a.get("processKey").equals(processKey) && a.get("slot").equals(slot))
				return true;
		return false;
	}

	/** The user's bookings that passed unattended. */
	static int missed(Backend s, String user) {
		int n = 0;
		for (Map<String, Object> a : s.list("appointments"))
			if (String.valueOf(a.get("user_id")).equals(user) && "未办理".equals(a.get("flag")))
				n++;
		return n;
	}

	static boolean empty(Map<String, String> p, String... keys) {
		for (String k : keys)
			if (p.get(k) == null || p.get(k).isEmpty())
				return true;
		return false;
	}

	static String answer(int code, Object results) throws Exception {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("error_code", code);
		m.put("results", results);
		return Backend.json(m);
	}
}
