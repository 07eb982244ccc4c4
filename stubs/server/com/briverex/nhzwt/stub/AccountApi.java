// Stands in for the backend endpoints of the account screens: registration, the SMS gateway (it keeps the code it
// was asked to send, per phone, in the list "sms"), password recovery and change, phone change, the profile with its
// province/city/district lists, and the Weibo bindings. (The usage agreement shown before registration is an article
// that InfoApi answers.)
package com.briverex.nhzwt.stub;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class AccountApi {

	/** The profile keys /mpt/mptxguser answers in its first part. */
	static final String[] PROFILE_KEYS = {"flag", "user_name", "real_name", "id_card", "phone", "province", "city",
			"county", "mail", "tel", "address", "question", "answer", "question_type", "business_code",
			"business_person", "business_id_card", "business_fax", "business_zzcodenumber", "business_flag",
			"business_name"};

	/** What /mpt/mptupdateuser may change (not the user's id or name). */
	static final String[] EDITABLE_KEYS = {"real_name", "id_card", "phone", "province", "city", "county", "mail",
			"tel", "address", "business_name", "business_code", "business_person", "business_id_card", "business_fax",
			"question", "answer", "question_type", "business_zzcodenumber", "business_flag", "flag"};

	static void register(Backend b) {
		b.on("/mpt/mptphonemessage", (p, s) -> {
			String phone = p.get("phone"), code = p.get("yzm");
			if (phone == null || !phone.matches("1\\d{10}") || empty(code))
				return "false";
			Map<String, Object> m = s.find("sms", "phone", phone);
			if (m == null) {
				s.list("sms").add(m = new LinkedHashMap<String, Object>());
				m.put("phone", phone);
			}
			m.put("yzm", code);
			return "true";
		});

		b.on("/mpt/register", (p, s) -> {
			String name = p.get("user_name"), phone = p.get("phone"), card = p.get("id_card");
			if (empty(name) || empty(p.get("password")) || empty(p.get("real_name")) || empty(phone) || empty(card))
				return "0";
			boolean nameTaken = s.find("users", "user_name", name) != null,
					phoneTaken = s.find("users", "phone", phone) != null,
					cardTaken = s.find("users", "id_card", card) != null;
			if (nameTaken && phoneTaken && cardTaken)
				return "-3";
			if (nameTaken)
				return "-1";
			if (phoneTaken)
				return "-2";
			if (cardTaken)
				return "-4";
			int last = 10000;
			for (Map<String, Object> u : s.list("users"))
				last = Math.max(last, Backend.num(String.valueOf(u.get("user_id")), 0));
			Map<String, Object> u = new LinkedHashMap<String, Object>();
			u.put("user_id", String.valueOf(last + 1));
			u.put("user_name", name);
			u.put("password", p.get("password"));
			u.put("real_name", p.get("real_name"));
			u.put("id_card", card);
			u.put("phone", phone);
			u.put("flag", "1");
			u.put("create_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
			s.list("users").add(u);
			return "1";
		});

		b.on("/mpt/querybyname", (p, s) -> {
			Map<String, Object> u = s.find("users", "user_name", p.get("user_name"));
			return u == null ? "null" : Backend.json(Backend.pick(u, "phone", "question", "question_type", "answer",
					"user_id"));
		});

		// Recovery: a new password for the user id.
		b.on("/mpt/updatepassword", (p, s) -> {
			Map<String, Object> u = s.find("users", "user_id", p.get("user_id"));
			if (u == null || empty(p.get("password")))
				return "false";
			u.put("password", p.get("password"));
			return "true";
		});

		// Change: the old password must match.
		b.on("/mpt/updatePassWord", (p, s) -> {
			Map<String, Object> u = s.find("users", "user_name", p.get("username"));
			if (u == null)
				return "用户不存在";
			if (!String.valueOf(u.get("password")).equals(p.get("oldpassword")))
				return "密码错误";
			if (empty(p.get("password")))
				return "修改失败";
			u.put("password", p.get("password"));
			return "修改成功";
		});

		b.on("/mpt/mptupdatephone", (p, s) -> {
			Map<String, Object> u = s.find("users", "user_id", p.get("userid"));
			String phone = p.get("phone");
			if (u == null || empty(phone))
				return "false";
			Map<String, Object> other = s.find("users", "phone", phone);
			if (other != null && other != u)
				return "false";
			u.put("phone", phone);
			return "true";
		});

		// profile #_# the saved region's names #_# provinces #_# their cities #_# the cities' districts
		b.on("/mpt/mptxguser", (p, s) -> {
			Map<String, Object> u = s.find("users", "user_id", p.get("userid"));
			if (u == null)
				return "null";
			List<Object> provinces = new ArrayList<Object>(), cities = new ArrayList<Object>(),
					districts = new ArrayList<Object>();
			Map<String, Object> saved = new LinkedHashMap<String, Object>();
			for (Map<String, Object> pr : s.list("regions")) {
				provinces.add(Backend.pick(pr, "ProvinceID", "ProvinceName"));
				boolean inPr = is(pr, "Province", u.get("province"));
				if (inPr) {
					saved.put("provinceName", pr.get("ProvinceName"));
					saved.put("cityName", "");
					saved.put("districtName", "");
				}
				List<Object> cs = new ArrayList<Object>(), ds = new ArrayList<Object>();
				for (Map<String, Object> c : children(pr, "cities")) {
					cs.add(Backend.pick(c, "CityID", "CityName"));
					boolean inC = inPr && is(c, "City", u.get("city"));
					if (inC)
						saved.put("cityName", c.get("CityName"));
					List<Object> d = new ArrayList<Object>();
					for (Map<String, Object> x : children(c, "districts")) {
						d.add(Backend.pick(x, "DistrictID", "DistrictName"));
						if (inC && is(x, "District", u.get("county")))
							saved.put("districtName", x.get("DistrictName"));
					}
					ds.add(d);
				}
				cities.add(cs);
				districts.add(ds);
			}
			return Backend.json(Backend.pick(u, PROFILE_KEYS)) + "#_#" + Backend.json(saved) + "#_#"
					+ Backend.json(provinces) + "#_#" + Backend.json(cities) + "#_#" + Backend.json(districts);
		});

		b.on("/mpt/mptupdateuser", (p, s) -> {
			Map<String, Object> u = s.find("users", "user_id", p.get("user_id"));
			if (u == null)
				return "false";
			for (String k : EDITABLE_KEYS)
				if (p.containsKey(k))
					u.put(k, p.get(k));
			return "true";
		});

		// 0 bound, 1 refused, 2 this account is already bound to the user.
		b.on("/mpc/socialbind", (p, s) -> {
			String user = p.get("user_id"), type = p.get("type"), zh = p.get("zh_id");
			if (s.find("users", "user_id", user) == null || !("sina".equals(type) || "tencent".equals(type))
					|| empty(zh))
				return "1";
			for (Map<String, Object> m : s.list("binds"))
				if (type.equals(m.get("type"))) {
					if (zh.equals(m.get("zh_id")))
						return user.equals(String.valueOf(m.get("user_id"))) ? "2" : "1";
					if (user.equals(String.valueOf(m.get("user_id"))))
						return "1";
				}
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			m.put("user_id", user);
			m.put("type", type);
			m.put("screen_name", p.get("screen_name"));
			m.put("zh_id", zh);
			m.put("social_number", p.get("social_number"));
			s.list("binds").add(m);
			return "0";
		});

		b.on("/mpc/delbind", (p, s) -> {
			boolean removed = false;
			for (Iterator<Map<String, Object>> i = s.list("binds").iterator(); i.hasNext(); )
				if (String.valueOf(i.next().get("zh_id")).equals(p.get("zh_id"))) {
					i.remove();
					removed = true;
				}
			return removed ? "true" : "false";
		});
	}

	static boolean empty(String s) {
		return s == null || s.isEmpty();
	}

	/** Whether the region row is the one saved as value (its id or its name). */
	private static boolean is(Map<String, Object> row, String kind, Object value) {
		String v = String.valueOf(value);
		return v.equals(String.valueOf(row.get(kind + "ID"))) || v.equals(String.valueOf(row.get(kind + "Name")));
	}

	@SuppressWarnings("unchecked")
	private static List<Map<String, Object>> children(Map<String, Object> row, String key) {
		Object l = row.get(key);
		return l == null ? new ArrayList<Map<String, Object>>() : (List<Map<String, Object>>) l;
	}
}
