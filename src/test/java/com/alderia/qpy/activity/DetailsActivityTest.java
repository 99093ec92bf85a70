/*
 * Robolectric tests of the seller details screen, opened with a "sellerId" extra. They check the
 * fields filled from the seller record, the dial intent for each phone number and the browsing
 * record an opening leaves. They also check that praise counts once per user across openings and
 * that collection toggles on screen and shows in getCollectList after the screen is left, by the
 * back key or the back image. Further tests cover the panel that the main business and
 * introduction rows open and how back closes it, and a seller with one number and a short main
 * business.
 */
package com.alderia.qpy.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alderia.qpy.R;
import com.alderia.qpy.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DetailsActivityTest {

	@Test
	public void showsTheSellerDialsEachNumberAndRecordsTheVisit() {
		String uid = Host.signIn("").getEcaUserId();
		// open waits for the name, so the other fields below are expected to be filled by then
		// too.
		DetailsActivity details = open("3");
		assertEquals("广州速腾配件中心", text(details, R.id.tv_details_name));
		assertEquals("朗逸 宝来 帕萨特", text(details, R.id.tv_details_cat));
		assertEquals("广州市海珠区汽配路3号", text(details, R.id.tv_details_positioning));
		assertEquals("http://www.qpy-seller3.example.com", text(details, R.id.tv_details_url));
		assertEquals("80000003", text(details, R.id.tv_details_qq));
		assertEquals("21", text(details, R.id.tv_Some_praise_num));
		assertEquals("收藏", text(details, R.id.tv_collection));
		// Seller 3 has two numbers, so the separator between them shows, as does the brand image;
		// seller "2" in the last test is the contrasting case.
		assertEquals(View.VISIBLE, details.findViewById(R.id.tv_details_semicolon).getVisibility());
		assertEquals(View.VISIBLE, details.findViewById(R.id.img_details_brand).getVisibility());

		details.findViewById(R.id.tv_details_phone1).performClick();
		// Each phone view starts its own ACTION_DIAL intent; assertDialled consumes one started
		// intent, so clicks and checks must alternate.
		assertDialled("tel:020-80036688");
		details.findViewById(R.id.tv_details_phone2).performClick();
		assertDialled("tel:13900038003");

		// Opening the details is enough to put seller 3 at index 0 of this user's browsing record.
		JSONArray browsed = Host.post("SystemAction/BrowserecordList", "userid", uid).getJSONArray("response");
		assertEquals("3", browsed.getJSONObject(0).getString("sellerId"));
	}

	@Test
	public void praiseOnceAndTheCollectionAreSentOnLeavingAndShownOnTheNextOpening() {
		String uid = Host.signIn("").getEcaUserId();
		DetailsActivity details = open("5");
		// The count is read from the screen rather than fixed, so the test holds whatever praise
		// seller 5 starts with.
		int before = Integer.parseInt(text(details, R.id.tv_Some_praise_num));
		details.findViewById(R.id.ll_Some_praise).performClick();
		// The first press adds one on screen at once.
		assertEquals(String.valueOf(before + 1), text(details, R.id.tv_Some_praise_num));
		details.findViewById(R.id.ll_Some_praise).performClick();
		// A second press in the same opening only raises the toast and leaves the count as it is.
		Host.toast("你已经点赞过了");
		assertEquals(String.valueOf(before + 1), text(details, R.id.tv_Some_praise_num));
		// Leaves through the back key, so this path goes through onKeyDown.
		back(details);
		Host.until(details::isFinishing);

		details = open("5");
		// The new opening shows before + 1, so the praise outlived the first opening.
		assertEquals(String.valueOf(before + 1), text(details, R.id.tv_Some_praise_num));
		// Clears recorded toasts so the next check cannot pass on the toast from the first
		// opening.
		ShadowToast.reset();
		// Praise is remembered per user across openings, so pressing again only brings the toast.
		details.findViewById(R.id.ll_Some_praise).performClick();
		Host.toast("你已经点赞过了");
		details.findViewById(R.id.ll_collection).performClick();
		// The label flips at once; the collect list is checked only after leaving.
		assertEquals("取消收藏", text(details, R.id.tv_collection));
		details.findViewById(R.id.img_details_back).performClick();
		Host.until(details::isFinishing);
		// After leaving by the back image, seller 5 is the single collected entry.
		JSONArray collected = Host.post("SellerAction/getCollectList", "userid", uid).getJSONArray("response");
		assertEquals(1, collected.size());
		assertEquals("广州宝来汽配城", collected.getJSONObject(0).getString("company"));

		details = open("5");
		assertEquals("取消收藏", text(details, R.id.tv_collection));
		// A second click on a collected seller uncollects it; after leaving, the list is empty and
		// a new opening shows the uncollected label.
		details.findViewById(R.id.ll_collection).performClick();
		assertEquals("收藏", text(details, R.id.tv_collection));
		back(details);
		Host.until(details::isFinishing);
		assertEquals(0, Host.post("SellerAction/getCollectList", "userid", uid).getJSONArray("response").size());
		assertEquals("收藏", text(open("5"), R.id.tv_collection));
	}

	@Test
	public void theMainBusinessAndIntroductionRowsOpenTheirPanelAndBackClosesIt() {
		Host.signIn("");
		// the seed's seller 19 lists its main business over three lines
		DetailsActivity details = open("19");
		// Seller 19's main business spans three lines, which is what makes the row open the panel.
		View panel = details.findViewById(R.id.ll_body_profile);
		View body = details.findViewById(R.id.ll_body_details);
		View arrow = details.findViewById(R.id.img_details_cat_right);
		// The arrow shows once the line count is known; the last test shows that with the arrow
		// hidden the row opens nothing.
		Host.until(() -> arrow.getVisibility() == View.VISIBLE);

		// Opening the panel hides ll_body_details and shows ll_body_profile in its place.
		details.findViewById(R.id.ll_details_cat).performClick();
		assertEquals(View.VISIBLE, panel.getVisibility());
		assertEquals(View.GONE, body.getVisibility());
		assertEquals("主营车型：", text(details, R.id.tv_Introductio_title));
		// The three lines come through with their newlines kept.
		assertEquals("凯美瑞\n卡罗拉\n汉兰达", text(details, R.id.tv_Introduction));
		// While the panel is open, back closes it and the activity keeps running.
		back(details);
		assertEquals(View.GONE, panel.getVisibility());
		assertEquals(View.VISIBLE, body.getVisibility());
		assertFalse(details.isFinishing());

		details.findViewById(R.id.ll_details).performClick();
		assertEquals(View.VISIBLE, panel.getVisibility());
		assertEquals("商家简介", text(details, R.id.tv_Introductio_title));
		assertEquals("深圳汉兰达配件中心专营丰田原厂及品牌配件，现货充足，支持同城配送。", text(details, R.id.tv_Introduction));
		// The back image behaves the same way: the first press closes the panel and the second
		// finishes.
		details.findViewById(R.id.img_details_back).performClick();
		assertEquals(View.GONE, panel.getVisibility());
		assertFalse(details.isFinishing());
		details.findViewById(R.id.img_details_back).performClick();
		assertTrue(details.isFinishing());
	}

	@Test
	public void aSellerWithOneNumberAndShortMainBusinessShowsNoSecondNumberNorOpensTheRow() {
		Host.signIn("");
		// The line count is checked in a background task; run it in step so its answer is in.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// With tasks run on the calling thread, the hidden arrow checked below is a final state
		// and not one a later wait could change.
		DetailsActivity details = open("2");
		assertEquals("020-80026688", text(details, R.id.tv_details_phone1));
		// With one number, the second view is empty, its separator is hidden, and clicking it
		// starts nothing.
		assertEquals("", text(details, R.id.tv_details_phone2));
		assertEquals(View.GONE, details.findViewById(R.id.tv_details_semicolon).getVisibility());
		assertEquals(View.GONE, details.findViewById(R.id.img_details_brand).getVisibility());
		details.findViewById(R.id.tv_details_phone2).performClick();
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

		details.findViewById(R.id.ll_details_cat).performClick();
		// With the arrow hidden, the click opens no panel.
		assertEquals(View.GONE, details.findViewById(R.id.img_details_cat_right).getVisibility());
		assertEquals(View.GONE, details.findViewById(R.id.ll_body_profile).getVisibility());
	}

	private static DetailsActivity open(String sellerId) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailsActivity.class).putExtra("sellerId", sellerId);
		DetailsActivity details = Robolectric.buildActivity(DetailsActivity.class, intent).setup().get();
		// An empty name means the seller has not loaded; every test reads fields only after this.
		Host.until(() -> text(details, R.id.tv_details_name).length() > 0);
		return details;
	}

	private static void back(DetailsActivity details) {
		// onKeyDown must return true, so the key counts as handled whether it closes a panel or
		// the screen.
		assertTrue(details.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
	}

	private static String text(DetailsActivity details, int id) {
		return ((TextView) details.findViewById(id)).getText().toString();
	}

	private static void assertDialled(String number) {
		// getNextStartedActivity removes the intent it returns, so each call checks a single
		// click.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, intent.getAction());
		assertEquals(number, intent.getDataString());
	}
}
