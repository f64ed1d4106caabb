/*
 * Builds the Retrofit client for the SOAP calls, with request logging, three-minute timeouts and
 * Simple XML conversion of request and response bodies.
 */
package com.alridor.edlweb2.webservice.v2;

import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import org.simpleframework.xml.convert.AnnotationStrategy;
import org.simpleframework.xml.core.Persister;

import retrofit2.Retrofit;
import retrofit2.converter.simplexml.SimpleXmlConverterFactory;

public class WebService {

    private static final String WS_BASEURL = "https://ws.example/";
    /**
     * System property that points the app at another server, such as one on this machine. Its
     * value is a base URL ending with "/".
     */
    public static final String WS_BASEURL_PROPERTY = "edlweb2.ws.baseurl";
    public static final String WS_NAMESPACE = "http://ws-namespace.example/";

    /**
     * Each call builds a new OkHttp client and Retrofit instance, and nothing is cached. The base
     * URL comes from the system property when set and otherwise from the built-in constant.
     * Retrofit rejects a base URL that does not end with "/".
     */
    public static Retrofit getRetrofit() {
        // AnnotationStrategy lets Simple XML honour @Convert annotations on the envelope classes.
        Persister persister = new Persister(new AnnotationStrategy());
        OkHttpClient.Builder okHttpClient = new OkHttpClient.Builder();
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        // BASIC logs only the request and response lines, not headers or bodies.
        logging.setLevel(HttpLoggingInterceptor.Level.BASIC);
        // Connect, write and read each allow 180 seconds, so a stalled call can wait up to three
        // minutes per phase before failing.
        return new Retrofit.Builder()
                .baseUrl(System.getProperty(WS_BASEURL_PROPERTY, WS_BASEURL))
                .client(okHttpClient
                        .addInterceptor(logging)
                        .connectTimeout(180, TimeUnit.SECONDS)
                        .writeTimeout(180, TimeUnit.SECONDS)
                        .readTimeout(180, TimeUnit.SECONDS)
                        .build())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(SimpleXmlConverterFactory.create(persister))
                .build();
    }
}
