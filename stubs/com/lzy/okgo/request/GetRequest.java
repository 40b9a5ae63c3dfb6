/*
 * Stand-in for OkGo 2's GET request (com.lzy.okgo.request.GetRequest): params go into the query.
 */
package com.lzy.okgo.request;

import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.Request;

public class GetRequest<T> extends BaseRequest<GetRequest<T>> {

    public GetRequest(String url) {
        super(url);
    }

    @Override
    protected Request.Builder prepare() {
        HttpUrl httpUrl = HttpUrl.get(url);
        HttpUrl.Builder urlBuilder = httpUrl.newBuilder();
        // One value per key here; OkGo params can repeat a key.
        for (Map.Entry<String, String> entry : params.urlParamsMap.entrySet()) {
            urlBuilder.addQueryParameter(entry.getKey(), entry.getValue());
        }
        return new Request.Builder().url(urlBuilder.build()).get();
    }
}
