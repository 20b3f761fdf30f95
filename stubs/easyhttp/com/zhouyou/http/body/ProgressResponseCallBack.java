package com.zhouyou.http.body;

/**
 * Stand-in for EasyHttp's upload progress callback.
 */
public interface ProgressResponseCallBack {

    void onResponseProgress(long bytesWritten, long contentLength, boolean done);
}
