/*
 * Robolectric tests of the home screen, which lists the chosen car system's sellers for the chosen
 * city two to a row under an ad row. The tests cover paging by scrolling to the end, pull-down
 * refresh, the unread announcement badge, the city picker, the search screen opened from the
 * search box and the stopping of the static announcement timer on destroy. Some tests reach into
 * the activity's als and tls fields and into Host.BACKEND's announcements and searches lists. The
 * announcement test restores that list and the qpy.server property in finally blocks. Helpers
 * simulate drags with MotionEvents, pick a city through CityActivity and read the next started
 * intent.
 */
package com.alderia.qpy.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.alderia.qpy.R;
import com.alderia.qpy.cache.Contants;
import com.alderia.qpy.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.TimerTask;

@RunWith(RobolectricTestRunner.class)
public class HomePageActivityTest {

	@Test
	public void showsTheFirstSystemsSellersTwoARowAndOpensTheirDetails() {
		Host.signIn("广东省 广州市");
		HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
		ListView list = home.findViewById(R.id.gv_index);
		GridView systems = home.findViewById(R.id.grid);
		// Child 0 is the ad row, so sellers start at child 1, two to a row.
		Host.until(() -> Host.texts(list).contains("广州众联汽配行"));
		assertEquals(Arrays.asList("大众", "丰田"), Host.texts(systems));
		// The chosen system's label is bt_blue and the others are gray, as checked again after
		// switching.
		assertEquals(home.getColor(R.color.bt_blue), color(systems, 0));
		assertEquals(Arrays.asList("广州众联汽配行", "速腾 迈腾 朗逸", "广州德迈汽车配件", "迈腾 朗逸 宝来"),
				Host.texts(list.getChildAt(1)));
		assertEquals(View.VISIBLE, home.findViewById(R.id.ad_view).getVisibility());
		assertEquals(View.GONE, home.findViewById(R.id.tv_shuffling_null).getVisibility());

		list.getChildAt(1).findViewById(R.id.ll_home_page_right).performClick();
		// The right half of row 1 holds the second seller of that row, seller "2".
		assertDetails("2");
		((ViewGroup) home.findViewById(R.id.ad_view)).getChildAt(0).performClick();
		// The first ad page, clicked above, opens seller 1.
		assertDetails("1");

		// Picking the second system replaces the list instead of adding to it.
		systems.performItemClick(systems.getChildAt(1), 1, 1);
		Host.until(() -> Host.texts(list).contains("广州丰联汽配行"));
		assertFalse(Host.texts(list).contains("广州众联汽配行"));
		// three sellers: the second row has only its left half
		assertEquals(Arrays.asList("广州卡罗拉汽配店", "汉兰达 RAV4 雷凌"), Host.texts(list.getChildAt(2)));
		// The highlight moves with the choice: the new system turns bt_blue and the first turns
		// gray.
		assertEquals(home.getColor(R.color.bt_blue), color(systems, 1));
		assertEquals(home.getColor(R.color.gray), color(systems, 0));
	}

	@Test
	public void scrollingToTheEndLoadsTheNextPageUntilNoMoreAndPullingDownRefreshes() {
		Host.signIn("广东省 广州市");
		ActivityController<HomePageActivity> controller = Robolectric.buildActivity(HomePageActivity.class).setup();
		ListView list = controller.get().findViewById(R.id.gv_index);
		Host.until(() -> Host.texts(list).contains("广州众联汽配行"));
		assertEquals(1 + 5, list.getCount()); // the ads and ten sellers, two a row

		// Reaching the last row loads the next page, which adds one row.
		scrollTo(list, false); // the end
		Host.until(() -> list.getCount() == 1 + 6);
		// The second scroll to the end finds no further page, so the toast shows and the count
		// stays at 1 + 6.
		scrollTo(list, false);
		drag(list, 300, 0); // a fling that went on when the page came may already show the end
		Host.toast("暂无更多数据");
		// The last page's sellers stay listed after the no-more toast.
		assertTrue(Host.texts(list).contains("广州波罗汽配店"));
		assertEquals(1 + 6, list.getCount());

		// after a seller's details the end still has no more, and no seller shows twice
		list.getChildAt(list.getChildCount() - 1).findViewById(R.id.ll_home_page_right).performClick();
		assertDetails("12");
		// The stop-restart cycle matches leaving for the details and coming back; the list must
		// keep its pages and its end state.
		controller.pause().stop().restart().resume();
		// Counting toasts before the drag lets the wait end on either a new toast or more rows, so
		// extra rows fail the asserts below instead of the wait running on.
		int toasts = ShadowToast.shownToastCount();
		drag(list, 300, 0);
		Host.until(() -> ShadowToast.shownToastCount() > toasts || list.getCount() > 1 + 6);
		assertEquals("暂无更多数据", ShadowToast.getTextOfLatestToast());
		assertEquals(1 + 6, list.getCount());

		// Back at the top, a downward drag refreshes and the list returns to its first page of
		// five rows.
		scrollTo(list, true);
		drag(list, 0, 300);
		Host.until(() -> list.getCount() == 1 + 5);
		assertEquals(Arrays.asList("广州众联汽配行", "速腾 迈腾 朗逸", "广州德迈汽车配件", "迈腾 朗逸 宝来"),
				Host.texts(list.getChildAt(1)));
	}

	@Test
	public void bellShowsTheUnreadCountAndOpensTheAnnouncementsOrSaysThereAreNone() throws Exception {
		Host.signIn("广东省 广州市");
		HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
		TextView unread = home.findViewById(R.id.tv_new_num);
		Host.until(() -> unread.getVisibility() == View.VISIBLE);
		// The badge shows 3, the unread count of a freshly signed-in user.
		assertEquals("3", unread.getText().toString());
		home.findViewById(R.id.ll_new_bg).performClick();
		// Pressing the bell hides the badge with INVISIBLE, which keeps its space in the layout.
		assertEquals(View.INVISIBLE, unread.getVisibility());
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(AnnouncementActivity.class.getName(), started.getComponent().getClassName());

		// an empty list is none
		List<JSONObject> announcements = new ArrayList<JSONObject>(Host.BACKEND.announcements);
		// The list is copied first so the finally block can put it back, since Host.BACKEND is a
		// static field read by the other tests.
		Host.BACKEND.announcements.clear();
		try {
			HomePageActivity none = Robolectric.buildActivity(HomePageActivity.class).setup().get();
			// Waiting for als to be set ensures the empty answer has arrived before the click, so
			// the toast comes from an empty list and not from an answer still pending.
			Host.until(() -> none.als != null);
			none.findViewById(R.id.ll_new_bg).performClick();
			Host.toast("暂无新公告");
			assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		} finally {
			Host.BACKEND.announcements.addAll(announcements);
		}

		// with the server out of reach nothing is known about announcements
		String server = System.getProperty("qpy.server");
		// Port 0 takes a free loopback port; closing the socket at the end of the try leaves a
		// port with nothing listening, so requests to it fail to connect.
		try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			System.setProperty("qpy.server", "http://127.0.0.1:" + closed.getLocalPort());
		}
		try {
			HomePageActivity offline = Robolectric.buildActivity(HomePageActivity.class).setup().get();
			// No wait here: with no answer at all, the click must still give the none toast and
			// start nothing.
			offline.findViewById(R.id.ll_new_bg).performClick();
			Host.toast("暂无新公告");
			assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		} finally {
			// Restored in finally so a failing assert does not leave the property pointing at the
			// closed port.
			System.setProperty("qpy.server", server);
		}
	}

	@Test
	public void aPickedCityShowsItsSellersAndBackKeepsTheOldCity() {
		Host.signIn("广东省 广州市");
		ActivityController<HomePageActivity> controller = Robolectric.buildActivity(HomePageActivity.class).setup();
		HomePageActivity home = controller.get();
		ListView list = home.findViewById(R.id.gv_index);
		TextView city = home.findViewById(R.id.tv_positioning);
		Host.until(() -> Host.texts(list).contains("广州众联汽配行"));

		CityActivity cities = pickCity(controller, "深圳市");
		// CityActivity is started with the current city in its "city" extra.
		assertEquals("广州市", cities.getIntent().getStringExtra("city"));
		Host.until(() -> Host.texts(list).contains("深圳众和汽配行"));
		assertEquals("深圳市", city.getText().toString());
		assertEquals(Arrays.asList("深圳众和汽配行", "速腾 迈腾 朗逸", "深圳途安配件中心", "迈腾 朗逸 宝来"),
				Host.texts(list.getChildAt(1)));
		// Two sellers in the picked city fill a single row after the ad row.
		assertEquals(1 + 1, list.getCount());

		// another system stays chosen, with its sellers, after a seller's details
		GridView systems = home.findViewById(R.id.grid);
		// The second system is picked so the next steps can check it stays chosen after the
		// details.
		systems.performItemClick(systems.getChildAt(1), 1, 1);
		Host.until(() -> Host.texts(list).contains("深圳丰达汽配行"));
		list.getChildAt(1).findViewById(R.id.ll_home_page_left).performClick();
		assertDetails("18");
		// The restart matches coming back from the details; tls is cleared so the wait below
		// passes only once resume has set it again.
		controller.pause().stop().restart();
		home.tls = null;
		controller.resume();
		Host.until(() -> home.tls != null);
		// After that reload the second system is still highlighted and its sellers are still
		// listed.
		assertEquals(home.getColor(R.color.bt_blue), color(systems, 1));
		assertEquals(Arrays.asList("深圳丰达汽配行", "汉兰达 RAV4 雷凌", "深圳汉兰达配件中心", "凯美瑞\n卡罗拉\n汉兰达"),
				Host.texts(list.getChildAt(1)));

		// Backing out of the city list picks nothing, so the city text stays unchanged.
		pickCity(controller, null); // back
		assertEquals("深圳市", city.getText().toString());

		pickCity(controller, "长沙市");
		// A city with no sellers shows tv_merchants_null and hides the list.
		Host.until(() -> home.findViewById(R.id.tv_merchants_null).getVisibility() == View.VISIBLE);
		assertEquals("长沙市", city.getText().toString());
		assertEquals(View.GONE, list.getVisibility());
	}

	@Test
	public void theSearchBoxSearchesEachTypedTextAndOpensAMatch() {
		Host.signIn("广东省 广州市");
		HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
		View box = home.findViewById(R.id.ed_base_blue_search);
		long now = SystemClock.uptimeMillis();
		// A down and an up touch make a tap on the box, which opens SearchActivity instead of
		// typing on home.
		box.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
		box.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
		SearchActivity search = Host.next();
		EditText text = search.findViewById(R.id.ed_search);
		ListView list = search.findViewById(R.id.lv_search_page);
		View none = search.findViewById(R.id.tv_search_not);

		text.setText("途");
		// Each match lists its name and then its system, so one seller gives two texts.
		Host.until(() -> Host.texts(list).equals(Arrays.asList("广州途观汽配店", "大众", "深圳途安配件中心", "大众")));
		text.setText("奔驰");
		Host.until(() -> none.getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, list.getVisibility());
		text.setText("途安");
		Host.until(() -> Host.texts(list).equals(Arrays.asList("深圳途安配件中心", "大众")));
		assertEquals(View.GONE, none.getVisibility());
		list.performItemClick(list.getChildAt(0), 0, 0);
		assertDetails("17");
		// Each typed text is recorded for this user in no set order, hence the set comparison
		// after waiting for three entries.
		Host.until(() -> searches().size() == 3);
		assertEquals(new HashSet<>(Arrays.asList("途", "奔驰", "途安")), new HashSet<>(searches()));
	}

	@Test
	public void aDestroyedHomeStopsItsAnnouncementTimer() {
		Host.signIn("广东省 广州市");
		ActivityController<HomePageActivity> controller = Robolectric.buildActivity(HomePageActivity.class).setup();
		ListView list = controller.get().findViewById(R.id.gv_index);
		Host.until(() -> Host.texts(list).contains("广州众联汽配行"));
		// The timer is a static field, so it can be checked after the activity is gone.
		controller.destroy();
		// a cancelled timer takes no more tasks
		assertThrows(IllegalStateException.class, () -> HomePageActivity.timer.schedule(new TimerTask() {
			@Override
			public void run() {
			}
		}, 0));
	}

	/** What the stand-in recorded as searched by the signed-in user. */
	private static List<String> searches() {
		List<String> texts = new ArrayList<String>();
		// Only entries with the signed-in user's id count, so searches recorded for users of other
		// tests are ignored.
		for (JSONObject s : Host.BACKEND.searches) {
			if (Contants.user.getEcaUserId().equals(s.getString("userid"))) {
				texts.add(s.getString("search"));
			}
		}
		return texts;
	}

	/** Opens the city list from home's city button, picks a city (or goes back) and returns to home. */
	private static CityActivity pickCity(ActivityController<HomePageActivity> controller, String name) {
		HomePageActivity home = controller.get();
		home.findViewById(R.id.ll_base_blue_positioning).performClick();
		// Home is paused and stopped as it would be under CityActivity, which Host.next then
		// returns.
		controller.pause().stop();
		CityActivity cities = Host.next();
		ListView list = cities.findViewById(R.id.lv_city);
		Host.until(() -> Host.texts(list).equals(Arrays.asList("广州市", "深圳市", "长沙市")));
		if (name == null) {
			// The back key leaves the city list without a pick.
			cities.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		} else {
			int position = Host.texts(list).indexOf(name);
			// The wait above saw all three cities as children, so a city's text index is also its
			// child index and its position.
			list.performItemClick(list.getChildAt(position), position, position);
		}
		// Host.result hands CityActivity's outcome to home between restart and resume, the order
		// in which a returning activity receives onActivityResult.
		controller.restart();
		Host.result(home, cities);
		controller.resume();
		return cities;
	}

	/** Drags the list up until its last row shows, or down until its first row shows in full. */
	private static void scrollTo(ListView list, boolean top) {
		// At most 20 drags, so a list that never reaches the end cannot loop forever; reaching the
		// top also needs row 0's top at 0 or lower, so the row shows in full.
		for (int i = 0; i < 20 && (top ? list.getFirstVisiblePosition() > 0 || list.getChildAt(0).getTop() < 0
				: list.getLastVisiblePosition() < list.getCount() - 1); i++) {
			// Dragging from 300 to 0 moves the list toward its end, and from 0 to 300 toward its
			// top.
			drag(list, top ? 0 : 300, top ? 300 : 0);
			// Idling the main looper for 500 ms lets the fling settle before the loop checks the
			// positions again.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		}
	}

	/** A finger drags over the list from one height to another. */
	private static void drag(View view, float fromY, float toY) {
		long down = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 100, fromY, 0));
		for (int i = 1; i <= 10; i++) {
			// Ten evenly spaced moves 16 ms apart; for example, from 300 to 0 at i = 3, y = 300 +
			// (0 - 300) * 3 / 10 = 210.
			float y = fromY + (toY - fromY) * i / 10;
			view.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 16, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		// The up comes 170 ms after the down, 10 ms after the last move at 160 ms.
		view.dispatchTouchEvent(MotionEvent.obtain(down, down + 170, MotionEvent.ACTION_UP, 100, toY, 0));
	}

	private static int color(GridView systems, int position) {
		// A system cell's tvCity text color shows whether that system is chosen.
		return ((TextView) systems.getChildAt(position).findViewById(R.id.tvCity)).getCurrentTextColor();
	}

	private static void assertDetails(String sellerId) {
		// Takes and removes the next started intent, so each click is matched to one check.
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(DetailsActivity.class.getName(), started.getComponent().getClassName());
		assertEquals(sellerId, started.getStringExtra("sellerId"));
	}
}
