/*
 * Retrofit endpoint that GETs the "init" path relative to the client's base URL and parses the
 * body as Init.
 */
package com.dorvetia.piano.api;

import com.dorvetia.piano.api.models.Init;

import retrofit2.Call;
import retrofit2.http.GET;

public interface ApiInterface {
    @GET("init")
    Call<Init> init();
}
