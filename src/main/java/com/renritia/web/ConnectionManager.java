/*
 * Sends HTTP GET requests and form POST requests asynchronously through one OkHttp client held by
 * the single enum constant. Each outcome is posted to the default EventBus as an instance of the
 * response class the caller names. On a reply, that class is built reflectively from the status
 * code, the body text and the caller's Bundle. On a network failure, or any error while reading or
 * building, it is built with code 0 and a null body. Subscribers therefore pick up results by
 * event type instead of through a callback.
 */
package com.renritia.web;

import android.os.Bundle;
import android.support.v4.util.Pair;

import com.renritia.web.response.BaseResponse;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;

public enum  ConnectionManager {

    INSTANCE;

    public static final int CODE_OK = 200;

    /**
     * Both values are milliseconds, so each timeout is twelve seconds.
     */
    private static final int CONNECTION_TIMEOUT = 12000;
    private static final int READ_TIMEOUT = 12000;

    private OkHttpClient client;

    ConnectionManager() {
        if (client == null) {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            builder.connectTimeout(CONNECTION_TIMEOUT, TimeUnit.MILLISECONDS);
            builder.readTimeout(READ_TIMEOUT, TimeUnit.MILLISECONDS);
            client = builder.build();
        }
    }

    /**
     * Returns at once because the request runs on OkHttp's dispatcher threads. Events are
     * therefore posted from a background thread.
     */
    public void newGetCall(String url, List<Pair<String, String>> headers, final Bundle params, final Class<? extends BaseResponse> classType) {
        Request.Builder builder = new Request.Builder().url(url);

        if (headers != null) {
            for (Pair<String, String> h : headers) {
                builder.addHeader(h.first, h.second);
            }
        }

        Request request = builder.build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                try {
                    // The class must have a public (int, String, Bundle) constructor. Code 0 marks
                    // failure, and because BaseResponse parses only on 200, the parsed fields keep
                    // their defaults.
                    EventBus.getDefault().post(classType.getConstructor(int.class, String.class, Bundle.class).newInstance(0, null, params));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                int responseCode = response.code();
                try {
                    String responseBody = response.body().string();
                    EventBus.getDefault().post(classType.getConstructor(int.class, String.class, Bundle.class).newInstance(responseCode, responseBody, params));
                } catch (Exception e) {
                    // Reading the body or building the event failed, so this falls back to the
                    // code-0 event. An exception thrown from a response constructor's parsing also
                    // ends up here.
                    onFailure(call, new IOException(e));
                }
            }
        });
    }

    /**
     * Each body pair becomes a form-encoded field in list order. If bodyParams is null, no body is
     * attached, so the builder keeps its default method and the request is sent as a GET.
     */
    public void newPostCall(String url, List<Pair<String, String>> headers, List<Pair<String, String>> bodyParams, final Bundle params, final Class<? extends BaseResponse> classType) {
        Request.Builder builder = new Request.Builder().url(url);

        if (headers != null) {
            for (Pair<String, String> h : headers) {
                builder.addHeader(h.first, h.second);
            }
        }

        if (bodyParams != null) {
            FormBody.Builder bodyBuilder = new FormBody.Builder();
            for (Pair<String, String> p : bodyParams) {
                bodyBuilder.add(p.first, p.second);
            }
            builder.post(bodyBuilder.build());
        }

        Request request = builder.build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                try {
                    EventBus.getDefault().post(classType.getConstructor(int.class, String.class, Bundle.class).newInstance(0, null, params));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                int responseCode = response.code();
                try {
                    String responseBody = response.body().string();
                    EventBus.getDefault().post(classType.getConstructor(int.class, String.class, Bundle.class).newInstance(responseCode, responseBody, params));
                } catch (Exception e) {
                    onFailure(call, new IOException(e));
                }
            }
        });
    }
}
