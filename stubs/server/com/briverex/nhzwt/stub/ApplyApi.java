// Stands in for the backend endpoints of an online application: the matter's form (with the values saved so far),
// its materials with their sample forms and uploaded files, the upload, the materials check, and the save or
// submit with the result delivery choice.
//
// A form opened for a new application gets a new flow instance id, kept in "drafts" ({insId, processKey,
// materials}) until the first save or submit turns it into a record of "applications":
// {insId, runnumber, user_id, appPersonName, processKey, state, received_time, finish_time, create_time,
//  businessDep, sonleveldep, nodeName, forms: {"<form><n>": {fieldsign: value}}, counts: {"<form>": n},
//  materials: [{menu_id, attachId, file_name, file_real_name, data: bytes}], gain: {gain_type, post_* ...}}.
// state is one of 未提交, 待审核, 待收费, 正在办理, 补正, 不予批准, 已批准; times are yyyy-MM-dd HH:mm:ss.
package com.briverex.nhzwt.stub;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class ApplyApi {

	static final String FTP_HOST = "127.0.0.1";

	@SuppressWarnings("unchecked")
	static void register(Backend b) {
		b.on("/mpt/seebasicform", (p, s) -> {
			Map<String, Object> matter = s.find("matters", "processKey", p.get("processkey"));
			if (matter == null || !MatterApi.applicable(matter))
				return "null";
			Map<String, Object> ins = instance(s, p.get("flowinsid"));
			if (ins == null) {
				ins = new LinkedHashMap<String, Object>();
				ins.put("insId", newId(s));
				ins.put("processKey", matter.get("processKey"));
				ins.put("materials", new ArrayList<Object>());
				s.list("drafts").add(ins);
			}
			Map<String, Object> forms = ins.get("forms") == null ? new LinkedHashMap<String, Object>()
					: (Map<String, Object>) ins.get("forms");
			Map<String, Object> counts = ins.get("counts") == null ? new LinkedHashMap<String, Object>()
					: (Map<String, Object>) ins.get("counts");
			List<Object> fields = new ArrayList<Object>(), values = new ArrayList<Object>(), count = new ArrayList<Object>();
			for (Map<String, Object> form : (List<Map<String, Object>>) matter.get("forms")) {
				String sign = (String) form.get("formsign");
				List<Object> defs = new ArrayList<Object>();
				for (Map<String, Object> f : (List<Map<String, Object>>) form.get("fields")) {
					Map<String, Object> d = Backend.pick(f, "fieldname", "fieldsort", "fieldsign");
					d.put("flowkey", matter.get("processKey"));
					d.put("formsign", sign);
					if (f.get("options") != null) {
						List<Object> options = new ArrayList<Object>();
						for (Object o : (List<Object>) f.get("options")) {
							Map<String, Object> option = new LinkedHashMap<String, Object>();
							option.put("selectoption", o);
							option.put("selectvalue", o);
							options.add(option);
						}
						d.put("sjzd", Backend.json(options));
					}
					defs.add(d);
				}
				fields.add(one(sign, defs));
				int n = counts.containsKey(sign) ? ((Number) counts.get(sign)).intValue() : 1;
				for (int i = 0; i < n; i++) {
					Map<String, Object> saved = (Map<String, Object>) forms.get(sign + i);
					Map<String, Object> v = new LinkedHashMap<String, Object>();
					for (Map<String, Object> f : (List<Map<String, Object>>) form.get("fields")) {
						Object x = saved == null ? null : saved.get(f.get("fieldsign"));
						v.put((String) f.get("fieldsign"), x == null ? "" : String.valueOf(x));
					}
					values.add(one(sign + i, v));
				}
				count.add(one(sign, n));
			}
			return Backend.json(fields) + "#_#" + Backend.json(values) + "#_#" + Backend.json(count) + "#_#"
					+ ins.get("insId");
		});

		b.on("/mpc/seeattach", (p, s) -> {
			Map<String, Object> matter = s.find("matters", "processKey", p.get("processkey"));
			if (matter == null)
				return "[]";
			Map<String, Object> ins = instance(s, p.get("flow_ins_id"));
			List<Object> r = new ArrayList<Object>();
			for (Map<String, Object> m : (List<Map<String, Object>>) matter.get("materials")) {
				Map<String, Object> row = new LinkedHashMap<String, Object>();
				row.put("name_cn", m.get("name"));
				row.put("isMustUploading", "是".equals(m.get("required")) ? 1 : 0);
				row.put("num", uploads(ins, m.get("id")).size());
				row.put("menu_id", m.get("id"));
				row.put("ftp_path", ftpPath(matter, m));
				r.add(row);
			}
			return Backend.json(r);
		});

		b.on("/mpc/seeattachyb", (p, s) -> {
			Map<String, Object> matter = s.find("matters", "processKey", p.get("processkey"));
			Map<String, Object> material = matter == null ? null : material(matter, p.get("menu_id"));
			if (material == null)
				return "null";
			List<Object> yb = new ArrayList<Object>(), fj = new ArrayList<Object>();
			if (material.get("samples") != null)
				for (Map<String, Object> x : (List<Map<String, Object>>) material.get("samples"))
					yb.add(file(ftpPath(matter, material), x));
			for (Map<String, Object> x : uploads(instance(s, p.get("flow_ins_id")), p.get("menu_id"))) {
				Map<String, Object> f = file(ftpPath(matter, material), x);
				f.put("deletePath", f.get("ftp_path"));
				f.put("ftp_user_name", "ftp");
				f.put("ftp_user_password", "ftp");
				f.put("ftp_port", "21");
				fj.add(f);
			}
			if (yb.isEmpty() && fj.isEmpty())
				return "null";
			Map<String, Object> r = new LinkedHashMap<String, Object>();
			r.put("yb", Backend.json(yb));
			r.put("fj", Backend.json(fj));
			return Backend.json(r);
		});

		// A stored file's bytes (by its folder and stored name), a sample form's or an uploaded material's.
		b.bin("/mpt/mtdownloadFile", (p, s) -> {
			String name = p.get("file_name");
			for (Map<String, Object> f : s.list("files"))
				if (String.valueOf(f.get("ftp_path")).equals(p.get("ftp_path")) && f.get("file_name").equals(name))
					return new Backend.Bytes("application/octet-stream", String.valueOf(f.get("content")).getBytes("UTF-8"));
			for (Map<String, Object> matter : s.list("matters"))
				for (Map<String, Object> m : (List<Map<String, Object>>) matter.get("materials"))
					if (m.get("samples") != null)
						for (Map<String, Object> x : (List<Map<String, Object>>) m.get("samples"))
							if (x.get("file_name").equals(name))
								return new Backend.Bytes("application/octet-stream",
										String.valueOf(x.get("content")).getBytes("UTF-8"));
			Map<String, Object> upload = upload(s, name);
			return upload == null ? null : new Backend.Bytes("application/octet-stream", (byte[]) upload.get("data"));
		});

		b.on("/mpt/deletefile", (p, s) -> {
			Map<String, Object> upload = upload(s, p.get("attachId"));
			if (upload == null || !editable(instance(s, (String) upload.get("insId"))))
				return "false";
			((List<Object>) instance(s, (String) upload.get("insId")).get("materials")).remove(upload);
			return "true";
		});

		b.on("/mpt/uplodeattach", (p, s) -> {
			Map<String, Object> ins = instance(s, p.get("flow_ins_id"));
			if (!editable(ins) || p.get("menu_id") == null)
				return "";
			List<Map<String, Object>> materials = (List<Map<String, Object>>) ins.get("materials");
			for (int i = 0; Backend.file(p, "file" + i) != null; i++) {
				String real = p.get("file" + i), ext = real.contains(".") ? real.substring(real.lastIndexOf('.')) : "";
				int n = materials.size() + 1;
				while (upload(s, "f" + ins.get("insId") + "_" + n + ext) != null)
					n++;
				String name = "f" + ins.get("insId") + "_" + n + ext;
				Map<String, Object> upload = new LinkedHashMap<String, Object>();
				upload.put("insId", ins.get("insId"));
				upload.put("menu_id", p.get("menu_id"));
				upload.put("attachId", name);
				upload.put("file_name", name);
				upload.put("file_real_name", real);
				upload.put("data", Backend.file(p, "file" + i));
				materials.add(upload);
			}
			return "success";
		});

		// Answered as UTF-8 with no charset named: the screen re-decodes the ISO-8859-1 text it gets.
		b.on("/mpt/ckeckattach", "text/plain", (p, s) -> {
			Map<String, Object> ins = instance(s, p.get("flowinsid"));
			Map<String, Object> matter = ins == null ? null : s.find("matters", "processKey", ins.get("processKey"));
			if (matter == null)
				return "没有找到该申请";
			StringBuilder missing = new StringBuilder();
			for (Map<String, Object> m : (List<Map<String, Object>>) matter.get("materials"))
				if ("是".equals(m.get("required")) && uploads(ins, m.get("id")).isEmpty())
					missing.append(missing.length() == 0 ? "" : "、").append(m.get("name"));
			return missing.length() == 0 ? "ok" : "请上传必须上传的材料：" + missing;
		});

		b.on("/mpt/saveinsinfo", (p, s) -> {
			String type = p.get("type"), user = p.get("appPersonId");
			Map<String, Object> ins = instance(s, p.get("flowinsid"));
			if (ins == null || user == null || user.isEmpty() || p.get("json") == null)
				return "{}";
			boolean draft = !ins.containsKey("state");
			Object state = ins.get("state");
			boolean allowed = "type_bc".equals(type) ? draft || "未提交".equals(state) || "补正".equals(state)
					: "tj".equals(type) ? draft || "未提交".equals(state)
					: "type_bzxg".equals(type) && "补正".equals(state);
			if (!allowed || !(draft || user.equals(ins.get("user_id"))))
				return "{}";
			Map<String, Object> matter = s.find("matters", "processKey", ins.get("processKey"));
			String[] parts = p.get("json").split("#_#");
			Map<String, Object> forms = new LinkedHashMap<String, Object>();
			for (Map.Entry<String, Object> e : ((Map<String, Object>) Backend.MAPPER.readValue(parts[0], Map.class)).entrySet())
				forms.put(e.getKey(), checkboxes(matter, e.getKey(),
						(Map<String, Object>) Backend.MAPPER.readValue(String.valueOf(e.getValue()), Map.class)));
			String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
			if (draft) {
				s.list("drafts").remove(ins);
				ins.put("runnumber", new SimpleDateFormat("yyyyMMdd").format(new Date()) + ins.get("insId"));
				ins.put("user_id", user);
				ins.put("appPersonName", p.get("appPersonName"));
				ins.put("state", "未提交");
				ins.put("received_time", now);
				ins.put("finish_time", "");
				ins.put("create_time", now);
				s.list("applications").add(ins);
			}
			ins.put("businessDep", p.get("businessDep"));
			ins.put("sonleveldep", p.get("sonleveldep"));
			ins.put("forms", forms);
			ins.put("counts", parts.length > 1 ? Backend.MAPPER.readValue(parts[1], Map.class) : new LinkedHashMap<String, Object>());
			if (p.get("nodeName") != null)
				ins.put("nodeName", p.get("nodeName"));
			if (!"type_bc".equals(type)) {
				if ("tj".equals(type))
					ins.put("received_time", now);
				ins.put("state", "待审核");
				if (p.get("jsonpost") != null)
					ins.put("gain", Backend.MAPPER.readValue(p.get("jsonpost"), Map.class));
			}
			Map<String, Object> r = new LinkedHashMap<String, Object>();
			r.put("receviedTime", ins.get("received_time"));
			r.put("runnumber", ins.get("runnumber"));
			return Backend.json(r);
		});
	}

	/** The application or the draft with that flow instance id, or null. */
	static Map<String, Object> instance(Backend s, String insId) {
		if (insId == null || insId.isEmpty())
			return null;
		Map<String, Object> a = s.find("applications", "insId", insId);
		return a != null ? a : s.find("drafts", "insId", insId);
	}

	/** A draft, or an application the user may still change. */
	private static boolean editable(Map<String, Object> ins) {
		return ins != null && (!ins.containsKey("state") || "未提交".equals(ins.get("state")) || "补正".equals(ins.get("state")));
	}

	private static String newId(Backend s) {
		int max = 30000;
		for (String list : new String[] {"applications", "drafts"})
			for (Map<String, Object> m : s.list(list))
				max = Math.max(max, Backend.num(String.valueOf(m.get("insId")), 0));
		return String.valueOf(max + 1);
	}

	@SuppressWarnings("unchecked")
	private static List<Map<String, Object>> uploads(Map<String, Object> ins, Object menuId) {
		List<Map<String, Object>> r = new ArrayList<Map<String, Object>>();
		if (ins != null)
			for (Map<String, Object> m : (List<Map<String, Object>>) ins.get("materials"))
				if (String.valueOf(m.get("menu_id")).equals(String.valueOf(menuId)))
					r.add(m);
		return r;
	}

	/** The uploaded file with that attachId in any application or draft, or null. */
	@SuppressWarnings("unchecked")
	private static Map<String, Object> upload(Backend s, String attachId) {
		for (String list : new String[] {"applications", "drafts"})
			for (Map<String, Object> ins : s.list(list))
				if (ins.get("materials") != null)
					for (Map<String, Object> m : (List<Map<String, Object>>) ins.get("materials"))
						if (String.valueOf(m.get("attachId")).equals(attachId))
							return m;
		return null;
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> material(Map<String, Object> matter, String id) {
		for (Map<String, Object> m : (List<Map<String, Object>>) matter.get("materials"))
			if (String.valueOf(m.get("id")).equals(id))
				return m;
		return null;
	}

	private static String ftpPath(Map<String, Object> matter, Map<String, Object> material) {
		return "/attach/" + matter.get("processKey") + "/" + material.get("id");
	}

	/** A sample form or uploaded file as YangBiaoActivity reads it (both spellings of the server keys). */
	private static Map<String, Object> file(String ftpPath, Map<String, Object> x) {
		Map<String, Object> f = Backend.pick(x, "file_real_name", "file_name");
		f.put("ftp_path", ftpPath);
		for (String k : new String[] {"server_ip", "server_out_ip", "sever_ip", "sever_out_ip"})
			f.put(k, FTP_HOST);
		return f;
	}

	/** The form's values, its checkbox values kept as the ticked options joined by commas. */
	@SuppressWarnings("unchecked")
	private static Map<String, Object> checkboxes(Map<String, Object> matter, String instance, Map<String, Object> v) {
		for (Map<String, Object> form : (List<Map<String, Object>>) matter.get("forms"))
			if (instance.matches(java.util.regex.Pattern.quote((String) form.get("formsign")) + "\\d+"))
				for (Map<String, Object> f : (List<Map<String, Object>>) form.get("fields"))
					if ("checkbox".equals(f.get("fieldsort")) && v.get(f.get("fieldsign")) != null) {
						StringBuilder sb = new StringBuilder();
						for (String o : String.valueOf(v.get(f.get("fieldsign"))).split(","))
							if (!o.isEmpty())
								sb.append(sb.length() == 0 ? "" : ",").append(o);
						v.put((String) f.get("fieldsign"), sb.toString());
					}
		return v;
	}

	private static Map<String, Object> one(String key, Object value) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put(key, value);
		return m;
	}
}
