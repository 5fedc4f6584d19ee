/*
 * Wraps the app's server calls for login, registration, phone binding, profile edits, identity
 * checks, comments, uploads, task rewards, gift codes and payments behind one singleton that keeps
 * a static Android Context. Most synchronous methods build a JSON object and hand its text to
 * doRequest, which encodes it with Encrypt, gzips it and POSTs it with up to two attempts; unzip
 * then gunzips and decodes the reply before Gson maps it onto a domain class. The comment list and
 * second-level comment calls read replies without that decoding, and the comment list sends form
 * fields through doRequest2. The upload and submit methods instead enqueue Retrofit multipart
 * calls and report through the nested callback interfaces. The blocking methods sleep and wait on
 * the network, so they belong off the main thread, and getInstance must be given a context before
 * any method that looks up the user id, name or app id through Util.
 */
package com.bellebex.aide.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.gson.Gson;
import com.bellebex.aide.domain.ABCResult;
import com.bellebex.aide.domain.BindResult;
import com.bellebex.aide.domain.CancelBind;
import com.bellebex.aide.domain.CheckBindResult;
import com.bellebex.aide.domain.CheckPtbResult;
import com.bellebex.aide.domain.CommentsResult;
import com.bellebex.aide.domain.GiftCode;
import com.bellebex.aide.domain.IdentifyResult;
import com.bellebex.aide.domain.LoginResult;
import com.bellebex.aide.domain.RegisterResult;
import com.bellebex.aide.domain.ResultCode;
import com.bellebex.aide.domain.WriteCommentResult;
import com.bellebex.aide.domain.YzmResult;
import com.bellebex.aide.util.Encrypt;
import com.bellebex.aide.util.LogUtils;
import com.bellebex.aide.util.Util;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Instance methods read the static mContext, so every call made through the singleton uses
 * whichever context was supplied when the instance was last built.
 */
public class GetDataImpl {
    private static final String TAG = "GetDataImpl";
    /**
     * Static so the context survives between getInstance calls; it is passed to Util to look up
     * the uid, username, app id and agent id.
     */
    private static Context mContext = null;
    /**
     * Cached instance returned by getInstance; null until the first call.
     */
    private static GetDataImpl getdataImpl = null;

    private GetDataImpl(Context context) {
        mContext = context;
    }

    /**
     * Builds a new instance only when none exists or the static context is null; otherwise the
     * argument is ignored, so a later call with a different context still gets the object tied to
     * the earlier context. Building a new instance also replaces mContext for all instance
     * methods.
     */
    public static GetDataImpl getInstance(Context context) {
        if (getdataImpl == null || mContext == null) {
            getdataImpl = new GetDataImpl(context);
        }
        return getdataImpl;
    }

    /**
     * Callback for uploadPostPic: success receives the value of the reply's c field, and failure
     * receives a fixed message when the call fails or the body is null.
     */
    public interface headPortraitLoadCallback {
        void success(String Data);

        void failure(String Error);
    }

    /**
     * Callback for SumbitComplanit, both SumbitComment overloads and SumbitDeal; success gets an
     * ABCResult filled by hand from the reply fields a and b, plus c for the deal-style
     * submissions.
     */
    public interface dealSellCallback {
        void success(ABCResult result);

        void failure(String Data);
    }

    /**
     * Callback for uploadPortrait; success gets the whole reply mapped by Gson onto ABCResult.
     */
    public interface headPortraitLoadCallback2 {
        void success(ABCResult result);

        void failure(String Data);
    }

    /**
     * This returns the gzip bytes of data, or null on any failure. doRequest then passes that null
     * to ByteArrayEntity.
     */
    public static byte[] compress(byte[] data) {
        try {
            ByteArrayInputStream in = new ByteArrayInputStream(data);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // The stream overload closes out through the GZIP wrapper before returning; reading
            // toByteArray afterwards still works because a ByteArrayOutputStream keeps its buffer
            // after close, so the flush and close calls below have no further effect.
            compress(in, out);

            byte[] b = out.toByteArray();
            out.flush();
            out.close();// 关闭流
            in.close();// 关闭流
            return b;

        } catch (Exception e) {
            LogUtils.e("网络连接异常");
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Copies in through a GZIPOutputStream in chunks of up to 1024 bytes; the caller's out is
     * closed when this returns, while in is left open. Any read or write failure is thrown to the
     * caller.
     */
    public static void compress(InputStream in, OutputStream out) throws Exception {
        GZIPOutputStream gout = new GZIPOutputStream(out);
        byte[] buf = new byte[1024];
        int offset = -1;
        while ((offset = in.read(buf, 0, buf.length)) != -1) {
            gout.write(buf, 0, offset);
        }
        // finish writes the gzip trailer; without it the receiver would get a gzip stream that
        // does not end properly.
        gout.finish();
        gout.close();
    }


    /**
     * Reverses what doRequest sends: gunzips the reply, turns the bytes into a String and passes
     * it through Encrypt.decode. Returns null for a null stream, which is what doRequest hands
     * back after two failed attempts, and null on an IOException, which includes a reply that is
     * not gzip data; callers treat null as keeping their default result.
     */
    public static String unzip(InputStream is) {
        try {
            if (is == null) {
                LogUtils.e("没有输入流========");
                return null;
            }
            // 新建一个解压数据流gzipIn
            GZIPInputStream gzipIn = new GZIPInputStream(new BufferedInputStream(is));
            LogUtils.e("文件解压成功");
            // 新建一个字节输出流
            ByteArrayOutputStream out = new ByteArrayOutputStream();

            // 临时byte数组
            byte[] buf = new byte[1024];
            int offset;
            // 将解压数据输入流的数据循环存入到输出流中
            while ((offset = gzipIn.read(buf)) > 0) {
                out.write(buf, 0, offset);
            }
            // 关闭输入流
            gzipIn.close();

            // 转成String格式最后输出
            out.close();
            // Converts with the platform default charset, which is UTF-8 on Android.
            String text = new String(out.toByteArray());
            // Encrypt.decode runs once for the log line and again for the return value; both calls
            // get the same text.
            LogUtils.e("service back data:" + Encrypt.decode(text));
            return Encrypt.decode(text);

        } catch (IOException e) {
            LogUtils.e("解压文件异常:" + e.getMessage());
            e.printStackTrace();
            return null;
        }
    }


    /**
     * Reads the whole stream into a String without gunzipping or Encrypt.decode;
     * getSecondCommentUrl pairs it with doRequest, so that call's reply is read as-is. Returns
     * null for a null stream or on an IOException.
     */
    public static String dorequest(InputStream is) {

        try {
            if (is == null) {
                LogUtils.e("没有输入流========");
                return null;
            }
            BufferedInputStream in = new BufferedInputStream(is);


            ByteArrayOutputStream out = new ByteArrayOutputStream();

            // 临时byte数组
            byte[] buf = new byte[1024];
            int offset;
            // 将输入流的数据循环存入到输出流中
            while ((offset = in.read(buf)) > 0) {
                out.write(buf, 0, offset);
            }
            // 关闭输入流
            in.close();

            // 转成String格式最后输出
            out.close();
            // Same default-charset conversion as unzip, but with no decode step.
            return new String(out.toByteArray());

        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 检测网络状态
     */
    public static boolean isNetWorkConneted(Context cx) {
        // Returns true only when a ConnectivityManager exists, there is an active network, and
        // that network is both connected or connecting and available; a missing manager or
        // network, or any exception, gives false. A network that is still connecting already
        // counts here.
        try {
            ConnectivityManager manager = (ConnectivityManager) cx
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (manager != null) {
                NetworkInfo info = manager.getActiveNetworkInfo();
                if (info != null) {
                    if (info.isConnectedOrConnecting()) {
                        if (info.isAvailable()) {
                            return true;
                        }
                    }
                }

            }
            return false;
        } catch (Exception e) {
            return false;
        }


    }

    /**
     * Posts param to url and returns the reply body stream on HTTP 200, or null when
     * NewHttpsClient has no client or both attempts fail. A null param sends the POST with no
     * body. The call blocks: each failed attempt is followed by a three-second sleep, so two
     * failures cost about six seconds plus the network time.
     */
    public InputStream doRequest(String url, String param) {
        HttpClient client = NewHttpsClient.getHttpClient();//获取httpclient
        if (client == null) return null;
        HttpPost post = new HttpPost(url);
        post.setHeader("content-type", "text/html");
        if (param != null) {
            // Order matters: the text is encoded with Encrypt first, then turned into bytes in the
            // default charset, then gzipped; unzip undoes it in reverse, gunzip then
            // Encrypt.decode. The entity is built once and reused by both attempts, which works
            // because a ByteArrayEntity can be sent again.
            post.setEntity(new ByteArrayEntity(compress(Encrypt.encode(param).getBytes())));
        }
        // Two attempts in total. A non-200 status throws nothing, so it falls through to the sleep
        // and retry just like a network error; for example a 500 then a 200 returns the second
        // reply's stream after a three-second pause.
        for (int i = 0; i < 2; i++) {
            try {
                HttpResponse response = client.execute(post);
                if (response.getStatusLine().getStatusCode() == 200) {
                    // The caller owns this stream and must read and close it; unzip, dorequest and
                    // stream2jobject each close it once they have read it to the end.
                    return response.getEntity().getContent();
                }

            } catch (ClientProtocolException e) {
                LogUtils.e("网络连接异常");
                e.printStackTrace();
            } catch (IOException e) {
                LogUtils.e("网络连接异常");
                e.printStackTrace();
            }
            // The sleep also runs after the second failure, before null is returned. An interrupt
            // during the sleep is logged and the loop goes on, and the thread's interrupt status
            // stays cleared.
            try {
                Thread.sleep(3000);
            } catch (InterruptedException e) {
                LogUtils.e("网络连接异常");
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Same retry, sleep and return rules as doRequest, but the body is the name/value pairs
     * URL-encoded as UTF-8 form data with no Encrypt step and no gzip; getCommentUrl reads its
     * reply with stream2jobject rather than unzip.
     */
    public InputStream doRequest2(String url, List<NameValuePair> nameValuePairs) {
        HttpClient client = NewHttpsClient.getHttpClient();//获取httpclient
        if (client == null) return null;
        HttpPost post = new HttpPost(url);
        post.setHeader("content-type", "text/html");

        try {
            // Should the encoding be refused, the entity stays unset and the POST goes out with no
            // body; Java guarantees UTF-8 support, so this branch does not run in practice.
            post.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        for (int i = 0; i < 2; i++) {
            try {
                HttpResponse response = client.execute(post);


                if (response.getStatusLine().getStatusCode() == 200) {
                    return response.getEntity().getContent();
                }

            } catch (ClientProtocolException e) {
                LogUtils.e("网络连接异常");
                e.printStackTrace();
            } catch (IOException e) {
                LogUtils.e("网络连接异常");
                e.printStackTrace();
            }
            try {
                Thread.sleep(3000);
            } catch (InterruptedException e) {
                LogUtils.e("网络连接异常");
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * 获取登录信息返回的VALUE
     */
    public LoginResult requestLoginUrl(String name, String psd, String cpsid) {
        // Sets up the pattern most synchronous calls here follow: start from an empty result
        // object, so a network failure, a null reply or a JSONException returns that empty object
        // instead of null. The app id comes from Util and the cps id from the caller, whereas the
        // registration calls send fixed values.
        LoginResult result = new LoginResult();//new 一个登录结果实体类
        try {
            JSONObject jObj = new JSONObject();
            jObj.put("appid", Util.getAppId(mContext));
            jObj.put("username", name);
            jObj.put("password", psd);
            jObj.put("cpsId", cpsid);
            jObj.put("imei", "");
            // unzip(doRequest(...)) is null when both attempts fail or the reply cannot be
            // gunzipped, which keeps the empty LoginResult.
            String str = unzip(doRequest(HttpUrl.login_url, jObj.toString()));
            if (str != null) {
                LogUtils.e("登录参数返回：" + str);
                // Parsing into a JSONObject first means text that is not a JSON object throws
                // JSONException, caught below; the object is then serialized again for Gson. Only
                // JSONException is caught, so a Gson mapping error is not handled in this method.
                JSONObject jobj = new JSONObject(str);
                result = new Gson().fromJson(jobj.toString(), LoginResult.class);
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 获取ptb查询返回的VALUE
     */
    public CheckPtbResult getptbGold() {
        // Looks up by the stored username rather than the uid, with the same fallback to an empty
        // result as requestLoginUrl.
        CheckPtbResult result = new CheckPtbResult();
        try {
            JSONObject jObj = new JSONObject();
            jObj.put("username", Util.getUsername(mContext));
            String str = unzip(doRequest(HttpUrl.get_getptb_url, jObj.toString()));
            if (str != null) {
                JSONObject jobj = new JSONObject(str);
                result = new Gson().fromJson(jobj.toString(), CheckPtbResult.class);
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }


    /**
     * 获取注册信息返回的VALUE
     */
    public RegisterResult requestNormalRegisterUrl(String name, String psd, String nickName) {
        // Unlike login, appid is the fixed string "1" and cpsId the fixed "cps001"; the username
        // goes out under the key user_login and the nickname under nicename.
        RegisterResult result = new RegisterResult();//new 一个注册结果实体类
        try {
            JSONObject jObj = new JSONObject();
            jObj.put("appid", "1");
            jObj.put("user_login", name);
            jObj.put("password", psd);
            jObj.put("nicename", nickName);
            jObj.put("cpsId", "cps001");
            jObj.put("imei", "");
            String str = unzip(doRequest(HttpUrl.register_normal_url, jObj.toString()));

            if (str != null) {
                JSONObject jobj = new JSONObject(str);
                result = new Gson().fromJson(jobj.toString(), RegisterResult.class);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 获取注册信息返回的VALUE
     */
    public YzmResult requestPhoneResgisterUrl(String phoneNum, String code, String pwd, String nickname) {
        // Phone registration adds the code under yzm and sends the same fixed appid and cpsId as
        // the normal registration.
        YzmResult result = new YzmResult();//new 一个注册结果实体类
        try {
            JSONObject jObj = new JSONObject();
            jObj.put("appid", "1");
            jObj.put("phone", phoneNum);
            jObj.put("password", pwd);
            jObj.put("nicename", nickname);
            jObj.put("yzm", code);
            jObj.put("cpsId", "cps001");
            jObj.put("imei", "");
            String str = unzip(doRequest(HttpUrl.register_phone_url, jObj.toString()));
            if (str != null) {
                JSONObject jobj = new JSONObject(str);
                result = new Gson().fromJson(jobj.toString(), YzmResult.class);
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 获取手机绑定查询信息返回的VALUE
     */
    public CheckBindResult getcheckBindingUrl() {
        // Three outcomes: an empty CheckBindResult when the request fails or the reply lacks field
        // a (get throws and the exception is caught), null when a is the string "-1", and the
        // mapped result otherwise.
        CheckBindResult result = new CheckBindResult();
        try {
            JSONObject jObj = new JSONObject();
            jObj.put("uid", Util.getUid(mContext));
            String str = unzip(doRequest(HttpUrl.check_bind_url, jObj.toString()));
            if (str != null) {
                JSONObject jobj = new JSONObject(str);
                // equals compares against the String "-1"; if the reply carries a as the number
                // -1, get returns a number, the check does not match, and the result is mapped
                // normally. Callers must handle the null return.
                if (jobj.get("a").equals("-1")) return null;
                result = new Gson().fromJson(jobj.toString(), CheckBindResult.class);

            }


        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }


    /**
     * 获取绑定信息返回的VALUE
     */
    public BindResult getBindingUrl(String phoneNum, String code) {
        // Binds the given phone number to the stored uid using the given code, which travels under
        // yzm as in the registration calls.
        BindResult result = new BindResult();
        try {
            JSONObject jObj = new JSONObject();
            jObj.put("appid", "1");
            jObj.put("uid", Util.getUid(mContext));
            jObj.put("phone", phoneNum);
            jObj.put("yzm", code);
            String str = unzip(doRequest(HttpUrl.bindPhone, jObj.toString()));
            if (str != null) {
                JSONObject jobj = new JSONObject(str);
                result = new Gson().fromJson(jobj.toString(), BindResult.class);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }


    /**
     * 获取解绑信息返回的VALUE
     */
    public CancelBind unbindPhone(String code) {
        // Unbinding sends only the stored uid and the code, with no appid.
        CancelBind result = new CancelBind();
        try {
            JSONObject jObj = new JSONObject();
            jObj.put("uid", Util.getUid(mContext));
            jObj.put("yzm", code);
            String str = unzip(doRequest(HttpUrl.unbindPhone, jObj.toString()));
            if (str != null) {
                JSONObject jobj = new JSONObject(str);
                result = new Gson().fromJson(jobj.toString(), CancelBind.class);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }


    /**
     * 获取修改昵称返回的VALUE
     */
    public YzmResult getChangeNameUrl(String name) {
        // Reuses YzmResult as the result type for the nickname change; an empty YzmResult comes
        // back on any failure.
        YzmResult result = new YzmResult();
        try {
            JSONObject jObj = new JSONObject();
            jObj.put("appid", "1");
            jObj.put("uid", Util.getUid(mContext));
            jObj.put("name", name);
            String str = unzip(doRequest(HttpUrl.set_new_nickname, jObj.toString()));
            if (str != null) {
                JSONObject jobj = new JSONObject(str);
                result = new Gson().fromJson(jobj.toString(), YzmResult.class);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }


    /**
     * 获取请求忘记的返回VALUE
     */
    public YzmResult requestForgetPwdUrl(String phoneNum, String code, String pwd, String pwdAgain) {
        // Sends both password entries as given, under password and repassword; this method does
        // not compare them.
        YzmResult result = new YzmResult();
        try {
            JSONObject jObj = new JSONObject();
            jObj.put("appid", "1");
            jObj.put("phone", phoneNum);
            jObj.put("password", pwd);
            jObj.put("repassword", pwdAgain);
            jObj.put("yzm", code);
            jObj.put("cpsId", "cps001");
            String str = unzip(doRequest(HttpUrl.reset_password, jObj.toString()));
            if (str != null) {
                JSONObject jobj = new JSONObject(str);
                result = new Gson().fromJson(jobj.toString(), YzmResult.class);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * 获取设置新密码返回的VALUE
     */
    public YzmResult setPassUrl(String oldPassword, String pwd) {
        // Identifies the user by the stored uid and sends the old and new passwords under oldPass
        // and newPass.
        YzmResult result = new YzmResult();
        try {
            JSONObject jObj = new JSONObject();
            jObj.put("appid", "1");
            jObj.put("uid", Util.getUid(mContext));
            jObj.put("oldPass", oldPassword);
            jObj.put("newPass", pwd);
            String str = unzip(doRequest(HttpUrl.set_new_password, jObj.toString()));
            if (str != null) {
                JSONObject jobj = new JSONObject(str);
                result = new Gson().fromJson(jobj.toString(), YzmResult.class);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 提交实名认证
     *
     * @param i_card_id   身份证
     * @param i_real_name 真名
     * @return 身份验证的结果
     */
    public IdentifyResult setAuthentication(String i_card_id, String i_real_name) {
        // The keys here are the short names i, id and r for the uid, the card id and the real
        // name, unlike the uid key used by getAuthentication.
        String url = HttpUrl.set_authentication;
        IdentifyResult mResult = new IdentifyResult();
        try {
            JSONObject jObj = new JSONObject();
            jObj.put("i", Util.getUid(mContext));
            jObj.put("id", i_card_id);
            jObj.put("r", i_real_name);


            String str = unzip(doRequest(url, jObj.toString()));
            if (str != null) {
                JSONObject jobj = new JSONObject(str);
                mResult = new Gson().fromJson(jobj.toString(), IdentifyResult.class);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return mResult;
    }

    /**
     * 查询实名认证
     *
     * @return IdentifyResult值
     */
    public IdentifyResult getAuthentication() {
        // Queries by uid only; an empty IdentifyResult comes back when the request or parsing
        // fails.
        String url = HttpUrl.get_authentication;
        IdentifyResult mResult = new IdentifyResult();
        try {
            JSONObject jObj = new JSONObject();
            jObj.put("uid", Util.getUid(mContext));

            String str = unzip(doRequest(url, jObj.toString()));
            if (str != null) {
                JSONObject jobj = new JSONObject(str);
                mResult = new Gson().fromJson(jobj.toString(), IdentifyResult.class);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return mResult;
    }


    /**
     * 上传头像
     *
     * @param file
     * @param callback
     */
    public void uploadPortrait(final java.io.File file, final headPortraitLoadCallback2 callback) {

        // This callback runs on the thread that Retrofit uses for callbacks. response.body() is
        // null for non-2xx replies, which fail like a failed call. On a JSONException the callback
        // is never called.
        RequestBody requestBody = RequestBody.create(MediaType.parse("image/jpeg"), file);
        // The form field personal_image carries the file under its own name; the body is labelled
        // image/jpeg whatever the file's actual format.
        MultipartBody.Part bodyFile = MultipartBody.Part.createFormData("personal_image", file.getName(), requestBody);
        // With a null media type the uid goes as a plain text part without a Content-Type of its
        // own.
        RequestBody uid = RequestBody.create(null, Util.getUid(mContext));
        // enqueue returns at once; the outcome arrives later through callback.
        API.Retrofit().uploadAvart(uid, bodyFile).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                String result = response.body();
                if (result == null) {
                    callback.failure("请求失败");
                    return;
                }

                try {
                    JSONObject jObj = new JSONObject(result);
                    ABCResult mResult = new Gson().fromJson(jObj.toString(), ABCResult.class);
                    callback.success(mResult);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                callback.failure("请求失败");
            }
        });

    }


    /**
     * 上传寻购求购订单照片
     *
     * @param files
     * @param callback
     */
    public void uploadPostPic(java.io.File[] files, final headPortraitLoadCallback callback) {


        // One part per file, all under the repeated field personal_image[], in the order of files.
        // An empty array sends no file parts.
        MultipartBody.Part[] parts = new MultipartBody.Part[files.length];
        int i = 0;
        for (java.io.File file : files) {
            RequestBody requestBody = RequestBody.create(MediaType.parse("multipart/form-data"), file);
            MultipartBody.Part bodyFile = MultipartBody.Part.createFormData("personal_image[]", file.getName(), requestBody);
            parts[i] = bodyFile;
            i++;
        }
        RequestBody uid = RequestBody.create(null, Util.getUid(mContext));
        API.Retrofit().uploadPostPic(uid, parts).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // Retrofit reports non-2xx replies through onResponse with a null body, so they
                // land in this failure branch rather than in onFailure.
                String result = response.body();
                if (result == null) {
                    callback.failure("请求失败");
                    return;
                }

                try {
                    JSONObject object = new JSONObject(result);
                    // Only the c field of the reply is passed on; a reply without c throws
                    // JSONException, which is caught and printed, so neither callback method runs.
                    String path = object.getString("c");
                    callback.success(path);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                callback.failure("请求失败");
            }
        });

    }


    /**
     * 投诉
     *
     * @param complaintType
     * @param gameId
     * @param game_name
     * @param label
     * @param content
     * @param files
     * @param callback
     */
    public void SumbitComplanit(String complaintType, String gameId, String game_name, String label, String content, java.io.File[] files, final dealSellCallback callback) {

        // Builds the file parts the same way as uploadPostPic; the complaint fields and the stored
        // username go as separate arguments of the Retrofit call.
        MultipartBody.Part[] parts = new MultipartBody.Part[files.length];
        int i = 0;
        for (File file : files) {
            RequestBody requestBody = RequestBody.create(MediaType.parse("multipart/form-data"), file);
            MultipartBody.Part bodyFile = MultipartBody.Part.createFormData("personal_image[]", file.getName(), requestBody);
            parts[i] = bodyFile;
            i++;
        }
        API.Retrofit().SubitComPlaint(complaintType, gameId, game_name, label, content, Util.getUsername(mContext), parts).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                String result = response.body();
                if (result == null) {
                    callback.failure("请求失败");
                    return;
                }
                try {
                    JSONObject object = new JSONObject(result);
                    // The result is filled by hand from a and b rather than through Gson, so other
                    // reply fields are dropped; a missing a or b throws and neither callback
                    // method runs.
                    ABCResult parsed = new ABCResult();
                    parsed.setA(object.getString("a"));
                    parsed.setB(object.getString("b"));
                    callback.success(parsed);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // Logs the throwable before reporting the fixed failure message; the two upload
                // methods above report without logging.
                LogUtils.d(t.toString());
                callback.failure("请求失败");
            }
        });

    }


    public void SumbitComment(String gameId, String content, java.io.File[] files, final dealSellCallback callback) {

        MultipartBody.Part[] parts = new MultipartBody.Part[files.length];
        int i = 0;
        for (File file : files) {
            RequestBody requestBody = RequestBody.create(MediaType.parse("multipart/form-data"), file);
            MultipartBody.Part bodyFile = MultipartBody.Part.createFormData("personal_image[]", file.getName(), requestBody);
            parts[i] = bodyFile;
            i++;
        }
        // Sends the stored uid and username, and two fixed "1" values, alongside the game id, text
        // and file parts.
        API.Retrofit().SubitComment(gameId, content, Util.getUid(mContext), Util.getUsername(mContext), "1", "1", parts).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                String result = response.body();
                if (result == null) {
                    callback.failure("请求失败");
                    return;
                }
                try {
                    JSONObject object = new JSONObject(result);
                    ABCResult parsed = new ABCResult();
                    parsed.setA(object.getString("a"));
                    parsed.setB(object.getString("b"));
                    callback.success(parsed);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                LogUtils.d(t.toString());
                callback.failure("请求失败");
            }
        });

    }

    /**
     * Reads 21 string fields from object before anything is sent; if any key is missing, getString
     * throws JSONException out of this method and no request is enqueued. Values that are not
     * strings are turned into their string form by getString.
     */
    public void SumbitDeal(JSONObject object, java.io.File[] files, final dealSellCallback callback) throws JSONException {

        MultipartBody.Part[] parts = new MultipartBody.Part[files.length];
        int i = 0;
        for (File file : files) {
            RequestBody requestBody = RequestBody.create(MediaType.parse("multipart/form-data"), file);
            MultipartBody.Part bodyFile = MultipartBody.Part.createFormData("personal_image[]", file.getName(), requestBody);
            parts[i] = bodyFile;
            i++;
        }
        // Each value is passed by position, so the order here must match the parameter order of
        // SubitDeal.
        API.Retrofit().SubitDeal(object.getString("paytype"), object.getString("gamename"), object.getString("originator_name"), object.getString("originator_id"), object.getString("prices"), object.getString("gathering"),
                object.getString("title"), object.getString("describe"), object.getString("server"), object.getString("username"), object.getString("userpass"), object.getString("security_name"), object.getString("security_user_id_card"),
                object.getString("security_qq"), object.getString("security_tel"), object.getString("security_question"), object.getString("security_answer"), object.getString("profession"), object.getString("qq"),
                object.getString("tel"), object.getString("rolename"), parts).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                String result = response.body();
                if (result == null) {
                    callback.failure("请求失败");
                    return;
                }
                try {
                    JSONObject object = new JSONObject(result);
                    ABCResult parsed = new ABCResult();
                    parsed.setA(object.getString("a"));
                    parsed.setB(object.getString("b"));
                    // Deal replies also carry c, copied along with a and b; a reply missing any of
                    // the three fails parsing and no callback method runs.
                    parsed.setC(object.getString("c"));
                    callback.success(parsed);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                LogUtils.d(t.toString());
                callback.failure("请求失败");
            }
        });

    }


    /**
     * 获取领取积分或钻石返回
     */
    public ABCResult AchieveTask(String tid, String id) {
        // Starts from null rather than an empty object, so callers get null when the request fails
        // or the reply cannot be gunzipped or parsed.
        ABCResult result = null;
        try {
            JSONObject jObj = new JSONObject();
            jObj.put("tid", tid);
            jObj.put("id", id);
            jObj.put("username", Util.getUsername(mContext));
            jObj.put("appid", "1");
            String str = unzip(doRequest(HttpUrl.achieve_task, jObj.toString()));
            if (str != null) {
                JSONObject jobj = new JSONObject(str);
                result = new Gson().fromJson(jobj.toString(), ABCResult.class);
            }
        } catch (JSONException e) {
            LogUtils.e("领取积分数据解析异常");
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 获取code数据返回VALUE
     */
    public GiftCode getCodeUrl(String gift_id, String userId) {
        // Takes the user id from the caller instead of Util.getUid; the gift id goes out under
        // cid.
        GiftCode result = new GiftCode();
        try {
            JSONObject jObj = new JSONObject();
            jObj.put("appid", "1");
            jObj.put("cid", gift_id);
            jObj.put("uid", userId);
            String str = unzip(doRequest(HttpUrl.getCode, jObj.toString()));
            if (str != null) {
                JSONObject jobj = new JSONObject(str);
                result = new Gson().fromJson(jobj.toString(), GiftCode.class);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }


    /**
     * Reads the raw stream in 4096-byte chunks and returns its text, never null: a null stream or
     * an IOException gives an empty string. A top-level array is wrapped in an object under jarray
     * so that callers can parse it with JSONObject.
     */
    public static String stream2jobject(InputStream is) {
        if (is != null) {
            int len;
            StringBuffer sb = new StringBuffer();
            byte[] buf = new byte[4096];
            try {
                while ((len = is.read(buf)) != -1) {
                    // Each chunk becomes a String on its own, in the default charset.
                    sb.append(new String(buf, 0, len));
                }
                is.close();
                String result = null;
                // 顶层为数组时包装成对象
                if (sb.length() > 0 && sb.charAt(0) == '[') {
                    // Only the first character is checked; for example the reply [{"id":1}]
                    // becomes {"jarray":[{"id":1}]}, while a reply starting with a space or with
                    // an object is returned unchanged.
                    result = "{\"jarray\":" + sb.toString() + "}";
                } else {
                    result = sb.toString();
                }
                return result;
            } catch (IOException e) {
                e.printStackTrace();
                return "";
            }
        } else {
            return "";
        }
    }

    /**
     * 获取评价返回VALUE comment
     */
    public CommentsResult getCommentUrl(String gid, int code) {
        // Unlike most calls, this one posts form fields through doRequest2 and reads the reply
        // with stream2jobject, so the reply is neither gunzipped nor decoded. The page number is
        // sent as text under pagecode.
        CommentsResult result = new CommentsResult();
        try {
            List<NameValuePair> nv = new ArrayList<NameValuePair>();
            nv.add(new BasicNameValuePair("gid", gid));
            nv.add(new BasicNameValuePair("uid", Util.getUid(mContext)));
            nv.add(new BasicNameValuePair("appid", "1"));
            nv.add(new BasicNameValuePair("username", Util.getUsername(mContext)));
            nv.add(new BasicNameValuePair("pagecode", code + ""));
            String str = stream2jobject(doRequest2(HttpUrl.get_gamedetailcomments_url, nv));

            // stream2jobject returns an empty string instead of null, so this check passes even
            // after a failed request; new JSONObject("") then throws and the empty CommentsResult
            // is returned.
            if (str != null) {
                JSONObject jobj = new JSONObject(str);
                result = new Gson().fromJson(jobj.toString(), CommentsResult.class);
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }


    /**
     * Likes a comment by sending the game id and comment id with the stored uid and username; an
     * empty ABCResult comes back on failure.
     */
    public ABCResult likeCommentUrl(String gid, String comment_id) {
        ABCResult result = new ABCResult();
        try {
            JSONObject jObj = new JSONObject();
            jObj.put("gid", gid); //gid 游戏id
            jObj.put("comments_id", comment_id); //评论id  json
            jObj.put("uid", Util.getUid(mContext));
            jObj.put("appid", "1");
            jObj.put("username", Util.getUsername(mContext));
            String str = unzip(doRequest(HttpUrl.get_likegamedetailcomments_url, jObj.toString()));

            if (str != null) {
                JSONObject jobj = new JSONObject(str);
                result = new Gson().fromJson(jobj.toString(), ABCResult.class);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }


    /**
     * 获取评价返回VALUE do
     */
    public WriteCommentResult sendCommentUrl(int score, String gid, String pid, String content) {
        // Sends a top-level review with a score to send_gamedetailcomments_url; the three-argument
        // overload below posts a reply without a score to a different url.
        WriteCommentResult result = new WriteCommentResult();
        try {
            JSONObject jObj = new JSONObject();
            jObj.put("gid", gid); //gid 游戏id
            jObj.put("pid", pid); //评论id  json
            jObj.put("score", score); //评分   json
            jObj.put("content", content); //内容     json
            jObj.put("uid", Util.getUid(mContext));
            jObj.put("appid", "1");
            jObj.put("username", Util.getUsername(mContext));
            String str = unzip(doRequest(HttpUrl.send_gamedetailcomments_url, jObj.toString()));

            if (str != null) {
                JSONObject jobj = new JSONObject(str);
                result = new Gson().fromJson(jobj.toString(), WriteCommentResult.class);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }


        return result;
    }

    /**
     * 回复评论
     *
     * @param gid
     * @param pid
     * @param content
     * @return
     */
    public WriteCommentResult sendCommentUrl(String gid, String pid, String content) {
        // Same fields as the scored overload except score, sent to send_gamedetailcomments_url2.
        WriteCommentResult result = new WriteCommentResult();
        try {
            JSONObject jObj = new JSONObject();
            jObj.put("gid", gid); //gid 游戏id
            jObj.put("pid", pid); //评论id  json
            jObj.put("content", content); //内容     json
            jObj.put("uid", Util.getUid(mContext));
            jObj.put("appid", "1");
            jObj.put("username", Util.getUsername(mContext));
            String str = unzip(doRequest(HttpUrl.send_gamedetailcomments_url2, jObj.toString()));

            if (str != null) {
                JSONObject jobj = new JSONObject(str);
                result = new Gson().fromJson(jobj.toString(), WriteCommentResult.class);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }


        return result;
    }


    /**
     * Sends exactly what SumbitDeal sends: the same 21 keys read from object, passed to SubitDeal,
     * with the same rules, so a missing key throws before anything is sent and the reply must
     * carry a, b and c.
     */
    public void SumbitComment(JSONObject object, java.io.File[] files, final dealSellCallback callback) throws JSONException {

        MultipartBody.Part[] parts = new MultipartBody.Part[files.length];
        int i = 0;
        for (File file : files) {
            RequestBody requestBody = RequestBody.create(MediaType.parse("multipart/form-data"), file);
            MultipartBody.Part bodyFile = MultipartBody.Part.createFormData("personal_image[]", file.getName(), requestBody);
            parts[i] = bodyFile;
            i++;
        }
        API.Retrofit().SubitDeal(object.getString("paytype"), object.getString("gamename"), object.getString("originator_name"), object.getString("originator_id"), object.getString("prices"), object.getString("gathering"),
                object.getString("title"), object.getString("describe"), object.getString("server"), object.getString("username"), object.getString("userpass"), object.getString("security_name"), object.getString("security_user_id_card"),
                object.getString("security_qq"), object.getString("security_tel"), object.getString("security_question"), object.getString("security_answer"), object.getString("profession"), object.getString("qq"),
                object.getString("tel"), object.getString("rolename"), parts).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                String result = response.body();
                if (result == null) {
                    callback.failure("请求失败");
                    return;
                }
                try {
                    JSONObject object = new JSONObject(result);
                    ABCResult parsed = new ABCResult();
                    parsed.setA(object.getString("a"));
                    parsed.setB(object.getString("b"));
                    parsed.setC(object.getString("c"));
                    callback.success(parsed);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                LogUtils.d(t.toString());
                callback.failure("请求失败");
            }
        });

    }


    /**
     * 获取二级评论返回VALUE
     */
    public CommentsResult getSecondCommentUrl(int pageNum, String gid, String pid) {
        // Sends pagecode as a JSON number, where getCommentUrl sends it as form text.
        CommentsResult result = new CommentsResult();
        try {
            JSONObject jObj = new JSONObject();
            jObj.put("gid", gid); //游戏id
            jObj.put("pagecode", pageNum); //分页显示的页码
            jObj.put("comments_id", pid);
            jObj.put("uid", Util.getUid(mContext));
            jObj.put("appid", "1");
            jObj.put("username", Util.getUsername(mContext));
            LogUtils.e("给我看" + jObj.toString());

            // The request body goes through doRequest's Encrypt and gzip steps, but the reply is
            // read with dorequest, so it is parsed as-is without unzip or Encrypt.decode.
            String str = dorequest(doRequest(HttpUrl.get_Segamedetailcomments_url, jObj.toString()));
            if (str != null) {
                LogUtils.e("给我看" + str);
                JSONObject jobj = new JSONObject(str);
                result = new Gson().fromJson(jobj.toString(), CommentsResult.class);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 9宫格支付接口订单主题内容
     */
    public ResultCode alipayBuyTop(int day, String key, String tid, String content) {
        // Returns null unless a reply arrives and parses as a JSON object, which
        // ResultCode.parseAlipayJson then reads. The fields k and j are fixed strings here,
        // whereas Dealpay reads the agent id and app id from Util.
        ResultCode result = null;
        try {
            JSONObject jobj = new JSONObject();
            jobj.put("z", "zfb"); //zfb  zfbwap  zfbpc
            jobj.put("b", key);    //key_str
            jobj.put("c", Util.getUsername(mContext));    //用户名
            jobj.put("h", "");    //满额赠送
            jobj.put("os", "an");    //系统
            jobj.put("day", day);    //天数
            jobj.put("tid", tid);    //tid
            jobj.put("k", "cps001");    //agentId
            jobj.put("l", "置顶");    //window
            jobj.put("j", "1");    //置顶web
            jobj.put("x", content);    //content

            String dataStr = unzip(doRequest(HttpUrl.alipay_url, jobj.toString()));
            if (dataStr != null) {
                JSONObject jObj = new JSONObject(dataStr);
                result = new ResultCode();
                // result becomes non-null as soon as the reply parses as JSON, before
                // parseAlipayJson reads it.
                result.parseAlipayJson(jObj);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 9宫格支付宝支付
     */
    public ResultCode Dealpay(String payway, String key, String token) {
        // Pays with the method named by payway and a token under tt; the agent id and app id come
        // from Util, and parseAlipayJson2 reads the reply rather than parseAlipayJson.
        ResultCode result = null;
        try {
            JSONObject jobj = new JSONObject();
            jobj.put("z", payway);    // zfb zfbwap zfbpc
            jobj.put("b", key);    // key_str
            jobj.put("c", Util.getUsername(mContext));    // 用户名
            jobj.put("os", "an");    //系统
            jobj.put("k", Util.getAgentId(mContext));    // agentId
            jobj.put("tt", token);    // token
            jobj.put("j", Util.getAppId(mContext));    // appid
            String dataStr = unzip(doRequest(HttpUrl.deal_alipay_url, jobj.toString()));
            if (dataStr != null) {
                JSONObject jObj = new JSONObject(dataStr);
                result = new ResultCode();
                result.parseAlipayJson2(jObj);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 9宫格微信支付接口购买置顶服务
     */
    public ResultCode wechatBuyTop(int day, String key, String tid) {
        // WeChat counterpart of alipayBuyTop, with the same fixed fields except z and with no
        // content field; parseWXJson reads the reply, and null means the request or the JSON
        // parsing failed.
        ResultCode result = null;
        try {
            JSONObject jobj = new JSONObject();
            jobj.put("z", "wx"); //zfb  zfbwap  zfbpc
            jobj.put("b", key);    //key_str
            jobj.put("c", Util.getUsername(mContext));    //用户名
            jobj.put("h", "");    //满额赠送
            jobj.put("os", "an");    //系统
            jobj.put("day", day);    //天数
            jobj.put("tid", tid);    //tid
            jobj.put("k", "cps001"); //agentId
            jobj.put("l", "置顶");    //window
            jobj.put("j", "1");    //置顶web
            String dataStr = unzip(doRequest(HttpUrl.wxpay_url, jobj.toString()));
            if (dataStr != null) {
                JSONObject jObj = new JSONObject(dataStr);
                result = new ResultCode();
                result.parseWXJson(jObj);
            }
        } catch (JSONException e) {
            LogUtils.e("微信支付数据jiexi异常");
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 9宫格微信支付
     */
    public ResultCode Dealwechatpay(String key, String tt) {
        // WeChat counterpart of Dealpay: z is fixed, the token goes under tt and parseWXJson2
        // reads the reply; null comes back when the request or the JSON parsing fails.
        ResultCode result = null;
        try {
            JSONObject jobj = new JSONObject();
            jobj.put("z", "wx"); //zfb  zfbwap  zfbpc wx
            jobj.put("b", key);    //key_str
            jobj.put("c", Util.getUsername(mContext));    //用户名
            jobj.put("tt", tt); //tt
            jobj.put("os", "an");    //系统
            jobj.put("k", Util.getAgentId(mContext)); //agentId
            jobj.put("j", Util.getAppId(mContext));    //appid
            String dataStr = unzip(doRequest(HttpUrl.deal_wx_url, jobj.toString()));
            if (dataStr != null) {
                JSONObject jObj = new JSONObject(dataStr);
                result = new ResultCode();
                result.parseWXJson2(jObj);
            }
        } catch (JSONException e) {
            LogUtils.e("微信支付数据jiexi异常");
            e.printStackTrace();
        }
        return result;
    }

}
