/*
 * Wraps a JSON reply from the server. The JSON constructor pulls out number, code, message and
 * response; a null JSON instead gives code "500" and message "网络异常". isOk compares code with
 * Contants.HTTP_SUCCESS_CODE and, when asked, shows the message as a short toast if they differ.
 */
package com.alderia.qpy.bean;

import android.content.Context;

import com.alderia.qpy.cache.Contants;
import com.alderia.qpy.utils.T;

import java.io.Serializable;

import org.json.JSONObject;

public class ResponseModel implements Serializable {
	private JSONObject jo;

	private static final long serialVersionUID = 1L;
	private String code;

	public ResponseModel(JSONObject jo) {
		this.jo = jo;
		if (this.jo != null) {
			// The opt methods return defaults instead of throwing when a key is missing or has
			// another type, so a partial reply still builds.
			number = jo.optInt(NUMBER);
			code = jo.optString(CODE);
			message = jo.optString(MESSAGE);
			// The response is tried first as an array, then as an object, then as a string, so
			// callers must check its runtime type.
			response = jo.optJSONArray(RESPONSE);
			if (response == null) {
				response = jo.optJSONObject(RESPONSE);
				if (response == null) {
					response = jo.optString(RESPONSE);
					if (response == null) {
						response = jo.optInt(RESPONSE);
					}
				}
			}

		} else {
			message = "网络异常";
			code = "500";
		}

	}


	/**
	 * Leaves code and message null, so isOk returns false until a code is set.
	 */
	public ResponseModel() {
		super();
	}

	/**
	 * Built without JSON, so jo and response stay null and number stays 0.
	 */
	public ResponseModel(String code, String message) {
		super();
		this.code = code;
		this.message = message;
	}

	public boolean isOk(Context mContext, boolean isToast) {
		// The constant comes first in equals, so a null code simply counts as failure and doesn't
		// throw.
		if (isToast && !Contants.HTTP_SUCCESS_CODE.equals(code))
			T.showShort(mContext, message);
		return Contants.HTTP_SUCCESS_CODE.equals(code);
	}

	private String message;
	private Object response;
	private int number;
	public static final String CODE = "code";
	public static final String MESSAGE = "message";
	public static final String RESPONSE = "response";
	public static final String NUMBER = "number";

	public JSONObject getJo() {
		return jo;
	}

	public void setJo(JSONObject jo) {
		this.jo = jo;
	}


	public Object getResponse() {
		return response;
	}

	public void setResponse(Object response) {
		this.response = response;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public int getNumber() {
		return number;
	}

	public void setNumber(int number) {
		this.number = number;
	}


}
