// Stands in for the backend endpoints that find a matter: a department's matters (with their sub-items, grouped
// or not), the matters of a category and the search by name, all filtered and paged from the seed's matters.
// A matter with pc "1" is applied for; one with another pc only holds sub-items (matters whose "parent" is its
// sp_code, in the group "group" of "matter_groups" when it has groups).
package com.briverex.nhzwt.stub;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class MatterApi {

	/** Rows of a page of a department's list and of the search; page n answers all rows up to it (the screens
	 *  show each answer as the whole list). */
	static final int PAGE = 10;
	/** Rows of a category's list (OnlineApplyTypeActivity counts pages of 20). */
	static final int TYPE_PAGE = 20;

	static void register(Backend b) {
		b.on("/mpt/seesp", (p, s) -> {
			List<Object> r = new ArrayList<Object>();
			for (Map<String, Object> m : s.list("matters"))
				if (m.get("parent") == null && String.valueOf(m.get("department_id")).equals(p.get("department_id"))) {
					Map<String, Object> row = Backend.pick(m, "sp_type", "processName", "department_name", "pc", "sp_code",
							"processKey", "department_id", "isOutside", "sp_object");
					row.put("sp_name", row.remove("processName"));
					row.put("department_name", department(s, m));
					r.add(row);
				}
			List<Object> page = Backend.page(r, 1, Backend.num(p.get("page"), 1) * PAGE);
			return page.isEmpty() ? "null" : Backend.json(page);
		});

		b.on("/mpt/seegroup", (p, s) -> {
			List<Object> r = new ArrayList<Object>();
			for (Map<String, Object> g : s.list("matter_groups"))
				if (String.valueOf(g.get("appid")).equals(p.get("appid")))
					r.add(Backend.pick(g, "groupName", "id"));
			return r.isEmpty() ? "null" : Backend.json(r);
		});

		b.on("/mpt/seeprocess", (p, s) -> {
			List<Object> r = new ArrayList<Object>();
			for (Map<String, Object> m : s.list("matters"))
				if (String.valueOf(m.get("parent")).equals(p.get("appid"))
						&& String.valueOf(m.get("department_id")).equals(p.get("department_id")))
					r.add(Backend.pick(m, "processName", "processKey", "sp_code"));
			return Backend.json(r);
		});

		b.on("/mpt/seeprocessgroup", (p, s) -> {
			List<Object> r = new ArrayList<Object>();
			for (Map<String, Object> m : s.list("matters"))
				if (String.valueOf(m.get("group")).equals(p.get("groupid")))
					r.add(Backend.pick(m, "processName", "processKey"));
			return Backend.json(r);
		});

		b.on("/mpt/seeprocesstype", (p, s) -> {
			List<Object> r = new ArrayList<Object>();
			for (Map<String, Object> m : s.list("matters"))
				if (applicable(m) && String.valueOf(m.get("category")).equals(p.get("typename")))
					r.add(row(s, m, "sp_code", "sp_type", "processName", "department_name", "processKey", "department_id",
							"sp_object", "isOutside"));
			Map<String, Object> out = new LinkedHashMap<String, Object>();
			out.put("sj", Backend.page(r, Backend.num(p.get("page"), 1), TYPE_PAGE));
			out.put("count", r.size());
			return Backend.json(out);
		});

		b.on("/mpt/seespbyspName", (p, s) -> {
			String name = p.get("sp_name") == null ? "" : p.get("sp_name").trim();
			List<Object> r = new ArrayList<Object>();
			for (Map<String, Object> m : s.list("matters"))
				if (applicable(m) && !name.isEmpty() && String.valueOf(m.get("processName")).contains(name)) {
					Map<String, Object> row = row(s, m, "processName", "department_name", "sp_type", "processKey",
							"sp_object");
					row.put("selectoption", m.get("category"));
					r.add(row);
				}
			List<Object> page = Backend.page(r, 1, Backend.num(p.get("page"), 1) * PAGE);
			if (page.isEmpty())
				return "null";
			Map<String, Object> out = new LinkedHashMap<String, Object>();
			out.put("sj", page);
			return Backend.json(out);
		});
	}

	/** A matter that is applied for itself (not one that only holds sub-items). */
	static boolean applicable(Map<String, Object> m) {
		return "1".equals(m.get("pc"));
	}

	static String department(Backend s, Map<String, Object> m) {
		Map<String, Object> d = s.find("departments", "department_id", m.get("department_id"));
		return d == null ? "" : String.valueOf(d.get("department_name"));
	}

	/** The matter's keys given, with its department's name. */
	private static Map<String, Object> row(Backend s, Map<String, Object> m, String... keys) {
		Map<String, Object> r = Backend.pick(m, keys);
		r.put("department_name", department(s, m));
		return r;
	}
}
