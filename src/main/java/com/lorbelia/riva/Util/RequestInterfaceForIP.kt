/*
 * Declares two Retrofit GET calls whose whole address each caller passes through @Url, answered as
 * RxJava Observables of the parsed response models; create() builds them on the Retrofit instance
 * that RequestInterface.retrofit() returns.
 */
package com.lorbelia.riva.Util

import com.lorbelia.riva.HOME.Model.GetTokenResponseModel
import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.Url

/** The token call and the IP-to-country lookup. */
interface RequestInterfaceForIP {

    @GET
    fun getToken(@Url url: String): Observable<GetTokenResponseModel>

    @GET
    fun getCurrentLocationFromIp(@Url url: String): Observable<CurrentLocationResponseModel>

    companion object {
        fun create(): RequestInterfaceForIP = RequestInterface.retrofit().create(RequestInterfaceForIP::class.java)
    }
}
