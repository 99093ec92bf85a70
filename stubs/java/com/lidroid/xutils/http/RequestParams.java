// Stand-in for xUtils 2 (com.lidroid.xutils) RequestParams, written from the app's calls.
package com.lidroid.xutils.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class RequestParams {
    private final String charset;
    private final List<String[]> bodyParams = new ArrayList<>();

    public RequestParams(String charset) { this.charset = charset == null ? "UTF-8" : charset; }

    public void addBodyParameter(String name, String value) { bodyParams.add(new String[] {name, value}); }

    public String getCharset() { return charset; }

    /** The parameters form-url-encoded in this charset; a null value is sent as the bare name. */
    public String toQueryString() throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        for (String[] p : bodyParams) {
            if (sb.length() > 0) sb.append('&');
            sb.append(URLEncoder.encode(p[0], charset));
            if (p[1] != null) sb.append('=').append(URLEncoder.encode(p[1], charset));
        }
        return sb.toString();
    }
}
