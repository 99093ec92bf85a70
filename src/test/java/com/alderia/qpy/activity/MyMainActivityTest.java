/*
 * Checks the tabbed main screen for a signed-in user. The home tab opens first and loads its list,
 * and back is answered first by the home tab and then by a confirm dialog. Each bottom-bar button
 * swaps the current tab's activity and the checked pictures of all four buttons. Pictures are
 * compared by the drawable resource each background was built from.
 */
package com.alderia.qpy.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;

import com.alderia.qpy.R;
import com.alderia.qpy.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MyMainActivityTest {

	@Test
	public void opensOnHomeAnswersBackAndTheBottomBarSwitchesTabs() {
		// The main screen expects a cached signed-in user, so Host.signIn registers one on the
		// backend and stores it.
		Host.signIn("广东省 广州市");
		MyMainActivity main = Robolectric.buildActivity(MyMainActivity.class).setup().get();
		HomePageActivity home = (HomePageActivity) main.getLocalActivityManager().getCurrentActivity();
		assertEquals(MyMainActivity.TAB_TAG_ONE, main.getTabHost().getCurrentTabTag());
		View list = home.findViewById(R.id.gv_index);
		// The home list fills after start-up, so the main looper runs until the expected text
		// appears.
		Host.until(() -> Host.texts(list).contains("广州众联汽配行"));
		// Only the home button shows its checked picture; the other three show unchecked ones.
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
		// The negative button dismisses the dialog and leaves the activity running.
		quit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Host.until(() -> !quit.isShowing());
		assertFalse(main.isFinishing());

		// the bottom bar switches the tabs, each starting its activity, and its pictures follow
		switchTo(main, R.id.ll_bt_collection, CollectionActivity.class, R.id.img_bt_collection, R.drawable.pic_item_collection);
		assertEquals(R.drawable.pic_item_index_uncheck, background(main, R.id.img_bt_index));
		switchTo(main, R.id.ll_bt_Browse, HistoryActivity.class, R.id.img_bt_Browse, R.drawable.pic_item_browse);
		assertEquals(R.drawable.pic_item_collection_uncheck, background(main, R.id.img_bt_collection));
		switchTo(main, R.id.ll_bt_my_data, MyProfileActivity.class, R.id.img_bt_my_data, R.drawable.pic_item_my_data);
		assertEquals(R.drawable.pic_item_browse_uncheck, background(main, R.id.img_bt_Browse));
		switchTo(main, R.id.ll_bt_index, HomePageActivity.class, R.id.img_bt_index, R.drawable.pic_item_index);
		assertEquals(R.drawable.pic_item_my_data_uncheck, background(main, R.id.img_bt_my_data));
		// Returning to the home tab reuses the activity created at start rather than building a
		// new one.
		assertSame(home, main.getLocalActivityManager().getCurrentActivity());
	}

	/**
	 * Clicks a bottom-bar button, then checks the current tab's activity class and that the
	 * button's picture switched to its checked drawable.
	 */
	private static void switchTo(MyMainActivity main, int button, Class<?> tab, int picture, int checked) {
		main.findViewById(button).performClick();
		assertEquals(tab, main.getLocalActivityManager().getCurrentActivity().getClass());
		assertEquals(checked, background(main, picture));
	}

	/**
	 * Returns the resource id that Robolectric's drawable shadow recorded for the background, so
	 * pictures compare by id and not by pixels.
	 */
	private static int background(MyMainActivity main, int id) {
		return shadowOf(main.findViewById(id).getBackground()).getCreatedFromResId();
	}
}
