/*
 * Declares the backend endpoints as a Retrofit interface: each method builds an HTTP request whose
 * form fields, multipart parts or query parameters come from its arguments. It returns a cold
 * RxJava Observable that sends the request when subscribed to. Because results are wrapped in
 * Response, non-2xx replies arrive as emitted items whose error body can go to ApiClient.getError,
 * while network failures go to onError.
 */
package com.elrotix.xllaundrypartner.repository.reset

import com.elrotix.xllaundrypartner.repository.response.CMSListApiResponse
import com.elrotix.xllaundrypartner.repository.response.CheckEmailMobileApiResponse
import com.elrotix.xllaundrypartner.repository.response.DeliveryStaffListApiResponse
import com.elrotix.xllaundrypartner.repository.response.GetEarnJobApiResponse
import com.elrotix.xllaundrypartner.repository.response.GetProfileResponse
import com.elrotix.xllaundrypartner.repository.response.LabelListResponse
import com.elrotix.xllaundrypartner.repository.response.LanguageListResponse
import com.elrotix.xllaundrypartner.repository.response.NotificationApiResponse
import com.elrotix.xllaundrypartner.repository.response.OrderActionApiResponse
import com.elrotix.xllaundrypartner.repository.response.OrdersApiResponse
import com.elrotix.xllaundrypartner.repository.response.SignInApiResponse
import com.elrotix.xllaundrypartner.repository.response.SuccessResponse
import com.elrotix.xllaundrypartner.repository.response.UpdatePriceAfterWeightApiResponce

import io.reactivex.Observable

import okhttp3.MultipartBody
import okhttp3.RequestBody

import retrofit2.Response
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Query

interface ApiService {

    /**
     * Null parts are left out of the multipart body, so callers can send only the fields they set;
     * profilephoto carries its own part name and file.
     */
    @Multipart
    @POST("partner/update-profile")
    fun updateProfileApi(
        @Part("code") _code: RequestBody,
        @Part("user_id") _user_id: RequestBody,
        @Part("name") _name: RequestBody?,
        @Part("mobile_country_code") _mobile_country_code: RequestBody?,
        @Part("mobile") _mobile: RequestBody?,
        @Part("is_notification") _is_notification: RequestBody?,
        @Part profilephoto: MultipartBody.Part?
    ): Observable<Response<SignInApiResponse>>

    /**
     * Posts to the same update-profile path as updateProfileApi but sends only availability_status
     * alongside code and user_id.
     */
    @Multipart
    @POST("partner/update-profile")
    fun updateProfileOnlineStatusApi(
        @Part("code") _code: RequestBody,
        @Part("user_id") _user_id: RequestBody,
        @Part("availability_status") _availability_status: RequestBody
    ): Observable<Response<SignInApiResponse>>


    /**
     * Auth Api
     */
    @FormUrlEncoded
    @POST("auth/check-email-mobile-exists")
    fun checkEmailMobileApi(
        @Field("code") _code: String,
        @Field("email") _email: String,
        @Field("mobile_country_code") _mobile_country_code: String,
        @Field("mobile") _mobile: String,
        @Field("name") _name: String
    ): Observable<Response<CheckEmailMobileApiResponse>>


    /**
     * player_id travels with the credentials, and the reply has the same SignInApiResponse type as
     * the profile updates.
     */
    @FormUrlEncoded
    @POST("auth/sign-in-partner")
    fun signInApi(
        @Field("code") _code: String,
        @Field("password") _password: String,
        @Field("email") _email: String,
        @Field("mobile_country_code") _mobile_country_code: String,
        @Field("mobile") _mobile: String,
        @Field("player_id") _player_id: String
    ): Observable<Response<SignInApiResponse>>

    /**
     * The resend and verify calls key on verify_mobile_id, unlike the forgot-password calls, which
     * send email and mobile fields.
     */
    @FormUrlEncoded
    @POST("auth/resend-otp-verify-mobile")
    fun resendOTPApi(
        @Field("code") _code: String,
        @Field("verify_mobile_id") _verify_mobile_id: String,
        @Field("name") _name: String
    ): Observable<Response<CheckEmailMobileApiResponse>>

    /**
     * Sends the entered otp against the same verify_mobile_id that resendOTPApi uses.
     */
    @FormUrlEncoded
    @POST("auth/verify-mobile")
    fun verifyOTPApi(
        @Field("code") _code: String,
        @Field("verify_mobile_id") _verify_mobile_id: String,
        @Field("otp") _otp: String
    ): Observable<Response<SuccessResponse>>


    /**
     * code and type go into the query string, where Retrofit URL-encodes them.
     */
    @GET("cms/list")
    fun getCMSListApi(
        @Query("code") _code: String,
        @Query("type") _type: String
    ): Observable<Response<CMSListApiResponse>>


    /**
     * The forgot-password endpoints share the email, mobile_country_code and mobile fields;
     * verifyForgotPasswordApi adds otp, and resetPasswordApi adds password.
     */
    @FormUrlEncoded
    @POST("auth/forgot-password-partner")
    fun forgotPasswordApi(
        @Field("code") _code: String,
        @Field("email") _email: String,
        @Field("mobile_country_code") _mobile_country_code: String,
        @Field("mobile") _mobile: String
    ): Observable<Response<CheckEmailMobileApiResponse>>

    @FormUrlEncoded
    @POST("auth/verify-otp-partner")
    fun verifyForgotPasswordApi(
        @Field("code") _code: String,
        @Field("email") _email: String,
        @Field("mobile_country_code") _mobile_country_code: String,
        @Field("mobile") _mobile: String,
        @Field("otp") _otp: String
    ): Observable<Response<SuccessResponse>>

    @FormUrlEncoded
    @POST("auth/reset-password-partner")
    fun resetPasswordApi(
        @Field("code") _code: String,
        @Field("email") _email: String,
        @Field("mobile_country_code") _mobile_country_code: String,
        @Field("mobile") _mobile: String,
        @Field("password") _password: String
    ): Observable<Response<SuccessResponse>>

    /**
     * The second argument is sent under the user_id field name, whatever the parameter is called.
     */
    @FormUrlEncoded
    @POST("partner/change-password")
    fun changePasswordApi(
        @Field("code") _code: String,
        @Field("user_id") _password: String,
        @Field("old_password") _old_password: String,
        @Field("new_password") _new_password: String

    ): Observable<Response<SuccessResponse>>

    /**
     * Unlike the profile updates, which are multipart POSTs, reading the profile is a plain GET
     * with query parameters.
     */
    @GET("partner/get-profile")
    fun getDisplayProfileApi(
        @Query("code") _code: String,
        @Query("user_id") _user_id: String
    ): Observable<Response<GetProfileResponse>>

    /**
     * Logout and account deletion share this path; on the client side they differ only in the type
     * and action query values.
     */
    @GET("auth/logout-delete-account")
    fun logoutDeleteApi(
        @Query("code") _code: String,
        @Query("type") _type: String,
        @Query("action") _action: String,
        @Query("user_id") _user_id: String
    ): Observable<Response<SuccessResponse>>

    /**
     * getOrdersApi and getMyOrdersApi return the same OrdersApiResponse type; my-orders adds a
     * type query parameter.
     */
    @GET("partner/orders")
    fun getOrdersApi(
        @Query("code") _code: String,
        @Query("user_id") _user_id: String
    ): Observable<Response<OrdersApiResponse>>

    @GET("partner/my-orders")
    fun getMyOrdersApi(
        @Query("code") _code: String,
        @Query("user_id") _user_id: String,
        @Query("type") _type: String
    ): Observable<Response<OrdersApiResponse>>

    /**
     * order_id is typed Any and Retrofit turns it into text with toString, so an Int 42 is sent as
     * "42".
     */
    @FormUrlEncoded
    @POST("partner/order-action")
    fun orderActionApi(
        @Field("code") _code: String,
        @Field("user_id") _user_id: String,
        @Field("order_id") _order_id: Any,
        @Field("action") _action: String,
        @Field("assign_type") _assign_type: String,
        @Field("delivery_staff_id") _delivery_staff_id: String,
        @Field("weight") _weight: String
    ): Observable<Response<OrderActionApiResponse>>

    /**
     * total and is_android are converted with toString, so 12.5 becomes "12.5" and true becomes
     * "true"; the reply reuses OrdersApiResponse.
     */
    @FormUrlEncoded
    @POST("partner/change-cart-price")
    fun getChangeCartPriceApi(
        @Field("code") _code: String,
        @Field("user_id") _user_id: String,
        @Field("order_id") _order_id: String,
        @Field("data") _data: String,
        @Field("total") _price: Double,
        @Field("reason") _reason: String,
        @Field("is_android") _is_android: Boolean
    ): Observable<Response<OrdersApiResponse>>

    /**
     * As in orderActionApi, weight goes out as a string, so its number format is left to the
     * caller.
     */
    @FormUrlEncoded
    @POST("partner/updated-price-after-weight")
    fun getUpdatePriceAfterWeightApi(
        @Field("code") _code: String,
        @Field("user_id") _user_id: String,
        @Field("order_id") _order_id: String,
        @Field("weight") _weight: String
    ): Observable<Response<UpdatePriceAfterWeightApiResponce>>

    @GET("partner/get-earn-job")
    fun getEarnJobApi(
        @Query("code") _code: String,
        @Query("user_id") _user_id: String
    ): Observable<Response<GetEarnJobApiResponse>>

    /**
     * Takes no arguments and is the only endpoint sent without a code value.
     */
    @GET("language/list")
    fun getLanguageListAPI(): Observable<Response<LanguageListResponse>>

    /**
     * Has the same parameter shape as getCMSListApi: code and type query values.
     */
    @GET("label/list")
    fun getLanguageLabelAPI(
        @Query("code") _code: String,
        @Query("type") _type: String
    ): Observable<Response<LabelListResponse>>

    /**
     * Takes only code, with no user_id, unlike every other partner endpoint here.
     */
    @GET("partner/assign-delivery-staff-list")
    fun getAssignDeliverStaffListApi(
        @Query("code") _code: String
    ): Observable<Response<DeliveryStaffListApiResponse>>


    /**
     * The id is sent under user_id, even though the parameter is named _customer_id.
     */
    @GET("notification/list")
    fun notificationListApi(
        @Query("code") _code: String,
        @Query("user_id") _customer_id: String
    ): Observable<Response<NotificationApiResponse>>

    /**
     * Deletion is issued as a GET with query parameters rather than a POST, using the same code
     * and user_id pair as the list call.
     */
    @GET("notification/delete")
    fun deletenotificationListApi(
        @Query("code") _code: String,
        @Query("user_id") _customer_id: String
    ): Observable<Response<SuccessResponse>>
}
