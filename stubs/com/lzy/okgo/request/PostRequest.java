/*
 * Stand-in for OkGo 2's POST request (com.lzy.okgo.request.PostRequest): a JSON body when upJson
 * was called, a multipart form when a file param is present, else a url-encoded form.
 */
package com.lzy.okgo.request;

import org.json.JSONArray;

import java.io.File;
import java.net.URLConnection;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

public class PostRequest<T> extends BaseRequest<PostRequest<T>> {
    private static final MediaType MEDIA_TYPE_JSON = MediaType.parse("application/json;charset=utf-8");
    private static final MediaType MEDIA_TYPE_STREAM = MediaType.parse("application/octet-stream");

    private String json;

    public PostRequest(String url) {
        super(url);
    }

    public PostRequest<T> upJson(String json) {
        this.json = json;
        return this;
    }

    public PostRequest<T> upJson(JSONArray jsonArray) {
        this.json = jsonArray.toString();
        return this;
    }

    @Override
    protected Request.Builder prepare() {
        return new Request.Builder().url(url).post(body());
    }

    private RequestBody body() {
        if (json != null) {
            return RequestBody.create(MEDIA_TYPE_JSON, json);
        }
        // Form and file parts carry one value or file per key here, unlike OkGo, whose params can
        // hold several for one key.
        if (params.fileParamsMap.isEmpty()) {
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, String> entry : params.urlParamsMap.entrySet()) {
                form.add(entry.getKey(), entry.getValue());
            }
            return form.build();
        }
        MultipartBody.Builder multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (Map.Entry<String, String> entry : params.urlParamsMap.entrySet()) {
            multipart.addFormDataPart(entry.getKey(), entry.getValue());
        }
        for (Map.Entry<String, File> entry : params.fileParamsMap.entrySet()) {
            File file = entry.getValue();
            String type = URLConnection.getFileNameMap().getContentTypeFor(file.getName());
            MediaType mediaType = type == null ? MEDIA_TYPE_STREAM : MediaType.parse(type);
            multipart.addFormDataPart(entry.getKey(), file.getName(), RequestBody.create(mediaType, file));
        }
        return multipart.build();
    }
}
