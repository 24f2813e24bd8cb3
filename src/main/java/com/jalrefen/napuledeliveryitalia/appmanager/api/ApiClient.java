package com.jalrefen.napuledeliveryitalia.appmanager.api;

import android.os.Handler;
import android.os.Looper;

import com.jalrefen.napuledeliveryitalia.appmanager.constant.Constant;

import java.util.concurrent.Executor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The backend's REST API. The system property "api.base.url" points it at another server than
 * Constant.API_BASE_URL (the backend replacement on this machine, see README).
 */
public class ApiClient {

    private static Retrofit retrofit = null;
    private static ApiService apiService = null;

    public static ApiService getClient() {
        String baseUrl = System.getProperty("api.base.url", Constant.API_BASE_URL);
        if (retrofit == null || !retrofit.baseUrl().toString().equals(baseUrl)) {
            final Handler mainHandler = new Handler(Looper.getMainLooper());
            retrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .addConverterFactory(GsonConverterFactory.create())
                    // replies reach the screens on the main thread, as on a phone
                    .callbackExecutor(new Executor() {
                        @Override
                        public void execute(Runnable command) {
                            mainHandler.post(command);
                        }
                    })
                    .build();
            apiService = retrofit.create(ApiService.class);
        }
        return apiService;
    }
}
