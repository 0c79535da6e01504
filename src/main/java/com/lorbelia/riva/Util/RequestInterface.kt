/*
 * Declares the app's Retrofit calls to the store backend and builds the one client behind them.
 * The calls cover addresses, cart, checkout and orders, wishlist, login and OTP, profile, and
 * store lookup. The caller passes a full URL and, for POSTs, a model that Gson writes as the JSON
 * body; the reply is decoded into the declared model. The companion's lazy OkHttpClient sends
 * every outgoing URL through Global.backendUrl. retrofit() wires that client with Gson and RxJava
 * 2 so RequestInterfaceForCollections can reuse the same setup.
 */
package com.lorbelia.riva.Util

import com.google.gson.JsonObject
import com.lorbelia.riva.Address.AddaddressData
import com.lorbelia.riva.Address.AddressData
import com.lorbelia.riva.Address.Model.AddRequestModel
import com.lorbelia.riva.Address.Model.EditRequestModel
import com.lorbelia.riva.Checkout.Model.OrderRequest
import com.lorbelia.riva.Checkout.Model.OrderResponseModel
import com.lorbelia.riva.Checkout.Model.UpdatePayReqModel
import com.lorbelia.riva.HOME.Model.ProductDetail
import com.lorbelia.riva.Login.Model.AddCartRequestModel
import com.lorbelia.riva.Login.Model.AddCartResponseModel
import com.lorbelia.riva.MyCart.AddToCartItemData
import com.lorbelia.riva.MyCart.CartResponseModel
import com.lorbelia.riva.MyCart.StockRequestModel
import com.lorbelia.riva.MyCart.StockResponseModel
import com.lorbelia.riva.MyCart.StockResponseModel_NOADD
import com.lorbelia.riva.MyCart.UpdateCartRequst
import com.lorbelia.riva.MyCart.UpdateSizeRequest
import com.lorbelia.riva.CMS.CMSResponseModel
import com.lorbelia.riva.Category.Algolia.Editorials.Model.StatusModel
import com.lorbelia.riva.ChangeStore.SelectStoreData
import com.lorbelia.riva.Checkout.Model.CouponRequestModel
import com.lorbelia.riva.Checkout.Model.CouponResponseModel
import com.lorbelia.riva.FAQ.FAQModel
import com.lorbelia.riva.ForgotPassword.ForgotPasswordResponseModel
import com.lorbelia.riva.Login.Model.LoginRequestModel
import com.lorbelia.riva.Login.Model.LoginResponseModel
import com.lorbelia.riva.Login.SocialRequestModel
import com.lorbelia.riva.MyAccount.ApplyCreditResponseModel
import com.lorbelia.riva.MyAccount.PushResponseModel
import com.lorbelia.riva.MyAccount.RemoveStoreCreditRequestModel
import com.lorbelia.riva.MyAccount.StoreCreditTransResponseModel
import com.lorbelia.riva.MyAccount.model.GetCommReqModel
import com.lorbelia.riva.MyAccount.model.GetCommunicationResponseModel
import com.lorbelia.riva.OrderDetails.CancelOrderResponseModel
import com.lorbelia.riva.OrderDetails.OrderCancelRequestModel
import com.lorbelia.riva.OrderDetails.model.FirstOrderRequestModel
import com.lorbelia.riva.OrderDetails.model.FirstOrderResponseModel
import com.lorbelia.riva.OrderHistory.Model.OrderModel
import com.lorbelia.riva.Otp.Model.ChangeNumberRequest
import com.lorbelia.riva.Otp.Model.ChangeNumberResponse
import com.lorbelia.riva.Otp.Model.OtpRequestModel
import com.lorbelia.riva.Otp.Model.OtpResponseModel
import com.lorbelia.riva.Otp.Model.ResendOtpReqModel
import com.lorbelia.riva.Otp.Model.ResendOtpResponseModel
import com.lorbelia.riva.Profile.EditProfileRequestModel
import com.lorbelia.riva.Profile.EditProfileResponseModel
import com.lorbelia.riva.Profile.model.DeleteAddressModel
import com.lorbelia.riva.Profile.model.DeleteAddressResponseModel
import com.lorbelia.riva.RegisterMain.RegisterRequestModel
import com.lorbelia.riva.RegisterMain.RegisterResponseModel
import com.lorbelia.riva.ReturnExchange.ReturnRequestModel
import com.lorbelia.riva.ReturnExchange.ReturnResponseModel
import com.lorbelia.riva.StoreResponseModel
import com.lorbelia.riva.Wishlist.AddToWishLishModel
import com.lorbelia.riva.Wishlist.Model.MoveToCartRequest
import com.lorbelia.riva.Wishlist.MoveTOWishlist
import com.lorbelia.riva.Wishlist.RemoveFromWishList
import com.lorbelia.riva.Wishlist.WIshListtemData
import io.reactivex.Observable
import okhttp3.OkHttpClient
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Url
import java.util.concurrent.TimeUnit

/**
 * The store's REST backend. Every call takes the whole URL (built from Global.DOMAIN or
 * SECONDARY_DOMAIN); calls to SECONDARY_DOMAIN also carry the mobile token.
 */
interface RequestInterface {

    /**
     * Like every Observable method here, the request is sent only when the Observable is
     * subscribed, and again on each new subscription. A non-2xx status arrives in onError as an
     * HttpException.
     */
    @POST
    fun addAddress(@Url url: String, @Body body: AddRequestModel): Observable<AddaddressData>

    @POST
    fun editAddress(@Url url: String, @Body body: EditRequestModel): Observable<AddaddressData>

    @GET
    fun getAddressList(@Url url: String): Observable<AddressData>

    @POST
    fun addCART(@Url url: String, @Body body: AddCartRequestModel): Observable<AddCartResponseModel>

    /**
     * Decoded from a JSON array into a mutable ArrayList, while the other array-valued calls
     * return List.
     */
    @GET
    fun getCartItems(@Url url: String): Observable<ArrayList<CartResponseModel>>

    /**
     * updateCart and updateSize both decode their reply into AddToCartItemData.
     */
    @POST
    fun updateCart(@Url url: String, @Body body: UpdateCartRequst): Observable<AddToCartItemData>

    @POST
    fun updateSize(@Url url: String, @Body body: UpdateSizeRequest): Observable<AddToCartItemData>

    @POST
    fun checkCartItemStock(@Url url: String, @Body body: StockRequestModel): Observable<StockResponseModel>

    @POST
    fun createOrder(@Url url: String, @Body body: OrderRequest): Observable<OrderResponseModel>

    /**
     * Shares OrderResponseModel with createOrder, and getOrderDetails decodes a JSON array of the
     * same model.
     */
    @POST
    fun updatePayment(@Url url: String, @Body body: UpdatePayReqModel): Observable<OrderResponseModel>

    @GET
    fun getProductDetail(@Url url: String): Observable<List<ProductDetail>>

    @GET
    fun getOrderDetails(@Url url: String): Observable<List<OrderResponseModel>>

    /**
     * Sends the same StockRequestModel body as checkCartItemStock and differs only in the model
     * the reply is decoded into, so the caller chooses by the reply shape it expects.
     */
    @POST
    fun checkCartItemStock_NOADDRESS(@Url url: String, @Body body: StockRequestModel): Observable<StockResponseModel_NOADD>

    @POST
    fun removeAddressList(@Url url: String, @Body body: DeleteAddressModel): Observable<DeleteAddressResponseModel>

    @POST
    fun moveToWishlist(@Url url: String, @Body body: MoveTOWishlist): Observable<WIshListtemData>

    @POST
    fun applyCredit(@Url url: String, @Body body: RemoveStoreCreditRequestModel): Observable<ApplyCreditResponseModel>

    @POST
    fun redeemCoupon(@Url url: String, @Body body: CouponRequestModel): Observable<CouponResponseModel>

    @POST
    fun cancelOrder(@Url url: String, @Body body: OrderCancelRequestModel): Observable<CancelOrderResponseModel>

    @POST
    fun changeNumber(@Url url: String, @Body body: ChangeNumberRequest): Observable<ChangeNumberResponse>

    @POST
    fun resendOtp(@Url url: String, @Body body: ResendOtpReqModel): Observable<ResendOtpResponseModel>

    @POST
    fun verifyOtp(@Url url: String, @Body body: OtpRequestModel): Observable<OtpResponseModel>

    @GET
    fun getOrders(@Url url: String): Observable<List<OrderModel>>

    /**
     * This is the only method that returns a Call rather than an Observable, so the RxJava adapter
     * is not used. Nothing is sent until the caller runs execute() or enqueue(). A Call runs only
     * once, so it must be cloned to retry.
     */
    @POST
    fun firstOrder(@Url url: String, @Body body: FirstOrderRequestModel): Call<FirstOrderResponseModel>

    /**
     * Every wishlist call, including adds, removes, moves and the fetch, decodes its reply into
     * WIshListtemData, and moveToWishlist does too.
     */
    @POST
    fun addToWishlist(@Url url: String, @Body body: AddToWishLishModel): Observable<WIshListtemData>

    @POST
    fun removeFromWishlist(@Url url: String, @Body body: RemoveFromWishList): Observable<WIshListtemData>

    @GET
    fun getWishist(@Url url: String): Observable<WIshListtemData>

    @POST
    fun moveWishlistToCart(@Url url: String, @Body body: MoveToCartRequest): Observable<WIshListtemData>

    @POST
    fun loginUser(@Url url: String, @Body body: LoginRequestModel): Observable<LoginResponseModel>

    /**
     * socialLogin and socialRegister send the same SocialRequestModel body but decode into the
     * login and register reply models respectively.
     */
    @POST
    fun socialLogin(@Url url: String, @Body body: SocialRequestModel): Observable<LoginResponseModel>

    @POST
    fun socialRegister(@Url url: String, @Body body: SocialRequestModel): Observable<RegisterResponseModel>

    @POST
    fun registerUser(@Url url: String, @Body body: RegisterRequestModel): Observable<RegisterResponseModel>

    @GET
    fun getPassword(@Url url: String): Observable<ForgotPasswordResponseModel>

    @POST
    fun editProfile(@Url url: String, @Body body: EditProfileRequestModel): Observable<EditProfileResponseModel>

    @GET
    fun getStoreCreditTransactions(@Url url: String): Observable<StoreCreditTransResponseModel>

    @POST
    fun getCommunicationPreference(@Url url: String, @Body body: GetCommReqModel): Observable<GetCommunicationResponseModel>

    /**
     * The body is a raw Gson JsonObject that is written out as it is, while the reply uses the
     * same model as getCommunicationPreference.
     */
    @POST
    fun saveCommunicationPreference(@Url url: String, @Body body: JsonObject): Observable<GetCommunicationResponseModel>

    @GET
    fun getPushToggle(@Url url: String): Observable<PushResponseModel>

    @GET
    fun getCountryStores(@Url url: String): Observable<SelectStoreData>

    @GET
    fun getProductByBarcode(@Url url: String): Observable<com.lorbelia.riva.BarcodeScanner.BarcodeResponseModel>

    @GET
    fun getStoreList(@Url url: String): Observable<List<com.lorbelia.riva.Stores.StoreData>>

    @GET
    fun getStoreInSplash(@Url url: String): Observable<StoreResponseModel>

    /**
     * This call and the next three take the Authorization value from the caller as a non-null
     * String and send it verbatim, so any scheme prefix must already be in it.
     */
    @GET
    fun getAboutUs(@Header("Authorization") token: String, @Url url: String): Observable<CMSResponseModel>

    @GET
    fun getFAQ(@Header("Authorization") token: String, @Url url: String): Observable<FAQModel>

    @GET
    fun getEditorials(@Header("Authorization") token: String, @Url url: String): Observable<StatusModel>

    @POST
    fun returnOrder(@Header("Authorization") token: String, @Url url: String, @Body body: ReturnRequestModel): Observable<ReturnResponseModel>

    companion object {
        // One client serves every service built from retrofit(). It is created on first use under
        // Kotlin's synchronized lazy, so all of them share the connection pool, the URL rewrite,
        // and the 30 s connect and 60 s read timeouts.
        private val client: OkHttpClient by lazy {
            OkHttpClient.Builder()
                .addInterceptor { chain ->
                    val request = chain.request()
                    // Rebuilds each request with the URL that Global.backendUrl returns for the
                    // original. newBuilder() keeps the method, headers and body, so only the
                    // address changes, and this holds for both interfaces.
                    chain.proceed(request.newBuilder().url(Global.backendUrl(request.url().toString())).build())
                }
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .build()
        }

        /** A Retrofit builder with Gson and RxJava 2; every call gives its whole URL. */
        fun retrofit(): Retrofit = Retrofit.Builder()
            .baseUrl(Global.backend())
            .client(client)
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build()

        // Builds a new Retrofit and proxy on every call, and all of them share the single lazy
        // client.
        fun create(): RequestInterface = retrofit().create(RequestInterface::class.java)
    }
}
