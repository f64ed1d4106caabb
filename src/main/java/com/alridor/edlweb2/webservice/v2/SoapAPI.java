/*
 * Declares the Retrofit calls that POST a SOAP envelope to the ASMX path, relative to the base
 * URL, and return the parsed response as an RxJava Single.
 */
package com.alridor.edlweb2.webservice.v2;

import com.alridor.edlweb2.webservice.v2.request.RequestEnvelope;
import com.alridor.edlweb2.webservice.v2.response.ResponseEnvelope;

import io.reactivex.Single;

import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Streaming;

public interface SoapAPI {

    String ASMX = "/ws_edl.asmx";

    @POST(ASMX)
    @Headers("Content-Type: application/soap+xml; charset=utf-8")
    Single<ResponseEnvelope> soapCallRx(@Body RequestEnvelope value);

    @POST(ASMX)
    @Streaming
    @Headers("Content-Type: application/soap+xml; charset=utf-8")
    Single<ResponseEnvelope> soapCallStreamingRx(@Body RequestEnvelope value);

}
