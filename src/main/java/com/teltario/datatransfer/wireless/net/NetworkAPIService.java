/*
 * Retrofit interface with one GET call whose full URL is supplied per request; it returns the raw
 * response body.
 */
package com.teltario.datatransfer.wireless.net;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Url;

public interface NetworkAPIService {

    @GET
    Call<ResponseBody> downloadBlackAppList(@Url String fileUrl);

}
