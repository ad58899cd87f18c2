/*
 * Builds one lazily created Retrofit client for the backend. It uses Gson conversion that keeps
 * null fields and OkHttp connect, read and write timeouts of 60 seconds. Every call after the
 * first returns the cached instance.
 */
package com.talvania.gasstation.api;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class GasStationClient {

    private static Retrofit retrofitClient = null;
    // The system property "gasstation.server" points the app at another server, e.g. a local one.
    public static final String BASE_URL = System.getProperty("gasstation.server", "https://gs.gasstation.example");

    /**
     * The date format is only used on the first call, and later calls ignore their argument. A
     * null format leaves Gson's default date parsing in place.
     */
    public static Retrofit getClient(String dateformat) {
        if (retrofitClient == null) {

            Gson gson;
            OkHttpClient.Builder builder;

            if (dateformat != null) {
                // serializeNulls makes request bodies send null fields as JSON null instead of
                // dropping them.
                gson = new GsonBuilder().serializeNulls().setDateFormat(dateformat).create();
            }
            else {
                gson = new GsonBuilder().serializeNulls().create();
            }

            builder = new OkHttpClient.Builder()
                    .writeTimeout(60L, TimeUnit.SECONDS)
                    .readTimeout(60L, TimeUnit.SECONDS)
                    .connectTimeout(60L, TimeUnit.SECONDS);

            // The base URL is read once when the class loads, so changing the system property
            // afterwards has no effect.
            retrofitClient = new Retrofit.Builder()
                    .baseUrl(BASE_URL)
                    .addConverterFactory(GsonConverterFactory.create(gson))
                    .client(builder.build())
                    .build();
        }
        return retrofitClient;
    }
}
