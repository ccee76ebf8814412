/*
 * Declares the Retrofit endpoints of the app server; Retrofit.create, as in
 * ApiClientFactory.createService, turns it into callable proxies. All but two calls are multipart
 * POSTs whose parts are RequestBody values named by @Part. checkApp instead sends plain String
 * form fields, and downloadUrl is a GET to a URL given per call. Gson parses each response into
 * the data class named in its Call, except downloadUrl, which returns the raw body.
 */
package net.dalnevio.Util;

import net.dalnevio.data.ReceiveData;
import net.dalnevio.data.ReceiveDataMessage;
import net.dalnevio.data.ReceiveNewDataMessage;
import net.dalnevio.data.ReceiveNoticeData;
import net.dalnevio.data.ReceiveNotiTypeData;
import net.dalnevio.data.ReceiveOne2OneData;
import net.dalnevio.data.checkAppData;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

/**
 * The app server's calls. Every part is sent in the order its caller passes it.
 */
public interface ServiceAPI {

    @Multipart
    @POST("api/saveToken")
    Call<ReceiveData> saveToken(@Part("device_id") RequestBody deviceId, @Part("token") RequestBody token,
                                @Part("device_info") RequestBody deviceInfo, @Part("os_type") RequestBody osType,
                                @Part("app_number") RequestBody appNumber);

    @Multipart
    @POST("api/receivePushMessage")
    Call<ReceiveData> receivePushMessage(@Part("device_id") RequestBody deviceId, @Part("seq_no") RequestBody seqNo);

    @Multipart
    @POST("api/checkAdminDevice")
    Call<ReceiveDataMessage> checkAdminDevice(@Part("app_number") RequestBody appNumber, @Part("device_id") RequestBody deviceId);

    @Multipart
    @POST("api/selectLatestImage")
    Call<ReceiveData> selectLatestImage(@Part("app_number") RequestBody appNumber);

    @Streaming
    @GET
    Call<ResponseBody> downloadUrl(@Url String url);

    /**
     * JavaScriptBridge.callSendPush receives customNo and gotoPage as ints, but every field here
     * is a RequestBody, so they must be turned into text parts first.
     */
    @Multipart
    @POST("api/sendPush4ClientFromJS")
    Call<ReceiveDataMessage> sendPush4ClientFromJS(@Part("app_number") RequestBody appNumber, @Part("custom_no") RequestBody customNo,
                                                   @Part("phone_num") RequestBody phoneNum, @Part("title") RequestBody title,
                                                   @Part("content") RequestBody content, @Part("goto_url") RequestBody gotoUrl,
                                                   @Part("goto_page") RequestBody gotoPage, @Part("param1") RequestBody param1,
                                                   @Part("param2") RequestBody param2, @Part("param3") RequestBody param3);

    /**
     * Form-encoded: Retrofit URL-encodes each String field, and a null field is left out of the
     * body.
     */
    @FormUrlEncoded
    @POST("api/checkApp")
    Call<checkAppData> checkApp(@Field("app_number") String appNumber, @Field("device_id") String deviceId,
                                @Field("app_package") String appPackage, @Field("package_name") String packageName,
                                @Field("signature") String signature, @Field("installer") String installer,
                                @Field("install_date") String installDate, @Field("os_type") String osType,
                                @Field("lang") String lang, @Field("url") String url);

    /**
     * The bridge's sendGoodsInfo gets these as Strings in another order (name, number, price,
     * flag); the part names keep them apart here.
     */
    @Multipart
    @POST("api/sendGoodsInfo")
    Call<ReceiveData> sendGoodsInfo(@Part("app_number") RequestBody appNumber, @Part("flag") RequestBody flag,
                                    @Part("product_name") RequestBody productName, @Part("price") RequestBody price,
                                    @Part("product_num") RequestBody productNum);

    @Multipart
    @POST("api/saveId")
    Call<ReceiveData> saveId(@Part("device_id") RequestBody deviceId, @Part("user_id") RequestBody userId,
                             @Part("app_number") RequestBody appNumber, @Part("token") RequestBody token,
                             @Part("os_type") RequestBody osType, @Part("first_call") RequestBody firstCall);

    /**
     * The image is sent as a plain named part with no file name, so its content type is whatever
     * the caller set on the RequestBody.
     */
    @Multipart
    @POST("api/saveProfileImage")
    Call<ReceiveData> saveProfileImage(@Part("device_id") RequestBody deviceId, @Part("user_id") RequestBody userId,
                                       @Part("app_number") RequestBody appNumber, @Part("nickname") RequestBody nickname,
                                       @Part("image") RequestBody image);

    @Multipart
    @POST("api/selectProfileInfo")
    Call<ReceiveData> selectProfileInfo(@Part("device_id") RequestBody deviceId, @Part("app_number") RequestBody appNumber);

    @Multipart
    @POST("api/selectNotiTypeInfo")
    Call<ReceiveData> selectNotiTypeInfo(@Part("device_id") RequestBody deviceId, @Part("app_number") RequestBody appNumber);

    @Multipart
    @POST("api/saveNotiType")
    Call<ReceiveDataMessage> saveNotiType(@Part("app_number") RequestBody appNumber, @Part("device_id") RequestBody deviceId,
                                          @Part("noti_type") RequestBody notiType);

    /**
     * The push-list, noti-type-list and one-to-one calls parse into their own response classes
     * instead of ReceiveData.
     */
    @Multipart
    @POST("api/selectPushList")
    Call<ReceiveNoticeData> selectPushList(@Part("device_id") RequestBody deviceId, @Part("app_number") RequestBody appNumber);

    @Multipart
    @POST("api/selectNotiTypeList")
    Call<ReceiveNotiTypeData> selectNotiTypeList(@Part("device_id") RequestBody deviceId, @Part("app_number") RequestBody appNumber,
                                                 @Part("noti_type") RequestBody notiType);

    @Multipart
    @POST("api/selectOne2OneList")
    Call<ReceiveOne2OneData> selectOne2OneList(@Part("app_number") RequestBody appNumber, @Part("user_id") RequestBody userId);

    @Multipart
    @POST("api/selectOne2OneMessage")
    Call<ReceiveOne2OneData> selectOne2OneMessage(@Part("app_number") RequestBody appNumber, @Part("user_id") RequestBody userId,
                                                  @Part("target_user_id") RequestBody targetUserId);

    @Multipart
    @POST("api/sendOne2OneMessage")
    Call<ReceiveNewDataMessage> sendOne2OneMessage(@Part("app_number") RequestBody appNumber, @Part("user_id") RequestBody userId,
                                                   @Part("target_user_id") RequestBody targetUserId,
                                                   @Part("contents") RequestBody contents);
}
