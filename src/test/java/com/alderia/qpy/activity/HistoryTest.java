/*
 * Robolectric test of the history tab. Two "SellerAction/DescSeller" posts record views of sellers
 * 1 and 3, and the grid lists them newest first. A click starts DetailsActivity for that seller.
 * The right title button clears the record, which leaves the empty view on this screen and on a
 * new one, and the server's browsing list empty.
 */
package com.alderia.qpy.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.alderia.qpy.R;
import com.alderia.qpy.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

	@Test
	public void theTabListsTheOpenedSellersNewestFirstOpensThemAndClearsTheRecord() {
		String uid = Host.signIn("广东省 广州市").getEcaUserId();
		Host.post("SellerAction/DescSeller", "userid", uid, "sellerid", "1");
		Host.post("SellerAction/DescSeller", "userid", uid, "sellerid", "3");
		HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class).setup().get();
		GridView grid = history.findViewById(R.id.gv_history);
		Host.until(() -> grid.getChildCount() == 2);
		// Seller 3 was opened last and leads the grid.
		assertEquals("广州速腾配件中心", Host.texts(grid.getChildAt(0)).get(0));
		assertEquals("广州众联汽配行", Host.texts(grid.getChildAt(1)).get(0));

		grid.performItemClick(grid.getChildAt(1), 1, 0);
		Intent details = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(DetailsActivity.class.getName(), details.getComponent().getClassName());
		assertEquals("1", details.getStringExtra("sellerId"));

		// The clear action uses the title bar's tv_base_right text view.
		TextView clear = history.findViewById(R.id.tv_base_right);
		assertEquals("清空", clear.getText().toString());
		assertEquals(View.GONE, history.findViewById(R.id.img_base_blue_share).getVisibility()); // over the button
		clear.performClick();
		View none = history.findViewById(R.id.ll_history_not);
		// The clear takes effect later than the click, hence the wait for the empty view.
		Host.until(() -> none.getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, grid.getVisibility());
		// The clear reaches the server and not only the screen.
		assertEquals(0, Host.post("SystemAction/BrowserecordList", "userid", uid).getJSONArray("response").size());

		// A new screen confirms that the empty state comes from the server's list.
		HistoryActivity again = Robolectric.buildActivity(HistoryActivity.class).setup().get();
		Host.until(() -> again.findViewById(R.id.ll_history_not).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, again.findViewById(R.id.gv_history).getVisibility());
	}
}
