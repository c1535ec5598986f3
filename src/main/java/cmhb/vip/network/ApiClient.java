/*
 * Builds one shared Retrofit setup and hands out the ApiService proxy made from it. The private
 * constructor runs once, when getService first touches SingletonHolder. It wires OkHttp with body
 * logging, a disk cache, 20-second timeouts and a token header, then adds the Gson and RxJava2
 * adapters. getService keeps the proxy in serviceCache, so later calls return that same object.
 */
package cmhb.vip.network;

import android.text.TextUtils;

import cmhb.vip.App;
import app.vip.utils.LogUtil;
import cmhb.vip.utils.session.AppSession;

import com.google.gson.GsonBuilder;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiClient {
    private Retrofit retrofit;
    private Map<Class, Object> serviceCache = new HashMap<>();

    // Adds the session token header to every request
    class AuthInterceptor implements Interceptor {
        @Override
        public Response intercept(Interceptor.Chain chain) throws IOException {
            Request.Builder builder = chain.request().newBuilder();
            // Read on each request, so a token set or cleared in AppSession applies to the next
            // call without rebuilding the client; a null or empty token sends no header.
            String token = AppSession.getToken();
            if (!TextUtils.isEmpty(token)) {
                builder.addHeader("LM-Token", token);
            }
            return chain.proceed(builder.build());
        }
    }

    /**
     * The JVM initializes this holder class, and so builds the ApiClient, only on first access and
     * only once.
     */
    private static class SingletonHolder {
        private static final ApiClient instance = new ApiClient();
    }

    private ApiClient() {
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
            @Override
            public void log(String message) {
                LogUtil.infoWithTag("NetworkManager", message);
            }
        });
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        // 100 MB response cache
        Cache cache = new Cache(new File(App.getInstance().getCacheDir(), "cache"), 104857600L);
        // Logging is an application interceptor and the token is a network interceptor. The logs
        // therefore show requests before LM-Token is added, and the header is added only when a
        // request goes to the network, not on cache hits.
        OkHttpClient okHttpClient = new OkHttpClient.Builder().readTimeout(20000L, TimeUnit.MILLISECONDS).connectTimeout(20000L, TimeUnit.MILLISECONDS).addInterceptor(loggingInterceptor).addNetworkInterceptor(new AuthInterceptor()).cache(cache).build();
        // The base URL comes from the cmhb.api.url system property, else a built-in default.
        // serializeNulls writes null fields as JSON null, and the RxJava2 factory lets ApiService
        // methods return Observable.
        this.retrofit = new Retrofit.Builder().client(okHttpClient).addConverterFactory(GsonConverterFactory.create(new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").serializeNulls().create())).addCallAdapterFactory(RxJava2CallAdapterFactory.create()).baseUrl(System.getProperty("cmhb.api.url", "http://redpacket.example:80/")).build();
    }

    public static ApiService getService() {
        ApiService apiService = (ApiService) SingletonHolder.instance.serviceCache.get(ApiService.class);
        if (apiService != null) {
            return apiService;
        }
        apiService = SingletonHolder.instance.retrofit.create(ApiService.class);
        SingletonHolder.instance.serviceCache.put(ApiService.class, apiService);
        return apiService;
    }
}
