package cmhb.vip.network.file.download;

import c.e;
import c.h;
import c.l;
import c.s;

import java.io.IOException;

import okhttp3.ae;
import okhttp3.w;

/**
 * 文件下载进度响应体
 */

public class ProgressResponseBody extends ae
{
    private ae responseBody;
    private DownloadProgressListener progressListener;
    private e bufferedSource;

    public ProgressResponseBody(ae responseBody, DownloadProgressListener progressListener)
    {
        this.responseBody = responseBody;
        this.progressListener = progressListener;
    }

    private s wrapSource(s source)
    {
        return new h(source)
        {
            long totalBytesRead = 0L;

            @Override
            public long read(c.c_2 sink, long byteCount) throws IOException
            {
                // Progress counts bytes as the consumer reads them, so it advances only while the
                // body is being read.
                long bytesRead = super.read(sink, byteCount);
                // read() returns the number of bytes read, or -1 if this source is exhausted.
                totalBytesRead += bytesRead != -1 ? bytesRead : 0;
                if (progressListener != null && bytesRead != -1)
                    progressListener.onProgress((double)totalBytesRead / responseBody.contentLength());
                return bytesRead;
            }
        };
    }

    @Override
    public long contentLength() {
        return responseBody.contentLength();
    }

    @Override
    public w contentType() {
        return responseBody.contentType();
    }

    @Override
    public e source() {
        // Wrapped only once, so repeated source() calls share one counter and one buffer.
        if (bufferedSource == null)
            bufferedSource = l.a(wrapSource(responseBody.source()));

        return bufferedSource;
    }
}
