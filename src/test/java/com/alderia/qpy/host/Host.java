package com.alderia.qpy.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alderia.qpy.bean.UserModel;
import com.alderia.qpy.cache.ACache;
import com.alderia.qpy.cache.Contants;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import backend.Backend;

/**
 * The Android host's part that Robolectric leaves to the caller: the backend stand-in that the app
 * is pointed at, starting the activities that the app asks for, and waiting for the replies that
 * arrive on the main looper.
 */
public class Host {
	public static final Backend BACKEND = Backend.start();

	static {
		System.setProperty("qpy.server", BACKEND.url());
	}

	/** Asks the stand-in directly, to set a test up or to check what the app sent: form pairs name, value, ... */
	public static JSONObject post(String route, String... pairs) {
		try {
			StringBuilder body = new StringBuilder();
			for (int i = 0; i < pairs.length; i += 2) {
				body.append(i == 0 ? "" : "&").append(pairs[i]).append('=').append(URLEncoder.encode(pairs[i + 1], "UTF-8"));
			}
			HttpURLConnection c = (HttpURLConnection) new URL(BACKEND.url() + "/eca_api/app/eca/" + route).openConnection();
			c.setDoOutput(true);
			try (OutputStream out = c.getOutputStream()) {
				out.write(body.toString().getBytes(StandardCharsets.UTF_8));
			}
			return JSON.parseObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
		} catch (IOException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * A new user on the stand-in (phone as id, password "pw", name 张三, unit 三和汽修, this area),
	 * signed in and cached the way StartActivity and the home tab keep one.
	 */
	public static UserModel signIn(String area) {
		String phone = String.format("139%08d", System.nanoTime() / 1000 % 100000000);
		BACKEND.users.put(phone, new JSONObject(true).fluentPut("ecaUserId", phone).fluentPut("phone", phone)
				.fluentPut("passWord", "pw").fluentPut("nickName", "张三").fluentPut("area", area)
				.fluentPut("registerWork", "三和汽修"));
		UserModel user = JSON.parseObject(post("UserAction/loginUser", "phone", phone, "password", "pw")
				.getString("response"), UserModel.class);
		user.setWidth(RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().widthPixels);
		ACache.get(RuntimeEnvironment.getApplication()).put("user", user);
		Contants.user = user;
		return user;
	}

	/** Builds and shows the next activity that the app started, as the host would. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T next() {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		if (intent == null) {
			throw new AssertionError("no activity was started");
		}
		try {
			Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
			return Robolectric.buildActivity(type, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Hands the result of a finished activity back to the one that started it for a result. */
	public static void result(Activity caller, Activity finished) {
		if (!finished.isFinishing()) {
			throw new AssertionError(finished + " has not finished");
		}
		shadowOf(caller).receiveResult(shadowOf(caller).getNextStartedActivityForResult().intent,
				shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
	}

	/** The texts that a person sees in a view and its children. */
	public static List<String> texts(View view) {
		List<String> texts = new ArrayList<String>();
		if (view.getVisibility() != View.VISIBLE) {
			return texts;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return texts;
	}

	/** Runs the main looper until the condition holds, for at most ten seconds. */
	public static void until(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Waits for the toast with this text. */
	public static void toast(String text) {
		until(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}
}
