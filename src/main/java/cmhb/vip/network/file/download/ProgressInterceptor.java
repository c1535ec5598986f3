package cmhb.vip.network.file.download;

import java.io.IOException;

import okhttp3.ad;
import okhttp3.v;

/**
 * 文件下载进度拦截器
 */

public class ProgressInterceptor implements v
{
    // 下载进度监听器
    private DownloadProgressListener progressListener;

    public ProgressInterceptor(DownloadProgressListener progressListener)
    {
        this.progressListener = progressListener;
    }

    @Override
    public ad intercept(v.a_2 chain) throws IOException
    {
        // Wraps the real response body so that reading it reports progress; the headers are
        // unchanged.
        ad originalResponse = chain.proceed(chain.request());
        return originalResponse.i()
                .a(new ProgressResponseBody(originalResponse.h(), progressListener))
                .a();
    }
}
