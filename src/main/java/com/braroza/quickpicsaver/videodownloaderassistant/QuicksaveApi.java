/*
 * Retrofit interface with callbacks: a form POST sending a photo id to /savebyid for a
 * QuickPhoto2, and a GET for QuickVersion.
 */
package com.braroza.quickpicsaver.videodownloaderassistant;

import retrofit.Callback;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.POST;

public interface QuicksaveApi
{
    @FormUrlEncoded
    @POST("/savebyid")
    void fetchMediaInfo(@Field("dattran_id") String photoId, Callback<QuickPhoto2> callback);

    @GET("/instasave/check_version")
    void getVersion(Callback<QuickVersion> callback);

}
