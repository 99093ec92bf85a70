/*
 * Tests the settings screen, which shows its help, version, contact and feedback sections inside
 * one activity by switching views. Back steps from a section to the list and from the list out of
 * the activity. It also checks that feedback is stored only with text, and that signing out clears
 * the user so the old sign-in is refused at the next splash.
 */
package com.alderia.qpy.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.alderia.qpy.R;
import com.alderia.qpy.bean.UserModel;
import com.alderia.qpy.cache.ACache;
import com.alderia.qpy.cache.Contants;
import com.alderia.qpy.cache.MyTimer;
import com.alderia.qpy.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SetingActivityTest {

	@Test
	public void helpVersionContactAndFeedbackPagesOpenAndBackStepsToTheList() {
		SetingActivity seting = signedIn();
		TextView title = seting.findViewById(R.id.tx_base_blue_title);

		seting.findViewById(R.id.rl_help).performClick();
		assertEquals("帮助中心", title.getText().toString());
		// The help entries appear after the section opens, so the looper runs until one shows, and
		// then the others are checked.
		View help = seting.findViewById(R.id.ll_help);
		Host.until(() -> Host.texts(help).contains("如何修改密码"));
		assertTrue(Host.texts(help).containsAll(List.of("如何查找商家", "如何收藏商家")));
		seting.findViewById(R.id.img_base_blue_back).performClick();
		assertList(seting);

		seting.findViewById(R.id.rl_version).performClick();
		assertEquals("检查新版本", title.getText().toString());
		assertTrue(Host.texts(seting.findViewById(R.id.ll_version)).contains("当前版本：1.0"));
		// A back key press returns from a section to the list, just as the title bar's back button
		// does.
		back(seting);
		assertList(seting);

		seting.findViewById(R.id.rl_contact).performClick();
		// The contact section is checked by its visibility and its phone number text.
		assertEquals(View.VISIBLE, seting.findViewById(R.id.ll_contact).getVisibility());
		assertTrue(Host.texts(seting.findViewById(R.id.ll_contact)).contains("020-80000000"));
		seting.findViewById(R.id.img_base_blue_back).performClick();
		assertList(seting);

		// Feedback is left both ways, first by the title bar button and then by the back key.
		seting.findViewById(R.id.rl_feedback).performClick();
		seting.findViewById(R.id.img_base_blue_back).performClick();
		assertList(seting);
		seting.findViewById(R.id.rl_feedback).performClick();
		back(seting);
		assertList(seting);

		// Back from the list itself finishes the activity.
		back(seting);
		assertTrue(seting.isFinishing());
	}

	@Test
	public void feedbackIsStoredOnlyWithTextAndTheThankYouDialogClosesThePage() {
		SetingActivity seting = signedIn();
		// The user id is read now because the stored feedback is matched against it.
		String uid = Contants.user.getEcaUserId();
		seting.findViewById(R.id.rl_feedback).performClick();
		TextView submit = seting.findViewById(R.id.tv_base_right);
		assertEquals("提交", submit.getText().toString());

		submit.performClick(); // nothing typed: the stand-in refuses it
		Dialog progress = ShadowDialog.getLatestDialog();
		Host.until(() -> !progress.isShowing());
		// The progress dialog is still the latest and the page stays open, so nothing else was
		// shown after the refusal.
		assertTrue(ShadowDialog.getLatestDialog() == progress && !seting.isFinishing());

		// The nano time makes the opinion unique, so the contains check cannot match feedback
		// stored by another test.
		String opinion = "希望增加夜间模式 " + System.nanoTime();
		((EditText) seting.findViewById(R.id.ed_feedback)).setText(opinion);
		submit.performClick();
		Host.until(() -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(R.id.bt_commit) != null);
		// The stored record must hold exactly the user id and the opinion typed.
		assertTrue(Host.BACKEND.feedback.contains(new JSONObject(true).fluentPut("userid", uid).fluentPut("opinion", opinion)));
		Dialog thanks = ShadowDialog.getLatestDialog();
		assertTrue(Host.texts(thanks.getWindow().getDecorView()).contains("感谢您的反馈！"));
		thanks.findViewById(R.id.bt_commit).performClick();
		assertFalse(thanks.isShowing());
		assertTrue(seting.isFinishing());
	}

	@Test
	public void signOutClearsTheUserGoesToSignInAndTheOldTokenIsRefused() {
		HomePageActivity.timer = new MyTimer(); // the home tab starts it before the settings open
		SetingActivity seting = signedIn();
		UserModel old = Contants.user;

		seting.findViewById(R.id.bt_exit).performClick();
		Host.until(seting::isFinishing);
		// Signing out removes the user from both the file cache and the static Contants.user.
		assertNull(ACache.get(seting).getAsObject("user"));
		assertNull(Contants.user);
		assertTrue(Host.next() instanceof StartActivity);

		// a copy of the old sign-in, as the splash screen would find it
		ACache.get(seting).put("user", old);
		// Marking the first run as done makes the splash skip the guide, as in the second launch
		// of LaunchTest.
		RuntimeEnvironment.getApplication().getSharedPreferences("first_pref", 0).edit().putBoolean("isFirstIn", false).commit();
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// The old cached user is refused, shown by this toast, and the splash then ends on
		// sign-in.
		Host.toast("您的用户信息已改变，请重新登录");
		Host.until(splash::isFinishing);
		assertTrue(Host.next() instanceof StartActivity);
	}

	/**
	 * The list state: the settings title, the list visible, the submit button hidden and every
	 * section gone.
	 */
	private static void assertList(SetingActivity seting) {
		assertEquals("设置", ((TextView) seting.findViewById(R.id.tx_base_blue_title)).getText().toString());
		assertEquals(View.VISIBLE, seting.findViewById(R.id.ll_seting).getVisibility());
		assertEquals(View.GONE, seting.findViewById(R.id.tv_base_right).getVisibility()); // no feedback submit over the list
		for (int id : new int[] {R.id.ll_help, R.id.ll_feedback, R.id.ll_version, R.id.ll_contact}) {
			assertEquals(View.GONE, seting.findViewById(id).getVisibility());
		}
	}

	/**
	 * Sends a whole back press, down and then up, as a device would.
	 */
	private static void back(SetingActivity seting) {
		seting.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		seting.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	/** A new user signed in on the stand-in and cached the way the sign-in screen does, and the settings screen open. */
	private static SetingActivity signedIn() {
		Host.signIn("");
		return Robolectric.buildActivity(SetingActivity.class).setup().get();
	}
}
