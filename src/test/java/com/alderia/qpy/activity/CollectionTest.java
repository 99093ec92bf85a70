/*
 * Robolectric test of the collection tab. A user with no collected sellers sees the empty view
 * with the grid hidden. After two "SellerAction/getCollect" posts and a pause-resume cycle, the
 * grid shows both sellers, most recently collected first. Clicking a cell starts DetailsActivity
 * with that seller's id.
 */
package com.alderia.qpy.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;

import com.alderia.qpy.R;
import com.alderia.qpy.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class CollectionTest {

	@Test
	public void theTabListsTheCollectedSellersNewestFirstAndOpensTheirDetails() {
		String uid = Host.signIn("广东省 广州市").getEcaUserId();
		ActivityController<CollectionActivity> tab = Robolectric.buildActivity(CollectionActivity.class).setup();
		CollectionActivity collection = tab.get();
		View none = collection.findViewById(R.id.ll_collection_not);
		GridView grid = collection.findViewById(R.id.gv_collection);
		// With nothing collected, ll_collection_not shows and the grid is hidden.
		Host.until(() -> none.getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, grid.getVisibility());

		Host.post("SellerAction/getCollect", "userid", uid, "sellerid", "1");
		Host.post("SellerAction/getCollect", "userid", uid, "sellerid", "2");
		// The collect posts bypass the screen, so the test relies on the tab reloading when it
		// resumes.
		tab.pause().resume();
		Host.until(() -> grid.getChildCount() == 2);
		assertEquals(View.GONE, none.getVisibility());
		// Seller "2" was collected last and is cell 0, seller "1" cell 1: newest first.
		assertEquals(Arrays.asList("广州德迈汽车配件", "迈腾 朗逸 宝来"), Host.texts(grid.getChildAt(0)));
		assertEquals(Arrays.asList("广州众联汽配行", "速腾 迈腾 朗逸"), Host.texts(grid.getChildAt(1)));

		grid.performItemClick(grid.getChildAt(1), 1, 0);
		Intent details = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(DetailsActivity.class.getName(), details.getComponent().getClassName());
		// The intent extra confirms that cell 1 is seller "1".
		assertEquals("1", details.getStringExtra("sellerId"));
	}
}
