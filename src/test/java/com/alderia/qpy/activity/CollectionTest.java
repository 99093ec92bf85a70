package com.alderia.qpy.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;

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
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class CollectionTest {

	@Test
	public void theTabListsTheCollectedSellersNewestFirstAndOpensTheirDetails() {
		String uid = signIn();
		ActivityController<CollectionActivity> tab = Robolectric.buildActivity(CollectionActivity.class).setup();
		CollectionActivity collection = tab.get();
		View none = collection.findViewById(R.id.ll_collection_not);
		GridView grid = collection.findViewById(R.id.gv_collection);
		Host.until(() -> none.getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, grid.getVisibility());

		post("SellerAction/getCollect", "userid=" + uid + "&sellerid=1");
		post("SellerAction/getCollect", "userid=" + uid + "&sellerid=2");
		tab.pause().resume();
		Host.until(() -> grid.getChildCount() == 2);
		assertEquals(View.GONE, none.getVisibility());
		assertEquals(Arrays.asList("广州德迈汽车配件", "迈腾 朗逸 宝来"), Host.texts(grid.getChildAt(0)));
		assertEquals(Arrays.asList("广州众联汽配行", "速腾 迈腾 朗逸"), Host.texts(grid.getChildAt(1)));

		grid.performItemClick(grid.getChildAt(1), 1, 0);
		Intent details = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(DetailsActivity.class.getName(), details.getComponent().getClassName());
		assertEquals("1", details.getStringExtra("sellerId"));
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
