/*
 * Builds the Retrofit service for the app's three POST endpoints, with the base URL taken from a
 * string resource and Gson converting the bodies. When the SPHelper debug flag is set, requests go
 * through an OkHttp client whose interceptor puts a fixed debug-session Cookie header on every
 * request. Each getApiService call builds a new client and Retrofit instance and also stores the
 * result in a static field.
 */
package com.valrovel.camclientes.http;

import android.content.Context;

import com.valrovel.camclientes.R;
import com.valrovel.camclientes.utils.SPHelper;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.POST;

public class APIManager {
    private static ApiEndpointService apiService;
    private static SPHelper _sp;
    private Context ctx;

    public APIManager(Context ctx) {
        this.ctx = ctx;
        // _sp is static, so constructing another APIManager replaces the helper every instance
        // reads.
        this._sp = new SPHelper(ctx);
    }

    public ApiEndpointService getApiService() {
        OkHttpClient client = null;

        // The client is built and passed to Retrofit only in debug; otherwise Retrofit creates its
        // own default OkHttpClient.
        if (this._sp.isDebug()) {
            OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
            httpClient.addInterceptor(new Interceptor() {
                @Override
                public Response intercept(Chain chain) throws IOException {
                    Request original = chain.request();

                    // Request customization: add request headers
                    Request.Builder requestBuilder = original.newBuilder()
                            .header("Cookie", "XDEBUG_SESSION=PHPSTORM");

                    Request request = requestBuilder.build();
                    return chain.proceed(request);
                }
            });
            client = httpClient.build();
        }

        Retrofit.Builder retrofitBuilder = new Retrofit.Builder()
                .baseUrl(this.ctx.getString(R.string.endpoint_base_url))
                .addConverterFactory(GsonConverterFactory.create());

        if (this._sp.isDebug()) {
            retrofitBuilder.client(client);
        }

        Retrofit retrofit = retrofitBuilder.build();
        this.apiService = retrofit.create(ApiEndpointService.class);
        return this.apiService;
    }

    /**
     * Each call posts its argument as a JSON body. downloadDocument returns the raw ResponseBody,
     * so the document bytes are left unparsed for the caller to read.
     */
    public interface ApiEndpointService {
        @POST("api/login")
        Call<ResponseApi> login(@Body ApiLogin data);

        @POST("api/getPolizas")
        Call<ResponseApiGetPolizas> getPolizas(@Body ApiLogin data);

        @POST("api/descarga")
        Call<ResponseBody> downloadDocument(@Body ApiDescargaDocumento data);

    }
}
