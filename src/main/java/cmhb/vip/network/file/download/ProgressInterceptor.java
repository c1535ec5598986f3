/*
 * An OkHttp interceptor that lets the request proceed, then rebuilds the response with its body
 * wrapped in a ProgressResponseBody, keeping status and headers. Progress is reported only as the
 * caller reads the body, not during intercept.
 */
package cmhb.vip.network.file.download;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * 文件下载进度拦截器
 */

public class ProgressInterceptor implements Interceptor
{
    // 下载进度监听器
    private DownloadProgressListener progressListener;

    public ProgressInterceptor(DownloadProgressListener progressListener)
    {
        this.progressListener = progressListener;
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException
    {
        Response originalResponse = chain.proceed(chain.request());
        return originalResponse.newBuilder()
                .body(new ProgressResponseBody(originalResponse.body(), progressListener))
                .build();
    }
}
