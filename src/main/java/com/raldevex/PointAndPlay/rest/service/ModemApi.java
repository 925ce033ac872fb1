/*
 * Retrofit declares the modem's function calls here. Almost all of them are GETs to cgiclient,
 * where the JSON string in the request query picks the modem function and the Java method only
 * fixes how the reply is read. The methods returning Completable report only success or failure
 * and ignore any body. The diagnostic report uses a separate path with no query, and getMacAddress
 * is the only method here that sends an Accept header.
 */
package com.raldevex.PointAndPlay.rest.service;

import com.raldevex.PointAndPlay.rest.model.beam.GetActiveBeamResponse;
import com.raldevex.PointAndPlay.rest.model.beam.GetBeamDataResponse;
import com.raldevex.PointAndPlay.rest.model.beam.GetExistingBeamsResponse;
import com.raldevex.PointAndPlay.rest.model.certification.ResponseMacAddressRootModel;
import com.raldevex.PointAndPlay.rest.model.installation.GetInstallationStateResponse;
import com.raldevex.PointAndPlay.rest.model.odu.GetActiveOduTypeResponse;
import com.raldevex.PointAndPlay.rest.model.odu.GetOduInformationResponse;
import com.raldevex.PointAndPlay.rest.model.odu.GetOduTypeDataResponse;
import com.raldevex.PointAndPlay.rest.model.odu.GetOduTypesResponse;
import com.raldevex.PointAndPlay.rest.model.odu.ResultResponse;
import com.raldevex.PointAndPlay.rest.model.pointing.GetPointingStateResponse;

import io.reactivex.Completable;
import io.reactivex.Single;

import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Query;

/**
 * Retrofit interface for network communication
 */
public interface ModemApi {

  /**
   * Completable discards the reply body, so only the transport and status outcome matters.
   */
  @GET("cgiclient")
  Completable startPointing(@Query("request") String request);

  @GET("cgiclient")
  Completable stopPointing(@Query("request") String request);

  @GET("cgiclient")
  Single<GetActiveBeamResponse> getActiveBeam(@Query("request") String request);

  @GET("cgiclient")
  Single<GetExistingBeamsResponse> getExistingBeams(@Query("request") String request);

  /**
   * The reply is bound to GetBeamDataResponse; its carrier lists come from dynamic keys rather
   * than fixed fields.
   */
  @GET("cgiclient")
  Single<GetBeamDataResponse> getBeamData(@Query("request") String request);

  /**
   * The set calls return a ResultResponse instead of completing silently, so callers can inspect
   * the modem's result.
   */
  @GET("cgiclient")
  Single<ResultResponse> setActiveBeam(@Query("request") String request);

  @GET("cgiclient")
  Single<ResultResponse> setActiveODUType(@Query("request") String request);

  @GET("cgiclient")
  Single<GetOduTypesResponse> getOduTypes(@Query("request") String request);

  @GET("cgiclient")
  Single<GetActiveOduTypeResponse> getActiveODUType(@Query("request") String request);

  @GET("cgiclient")
  Single<GetOduTypeDataResponse> getODUTypeData(@Query("request") String request);

  @GET("cgiclient")
  Single<GetOduInformationResponse> getODUInformation(@Query("request") String request);

  @GET("cgiclient")
  Single<GetPointingStateResponse> getPointingState(@Query("request") String request);

  @GET("cgiclient")
  Single<ResultResponse> setCertificationResult(@Query("request") String request);

  /**
   * This call returns the report body as a String rather than a parsed model and needs no request
   * query.
   */
  @GET("gui_diagnostic_report")
  Single<String> getDiagnosticReport();

  @GET("cgiclient")
  Single<GetInstallationStateResponse> getInstallationState(@Query("request") String request);

  @GET("cgiclient")
  Completable restartInstallation(@Query("request") String request);

  /**
   * Mirrors the MAC call in CertificationApi, with the same path, header and reply model.
   */
  @GET("cgiclient")
  @Headers("Accept: application/json")
  Single<ResponseMacAddressRootModel> getMacAddress(@Query("request") String request);
}
