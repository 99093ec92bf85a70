/*
 * Robolectric tests that walk through sign-in, the splash's saved sign-in and update checks,
 * sign-up and password reset, reading and changing the server state in Host.BACKEND directly.
 * click resets the toasts before each wait through Host.toast. nextStarted takes started
 * activities one by one from the application's queue, so each test pops them in start order. Users
 * come from addUser with fresh numbers from newPhone, so tests do not share accounts, and the
 * version record is restored in finally.
 */
package com.alderia.qpy.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.alderia.qpy.R;
import com.alderia.qpy.bean.UserModel;
import com.alderia.qpy.cache.ACache;
import com.alderia.qpy.cache.Contants;
import com.alderia.qpy.host.Host;
import com.alderia.qpy.utils.MyMethods;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	@Test
	public void signInRefusesEmptyFieldsAndAWrongPasswordAndCachesTheUser() {
		String phone = newPhone();
		addUser(phone, "secret1");
		StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();

		// Empty phone, then empty password, then a wrong password: each gives its own toast and
		// the form stays open.
		signIn(start, "", "secret1", "手机号或姓名不能为空");
		signIn(start, phone, "", "密码不能为空");
		signIn(start, phone, "secret2", "用户名或密码错误，请检查后重新输入");
		assertFalse(start.isFinishing());

		// There is no toast to wait for on success; the activity finishing shows it.
		signIn(start, phone, "secret1", null);
		Host.until(start::isFinishing);
		// Success opens the main page.
		assertEquals(MyMainActivity.class.getName(), nextStarted());
		// The user is cached under the key user with the token the server stored for this phone,
		// and is also kept in Contants.user.
		UserModel cached = (UserModel) ACache.get(start).getAsObject("user");
		assertEquals(phone, cached.getPhone());
		assertEquals(Host.BACKEND.users.get(phone).getString("token"), cached.getToken());
		assertEquals(phone, Contants.user.getPhone());
	}

	@Test
	public void savedSignInGoesHomeWhileTheServerTakesTheTokenAndBackToSignInOnceItIsRefused() {
		Context app = RuntimeEnvironment.getApplication();
		// Marks the first run done, so the splash does not send this run to the guide.
		app.getSharedPreferences("first_pref", Context.MODE_PRIVATE).edit().putBoolean("isFirstIn", false).commit();
		String phone = newPhone();
		addUser(phone, "secret1");
		StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		signIn(start, phone, "secret1", null);
		Host.until(start::isFinishing);
		// Pops the sign-in's own start, so the next check sees what the splash opened.
		nextStarted();

		// With a saved user whose token the server accepts, the splash goes straight to the main
		// page.
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		Host.until(splash::isFinishing);
		assertEquals(MyMainActivity.class.getName(), nextStarted());

		// Dropping the token from the server's record makes the check fail, which gives a toast
		// and a return to sign in.
		Host.BACKEND.users.get(phone).remove("token");
		// Cleared so that an earlier toast cannot satisfy the wait.
		ShadowToast.reset();
		splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		Host.until(splash::isFinishing);
		Host.toast("您的用户信息已改变，请重新登录");
		assertEquals(StartActivity.class.getName(), nextStarted());
	}

	@Test
	public void signUpAsksACodeChecksTheFormAndRegistersWithARecommendCode() {
		StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		start.findViewById(R.id.bt_registered).performClick();
		SignUpOneActivity signUp = Host.next();
		assertTrue(Host.texts(signUp.getWindow().getDecorView()).contains("注册"));
		EditText phone = signUp.findViewById(R.id.et_reg_phone);
		EditText code = signUp.findViewById(R.id.et_reg_verification);
		EditText password = signUp.findViewById(R.id.et_reg_password);
		TextView getCode = signUp.findViewById(R.id.tv_bt_ver);
		View commit = signUp.findViewById(R.id.bt_next);

		// Asking for a code with no phone, and then with a number already registered, gives a
		// toast each time; the button keeps its label, so no countdown started.
		click(getCode, "请输入手机号");
		phone.setText("13800138000");
		click(getCode, "该手机号已注册");
		assertEquals("获取验证码", getCode.getText().toString());

		String mine = newPhone();
		phone.setText(mine);
		getCode.performClick();
		// A code for a new number starts the countdown, and the button stops taking clicks
		// meanwhile.
		Host.until(() -> getCode.getText().toString().endsWith("秒后可从新获取)"));
		assertFalse(getCode.isClickable());
		// The code the server sent to this number.
		String sent = Host.BACKEND.codes.get(mine);

		// The form is checked in this order: phone present, phone format, code present, password
		// present, then code correct.
		phone.setText("");
		click(commit, "请输入手机号");
		// Dropping the leading digit leaves ten digits, which fails the format check.
		phone.setText(mine.substring(1));
		click(commit, "您输入的电话号码不符合规格，请重新输入");
		phone.setText(mine);
		click(commit, "请输入验证码");
		code.setText(sent);
		click(commit, "请输入密码");
		// Any six digits other than the sent code; 000001 is used when the code itself is 000000.
		code.setText(sent.equals("000000") ? "000001" : "000000");
		password.setText("secret1");
		click(commit, "验证码不正确");
		// A wrong code registers nothing.
		assertFalse(Host.BACKEND.users.containsKey(mine));

		// The sent code goes back in, and an existing user's number is used as the recommend code.
		code.setText(sent);
		((EditText) signUp.findViewById(R.id.et_reg_recommended)).setText("13800138000");
		click(commit, "已成功添加推荐码");
		assertEquals("注册成功", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.view_text)).getText().toString());
		// Checks that the helper builds a notice dialog showing the text it is given.
		assertEquals("已保存", ((TextView) MyMethods.getNoticeDialogOfOneText(signUp, "已保存").findViewById(R.id.view_text)).getText().toString());
		assertEquals("13800138000", Host.BACKEND.users.get(mine).getString("recommendCode"));
		// After sign-up the screen closes, sign-in comes next, and the new account then signs in.
		Host.until(signUp::isFinishing);
		StartActivity again = Host.next();
		signIn(again, mine, "secret1", null);
		Host.until(again::isFinishing);
		assertEquals(MyMainActivity.class.getName(), nextStarted());
	}

	@Test
	public void forgottenPasswordIsResetWithACodeAndOnlyTheNewOneSignsIn() {
		String mine = newPhone();
		addUser(mine, "secret1");
		StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		start.findViewById(R.id.tv_forget).performClick();
		ForgotPasswordActivity forgot = Host.next();
		assertTrue(Host.texts(forgot.getWindow().getDecorView()).contains("忘记密码"));
		// The new-password part is hidden at first.
		assertEquals(View.GONE, forgot.findViewById(R.id.ll_modify).getVisibility());
		EditText phone = forgot.findViewById(R.id.et_phone);
		EditText code = forgot.findViewById(R.id.et_phone_code);
		EditText password = forgot.findViewById(R.id.et_new_password);
		EditText confirm = forgot.findViewById(R.id.et_confirm_password);
		TextView getCode = forgot.findViewById(R.id.tv_obtain);
		View commit = forgot.findViewById(R.id.bt_forgot_commit);

		// Ten digits fail the format check, and a fresh unregistered number is refused too.
		phone.setText(mine.substring(1));
		click(getCode, "您输入的电话号码不符合规格，请重新输入");
		phone.setText(newPhone());
		click(getCode, "该手机号未注册");
		phone.setText(mine);
		getCode.performClick();
		Host.until(() -> getCode.getText().toString().endsWith("秒后可从新获取)"));
		String sent = Host.BACKEND.codes.get(mine);

		// A wrong code and then a mismatched confirmation each stop the reset; the stored password
		// stays the MD5 of secret1.
		code.setText(sent.equals("000000") ? "000001" : "000000");
		password.setText("secret2");
		confirm.setText("secret2");
		click(commit, "验证码不正确");
		code.setText(sent);
		confirm.setText("secret3");
		click(commit, "两次输入的密码不一致");
		assertEquals(MyMethods.getMD5("secret1"), Host.BACKEND.users.get(mine).getString("passWord"));

		confirm.setText("secret2");
		commit.performClick();
		// Waits for a dialog that has the notice text view, not just any dialog.
		Host.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.view_text) != null);
		assertEquals("修改成功", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.view_text)).getText().toString());
		Host.until(forgot::isFinishing);

		// The reused sign-in screen now refuses the old password and accepts the new one.
		signIn(start, mine, "secret1", "用户名或密码错误，请检查后重新输入");
		signIn(start, mine, "secret2", null);
		Host.until(start::isFinishing);
		assertEquals(MyMainActivity.class.getName(), nextStarted());
	}

	@Test
	public void aNewerVersionIsOfferedAndAPackageNotSignedAsThisAppIsRefused() {
		String before = Host.BACKEND.version.getString("versionNumber");
		// A higher version number on the server makes the splash offer an update; finally restores
		// it for the other tests.
		Host.BACKEND.version.put("versionNumber", "9.9");
		try {
			SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
			AlertDialog dialog = offer();
			assertEquals("是否下载" + Host.BACKEND.version.getString("explan"), shadowOf(dialog).getTitle().toString());
			// Declining goes on as usual, which with fresh preferences means the guide.
			dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
			Host.until(splash::isFinishing);
			assertEquals(GuideActivity.class.getName(), nextStarted());

			splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
			dialog = offer();
			ShadowToast.reset();
			NotificationManager notifications = (NotificationManager) splash.getSystemService(Context.NOTIFICATION_SERVICE);
			// Accepting starts the download.
			dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			// one task at a time, so that the progress notification is seen before the download ends
			long end = System.currentTimeMillis() + 10000;
			// Stops at the notification with id 12011, at any toast, or after ten seconds,
			// whichever comes first.
			while (shadowOf(notifications).getNotification(12011) == null && ShadowToast.getTextOfLatestToast() == null
					&& System.currentTimeMillis() < end) {
				if (!shadowOf(Looper.getMainLooper()).isIdle()) {
					shadowOf(Looper.getMainLooper()).runOneTask();
				}
			}
			Notification progress = shadowOf(notifications).getNotification(12011);
			assertNotNull(progress);
			// The progress notification uses the custom update layout.
			assertEquals(R.layout.notify_version_update, progress.contentView.getLayoutId());

			// The downloaded package is refused with a toast; the notification is removed, the qpy
			// folder on external storage exists, and no qpy.apk is left in it.
			Host.toast("更新失败");
			assertNull(shadowOf(notifications).getNotification(12011));
			File saved = new File(Environment.getExternalStorageDirectory(), "qpy");
			assertTrue(saved.isDirectory());
			assertFalse(new File(saved, "qpy.apk").exists());
			Host.until(splash::isFinishing);
		} finally {
			Host.BACKEND.version.put("versionNumber", before);
		}
	}

	@Test
	public void aVersionCheckAnsweredWithAnErrorPageStillGoesOn() throws Exception {
		// A local server on a free loopback port answers every path with an HTML page and status
		// 200.
		HttpServer page = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		page.createContext("/", exchange -> {
			byte[] body = "<html>502 Bad Gateway</html>".getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		page.start();
		String server = System.getProperty("qpy.server");
		// Points the app's server address at that page; the old value is put back in finally.
		System.setProperty("qpy.server", "http://127.0.0.1:" + page.getAddress().getPort());
		try {
			SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
			Host.until(splash::isFinishing);
			// A reply that is not JSON does not stop the splash, which still moves on to the
			// guide.
			assertEquals(GuideActivity.class.getName(), nextStarted());
		} finally {
			System.setProperty("qpy.server", server);
			page.stop(0);
		}
	}

	/** Waits for the update offer that the splash shows, not the progress dialog of its request. */
	private static AlertDialog offer() {
		Host.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
				&& String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()).startsWith("是否下载"));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Reset so that a later call waits for a new offer instead of returning this one.
		ShadowAlertDialog.reset();
		return dialog;
	}

	private static String newPhone() {
		// 139 followed by eight zero-padded digits from the microsecond clock, so a remainder of
		// 4521 gives 13900004521.
		return String.format("139%08d", System.nanoTime() / 1000 % 100000000);
	}

	/** A registered user on the stand-in, stored as its sign-up stores one. */
	private static void addUser(String phone, String password) {
		// ecaUserId is the user count plus one, so seven users give id 8; the password goes in as
		// its MD5, the form the reset flow compares against.
		Host.BACKEND.users.put(phone, new JSONObject(true).fluentPut("ecaUserId", String.valueOf(Host.BACKEND.users.size() + 1))
				.fluentPut("phone", phone).fluentPut("passWord", MyMethods.getMD5(password)).fluentPut("nickName", "")
				.fluentPut("area", "").fluentPut("registerWork", ""));
	}

	/** Types into the sign-in form and presses sign in; waits for the toast when one is given. */
	private static void signIn(StartActivity start, String phone, String password, String toast) {
		((EditText) start.findViewById(R.id.et_phone)).setText(phone);
		((EditText) start.findViewById(R.id.et_password)).setText(password);
		click(start.findViewById(R.id.bt_sign), toast);
	}

	private static void click(View view, String toast) {
		// Reset first, so Host.toast waits for a toast from this click and not an older one.
		ShadowToast.reset();
		view.performClick();
		if (toast != null) {
			Host.toast(toast);
		}
	}

	/** The class name of the next activity that the app started. */
	private static String nextStarted() {
		// Each call consumes one started intent; null means the app started nothing further.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertNotNull(intent);
		return intent.getComponent().getClassName();
	}
}
