package com.alderia.qpy.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alderia.qpy.R;
import com.alderia.qpy.bean.UserModel;
import com.alderia.qpy.cache.ACache;
import com.alderia.qpy.cache.Contants;
import com.alderia.qpy.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

	@Test
	public void theTabListsTheOpenedSellersNewestFirstOpensThemAndClearsTheRecord() {
		String uid = signIn();
		post("SellerAction/DescSeller", "userid=" + uid + "&sellerid=1");
		post("SellerAction/DescSeller", "userid=" + uid + "&sellerid=3");
		HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class).setup().get();
		GridView grid = history.findViewById(R.id.gv_history);
		Host.until(() -> grid.getChildCount() == 2);
		assertEquals("广州速腾配件中心", Host.texts(grid.getChildAt(0)).get(0));
		assertEquals("广州众联汽配行", Host.texts(grid.getChildAt(1)).get(0));

		grid.performItemClick(grid.getChildAt(1), 1, 0);
		Intent details = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(DetailsActivity.class.getName(), details.getComponent().getClassName());
		assertEquals("1", details.getStringExtra("sellerId"));

		TextView clear = history.findViewById(R.id.tv_base_right);
		assertEquals("清空", clear.getText().toString());
		clear.performClick();
		View none = history.findViewById(R.id.ll_history_not);
		Host.until(() -> none.getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, grid.getVisibility());
		assertEquals(0, post("SystemAction/BrowserecordList", "userid=" + uid).getJSONArray("response").size());

		HistoryActivity again = Robolectric.buildActivity(HistoryActivity.class).setup().get();
		Host.until(() -> again.findViewById(R.id.ll_history_not).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, again.findViewById(R.id.gv_history).getVisibility());
	}

	/** A new user on the stand-in, signed in and cached as the sign-in page does; returns the user id. */
	private static String signIn() {
		String phone = "139" + String.format("%08d", System.nanoTime() / 1000 % 100000000);
		Host.BACKEND.users.put(phone, new JSONObject(true).fluentPut("ecaUserId", phone).fluentPut("phone", phone)
				.fluentPut("passWord", "pw").fluentPut("nickName", "张三").fluentPut("area", "广东省 广州市")
				.fluentPut("registerWork", "三和汽修"));
		UserModel user = JSON.parseObject(post("UserAction/loginUser", "phone=" + phone + "&password=pw")
				.getString("response"), UserModel.class);
		ACache.get(RuntimeEnvironment.getApplication()).put("user", user);
		Contants.user = user;
		return phone;
	}

	private static JSONObject post(String route, String form) {
		try {
			HttpURLConnection c = (HttpURLConnection) new URL(Host.BACKEND.url() + "/eca_api/app/eca/" + route).openConnection();
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			try (OutputStream out = c.getOutputStream()) {
				out.write(form.getBytes(StandardCharsets.UTF_8));
			}
			return JSON.parseObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}
}
