/*
 * Serializable record of the signed-in user: server id, phone, password, token, profile fields, a
 * command string, two sizes and a picture, all reached through getters and setters.
 */
package com.alderia.qpy.bean;

import android.graphics.Bitmap;

import java.io.Serializable;

/**
 * The signed-in user as the sign-in reply gives it, kept by ACache under "user". The head picture
 * taken on this device and the screen size are kept beside it; the picture is not stored.
 */
public class UserModel implements Serializable {
	/**
	 * Fixed, so a file ACache wrote earlier stays readable after compatible field changes;
	 * changing it makes reading fail, and ACache.getAsObject then returns null.
	 */
	private static final long serialVersionUID = 1L;
	private String ecaUserId;
	private String phone;
	private String passWord;
	private String token;
	private String nickName;
	private String area;
	private String registerWork;
	private String userImg;
	/**
	 * Write-only here: it has a setter and no getter.
	 */
	private String mTheCommand;
	/**
	 * width can be read back, while height has only a setter.
	 */
	private int width;
	private int height;
	/**
	 * A UserModel read back from ACache has a null bitmap until setBitmap is called again.
	 */
	private transient Bitmap bitmap;

	public String getEcaUserId() {
		return ecaUserId;
	}

	public void setEcaUserId(String ecaUserId) {
		this.ecaUserId = ecaUserId;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getPassWord() {
		return passWord;
	}

	public void setPassWord(String passWord) {
		this.passWord = passWord;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public String getRegisterWork() {
		return registerWork;
	}

	public void setRegisterWork(String registerWork) {
		this.registerWork = registerWork;
	}

	public String getUserImg() {
		return userImg;
	}

	public void setUserImg(String userImg) {
		this.userImg = userImg;
	}

	public void setmTheCommand(String mTheCommand) {
		this.mTheCommand = mTheCommand;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}
}
