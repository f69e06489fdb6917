/*
 * Immutable name-value pair for request parameters, with helpers that join a list or an array of
 * them into an application/x-www-form-urlencoded string.
 */
package com.telvovex.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

/**
 * 请求参数, encodeParameters 拼成 k=v&k=v (值按 utf-8 URL 编码)
 */
public class PostParameter {

    private final String name;
    private final String value;

    public PostParameter(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public PostParameter(String name, int value) {
        this(name, String.valueOf(value));
    }

    public static String encodeParameters(List<PostParameter> params) {
        return encodeParameters(params.toArray(new PostParameter[params.size()]));
    }

    public static String encodeParameters(PostParameter[] params) {
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < params.length; i++) {
            // The separator goes before every entry except the first, so an empty array gives "".
            if (i != 0) {
                buf.append("&");
            }
            try {
                // Names and values are URL-encoded and a null value becomes empty: ("a", "x y")
                // and ("b", null) give "a=x+y&b=".
                buf.append(URLEncoder.encode(params[i].name, "utf-8")).append("=")
                        .append(URLEncoder.encode(params[i].value == null ? "" : params[i].value, "utf-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return buf.toString();
    }
}
