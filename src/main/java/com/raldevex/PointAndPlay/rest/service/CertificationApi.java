/*
 * Retrofit declares the certification calls here, and each returns an RxJava Single that runs only
 * when subscribed. The two cgiclient GETs pass a JSON function-name string as the request query,
 * and the other calls use relative paths that resolve against whatever base URL the Retrofit
 * instance was built with. CertificationService switches that base between the modem's cgi-bin
 * path and its certification REST path before each call.
 */
package com.raldevex.PointAndPlay.rest.service;

import com.raldevex.PointAndPlay.rest.model.certification.RequestAuthenticationModel;
import com.raldevex.PointAndPlay.rest.model.certification.RequestLocationValidationModel;
import com.raldevex.PointAndPlay.rest.model.certification.RequestStartCertificationModel;
import com.raldevex.PointAndPlay.rest.model.certification.ResponseAuthenticationModel;
import com.raldevex.PointAndPlay.rest.model.certification.ResponseCertificationStatusPollingModel;
import com.raldevex.PointAndPlay.rest.model.certification.ResponseLocationValidationModel;
import com.raldevex.PointAndPlay.rest.model.certification.ResponseMacAddressRootModel;
import com.raldevex.PointAndPlay.rest.model.certification.ResponseManagementIPAddressRootModel;

import io.reactivex.Single;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface CertificationApi {

    /**
     * The query value selects the modem function; CertificationService sends GetAirMACAddress here
     * and GetMgmtIpAddress in the next call.
     */
    @GET("cgiclient")
    @Headers("Accept: application/json")
    Single<ResponseMacAddressRootModel> getMacAddress(@Query("request") String request);

    @GET("cgiclient")
    @Headers("Accept: application/json")
    Single<ResponseManagementIPAddressRootModel> getManagementIPAddress(@Query("request") String request);

    /**
     * The JWT travels in the JSON body, and the reply only states whether certification is still
     * required.
     */
    @Headers("Accept: application/json")
    @POST("authentication")
    Single<ResponseAuthenticationModel> setAuthenticate(@Body RequestAuthenticationModel requestAuthenticationModel);

    @Headers("Accept: application/json")
    @POST("location/validation")
    Single<ResponseLocationValidationModel> validateLocation(@Body RequestLocationValidationModel requestLocationValidationModel);

    /**
     * This call reuses the authentication reply model, so a success carries nothing but
     * certificationRequired.
     */
    @Headers("Accept: application/json")
    @POST("start")
    Single<ResponseAuthenticationModel> startCertification(@Body RequestStartCertificationModel requestStartCertificationModel);

    /**
     * The device IP goes in the query string, and CertificationService publishes the reply object
     * unchanged.
     */
    @GET("status")
    @Headers("Accept: application/json")
    Single<ResponseCertificationStatusPollingModel> getStatusPolling(@Query("ip") String ip);
}
