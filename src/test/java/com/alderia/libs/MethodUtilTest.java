/*
 * Robolectric tests that pin down MethodUtil's helpers: MD5 text, time formats, the saved last
 * time, number and password reads through SharedUtil, emptiness checks, the network check,
 * thumbnail addresses and stream reading. Each test uses the application context, whose
 * preferences start empty in every Robolectric test.
 */
package com.alderia.libs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MethodUtilTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void md5IsTheLowerCaseHexDigest() {
		// Lower-case hex of the digest, including for the empty string.
		assertEquals("e10adc3949ba59abbe56e057f20f883e", MethodUtil.getMD5("123456"));
		assertEquals("d41d8cd98f00b204e9800998ecf8427e", MethodUtil.getMD5(""));
	}

	@Test
	public void timeTexts() {
		Calendar c = Calendar.getInstance();
		// clear zeroes every field first, so t falls exactly on 15:07:00.000 and formats without
		// rounding.
		c.clear();
		c.set(2024, Calendar.MARCH, 5, 15, 7);
		long t = c.getTimeInMillis();
		// A time that is not recent shows the month, the day and the time, without the year.
		assertEquals("03/05 15:07", MethodUtil.getShowTime(t));
		// Recent times read relative to now: five minutes ago gives 刚刚, thirty gives minutes, and
		// ninety rounds down to one hour.
		assertEquals("刚刚", MethodUtil.getShowTime(System.currentTimeMillis() - 5 * 60 * 1000));
		assertEquals("30分钟前", MethodUtil.getShowTime(System.currentTimeMillis() - 30 * 60 * 1000));
		assertEquals("1小时前", MethodUtil.getShowTime(System.currentTimeMillis() - 90 * 60 * 1000));
		assertEquals("2024/03/05 15:07", MethodUtil.getShowTime2(t));
		assertEquals("2024年03月05日", MethodUtil.getShowTime3(t));
		assertEquals("03月05日 15:07", MethodUtil.getShowTime4(t));
		assertEquals("2024年03月05日 15:07", MethodUtil.getShowTime5(t));
		assertEquals("2024-03-05", MethodUtil.getShowTime6(t));
		// Keeps only the date part of a date-and-time text.
		assertEquals("2024-03-05", MethodUtil.getTimeNoHS("2024-03-05 15:07"));
	}

	@Test
	public void lastTimeIsKeptAcrossInstances() {
		long before = System.currentTimeMillis();
		assertTrue(MethodUtil.getLastTime(context) >= before); // nothing saved yet: now
		MethodUtil.saveLastTime(context, 1234567L);
		assertEquals(1234567L, MethodUtil.getLastTime(context));
		// Without a value, the current time is saved.
		MethodUtil.saveLastTime(context);
		long saved = MethodUtil.getLastTime(context);
		assertTrue(saved >= before && saved <= System.currentTimeMillis());
	}

	@Test
	public void numberAndPwdAreReadFromTheSharedPreferences() {
		// An unsaved number reads as the empty string.
		assertEquals("", MethodUtil.getNumber(SharedUtil.getInstance(context)));
		// Written straight to the package-named file that SharedUtil opens, under the keys
		// MethodUtil reads.
		context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit()
				.putString(Constant.NUMBER, "13800138000").putString(Constant.PWD, "secret").commit();
		assertEquals("13800138000", MethodUtil.getNumber(SharedUtil.getInstance(context)));
		assertEquals("secret", MethodUtil.getPwd(SharedUtil.getInstance(context)));
	}

	@Test
	public void emptinessOfStringsAndLists() {
		assertFalse(MethodUtil.isStringNotEmpty(null));
		assertFalse(MethodUtil.isStringNotEmpty(""));
		// A single space counts as not empty, since no trimming is done.
		assertTrue(MethodUtil.isStringNotEmpty(" "));
		List<String> list = new ArrayList<String>();
		assertTrue(MethodUtil.isListEmpty(null) && MethodUtil.isListEmpty(list));
		assertFalse(MethodUtil.isListNotEmpty(null) || MethodUtil.isListNotEmpty(list));
		list.add("a");
		assertTrue(MethodUtil.isListNotEmpty(list) && !MethodUtil.isListEmpty(list));
	}

	@Test
	public void aNetworkCountsOnlyWhenTheActiveOneIsConnected() {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Robolectric starts with a connected active network.
		assertTrue(MethodUtil.hasConnectedNetwork(context));
		// An active network that is disconnected does not count.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
		assertFalse(MethodUtil.hasConnectedNetwork(context));
		shadowOf(cm).setActiveNetworkInfo(null);
		assertFalse(MethodUtil.hasConnectedNetwork(context));
	}

	@Test
	public void defaultThumbAsksForA100PixelSquare() {
		// The suffix asks for a 100 by 100 picture and is appended to the address as a query.
		assertEquals("http://img.example.com/a.png?imageView/1/w/100/h/100", MethodUtil.getDefaultThumb("http://img.example.com/a.png"));
		assertNull(MethodUtil.getDefaultThumb(null));
	}

	@Test
	public void textOfAStream() {
		StringBuilder long_ = new StringBuilder();
		// Three hundred repeats of multi-byte text make a long UTF-8 stream that must decode back
		// whole.
		for (int i = 0; i < 300; i++) {
			long_.append("汽配").append(i);
		}
		String text = long_.toString();
		assertEquals(text, new MethodUtil().getText(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8))));
		// A null stream gives the empty string.
		assertEquals("", new MethodUtil().getText(null));
	}
}
