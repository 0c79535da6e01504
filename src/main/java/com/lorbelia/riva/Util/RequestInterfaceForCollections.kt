/*
 * Declares three GETs that carry a caller-given Authorization header and builds them through
 * RequestInterface.retrofit(). They therefore share that client's URL rewrite, timeouts, Gson
 * decoding and RxJava setup.
 */
package com.lorbelia.riva.Util

import com.lorbelia.riva.HOME.Model.HomeNewResponse
import com.lorbelia.riva.HOME.Model.ParentCategoryResponseModel
import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Url

/** The home collections and the parent categories, with the mobile token. */
interface RequestInterfaceForCollections {

    @GET
    fun getHomeCollection(@Header("Authorization") token: String, @Url url: String): Observable<HomeNewResponse>

    @GET
    fun getParentCollection(@Header("Authorization") token: String, @Url url: String): Observable<ParentCategoryResponseModel>

    /**
     * The reply is decoded as a JSON array of MainCatModel.
     */
    @GET
    fun getCategoryList(@Header("Authorization") token: String, @Url url: String): Observable<List<com.lorbelia.riva.Category.Algolia.ExpandableRecyler.Model.MainCatModel>>

    companion object {
        // Each call builds a fresh Retrofit and proxy, while the OkHttpClient underneath stays
        // shared.
        fun create(): RequestInterfaceForCollections = RequestInterface.retrofit().create(RequestInterfaceForCollections::class.java)
    }
}
