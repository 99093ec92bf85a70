/*
 * Robolectric tests of HttpUtil against the server whose state Host.BACKEND holds, checking what
 * each request type sends and what its callback receives. The type given to execute picks the
 * request: none or 0 sends the map as a query, 1 posts it as a form, 2 uploads files and fields,
 * and 3 fetches a picture. A true tips flag brings a progress dialog and the no-network toast. run
 * passes false and waits on a Got for the result.
 */
package com.alderia.libs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.AsyncTask;

import com.alibaba.fastjson.JSONObject;
import com.alderia.qpy.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class HttpUtilTest {

	/**
	 * Base address of the app's API on that server; each request appends an action path.
	 */
	private static final String API = Host.BACKEND.url() + "/eca_api/app/eca/";

	@Test
	public void getSendsTheMapAsAQueryHandsBackTheJsonAndShowsTheDialogMeanwhile() {
		String phone = phone();
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		Got got = new Got();
		new HttpUtil(activity, map("phone", phone, "type", "1"), API + "UserAction/getRandomCode", true, got).execute();
		// The dialog is already showing right after execute, before any reply arrives.
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress instanceof ProgressDialog && progress.isShowing());
		Host.until(() -> got.called);
		// Closed again by the time the callback has run.
		assertFalse(progress.isShowing());
		org.json.JSONObject reply = (org.json.JSONObject) got.value;
		assertEquals("200", reply.optString("code"));
		// The reply carries exactly the code the server recorded for this phone.
		assertEquals(Host.BACKEND.codes.get(phone), reply.optString("response"));

		// a value with a space and Chinese text reaches the server as typed
		reply = (org.json.JSONObject) run(map("search", "速腾 迈腾"), API + "SystemAction/Search", 0);
		assertEquals(5, reply.optJSONArray("response").length());
		assertEquals("广州众联汽配行", reply.optJSONArray("response").optJSONObject(0).optString("company"));
	}

	@Test
	public void typeOnePostsTheMapAsAForm() {
		String phone = phone();
		// The space and ampersand in the password must be form-encoded to arrive unchanged, which
		// the next assertion checks on the server's record.
		org.json.JSONObject reply = (org.json.JSONObject) run(map("phone", phone, "password", "p w&1"), API + "UserAction/save", 1);
		assertEquals("200", reply.optString("code"));
		assertEquals("p w&1", Host.BACKEND.users.get(phone).getString("passWord"));
	}

	@Test
	public void typeTwoUploadsFilesAndFieldsAndTypeThreeFetchesThePicture() throws Exception {
		// nanoTime makes the uid differ between runs, so the upload path can be matched to this
		// run.
		String uid = "h8-" + System.nanoTime();
		Host.BACKEND.users.put(phone(), new JSONObject(true).fluentPut("ecaUserId", uid).fluentPut("passWord", "x"));
		File head = File.createTempFile("head", ".png");
		// The resource is copied to a real file because the upload takes a File value from the
		// map.
		try (InputStream in = HttpUtilTest.class.getResourceAsStream("/backend/files/logo_1.png")) {
			Files.write(head.toPath(), in.readAllBytes());
		}
		// The File value goes out as the file part and uid as a field; the reply's response is the
		// stored path.
		org.json.JSONObject reply = (org.json.JSONObject) run(map("uid", uid, "file", head), API + "UserAction/updateHeadUrl", 2);
		assertEquals("200", reply.optString("code"));
		String path = reply.optString("response");
		assertTrue(path.startsWith("/uploads/head/" + uid));

		// Type 3 takes a null map and hands back a decoded Bitmap, which must come out 60 by 40
		// pixels.
		Bitmap picture = (Bitmap) run(null, Host.BACKEND.url() + "/eca_server" + path, 3);
		assertEquals(60, picture.getWidth());
		assertEquals(40, picture.getHeight());
	}

	@Test
	public void dismissingTheDialogEarlyCancelsTheTaskAndNoCallbackRuns() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		Got got = new Got();
		HttpUtil task = new HttpUtil(activity, map("phone", phone(), "password", "x"), API + "UserAction/save", true, got);
		// The dialog is dismissed before the task can finish, which cancels it; a cancelled
		// AsyncTask skips onPostExecute, so Got must stay uncalled.
		task.execute(1);
		ShadowDialog.getLatestDialog().dismiss();
		Host.until(() -> task.getStatus() == AsyncTask.Status.FINISHED);
		assertTrue(task.isCancelled());
		assertFalse(got.called);
	}

	@Test
	public void withoutANetworkNoRequestGoesOutNullComesBackAndOnlyTipsToast() {
		Context context = RuntimeEnvironment.getApplication();
		// A null active network means no connection for HttpUtil's check.
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		String phone = phone();
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		Got got = new Got();
		new HttpUtil(activity, map("phone", phone, "password", "x"), API + "UserAction/save", true, got).execute(1);
		// With tips on, the toast appears and the callback still runs, with null.
		Host.toast("没有可用网络!");
		assertTrue(got.called);
		assertNull(got.value);

		// With tips off, the same failure adds no toast, and the request never reaches the server.
		int toasts = ShadowToast.shownToastCount();
		assertNull(run(map("phone", phone, "password", "x"), API + "UserAction/save", 1));
		assertEquals(toasts, ShadowToast.shownToastCount());
		assertFalse(Host.BACKEND.users.containsKey(phone));
	}

	@Test
	public void aReplyThatIsNotJsonOrAFileThatCannotBeReadHandsBackNull() {
		// A picture sent back for a JSON request gives null rather than an error.
		assertNull(run(null, Host.BACKEND.url() + "/eca_server/files/logo_1.png", 0));
		// Type 2 with no file entry gives null, and so does a File that does not exist.
		assertNull(run(map("uid", "1"), Host.BACKEND.url() + "/eca_server/files/logo_1.png", 2));
		assertNull(run(map("uid", "1", "file", new File("missing.png")), API + "UserAction/updateHeadUrl", 2));
	}

	/** Runs one request without tips, as a caller would, and waits for what its callback is handed. */
	private static Object run(Map<String, Object> map, String url, int type) {
		Got got = new Got();
		new HttpUtil(RuntimeEnvironment.getApplication(), map, url, false, got).execute(type);
		Host.until(() -> got.called);
		return got.value;
	}

	private static Map<String, Object> map(Object... kv) {
		Map<String, Object> m = new HashMap<String, Object>();
		// Reads pairs as key then value; an odd count throws ArrayIndexOutOfBoundsException on the
		// last key.
		for (int i = 0; i < kv.length; i += 2) {
			m.put((String) kv[i], kv[i + 1]);
		}
		return m;
	}

	private static String phone() {
		// Gives 139 plus eight zero-padded digits, 11 in all: a nanoTime remainder of 4521 gives
		// 13900004521.
		return "139" + String.format("%08d", System.nanoTime() % 100000000);
	}

	/** A caller's callback, for JSON and for pictures. */
	private static class Got implements HttpUtil.CallBack, HttpUtil.BitmapCallBack {
		volatile boolean called;
		/**
		 * value is written before called, and both are volatile, so once a waiter sees called true
		 * it also sees the value.
		 */
		volatile Object value;

		@Override
		public void returnObj(org.json.JSONObject obj) {
			value = obj;
			called = true;
		}

		@Override
		public void returnObj(Bitmap obj) {
			value = obj;
			called = true;
		}
	}
}
