/*
 * Makes one Retrofit client per factory and hands out typed service proxies from it. The
 * constructor reads the base address and wires a main-thread callback executor; createService can
 * then be called any number of times on that same client.
 */
package net.dalnevio.Util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

import net.dalnevio.R;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Retrofit on the app server's address (the server_url setting), with Gson. Callbacks run on the
 * main thread.
 */
public class ApiClientFactory {
    private final Retrofit retrofit;

    public ApiClientFactory(Context context) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        retrofit = new Retrofit.Builder()
                .baseUrl(context.getString(R.string.server_url) + "/")
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(new Executor() {
                    @Override
                    public void execute(Runnable command) {
                        mainHandler.post(command);
                    }
                })
                .build();
    }

    public <T> T createService(Class<T> service) {
        return retrofit.create(service);
    }
}
