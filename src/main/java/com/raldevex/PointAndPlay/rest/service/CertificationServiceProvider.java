/*
 * Static factories build the HTTP client and the Retrofit interface that CertificationService
 * keeps. The client uses one timeout for connecting, writing and reading, and the cookie jar the
 * caller passes in. Retrofit pairs the Gson converter with the RxJava2 call adapter, so interface
 * methods return Singles that run only when subscribed.
 */
package com.raldevex.PointAndPlay.rest.service;

import android.util.Log;

import com.raldevex.utils.Debug;

import java.util.concurrent.TimeUnit;

import okhttp3.CookieJar;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class CertificationServiceProvider {
  private static final String TAG = CertificationServiceProvider.class.getSimpleName();
  public static final TimeUnit DEFAULT_TIME_UNIT = TimeUnit.SECONDS;

  /**
   * Retrofit requires the base URL to end with a slash and throws IllegalArgumentException
   * otherwise.
   */
  public static CertificationApi buildCertificationApi(String url, OkHttpClient httpClient) {
    Retrofit retrofit = new Retrofit.Builder()
        .baseUrl(url)
        .addConverterFactory(GsonConverterFactory.create())
        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        .client(httpClient)
        .build();

    if (Debug.REST) Log.d(TAG, retrofit.baseUrl().toString());
    // The returned proxy turns each annotated method into a request built on this base URL and
    // client.
    return retrofit.create(CertificationApi.class);
  }

  public static OkHttpClient buildHttpClient(int timeout, TimeUnit timeUnit, CookieJar cookieJar) {
    OkHttpClient.Builder builder = new OkHttpClient.Builder()
        .connectTimeout(timeout, timeUnit)
        .writeTimeout(timeout, timeUnit)
        .readTimeout(timeout, timeUnit)
        .cookieJar(cookieJar);

    // Only in debug builds, full request and response bodies are logged along with the chosen
    // timeout.
    if (Debug.REST) {
      HttpLoggingInterceptor logging = new HttpLoggingInterceptor()
          .setLevel(HttpLoggingInterceptor.Level.BODY);
      builder.addInterceptor(logging);
      Log.d(TAG, "HTTP timeout set: " + timeout + " (" + timeUnit + ")");
    }
    return builder.build();
  }
}
