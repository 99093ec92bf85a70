/*
 * Static helpers that read the cached user, build a progress dialog or an already shown text-only
 * notice dialog, and compute a lowercase hex MD5 digest.
 */
package com.alderia.qpy.utils;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.widget.TextView;

import com.alderia.qpy.R;
import com.alderia.qpy.bean.UserModel;
import com.alderia.qpy.cache.ACache;
import com.alderia.qpy.cache.Contants;

import java.security.MessageDigest;

/**
 * 常用方法
 *
 */
public class MyMethods {
	

	public static UserModel getUser(Context context){
		UserModel um = (UserModel) ACache.get(context).getAsObject(Contants.ACACHE_USER);
		// Never returns null: a missing cache entry yields a fresh empty UserModel, which is not
		// written back to the cache.
		return um==null?new UserModel():um;
	}
	


	
	//获取一个ProgressDialog
	public static ProgressDialog getPd(Context context,String msg,boolean backPermit){
		// Created but not shown; the caller decides when to show it, as MyHttpUtils.doPost does.
		ProgressDialog pd = new ProgressDialog(context);
		if (msg != null) {
			pd.setMessage(msg);
		}else {
			pd.setMessage("正在请求，请稍等...");
		}
		pd.setCancelable(backPermit);//是否可按返回键取消
		pd.setCanceledOnTouchOutside(false);//触摸到外部无法取消
		return pd;
	}
	
	//获取一个只有文字的提示Dialog 
		public static Dialog getNoticeDialogOfOneText(Context context,String text) {
			// The dialog is already showing when returned; with null text the TextView keeps
			// whatever the layout sets.
			Dialog dlg=new Dialog(context, R.style.dialogTheme);
			dlg.setContentView(R.layout.dialog_not_bt);
			if (text != null) {
				TextView textView = (TextView) dlg.getWindow().findViewById(R.id.view_text);
				
				textView.setText(text);
			}
			dlg.show();
			return dlg;
		}

		//获取一个只有文字的提示Dialog 
		public static Dialog getNoticeDialogOfForgot(Context context,String text) {
			Dialog dlg=new Dialog(context, R.style.dialogTheme);
			dlg.setContentView(R.layout.dialog_not_bt);
			if (text != null) {
				TextView textView = (TextView) dlg.getWindow().findViewById(R.id.view_text);

				textView.setText(text);
			}
			dlg.show();
			return dlg;
		}
		
		public static void dimssOneDialog(Dialog dlg) {
		}


	//计算md5
	public static String getMD5(String message) {
		// String.getBytes() uses the platform default charset, so the bytes hashed for non-ASCII
		// text depend on it; a null message throws NullPointerException.
		return getMD5(message.getBytes());
	}

	public static String getMD5(byte[] source) {
		String s = null;
		char hexDigits[] = {// 用来将字节转换成 16 进制表示的字符
				'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b',
				'c', 'd', 'e', 'f' };
		try {
			MessageDigest md = MessageDigest
					.getInstance("MD5");
			md.update(source);
			byte tmp[] = md.digest();// MD5 的计算结果是一个 128 位的长整数，用字节表示就是 16 个字节
			char str[] = new char[16 * 2];// 每个字节用 16 进制表示的话，使用两个字符，
											// 所以表示成 16 进制需要 32 个字符
			int k = 0;// 表示转换结果中对应的字符位置
			for (int i = 0; i < 16; i++) {// 从第一个字节开始，对 MD5 的每一个字节//
											// 转换成 16 进制字符的转换
				byte byte0 = tmp[i];// 取第 i 个字节
				// Masking with 0xf keeps only the four bits that matter after the byte is widened
				// to int. For byte 0xA3 this gives 'a' here and '3' below, so the pair is "a3".
				str[k++] = hexDigits[byte0 >>> 4 & 0xf];// 取字节中高 4 位的数字转换,
														// >>>
														// 为逻辑右移，将符号位一起右移
				str[k++] = hexDigits[byte0 & 0xf];// 取字节中低 4 位的数字转换
			}
			s = new String(str);// 换后的结果转换为字符串

		} catch (Exception e) {
			e.printStackTrace();
		}
		// Null if MD5 is unavailable, since the exception is only printed.
		return s;
	}
}
