// Stand-in for the base library com.hy.core (not served): builds the real Retrofit + Gson API client.
package com.hy.core.net;

import android.os.Handler;
import android.os.Looper;

import com.hy.core.util.GSONUtils;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitUtils {

    private static String sBaseUrl;
    private static Retrofit sRetrofit;

    /** Sets the server address; the next newInstance builds its client against it. */
    public static synchronized void setBaseUrl(String baseUrl) {
        sBaseUrl = baseUrl.endsWith("/") ? baseUrl : baseUrl + "/";
        sRetrofit = null;
    }

    public static synchronized <T> T newInstance(Class<T> service) {
        if (sBaseUrl == null) {
            throw new IllegalStateException("RetrofitUtils.setBaseUrl was not called");
        }
        if (sRetrofit == null) {
            sRetrofit = new Retrofit.Builder()
                    .baseUrl(sBaseUrl)
                    .addConverterFactory(GsonConverterFactory.create(GSONUtils.newInstance()))
                    // callbacks touch views, so they run on the main thread
                    .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                    .build();
        }
        return sRetrofit.create(service);
    }
}
