// Stands in for the backend's case lookup (办件查询): an application found by its number and its owner's login
// password, answered as the record of the "My applications" lists (MyApplyApi) with the matter's name as
// processName and the states named as the lists ask for them (收费, 批准).
package com.briverex.nhzwt.stub;

import java.util.LinkedHashMap;
import java.util.Map;

class LookupApi {

	static void register(Backend b) {
		b.on("/mpc/bjcx", (p, s) -> {
			Map<String, Object> a = s.find("applications", "runnumber", p.get("runNumber"));
			Map<String, Object> u = a == null ? null : s.find("users", "user_id", a.get("user_id"));
			Map<String, Object> r = new LinkedHashMap<String, Object>();
			if (u == null || !String.valueOf(u.get("password")).equals(p.get("password"))) {
				r.put("msg", "申请编号或登录密码错误");
				return Backend.json(r);
			}
			Map<String, Object> sj = MyApplyApi.row(s, a);
			String state = String.valueOf(sj.get("insState"));
			sj.put("insState", "待收费".equals(state) ? "收费" : "已批准".equals(state) ? "批准" : state);
			sj.put("processName", sj.remove("aeaaName"));
			r.put("msg", "0");
			r.put("sj", Backend.json(sj));
			return Backend.json(r);
		});
	}
}
