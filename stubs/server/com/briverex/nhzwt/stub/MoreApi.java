// Stands in for the backend endpoints of the More tab's About screen: the version check (the latest release
// record) and the download of a release's file (the APK itself can't be had: its bytes are made up, of the
// release's size, starting like a zip).
package com.briverex.nhzwt.stub;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class MoreApi {

	static void register(Backend b) {
		b.on("/mpt/mptbbjc", (p, s) -> {
			List<Map<String, Object>> all = s.list("versions");
			Map<String, Object> r = new LinkedHashMap<String, Object>();
			if (all.isEmpty()) {
				r.put("msg", "暂无可用资源!");
			} else {
				r.put("msg", "0");
				r.put("sj", Backend.json(Backend.pick(all.get(all.size() - 1), "id", "version", "description",
						"file_real_name")));
			}
			return Backend.json(r);
		});

		b.bin("/mpc/download", (p, s) -> {
			Map<String, Object> v = s.find("versions", "id", p.get("id"));
			if (v == null)
				return null;
			byte[] data = new byte[Backend.num(String.valueOf(v.get("size")), 0)];
			byte[] head = {'P', 'K', 3, 4};
			for (int i = 0; i < data.length; i++)
				data[i] = i < head.length ? head[i] : (byte) i;
			return new Backend.Bytes("application/vnd.android.package-archive", data);
		});
	}
}
