package com.alibaba.sdk.android.oss.f;

import com.alibaba.sdk.android.oss.e.aq;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

/**
 * ResponseBody封装，读取响应数据时回调进度
 */
public class f<T extends aq> extends ResponseBody {
    private final ResponseBody a;
    private T d;
    private com.alibaba.sdk.android.oss.a.b b;
    private BufferedSource c;

    public f(ResponseBody responseBody, b info) {
        this.a = responseBody;
        b = info.f();
        d = (T) info.b();
    }

    @Override
    public MediaType contentType() {
        return a.contentType();
    }

    @Override
    public long contentLength() {
        return a.contentLength();
    }

    @Override
    public BufferedSource source() {
        // Wrapped once and cached, so repeated source() calls share one buffer and one running
        // byte count.
        if (c == null) {
            c = Okio.buffer(a(a.source()));
        }
        return c;
    }

    private Source a(Source source) {
        return new ForwardingSource(source) {

            private long b = 0;

            @Override
            public long read(Buffer sink, long byteCount) throws IOException {
                long bytesRead = super.read(sink, byteCount);
                // A read of -1 marks end of stream; adding it would lower the total, so only real
                // reads are counted.
                b +=  bytesRead != -1 ? bytesRead : 0;
                // Reports the cumulative bytes read, not this read's count, against the wrapped
                // body's total length. It reports only when a listener is set and data arrived.
                if (f.this.b != null && bytesRead != -1 && b != 0) {
                    f.this.b.a(f.this.d, b, f.this.a.contentLength());
                }
                return bytesRead;
            }
        };
    }
}
