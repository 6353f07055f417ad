/*
 * Image downloader for Universal Image Loader with a 10 s connect timeout and a 30 s read timeout.
 * Every HTTP connection the base class creates gets a User-Agent of Android followed by the app
 * package name.
 */
package com.sylato.base;

import android.content.Context;

import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.IOException;
import java.net.HttpURLConnection;

/**
 * 图片下载器：在 UIL 默认下载器上加长超时，并带上应用的 User-Agent
 */
public class AntsImageDownloader extends BaseImageDownloader {

    private static final int CONNECT_TIMEOUT = 10 * 1000;
    private static final int READ_TIMEOUT = 30 * 1000;

    public AntsImageDownloader(Context context) {
        super(context, CONNECT_TIMEOUT, READ_TIMEOUT);
    }

    @Override
    protected HttpURLConnection createConnection(String url, Object extra) throws IOException {
        HttpURLConnection conn = super.createConnection(url, extra);
        // context is the field BaseImageDownloader keeps from the constructor.
        conn.setRequestProperty("User-Agent", "Android " + context.getPackageName());
        return conn;
    }
}
