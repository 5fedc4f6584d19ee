/*
 * Builds a lazily created Retrofit client against HttpUrl.MAIN_URL and declares the multipart
 * upload endpoints it can call. Responses go through the scalars converter, so each call yields
 * the raw body as a String for callers to parse themselves. One OkHttp client with fixed timeouts
 * backs the cached RetrofitAPI instance.
 */
package com.bellebex.aide.network;

import java.util.concurrent.TimeUnit;

import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

public class API {

    private static RetrofitAPI retrofitAPI;
    /**
     * Connect, read and write timeouts are each 10000 ms, that is 10 seconds.
     */
    private static final OkHttpClient client = new OkHttpClient.Builder().
            connectTimeout(10000, TimeUnit.MILLISECONDS).
            readTimeout(10000, TimeUnit.MILLISECONDS).
            writeTimeout(10000, TimeUnit.MILLISECONDS).build();

    public static RetrofitAPI Retrofit() {
        // Built on the first call and reused afterwards; the base URL comes from HttpUrl.MAIN_URL,
        // which is fixed when HttpUrl is first loaded.
        if (retrofitAPI == null) {
            retrofitAPI = new Retrofit.Builder().baseUrl(HttpUrl.MAIN_URL).addConverterFactory(ScalarsConverterFactory.create()).client(client).build().create(RetrofitAPI.class);
        }
        return retrofitAPI;
    }

    public interface RetrofitAPI {

        @Multipart
        @POST("file/uploadtransaction")
        Call<String> uploadPostPic(
                @Part("uid")RequestBody uid,
                @Part MultipartBody.Part[] body
        );

        /**
         * Same shape as uploadPostPic but with a single file part.
         */
        @Multipart
        @POST("file/uploadavart")
        Call<String> uploadAvart(
                @Part("uid")RequestBody uid,
                @Part MultipartBody.Part body
        );

        /**
         * Each text field is a named String part that the scalars converter turns into a
         * plain-text part, followed by the files array; the part names must match the server's
         * field names exactly.
         */
        @Multipart
        @POST("Transaction/submit")
        Call<String> SubitDeal(@Part("paytype") String paytype,
                               @Part("gamename") String gamename,
                               @Part("originator_name") String originator_name,
                               @Part("originator_id") String originator_id,
                               @Part("prices") String prices,
                               @Part("gathering") String gathering,
                               @Part("title") String title,
                               @Part("describe") String describe,
                               @Part("server") String server,
                               @Part("username") String username,
                               @Part("userpass") String userpass,
                               @Part("security_name") String security_name,
                               @Part("security_user_id_card") String security_user_id_card,
                               @Part("security_qq") String security_qq,
                               @Part("security_tel") String security_phone,
                               @Part("security_question") String security_question,
                               @Part("security_answer") String security_answer,
                               @Part("profession") String profession,
                               @Part("qq") String qq,
                               @Part("tel") String tel,
                               @Part("rolename") String rolename,
                               @Part MultipartBody.Part[] files
        );

        /**
         * Six named text parts followed by an image array, sent as one multipart form.
         */
        @Multipart
        @POST("Reportrole/add_report")
        Call<String> SubitComPlaint(@Part("gamename") String gamename,
                                    @Part("server") String server,
                                    @Part("type") String type,
                                    @Part("role") String role,
                                    @Part("content") String content,
                                    @Part("uname") String uname,
                                    @Part MultipartBody.Part[] images
        );

        /**
         * Posts to the same Commentsgame2/commit path as HttpUrl.send_gamedetailcomments_url, but
         * as a multipart form with images.
         */
        @Multipart
        @POST("Commentsgame2/commit")
        Call<String> SubitComment(@Part("content") String content,
                                  @Part("gid") String gid,
                                  @Part("uid") String uid,
                                  @Part("username") String username,
                                  @Part("type1") String type1,
                                  @Part("appid") String appid,

                                  @Part MultipartBody.Part[] images);
    }

}
