// Stands in for the third-party sign-in library's service factory. The service signs in locally: an
// authorization completes at once with an account made up for the platform, no network involved.
package com.umeng.socialize.controller;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

public class UMServiceFactory {
	private static final Map<String, UMSocialService> SERVICES = new HashMap<String, UMSocialService>();

	public static synchronized UMSocialService getUMSocialService(String descriptor) {
		UMSocialService s = SERVICES.get(descriptor);
		if (s == null) {
			s = new LocalService();
			SERVICES.put(descriptor, s);
		}
		return s;
	}

	private static class LocalService implements UMSocialService {
		private static int counter;

		private final Handler main = new Handler(Looper.getMainLooper());
		/** platform -> made-up account (uid, screen_name, access_token) while authorized. */
		private final Map<SHARE_MEDIA, Map<String, Object>> accounts = new EnumMap<SHARE_MEDIA, Map<String, Object>>(
				SHARE_MEDIA.class);

		@Override
		public void doOauthVerify(Context context, final SHARE_MEDIA platform,
				final SocializeListeners.UMAuthListener listener) {
			// onError and onCancel are never called here, unlike the real SDK, which reports a
			// failed or cancelled authorization through them.
			listener.onStart(platform);
			int n;
			synchronized (LocalService.class) {
				n = ++counter;
			}
			String name = platform.name().toLowerCase();
			final Map<String, Object> account = new HashMap<String, Object>();
			account.put("uid", name + n);
			account.put("screen_name", (platform == SHARE_MEDIA.SINA ? "新浪用户" : "腾讯用户") + n);
			account.put("access_token", "token-" + name + "-" + n);
			accounts.put(platform, account);
			main.post(new Runnable() {
				@Override
				public void run() {
					Bundle value = new Bundle();
					value.putString("uid", (String) account.get("uid"));
					value.putString("access_token", (String) account.get("access_token"));
					listener.onComplete(value, platform);
				}
			});
		}

		@Override
		public void getPlatformInfo(Context context, SHARE_MEDIA platform,
				final SocializeListeners.UMDataListener listener) {
			listener.onStart();
			Map<String, Object> account = accounts.get(platform);
			final Map<String, Object> info = account == null ? null : new HashMap<String, Object>(account);
			main.post(new Runnable() {
				@Override
				public void run() {
					// Not authorized: the platform refuses, as a real one would.
					listener.onComplete(info == null ? 401 : 200, info);
				}
			});
		}

		@Override
		public void deleteOauth(Context context, SHARE_MEDIA platform,
				final SocializeListeners.SocializeClientListener listener) {
			listener.onStart();
			accounts.remove(platform);
			main.post(new Runnable() {
				@Override
				public void run() {
					listener.onComplete(200, new SocializeEntity());
				}
			});
		}
	}
}
