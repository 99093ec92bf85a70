/*
 * Tests the profile tab. It shows the cached user's region, name, unit and phone, changes the head
 * picture from the camera or the gallery, and edits region, name, unit and password on pages it
 * starts for a result. Those pages are built with Host.next, and their results come back through
 * back, which pauses and resumes the tab around the delivery. Most changes are checked in three
 * places: the screen, the backend's user record and the user cached under the key user.
 */
package com.alderia.qpy.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.alderia.qpy.R;
import com.alderia.qpy.bean.UserModel;
import com.alderia.qpy.cache.ACache;
import com.alderia.qpy.cache.MyTimer;
import com.alderia.qpy.utils.MyMethods;
import com.alderia.qpy.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.OutputStream;
import java.util.Arrays;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class MyProfileTest {

	@Test
	public void theTabShowsTheCachedUserTheRegionNoticeAndOpensSharing() {
		// The area is given as province and city separated by a space, and the two region fields
		// show the parts.
		String phone = Host.signIn("广东省 广州市").getPhone();
		MyProfileActivity profile = Robolectric.buildActivity(MyProfileActivity.class).setup().get();
		assertEquals(Arrays.asList("广东省", "广州市", "张三", "三和汽修", phone),
				Arrays.asList(text(profile, R.id.tv_set_one_region), text(profile, R.id.tv_set_two_region),
						text(profile, R.id.tv_set_name), text(profile, R.id.tv_set_unit_name), text(profile, R.id.tv_set_phone)));

		profile.findViewById(R.id.img_base_blue_share).performClick();
		// Sharing is checked only as an intent naming ShareActivity; that activity is not built
		// here.
		Intent share = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());

		// An area of a single part is shown as an error notice in the region fields instead of
		// being split.
		Host.signIn("广州市");
		profile = Robolectric.buildActivity(MyProfileActivity.class).setup().get();
		assertEquals("地区规格不正确", text(profile, R.id.tv_set_one_region));
		assertEquals("请重新设置", text(profile, R.id.tv_set_two_region));
	}

	@Test
	public void aCameraOrGalleryPictureIsUploadedShownAndCached() throws Exception {
		String phone = Host.signIn("广东省 广州市").getPhone();
		MyProfileActivity profile = Robolectric.buildActivity(MyProfileActivity.class).setup().get();
		profile.findViewById(R.id.rl_amend_head_portrait).performClick();
		// Clicking the head picture opens a popup window, and its camera item starts an image
		// capture for a result.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.item_popupwindows_camera).performClick();
		ShadowActivity.IntentForResult camera = shadowOf(profile).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());

		Bitmap picture = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
		// Robolectric runs no camera, so the capture result is delivered by hand, with the bitmap
		// under the data extra where a capture intent returns its picture.
		shadowOf(profile).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().putExtra("data", picture));
		Host.toast("修改头像成功");
		ImageView head = profile.findViewById(R.id.img_head_portrait);
		// assertSame shows the camera bitmap is set on the view as is, not rescaled.
		assertSame(picture, ((BitmapDrawable) head.getDrawable()).getBitmap());
		// The upload is recorded on the backend as a path under the head uploads folder, and the
		// cache holds the same path.
		String path = Host.BACKEND.users.get(phone).getString("userImg");
		assertTrue(path.startsWith("/uploads/head/"));
		assertEquals(path, cached().getUserImg());

		// a picture from the gallery, found through the media store
		ContentValues picked = new ContentValues();
		picked.put(MediaStore.Images.Media.DISPLAY_NAME, "gallery.png");
		picked.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
		// The picture goes into Robolectric's media store so the returned content Uri can be
		// opened through the activity's content resolver.
		Uri uri = profile.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, picked);
		try (OutputStream out = profile.getContentResolver().openOutputStream(uri)) {
			ImageIO.write(new BufferedImage(600, 600, BufferedImage.TYPE_INT_RGB), "png", out);
		}
		profile.findViewById(R.id.rl_amend_head_portrait).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.item_popupwindows_Photo).performClick();
		ShadowActivity.IntentForResult gallery = shadowOf(profile).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());
		// The camera step left the same success text as the latest toast, which would satisfy the
		// next wait at once without this reset.
		ShadowToast.reset();
		shadowOf(profile).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(uri));
		Host.toast("修改头像成功");
		// The width shows the gallery file was decoded downsampled, not at full size.
		assertEquals(300, ((BitmapDrawable) head.getDrawable()).getBitmap().getWidth()); // 600 at the sample size that fits 300
		String galleryPath = Host.BACKEND.users.get(phone).getString("userImg");
		// A second upload yields a new path, and the cache follows the latest one.
		assertNotEquals(path, galleryPath);
		assertEquals(galleryPath, cached().getUserImg());
	}

	@Test
	public void theRegionPickedFromTheListIsSavedAndShownAndLeavingKeepsIt() {
		String phone = Host.signIn("广东省 广州市").getPhone();
		ActivityController<MyProfileActivity> tab = Robolectric.buildActivity(MyProfileActivity.class).setup();
		MyProfileActivity profile = tab.get();
		profile.findViewById(R.id.rl_regio).performClick();
		MyCityActivity cities = Host.next();
		ListView provinces = cities.findViewById(R.id.id_province);
		// The province list fills after the page opens; the test waits for its two rows and picks
		// the second, whose city list has one row.
		Host.until(() -> provinces.getChildCount() == 2);
		provinces.performItemClick(provinces.getChildAt(1), 1, 0);
		ListView city = cities.findViewById(R.id.id_city);
		Host.until(() -> city.getChildCount() == 1);
		assertEquals(Arrays.asList("长沙市"), Host.texts(city));
		city.performItemClick(city.getChildAt(0), 0, 0);
		Host.until(cities::isFinishing);
		// The region page finishes after the city pick, and its result is delivered to the tab.
		back(tab, cities);
		assertEquals("湖南省", text(profile, R.id.tv_set_one_region));
		assertEquals("长沙市", text(profile, R.id.tv_set_two_region));
		JSONObject user = Host.BACKEND.users.get(phone);
		// The backend record gets the area as province and city joined by a space, while name and
		// unit stay as they were.
		assertEquals(Arrays.asList("湖南省 长沙市", "张三", "三和汽修"),
				Arrays.asList(user.getString("area"), user.getString("nickName"), user.getString("registerWork")));
		assertEquals("湖南省 长沙市", cached().getArea());

		profile.findViewById(R.id.rl_regio).performClick();
		cities = Host.next();
		// Leaving the region page with back must not change the shown region.
		cities.onBackPressed();
		back(tab, cities);
		assertEquals("湖南省", text(profile, R.id.tv_set_one_region));
		assertEquals("长沙市", text(profile, R.id.tv_set_two_region));
	}

	@Test
	public void theNameAndTheUnitAreSavedOnlyWhenSaved() {
		String phone = Host.signIn("广东省 广州市").getPhone();
		ActivityController<MyProfileActivity> tab = Robolectric.buildActivity(MyProfileActivity.class).setup();
		MyProfileActivity profile = tab.get();
		profile.findViewById(R.id.rl_name).performClick();
		ModifyDataActivity modify = Host.next();
		// One modify page serves both name and unit, and its title tells which field it edits.
		assertEquals("姓名", text(modify, R.id.tx_base_blue_title));
		EditText field = modify.findViewById(R.id.ed_modify_name);
		assertEquals("张三", field.getText().toString());
		field.setText("李四");
		modify.findViewById(R.id.tv_base_right).performClick();
		// The notice is a custom dialog, so the wait also requires its text view to be present
		// before it is read.
		Host.until(() -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(R.id.view_text) != null);
		Dialog notice = ShadowDialog.getLatestDialog();
		assertEquals("修改成功", ((TextView) notice.findViewById(R.id.view_text)).getText().toString());
		Host.until(modify::isFinishing);
		back(tab, modify);
		assertEquals("李四", text(profile, R.id.tv_set_name));
		assertEquals("李四", Host.BACKEND.users.get(phone).getString("nickName"));
		assertEquals("李四", cached().getNickName());

		profile.findViewById(R.id.rl_unit_name).performClick();
		modify = Host.next();
		((EditText) modify.findViewById(R.id.ed_modify_name)).setText("不保存的单位");
		// Leaving with the back button discards the typed unit, so the tab keeps the old one.
		modify.findViewById(R.id.img_base_blue_back).performClick();
		back(tab, modify);
		assertEquals("三和汽修", text(profile, R.id.tv_set_unit_name));

		profile.findViewById(R.id.rl_unit_name).performClick();
		modify = Host.next();
		assertEquals("单位名称", text(modify, R.id.tx_base_blue_title));
		((EditText) modify.findViewById(R.id.ed_modify_name)).setText("四海汽配");
		modify.findViewById(R.id.tv_base_right).performClick();
		Host.until(modify::isFinishing);
		back(tab, modify);
		assertEquals("四海汽配", text(profile, R.id.tv_set_unit_name));
		JSONObject user = Host.BACKEND.users.get(phone);
		// The unit change leaves the earlier name change and the area intact on the backend.
		assertEquals(Arrays.asList("四海汽配", "李四", "广东省 广州市"),
				Arrays.asList(user.getString("registerWork"), user.getString("nickName"), user.getString("area")));
		assertEquals("四海汽配", cached().getRegisterWork());

		// a page that hands back no result at all leaves the profile as it is
		profile.findViewById(R.id.rl_name).performClick();
		// The started page is never built: a cancelled result with no intent goes straight to the
		// tab between pause and resume.
		tab.pause();
		shadowOf(profile).receiveResult(shadowOf(profile).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		tab.resume();
		assertEquals("李四", text(profile, R.id.tv_set_name));
	}

	@Test
	public void thePasswordChangesOnlyWithTheRightOldPasswordAndSignsTheUserOut() {
		UserModel user = Host.signIn("广东省 广州市");
		// The password is kept as its MD5 hash in both the cached user and the backend record, the
		// form the login checks at the end also send.
		user.setPassWord(MyMethods.getMD5("old"));
		Host.BACKEND.users.get(user.getPhone()).put("passWord", user.getPassWord());
		// The home tab's static timer is set by hand, since no home tab is built here to set it.
		HomePageActivity.timer = new MyTimer();
		MyProfileActivity profile = Robolectric.buildActivity(MyProfileActivity.class).setup().get();
		profile.findViewById(R.id.rl_security).performClick();
		ForgotPasswordActivity change = Host.next();
		assertEquals("重置密码", text(change, R.id.tx_base_blue_title));

		// These run in order: a wrong old password and then mismatched new passwords are each
		// refused with a toast, and then a correct change goes through.
		change(change, "wrong", "new1", "new1", "您输入的原密码不正确");
		change(change, "old", "new1", "new2", "两次输入的密码不一致");
		change(change, "old", "new1", "new1", null);
		Host.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.view_text) != null);
		assertEquals("修改成功", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.view_text)).getText().toString());
		Host.until(change::isFinishing);
		// A successful change signs the user out: sign-in opens and the cached user is gone.
		assertTrue(Host.next() instanceof StartActivity);
		assertEquals(null, cached());
		// The backend answers code 100 to the old password and 200 to the new one.
		assertEquals("100", Host.post("UserAction/loginUser", "phone", user.getPhone(), "password", MyMethods.getMD5("old")).getString("code"));
		assertEquals("200", Host.post("UserAction/loginUser", "phone", user.getPhone(), "password", MyMethods.getMD5("new1")).getString("code"));
	}

	/**
	 * Fills the three password fields and submits, resetting the toast shadow first so an earlier
	 * attempt's toast cannot satisfy the wait; a null toast means none is awaited.
	 */
	private static void change(ForgotPasswordActivity change, String old, String new1, String new2, String toast) {
		((EditText) change.findViewById(R.id.et_old_password)).setText(old);
		((EditText) change.findViewById(R.id.et_new_password)).setText(new1);
		((EditText) change.findViewById(R.id.et_confirm_password)).setText(new2);
		ShadowToast.reset();
		change.findViewById(R.id.bt_forgot_commit).performClick();
		if (toast != null) {
			Host.toast(toast);
		}
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Back on the tab from a page that it started for a result, as the host does: pause, result, resume. */
	private static void back(ActivityController<MyProfileActivity> tab, Activity finished) {
		tab.pause();
		Host.result(tab.get(), finished);
		tab.resume();
	}

	/**
	 * Reads the user cached under the key user, which is null once signed out.
	 */
	private static UserModel cached() {
		return (UserModel) ACache.get(RuntimeEnvironment.getApplication()).getAsObject("user");
	}
}
