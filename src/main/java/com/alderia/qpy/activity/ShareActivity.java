/*
 * Shows a page with two buttons that share an app download page to QQ or WeChat through ShareSDK.
 * The SDK is initialised when the page is built. Each button then fills one shared parameter
 * object, looks up its platform, attaches a listener that only prints the outcome, and calls
 * share. Both buttons write to the same object, so any field one click sets and the other does not
 * overwrite carries over to later shares.
 */
package com.alderia.qpy.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.alderia.qpy.R;

import java.util.HashMap;

/**
 * 第三方分享的页面
 */


	public class ShareActivity extends BaseActivity {
		Button bt_share_qq,bt_share_WeChat;
		/**
		 * Created once in initChild and reused by both click handlers; only the WeChat handler
		 * sets the share type and the plain URL.
		 */
		QQ.ShareParams sp ;

		@Override
		protected String getPageTitle() {
			return null;
		}

		@Override
		protected String getBlueTitle() {
			return "分享";
		}

		@Override
		protected int getContentRes() {
			return R.layout.activity_share;
		}

		@Override
		protected void initChild(Bundle savedInstanceState) {
			//初始化
			ShareSDK.initSDK(mContext);

			sp = new QQ.ShareParams();
			// Uses the blue title bar, hides the other title bar, and hides the loading and
			// load-failure layouts, because the page shows fixed content and loads nothing.
			rl_title_base_blue.setVisibility(View.VISIBLE);
			rl_title_base_break.setVisibility(View.GONE);
			layout_loading_failed.setVisibility(View.GONE);
			layout_loading.setVisibility(View.GONE);
			bt_share_qq = (Button) findViewById(R.id.bt_share_qq);
			bt_share_WeChat = (Button) findViewById(R.id.bt_share_WeChat);


			/**
			 * qq分享
			 */

			bt_share_qq.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					//设置标题
					sp.setTitle("汽配易分享");
					//设置分享的链接
					sp.setTitleUrl("http://203.0.113.10:8088/eca_api/uploads/installation_package/index.html");
					//设置内容
					sp.setText("软件下载地址：http://203.0.113.10:8088/eca_api/uploads/installation_package/index.html");
					sp.setImageUrl("http://image.zcool.com.cn/59/11/m_1303967844788.jpg");

					sp.setSite("汽配易");
					sp.setSiteUrl("http://203.0.113.10:8088/eca_api/uploads/installation_package/index.html");
					//调用平台
					Platform qq = ShareSDK.getPlatform(QQ.NAME);
					// The listener only writes to standard output; success, cancel and error all
					// leave the page unchanged, and the int argument is ignored.
					qq.setPlatformActionListener(new PlatformActionListener() {
						@Override
						public void onError(Platform platform, int i, Throwable throwable) {
							System.out.println("分享失败"+throwable.toString());
						}

						@Override
						public void onCancel(Platform platform, int i) {
							System.out.println("分享登陆");

						}

						@Override
						public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
							System.out.println("分享成功");
						}
					});
					// Sends whatever the shared parameters hold at this moment, including fields
					// left by an earlier WeChat click.
					qq.share(sp);


				}
			});

			/**
			 * WeChat分享
			 */
			bt_share_WeChat.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The share type is set only here, so after the WeChat button has been tapped
					// it stays set on the object that later QQ shares use.
					sp.setShareType(4);
					//设置标题
					sp.setTitle("汽配易");
					sp.setTitleUrl("http://203.0.113.10:8088/eca_api/uploads/installation_package/index.html");
					//设置内容
					sp.setText("汽配易下载地址：http://203.0.113.10:8088/eca_api/uploads/installation_package/index.html");
					sp.setImageUrl("http://203.0.113.10:8088/eca_api/uploads/installation_package/img/1024.png");
					sp.setUrl("http://203.0.113.10:8088/eca_api/uploads/installation_package/index.html");
					//调用平台
					Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
					wechat.setPlatformActionListener(new PlatformActionListener() {
						@Override
						public void onError(Platform platform, int i, Throwable throwable) {
							System.out.println("分享失败"+throwable.toString());
						}

						@Override
						public void onCancel(Platform platform, int i) {
							System.out.println("分享登陆");

						}

						@Override
						public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
							System.out.println("分享成功");
						}
					});
					wechat.share(sp);

				}
			});



		}
	}
