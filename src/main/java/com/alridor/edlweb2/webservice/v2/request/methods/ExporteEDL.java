/*
 * Payload that carries one record's XML together with its identifier, the user identifier and the
 * authentication fields. The same class also acts as an OkHttp interceptor. It rebuilds each POST
 * request so the body is written Base64-encoded under the original content type, and lets other
 * methods pass through. The serialized fields and the interceptor logic share no state.
 */
package com.alridor.edlweb2.webservice.v2.request.methods;

import android.util.Base64;

import com.alridor.edlweb2.webservice.v2.request.MethodModel;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.Buffer;
import okio.BufferedSink;

import org.simpleframework.xml.Element;

public class ExporteEDL extends MethodModel implements Interceptor {

    @Element(name = "_auth_Token")
    private String authToken;

    @Element(name = "_auth_Login")
    private String authLogin;

    @Element(name = "_IdUser")
    private String idUser;

    @Element(name = "_IdEdl")
    private String idEdl;

    @Element(name = "_XML")
    private String xml;

    /**
     * The only optional element. No constructor fills it, so it stays unset unless setMd5 is
     * called.
     */
    @Element(name = "_MD5", required = false)
    private String md5;

    public ExporteEDL() {
    }

    /**
     * Fills every required element; md5 stays unset.
     */
    public ExporteEDL(String authToken, String authLogin, String idUser, String idEdl, String xml) {
        this.authToken = authToken;
        this.authLogin = authLogin;
        this.idUser = idUser;
        this.idEdl = idEdl;
        this.xml = xml;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Request.Builder newRequest = request.newBuilder();

        // Only POST bodies are swapped. A GET or any other method proceeds with an unchanged copy
        // built from the same request.
        if (request.method().equalsIgnoreCase("POST")) {
            newRequest = request.newBuilder().method(request.method(), encode(request.body()));
        }

        return chain.proceed(newRequest.build());
    }

    /**
     * Wraps the body lazily, so encoding happens only when OkHttp writes the request.
     * contentLength is not overridden, so OkHttp's default of -1 reports the length as unknown.
     */
    private RequestBody encode(final RequestBody body) {
        return new RequestBody() {
            @Override
            public MediaType contentType() {
                return body.contentType();
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                Buffer buffer = new Buffer();
                // The whole original body is buffered in memory first, because Base64.encode works
                // on a complete byte array. With the DEFAULT flag, 3 input bytes become 4
                // characters followed by a line break.
                body.writeTo(buffer);
                sink.write(Base64.encode(buffer.readByteArray(), Base64.DEFAULT));
                buffer.close();
                sink.close();
            }
        };
    }


    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

    public void setAuthLogin(String authLogin) {
        this.authLogin = authLogin;
    }

    public void setIdUser(String idUser) {
        this.idUser = idUser;
    }

    public void setIdEdl(String idEdl) {
        this.idEdl = idEdl;
    }

    public void setXml(String xml) {
        this.xml = xml;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }
}
