/*
 * Volley string request that decodes every response body as UTF-8, whatever charset the response
 * headers name, and passes the text on with cache entries derived from the headers.
 */
package com.lornetec.live800lib.live800sdk.network;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;

import java.io.UnsupportedEncodingException;

/**
 * @description:  自定义请求request ,对返回json数据乱码进行修复
 */

public class MyStringRequest extends StringRequest {
    public MyStringRequest(String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(url, listener, errorListener);

    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {

        String parsed = null;
        try {
            // The bytes are decoded as UTF-8 directly; if that throws, parsed stays null and a
            // null success is delivered.
            parsed = new String(response.data, "utf-8");

        } catch (UnsupportedEncodingException e) {

            e.printStackTrace();
        }

        return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
    }
}
