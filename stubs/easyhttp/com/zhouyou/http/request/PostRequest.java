package com.zhouyou.http.request;

import com.zhouyou.http.body.ProgressResponseCallBack;

import java.io.File;
import java.io.IOException;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okio.BufferedSink;

/**
 * Stand-in for EasyHttp's POST request: a JSON body, or files sent as multipart form data.
 */
public class PostRequest extends BaseRequest<PostRequest> {

    private RequestBody body = RequestBody.create(new byte[0], null);
    private MultipartBody.Builder multipart;

    public PostRequest(String url) {
        super(url);
    }

    public PostRequest upJson(String json) {
        body = RequestBody.create(json, MediaType.get("application/json; charset=utf-8"));
        return this;
    }

    public PostRequest addFileParams(String key, List<File> files, ProgressResponseCallBack callBack) {
        if (multipart == null) {
            multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);
        }
        for (File file : files) {
            RequestBody content = RequestBody.create(file, MediaType.parse("application/octet-stream"));
            multipart.addFormDataPart(key, file.getName(), new RequestBody() {
                @Override
                public MediaType contentType() {
                    return content.contentType();
                }

                @Override
                public long contentLength() {
                    return file.length();
                }

                @Override
                public void writeTo(BufferedSink sink) throws IOException {
                    content.writeTo(sink);
                    // Progress is reported once, after the whole file is written, as (length,
                    // length, true); EasyHttp's upload body reports repeatedly as the bytes go
                    // out.
                    callBack.onResponseProgress(file.length(), file.length(), true);
                }
            });
        }
        return this;
    }

    @Override
    protected Request.Builder build() {
        return new Request.Builder().url(url).post(multipart != null ? multipart.build() : body);
    }
}
