package com.alderia.qpy.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class MyMainActivityTest {

	@Test
	public void opensOnHomeAndBackAsksBeforeQuitting() {
		signIn();
		MyMainActivity main = Robolectric.buildActivity(MyMainActivity.class).setup().get();
		HomePageActivity home = (HomePageActivity) main.getLocalActivityManager().getCurrentActivity();
		assertEquals(MyMainActivity.TAB_TAG_ONE, main.getTabHost().getCurrentTabTag());
		View list = home.findViewById(R.id.gv_index);
		Host.until(() -> Host.texts(list).contains("广州众联汽配行"));
		assertEquals(R.drawable.pic_item_index, background(main, R.id.img_bt_index));
		assertEquals(R.drawable.pic_item_collection_uncheck, background(main, R.id.img_bt_collection));
		assertEquals(R.drawable.pic_item_browse_uncheck, background(main, R.id.img_bt_Browse));
		assertEquals(R.drawable.pic_item_my_data_uncheck, background(main, R.id.img_bt_my_data));

		// The device hands back to the focused view, the home tab's list, so the home activity
		// answers it (a second press within two seconds would exit the process).
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		// Back that reaches the tab host itself asks first; "确定" would exit the process.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog quit = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(quit.isShowing());
		assertEquals("确定退出?", shadowOf(quit).getMessage().toString());
		quit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Host.until(() -> !quit.isShowing());
		assertFalse(main.isFinishing());
	}

	private static int background(MyMainActivity main, int id) {
		return shadowOf(main.findViewById(id).getBackground()).getCreatedFromResId();
	}

	/** Signs a new user in with the stand-in and caches it the way StartActivity does. */
	private static void signIn() {
		String phone = "139" + String.valueOf(System.nanoTime()).substring(0, 8);
		Host.BACKEND.users.put(phone, new JSONObject(true).fluentPut("ecaUserId", phone).fluentPut("phone", phone)
				.fluentPut("passWord", "pw").fluentPut("nickName", "").fluentPut("area", "").fluentPut("registerWork", ""));
		try {
			HttpURLConnection c = (HttpURLConnection) new URL(Host.BACKEND.url() + "/eca_api/app/eca/UserAction/loginUser").openConnection();
			c.setDoOutput(true);
			try (OutputStream out = c.getOutputStream()) {
				out.write(("phone=" + phone + "&password=pw").getBytes(StandardCharsets.UTF_8));
			}
			try (InputStream in = c.getInputStream()) {
				String reply = new String(in.readAllBytes(), StandardCharsets.UTF_8);
				Contants.user = JSON.parseObject(reply).getJSONObject("response").toJavaObject(UserModel.class);
			}
		} catch (java.io.IOException e) {
			throw new AssertionError(e);
		}
		Contants.user.setmTheCommand("0");
		ACache.get(RuntimeEnvironment.getApplication()).put("user", Contants.user);
	}
}
