/*
 * Wraps an OkHttp response body so that reading it reports download progress. Length and type
 * calls go straight to the wrapped body; source() wraps its stream in a ForwardingSource that adds
 * up the bytes read and passes the running fraction of contentLength to the listener.
 */
package cmhb.vip.network.file.download;

import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

/**
 * 文件下载进度响应体
 */

public class ProgressResponseBody extends ResponseBody
{
    private ResponseBody responseBody;
    private DownloadProgressListener progressListener;
    private BufferedSource bufferedSource;

    public ProgressResponseBody(ResponseBody responseBody, DownloadProgressListener progressListener)
    {
        this.responseBody = responseBody;
        this.progressListener = progressListener;
    }

    private Source wrapSource(Source source)
    {
        return new ForwardingSource(source)
        {
            long totalBytesRead = 0L;

            @Override
            public long read(Buffer sink, long byteCount) throws IOException
            {
                // Example: with contentLength 2000 and reads of 500 bytes, the listener gets 0.25,
                // 0.5, 0.75, then 1.0; it runs on whichever thread reads the body.
                long bytesRead = super.read(sink, byteCount);
                // read() returns the number of bytes read, or -1 if this source is exhausted.
                totalBytesRead += bytesRead != -1 ? bytesRead : 0;
                // A body of unknown length (-1) has no fraction to report.
                if (progressListener != null && bytesRead != -1 && responseBody.contentLength() > 0)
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
    public MediaType contentType() {
        return responseBody.contentType();
    }

    @Override
    public BufferedSource source() {
        // Cached so repeated source() calls share one wrapper and one byte counter instead of
        // restarting the count.
        if (bufferedSource == null)
            bufferedSource = Okio.buffer(wrapSource(responseBody.source()));

        return bufferedSource;
    }
}
