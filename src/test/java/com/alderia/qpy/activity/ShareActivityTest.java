/*
 * Checks that the QQ and WeChat buttons on the share page hand the sharing library a title, a text
 * ending with the download link, and the link itself. It also checks that each share reports
 * success. Success shows up as printed output, so System.out is redirected for the test and
 * restored in the finally block.
 */
package com.alderia.qpy.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alderia.qpy.R;
import com.alderia.qpy.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.Map;

import cn.sharesdk.framework.Platform;

@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest {

	/**
	 * The download page link expected in every share.
	 */
	private static final String PAGE = "http://203.0.113.10:8088/eca_api/uploads/installation_package/index.html";

	@Test
	public void qqAndWechatButtonsShareTheTitleTextAndLinksAndReportSuccess() throws Exception {
		ShareActivity share = Robolectric.buildActivity(ShareActivity.class).setup().get();
		assertTrue(Host.texts(share.getWindow().getDecorView()).containsAll(java.util.List.of("分享", "QQ", "微信")));
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		PrintStream out = System.out;
		// Autoflush keeps the captured bytes current while the looper is polled.
		System.setOut(new PrintStream(printed, true, "UTF-8"));
		try {
			share.findViewById(R.id.bt_share_qq).performClick();
			Map<String, Object> qq = shared(share);
			assertTrue(qq.get("title").toString().length() > 0);
			assertTrue(qq.get("text").toString().endsWith("下载地址：" + PAGE));
			assertEquals(PAGE, qq.get("titleUrl"));
			assertEquals(PAGE, qq.get("siteUrl"));
			Host.until(() -> printed.toString().contains("分享成功"));

			share.findViewById(R.id.bt_share_WeChat).performClick();
			Map<String, Object> wechat = shared(share);
			assertTrue(wechat.get("title").toString().length() > 0);
			assertTrue(wechat.get("text").toString().endsWith("下载地址：" + PAGE));
			assertEquals(PAGE, wechat.get("url"));
			// WeChat takes the link as url plus a share type, where QQ takes it as titleUrl and
			// siteUrl.
			assertEquals(4, wechat.get("shareType"));
			// Splitting on the success text with limit -1 gives one more piece than there are
			// matches, so 3 pieces means both shares reported success.
			Host.until(() -> printed.toString().split("分享成功", -1).length == 3);
		} finally {
			System.setOut(out);
		}
	}

	/** What the activity handed to the platform, which the stand-in hands back to the activity's listener. */
	@SuppressWarnings("unchecked")
	private static Map<String, Object> shared(ShareActivity share) throws Exception {
		// ShareParams keeps its values in a private map, read here by reflection from the
		// activity's sp field.
		Field values = Platform.ShareParams.class.getDeclaredField("values");
		values.setAccessible(true);
		return (Map<String, Object>) values.get(share.sp);
	}
}
