/*
 * Robolectric tests of the announcement list and its details screen, checked against the unread
 * count that "SystemAction/Announcementlist" returns for the signed-in user. The first test opens
 * row 1 and checks its details text and picture. It then returns and expects that row alone to
 * switch to the read text view, with the count down by one. The second signs in two users in turn
 * and uses readRows and read to show that read marks are kept per user, switching back to the
 * first user by assigning Contants.user directly.
 */
package com.alderia.qpy.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alderia.qpy.R;
import com.alderia.qpy.bean.UserModel;
import com.alderia.qpy.cache.Contants;
import com.alderia.qpy.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AnnouncementTest {

	@Test
	public void openingOneShowsItAndMarksItReadInTheListAndTheUnreadCount() {
		String uid = Host.signIn("").getEcaUserId();
		// A freshly signed-in user starts with all three unread, so the 2 checked later comes from
		// exactly one opening.
		assertEquals(3, unread(uid));
		ActivityController<AnnouncementActivity> controller = Robolectric.buildActivity(AnnouncementActivity.class).setup();
		ListView list = controller.get().findViewById(R.id.lv_announcement);
		// The rows are filled after setup, so row 1 is read only once all three children exist.
		Host.until(() -> list.getChildCount() == 3);
		// Unread rows show tv_announcement_body and hide tv_announcement_body_read; once a row is
		// read the two swap, as the final asserts check.
		assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.tv_announcement_body_read).getVisibility());
		assertEquals("春节期间物流安排通知", text(list.getChildAt(1), R.id.tv_announcement_body));
		assertEquals("2024-02-01 09:30:00", text(list.getChildAt(1), R.id.tv_announcement_time));

		list.performItemClick(list.getChildAt(1), 1, 0);
		// The list activity is paused while the details are on top and resumed after they close;
		// the read style is expected only after that resume.
		controller.pause();
		AnnouncementDetailsActivity details = Host.next();
		// The details fill in after setup, so an empty title means they have not loaded yet.
		Host.until(() -> text(details.getWindow().getDecorView(), R.id.tv_announcement_title).length() > 0);
		View page = details.getWindow().getDecorView();
		assertEquals("春节期间物流安排通知", text(page, R.id.tv_announcement_title));
		assertEquals("2024-02-01 09:30:00", text(page, R.id.tv_announcement_details_time));
		assertEquals("春节期间部分商家暂停发货，具体以商家通知为准。", text(page, R.id.tv_announcement_details_body));
		ImageView picture = details.findViewById(R.id.img_announcement_details);
		// notice_2.png on the stand-in is 96 pixels wide
		Host.until(() -> picture.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth() == 96);
		// Opening the details alone lowers the unread count from 3 to 2, before the back button is
		// pressed.
		assertEquals(2, unread(uid));

		// The back image finishes the details activity, which isFinishing confirms.
		details.findViewById(R.id.img_base_blue_back).performClick();
		assertTrue(details.isFinishing());
		controller.resume();
		Host.until(() -> list.getChildAt(1).findViewById(R.id.tv_announcement_body_read).getVisibility() == View.VISIBLE);
		assertEquals("春节期间物流安排通知", text(list.getChildAt(1), R.id.tv_announcement_body_read));
		assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.tv_announcement_body).getVisibility());
		// Row 0 was never opened, so it keeps the unread style.
		assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.tv_announcement_body).getVisibility());
	}

	@Test
	public void readMarksBelongToTheUserWhoReadThem() {
		UserModel first = Host.signIn("");
		// Announcement "2" is shown at position 1 and "1" at position 0, which the row lists below
		// rely on.
		read("2");
		assertEquals(Arrays.asList(1), readRows());

		UserModel second = Host.signIn("");
		// The second user sees no read rows, so the first user's mark does not carry over.
		assertEquals(Arrays.asList(), readRows());
		read("1");
		assertEquals(Arrays.asList(0), readRows());
		// With one of three read, the second user's count is 2.
		assertEquals(2, unread(second.getEcaUserId()));

		// Assigning Contants.user, without a new sign-in, is enough for a new list to show the
		// first user's read row again.
		Contants.user = first;
		assertEquals(Arrays.asList(1), readRows());
	}

	/** Opens the list and gives the positions of the rows shown in the read style. */
	private static List<Integer> readRows() {
		// Each call builds a new list activity and waits for its three rows, so the result
		// reflects the read marks at the time of the call.
		ListView list = Robolectric.buildActivity(AnnouncementActivity.class).setup().get().findViewById(R.id.lv_announcement);
		Host.until(() -> list.getChildCount() == 3);
		List<Integer> read = new ArrayList<Integer>();
		// The wait above ensures three children, so the child index is used as the row position.
		for (int i = 0; i < list.getChildCount(); i++) {
			if (list.getChildAt(i).findViewById(R.id.tv_announcement_body_read).getVisibility() == View.VISIBLE) {
				read.add(i);
			}
		}
		return read;
	}

	private static void read(String announcementId) {
		// Opens the details directly with the "announcementId" extra and waits for the title to
		// fill before finishing, as the first test saw the count drop by the time the page had
		// loaded.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AnnouncementDetailsActivity.class)
				.putExtra("announcementId", announcementId);
		AnnouncementDetailsActivity details = Robolectric.buildActivity(AnnouncementDetailsActivity.class, intent).setup().get();
		Host.until(() -> text(details.getWindow().getDecorView(), R.id.tv_announcement_title).length() > 0);
		details.finish();
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static int unread(String uid) {
		// The "number" field of the response is the unread count for that user id.
		return Host.post("SystemAction/Announcementlist", "userid", uid).getIntValue("number");
	}
}
