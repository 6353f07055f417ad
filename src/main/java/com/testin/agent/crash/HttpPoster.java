/*
 * Minimal HTTP client that POSTs a JSON string and returns the response body; it returns an empty
 * string on a non-200 status or on any URL or I/O failure, which callers treat as a failed upload.
 */
package com.testin.agent.crash;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import com.testin.agent.base.Logger2;
import com.testin.agent.util.ReportBuilder;

public class HttpPoster {
    private static String readStream(InputStream inStream) throws IOException {
        byte[] buffer = readBytes(inStream);

        // Decodes with the platform default charset.
        return new String(buffer);
    }


    public static String post(String urlString, String data
            , String uploadType, int timeout) {
        Logger2.debug("HttpHandler", "HTTP post : " + urlString + " and post data is :" + data);

        String mResult = "";
        // Encoded with the platform default charset; Content-Length below is taken from these
        // bytes, not from the string length.
        byte[] mData = data.getBytes();

        try {
            URL url = new URL(urlString);

            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            // The same timeout, in milliseconds, bounds both connecting and waiting for response
            // data.
            conn.setConnectTimeout(timeout);
            conn.setReadTimeout(timeout);
            conn.setRequestMethod("POST");

            conn.setRequestProperty("Connection", "Keep-Alive");
            conn.setRequestProperty("Charset", "UTF-8");
            conn.setRequestProperty("Content-Length", String.valueOf(mData.length));
            conn.setRequestProperty("Content-Type", "application/json");
            // Header value is built by ReportBuilder from the given uploadType, the only header
            // that differs between calls.
            conn.addRequestProperty("Upload-Json", ReportBuilder.getUploadHeader(uploadType));

            OutputStream outStream = conn.getOutputStream();
            outStream.write(mData);
            outStream.close();

            // Blocks until the status arrives or the read timeout expires.
            int resCode = conn.getResponseCode();

            if (resCode == 200)
                mResult = readStream(conn.getInputStream());
            else {
                Logger2.debug("HttpHandler", "HTTP resCode : " + resCode);

                return "";
            }

        } catch (MalformedURLException e) {
            Logger2.error("HttpHandler", "an error occured, because " + e.toString());

            // mResult is still empty here, so these failures return the same empty string as a
            // non-200 status.
            return mResult;
        } catch (IOException e) {
            Logger2.error("HttpHandler", "an error occured, because " + e.toString());

            return mResult;
        }
        Logger2.debug("HttpHandler", "HTTP result : " + mResult);

        return mResult;
    }


    private static byte[] readBytes(InputStream inStream) throws IOException {
        byte[] buffer = new byte[1024];

        ByteArrayOutputStream outStream = new ByteArrayOutputStream();

        int len = -1;
        // Reads in 1024-byte chunks until end of stream; a 2500-byte body takes at least three
        // reads, since read may return fewer bytes than the buffer holds.
        while ((len = inStream.read(buffer)) != -1)
            outStream.write(buffer, 0, len);

        outStream.close();

        return outStream.toByteArray();
    }
}
