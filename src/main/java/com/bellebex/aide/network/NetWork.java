/*
 * Builds the app's HTTP requests and sends them asynchronously through OkHttpClientManager's GET
 * and POST helpers. One shared instance keeps the first Context it is given and reuses one ordered
 * parameter map for every request. Each request method clears that map and adds its form keys,
 * often the current user's id or name read from Util through the stored context. It then sends the
 * map to an HttpUrl endpoint, sometimes chosen by a type argument. Every request method returns
 * void, so results reach the caller only through the typed ResultCallback it passes in.
 */
package com.bellebex.aide.network;

import android.content.Context;

import com.bellebex.aide.domain.ABCResult;
import com.bellebex.aide.domain.ABResult;
import com.bellebex.aide.domain.BoxMessgaeResult;
import com.bellebex.aide.domain.ChangeGameResult;
import com.bellebex.aide.domain.CollectGameResult;
import com.bellebex.aide.domain.CollectVideoList;
import com.bellebex.aide.domain.CommentTwoListResult;
import com.bellebex.aide.domain.CommentsResult;
import com.bellebex.aide.domain.ComplaintRecord;
import com.bellebex.aide.domain.DealDetailsResult;
import com.bellebex.aide.domain.DealListDataResult;
import com.bellebex.aide.domain.DealMyCollectionResult;
import com.bellebex.aide.domain.DealMyReleaseResult;
import com.bellebex.aide.domain.DealOffResult;
import com.bellebex.aide.domain.DealOrderResult;
import com.bellebex.aide.domain.DealProtectResult;
import com.bellebex.aide.domain.DealScreenGameResult;
import com.bellebex.aide.domain.DealServerResult;
import com.bellebex.aide.domain.EventBean;
import com.bellebex.aide.domain.FansResult;
import com.bellebex.aide.domain.FriendResult;
import com.bellebex.aide.domain.GameClassResult;
import com.bellebex.aide.domain.GameDetail;
import com.bellebex.aide.domain.GameDetialGiftBag;
import com.bellebex.aide.domain.GiftBoxResult;
import com.bellebex.aide.domain.LiveResult;
import com.bellebex.aide.domain.LookBanHistoryResult;
import com.bellebex.aide.domain.LookBanResult;
import com.bellebex.aide.domain.MainImageResult;
import com.bellebex.aide.domain.MessageListResult;
import com.bellebex.aide.domain.MessageNewsResult;
import com.bellebex.aide.domain.MyResult;
import com.bellebex.aide.domain.NewMainData;
import com.bellebex.aide.domain.NewServerResult;
import com.bellebex.aide.domain.PostDetailResult;
import com.bellebex.aide.domain.PostList2Result;
import com.bellebex.aide.domain.PostListResult;
import com.bellebex.aide.domain.PostTopPriceBean;
import com.bellebex.aide.domain.ServerResult;
import com.bellebex.aide.domain.ShareResult;
import com.bellebex.aide.domain.SlideBean;
import com.bellebex.aide.domain.TaskResult;
import com.bellebex.aide.domain.TopicResult;
import com.bellebex.aide.domain.UpdateResult;
import com.bellebex.aide.domain.VideoCallback;
import com.bellebex.aide.domain.VideoCommentResult;
import com.bellebex.aide.domain.VideoMyResult;
import com.bellebex.aide.domain.VideoPlayerResult;
import com.bellebex.aide.domain.VideoResult;
import com.bellebex.aide.domain.VideoTagResult;
import com.bellebex.aide.domain.WallpaperResult;
import com.bellebex.aide.domain.WriteCommentResult;
import com.bellebex.aide.domain.YzmResult;
import com.bellebex.aide.ui.activity.FansActivity;
import com.bellebex.aide.util.LogUtils;
import com.bellebex.aide.util.Util;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds no per-request state besides the shared map, so a request's parameters are only what the
 * method that sends it puts in after clearing.
 */
public class NetWork {
    /**
     * Static and assigned only in the constructor, which runs once, so this is the context passed
     * to the first getInstance call. Util reads uid, user name and agent id from it at the moment
     * each request is built.
     */
    private static Context mContext;
    /**
     * Created lazily by getParams and reused by every request. LinkedHashMap keeps insertion
     * order, so the manager receives keys in the order the calling method put them.
     */
    private LinkedHashMap params;
    private String picUrl;
    /**
     * Singleton reference, null until the first getInstance call.
     */
    private static NetWork netWork;

    private NetWork(Context context) {
        mContext = context;
    }

    /**
     * Lazily creates the single instance on the first call. The context argument of every later
     * call is ignored, because the existing instance and its stored context are returned
     * unchanged.
     */
    public static NetWork getInstance(Context context) {
        if (netWork == null) {
            netWork = new NetWork(context);
        }
        return netWork;
    }

    /**
     * Creates the map on first use so every caller can assume a non-null map. The same object is
     * returned on every later call.
     */
    private Map getParams() {
        if (params == null) {
            params = new LinkedHashMap();
        }
        return params;
    }

    /**
     * Stores the value as given, null included, since LinkedHashMap accepts null values. It
     * returns this so puts can be chained, though the methods here call it one statement at a
     * time.
     */
    private NetWork put(String key, String value) {
        getParams().put(key, value);
        return this;
    }

    /**
     * Converts the int with String.valueOf, so put("p", 3) stores "3", the same as put("p",
     * String.valueOf(3)). All values in the map are therefore strings.
     */
    private NetWork put(String key, int value) {
        getParams().put(key, String.valueOf(value));
        return this;
    }

    public void getGiftList(int pagecode, OkHttpClientManager.ResultCallback<GiftBoxResult> callback) {
        // Clearing comes first because the map is shared. Without it, keys left by the previous
        // request (for example topicid or at[0]) would be sent along with this one.
        getParams().clear();
        put("uid", Util.getUid(mContext));
        put("pagecode", String.valueOf(pagecode));
        // POSTs uid and pagecode to the gift-list endpoint; the parsed GiftBoxResult or failure
        // goes to the callback.
        OkHttpClientManager.postAsyn(HttpUrl.get_gift_list, callback, getParams());
    }

    public void getGamename(String gamename, OkHttpClientManager.ResultCallback<DealScreenGameResult> callback) {
        getParams().clear();
        put("gamename", gamename);
        // GET rather than POST, so the manager carries gamename on a query request. It is the only
        // parameter sent.
        OkHttpClientManager.getAsyn(HttpUrl.game_search, callback, getParams());
    }

    public void getVideoListUrl(int pageCode, OkHttpClientManager.ResultCallback<VideoPlayerResult> callback) {
        getParams().clear();
        put("pagecode", String.valueOf(pageCode));
        // uid and cpsId are sent as empty strings here instead of values from Util, so the server
        // receives the keys with no content.
        put("uid", "");
        put("cpsId", "");
        // Uses a literal endpoint string instead of an HttpUrl constant, unlike the other methods.
        OkHttpClientManager.postAsyn("http://api.example/GoldBox/VideoCenter/videolist", callback, getParams());
    }

    public void getCommentUrl(String gid, int pageCode, OkHttpClientManager.ResultCallback<CommentsResult> callback) {
        getParams().clear();
        put("gid", gid);
        put("uid", Util.getUid(mContext));
        // appid is the fixed string "1" in all the game comment requests here (list, replies,
        // submit, up-vote, down-vote).
        put("appid", "1");
        put("username", Util.getUsername(mContext));
        // pageCode + "" gives the same decimal string as String.valueOf, e.g. 2 becomes "2".
        put("pagecode", pageCode + "");

        OkHttpClientManager.postAsyn(HttpUrl.get_gamedetailcomments_url, callback, getParams());
    }

    /**
     * Fetches second-level replies under one comment, identified by comments_id. It also sends the
     * user's uid and name and the fixed type1 flag "1".
     */
    public void getCommentTwo(int pagecode, String comments_id, OkHttpClientManager.ResultCallback<CommentTwoListResult> callback) {
        getParams().clear();
        put("uid", Util.getUid(mContext));
        put("appid", "1");
        put("username", Util.getUsername(mContext));
        put("pagecode", pagecode + "");
        put("comments_id", comments_id);
        put("type1", "1");
        OkHttpClientManager.postAsyn(HttpUrl.get_Segamedetailcomments_url, callback, getParams());
    }

    /**
     * Posts a new comment with parent id pid. It sends the same appid and type1 flags as the reply
     * listing, plus the current user's uid and name.
     */
    public void SumbitComent(String pid, String content, OkHttpClientManager.ResultCallback<WriteCommentResult> callback) {
        getParams().clear();
        put("pid", pid);
        put("content", content);
        put("uid", Util.getUid(mContext));
        put("appid", "1");
        put("username", Util.getUsername(mContext));
        put("type1", "1");
        OkHttpClientManager.postAsyn(HttpUrl.send_gamedetailcomments_url, callback, getParams());
    }

    /**
     * Sends the same four keys as getCommentbad; the two methods differ only in endpoint. The
     * action string is passed through unchanged.
     */
    public void getCommentGood(String action, String comment_id, OkHttpClientManager.ResultCallback<ABCResult> callback) {
        getParams().clear();
        put("action", action);
        put("appid", "1");
        put("comments_id", comment_id);
        put("uid", Util.getUid(mContext));
        OkHttpClientManager.postAsyn(HttpUrl.comment_dianzan1, callback, getParams());
    }

    public void getCommentbad(String action, String comment_id, OkHttpClientManager.ResultCallback<ABCResult> callback) {
        getParams().clear();
        put("action", action);
        put("appid", "1");
        put("comments_id", comment_id);
        put("uid", Util.getUid(mContext));
        // Same payload as getCommentGood, sent to the down-vote endpoint.
        OkHttpClientManager.postAsyn(HttpUrl.comment_bad1, callback, getParams());
    }

    /**
     * Reports a finished upload stored at ossPath for a game. The overload below reaches the same
     * endpoint with the tag and description form and a different callback type.
     */
    public void confirmUploadSucceed(String ossPath, String gameId, OkHttpClientManager.ResultCallback<VideoCallback> callback) {
        getParams().clear();
        put("uname", Util.getUsername(mContext));
        put("oss_path", ossPath);
        put("gameid", gameId);
        OkHttpClientManager.postAsyn(HttpUrl.confirm_upload_succeed, callback, getParams());
    }

    public void confirmUploadSucceed(String ossPath, String description, String tagId, OkHttpClientManager.ResultCallback<ABResult> callback) {
        getParams().clear();
        put("uname", Util.getUsername(mContext));
        put("oss_path", ossPath);
        // gameid is sent as an empty string, so the server gets tagid and description instead of a
        // game.
        put("gameid", "");
        put("tagid", tagId);
        put("description", description);
        OkHttpClientManager.postAsyn(HttpUrl.confirm_upload_succeed, callback, getParams());

    }

    /**
     * Sends the phone number under the key val, with the caller's type telling the server which
     * kind of code to send.
     */
    public void requestYzmUrl(String phone, String type, OkHttpClientManager.ResultCallback<YzmResult> callback) {
        getParams().clear();
        put("val", phone);
        put("type", type);
        OkHttpClientManager.postAsyn(HttpUrl.get_verify_code, callback, getParams());
    }

    /**
     * Variant tied to the logged-in account: it sends uid instead of a phone number, with type
     * fixed at "7".
     */
    public void requestYzmUrl(OkHttpClientManager.ResultCallback<YzmResult> callback) {
        getParams().clear();
        put("uid", Util.getUid(mContext));
        put("type", "7");
        OkHttpClientManager.postAsyn(HttpUrl.get_verify_code, callback, getParams());
    }

    /**
     * Sends both the viewer's name (uname) and the profile to load (tagusername). The no-argument
     * overload below sends only tagusername, set to the current user.
     */
    public void getMyInfo(String tagusername, OkHttpClientManager.ResultCallback<MyResult> callback) {
        getParams().clear();
        put("uname", Util.getUsername(mContext));
        put("tagusername", tagusername);
        OkHttpClientManager.postAsyn(HttpUrl.get_information_my, callback, getParams());
    }

    public void getMyInfo(OkHttpClientManager.ResultCallback<MyResult> callback) {
        getParams().clear();
        put("tagusername", Util.getUsername(mContext));
        // Loads the current user's own profile; no uname key is sent.
        OkHttpClientManager.postAsyn(HttpUrl.get_information_my, callback, getParams());
    }

    public void DealProtect(OkHttpClientManager.ResultCallback<DealProtectResult> callback) {
        getParams().clear();
        // Clears the map but calls getAsyn without it, so this request carries no parameters.
        OkHttpClientManager.getAsyn(HttpUrl.deal_protect, callback);
    }

    public void DealServer(String servername, String gamename, OkHttpClientManager.ResultCallback<DealServerResult> callback) {
        getParams().clear();
        put("gamename", gamename);
        put("servername", servername);
        // Both names are sent as given, gamename first, as query parameters.
        OkHttpClientManager.getAsyn(HttpUrl.deal_server, callback, getParams());

    }

    /**
     * Every filter arrives as a String and is passed through untouched; null or empty values are
     * sent as they are. The map's insertion order puts paytype first and highmoney last.
     */
    public void DealList(String paytype, String order, String title, String pagecode, String gamename
            , String lowmoney, String highmoney, OkHttpClientManager.ResultCallback<DealListDataResult> callback) {
        getParams().clear();
        put("paytype", paytype);
        put("order", order);
        put("title", title);
        put("pagecode", pagecode);
        put("gamename", gamename);
        put("lowmoney", lowmoney);
        put("highmoney", highmoney);
        OkHttpClientManager.getAsyn(HttpUrl.deal_list, callback, getParams());
    }

    public void DealMyRelease(String pagecode, OkHttpClientManager.ResultCallback<DealMyReleaseResult> callback) {
        getParams().clear();
        put("pagecode", pagecode);
        put("uid", Util.getUid(mContext));
        // Lists the current user's own listings, one page at a time.
        OkHttpClientManager.getAsyn(HttpUrl.deal_my_release, callback, getParams());
    }

    public void DealOffAnwser(OkHttpClientManager.ResultCallback<DealOffResult> callback) {
        getParams().clear();
        // Like DealProtect, this is a parameterless GET; the cleared map is not passed.
        OkHttpClientManager.getAsyn(HttpUrl.deal_off_anwser, callback);
    }

    /**
     * Takes a listing off sale with a reason text; transaction_id and uid identify the listing and
     * its owner.
     */
    public void DealOffSumbit(String transaction_id, String off_desc, OkHttpClientManager.ResultCallback<ABCResult> callback) {
        getParams().clear();
        put("off_desc", off_desc);
        put("transaction_id", transaction_id);
        put("uid", Util.getUid(mContext));
        OkHttpClientManager.getAsyn(HttpUrl.deal_off_sumbit, callback, getParams());
    }

    /**
     * money is sent as the caller's string, with no numeric check here.
     */
    public void DealChangeValue(String transaction_id, String money, OkHttpClientManager.ResultCallback<ABCResult> callback) {
        getParams().clear();
        put("money", money);
        put("transaction_id", transaction_id);
        put("uid", Util.getUid(mContext));
        OkHttpClientManager.getAsyn(HttpUrl.deal_change_value, callback, getParams());
    }

    /**
     * Submits the listing identified by transaction_id for sale on behalf of the current uid.
     */
    public void DealSumbitSale(String transaction_id, OkHttpClientManager.ResultCallback<ABCResult> callback) {
        getParams().clear();
        put("transaction_id", transaction_id);
        put("uid", Util.getUid(mContext));
        OkHttpClientManager.getAsyn(HttpUrl.deal_sumbit_sale, callback, getParams());

    }

    public void hotdealList(String paytype, OkHttpClientManager.ResultCallback<DealListDataResult> callback) {
        getParams().clear();
        // Always asks for page "1", so only the first page of hot listings can be loaded through
        // this method.
        put("pagecode", "1");
        put("paytype", paytype);
        OkHttpClientManager.getAsyn(HttpUrl.hot_deal_list, callback, getParams());


    }

    /**
     * model is passed straight through and selects which of the user's orders the server returns.
     * Sales have their own endpoint in DealMySales.
     */
    public void DealMyOrder(String pagecode, String model, OkHttpClientManager.ResultCallback<DealOrderResult> callback) {
        getParams().clear();
        put("pagecode", pagecode);
        put("model", model);
        put("uid", Util.getUid(mContext));
        OkHttpClientManager.getAsyn(HttpUrl.deal_my_order, callback, getParams());
    }

    public void DealMySales(String pagecode, OkHttpClientManager.ResultCallback<DealOrderResult> callback) {
        getParams().clear();
        put("pagecode", pagecode);
        put("uid", Util.getUid(mContext));
        OkHttpClientManager.getAsyn(HttpUrl.deal_my_order_sales, callback, getParams());
    }

    /**
     * DealMyCollection and DealMyBrowse send the same keys and differ only in endpoint, both
     * parsing into DealMyCollectionResult.
     */
    public void DealMyCollection(String pagecode, OkHttpClientManager.ResultCallback<DealMyCollectionResult> callback) {
        getParams().clear();
        put("pagecode", pagecode);
        put("uid", Util.getUid(mContext));
        OkHttpClientManager.getAsyn(HttpUrl.deal_my_collection, callback, getParams());
    }

    public void DealMyBrowse(String pagecode, OkHttpClientManager.ResultCallback<DealMyCollectionResult> callback) {
        getParams().clear();
        put("pagecode", pagecode);
        put("uid", Util.getUid(mContext));
        OkHttpClientManager.getAsyn(HttpUrl.deal_browse_list, callback, getParams());
    }

    public void DealMyOrderDelete(String transaction_id, OkHttpClientManager.ResultCallback<ABCResult> callback) {


        // Sends transaction_id and uid to remove the order for the current user.
        getParams().clear();
        put("transaction_id", transaction_id);
        put("uid", Util.getUid(mContext));
        OkHttpClientManager.getAsyn(HttpUrl.deal_my_order_delete, callback, getParams());


    }

    public void DealDetalis(String transaction_id, OkHttpClientManager.ResultCallback<DealDetailsResult> callback) {

        getParams().clear();
        put("transaction_id", transaction_id);
        put("uid", Util.getUid(mContext));
        // Details are fetched with the viewer's uid alongside the transaction id.
        OkHttpClientManager.getAsyn(HttpUrl.deal_detalis, callback, getParams());


    }

    /**
     * Despite the generic id argument, the value goes out under transaction_id, unlike
     * DealRecordction which uses id.
     */
    public void DealCollection(String id, OkHttpClientManager.ResultCallback<ABCResult> callback) {


        getParams().clear();
        put("transaction_id", id);
        put("uid", Util.getUid(mContext));
        OkHttpClientManager.getAsyn(HttpUrl.deal_collection, callback, getParams());

    }

    /**
     * Records that the user read a listing; the key here is id rather than transaction_id.
     */
    public void DealRecordction(String id, OkHttpClientManager.ResultCallback<ABCResult> callback) {
        getParams().clear();
        put("id", id);
        put("uid", Util.getUid(mContext));
        OkHttpClientManager.getAsyn(HttpUrl.deal_reading, callback, getParams());
    }

    public void DealClearColltion(OkHttpClientManager.ResultCallback<ABCResult> callback) {

        getParams().clear();
        put("uid", Util.getUid(mContext));

        // Only uid is sent, so the whole favourites list of the current user is the target.
        OkHttpClientManager.getAsyn(HttpUrl.deal_clear_collection, callback, getParams());
    }

    public void DealClearBrowse(OkHttpClientManager.ResultCallback<ABCResult> callback) {

        getParams().clear();
        put("uid", Util.getUid(mContext));

        // Same single-uid payload as DealClearColltion, sent to the browse-history endpoint.
        OkHttpClientManager.getAsyn(HttpUrl.deal_clear_browse, callback, getParams());
    }

    /**
     * Uses p for the page, not pagecode as in the deal requests. A type matching neither
     * FansActivity constant sends nothing, and the callback is never called.
     */
    public void getFansList(int type, int page, OkHttpClientManager.ResultCallback<FansResult> callback) {
        getParams().clear();
        put("uname", Util.getUsername(mContext));
        put("p", String.valueOf(page));
        if (type == FansActivity.TYPE_FANS) {
            OkHttpClientManager.postAsyn(HttpUrl.get_fans_list, callback, getParams());
        } else if (type == FansActivity.TYPE_CARE) {
            // Care and fans lists share the same two keys; only the endpoint differs.
            OkHttpClientManager.postAsyn(HttpUrl.get_care_list, callback, getParams());
        }
    }

    /**
     * action is the caller's int as a string; user_id names the account to follow or unfollow.
     */
    public void setCare(int action, String user_id, OkHttpClientManager.ResultCallback<ABResult> callback) {
        getParams().clear();
        put("uname", Util.getUsername(mContext));
        put("action", String.valueOf(action));
        put("user_id", user_id);
        OkHttpClientManager.postAsyn(HttpUrl.set_care, callback, getParams());
    }

    public void commitPost(String content, String pid, String urls, String topicid, OkHttpClientManager.ResultCallback<ABResult> callback) {
        getParams().clear();
        // Logs the content through LogUtils before sending; the log line is not part of the
        // request.
        LogUtils.e("content:" + content);
        put("uname", Util.getUsername(mContext));
        put("content", content);
        put("pid", pid);
        put("urls", urls);
        put("topicid", topicid);
        OkHttpClientManager.postAsyn(HttpUrl.comment_commit, callback, getParams());
    }

    /**
     * Same as the overload above plus a title and mention entries. A null list throws
     * NullPointerException in the loop before anything is sent.
     */
    public void commitPost(String title, String content, String pid, String urls, String topicid, List<String> list, OkHttpClientManager.ResultCallback<ABResult> callback) {
        getParams().clear();
        LogUtils.e("content:" + content);
        put("uname", Util.getUsername(mContext));
        put("content", content);
        put("pid", pid);
        put("urls", urls);
        put("topicid", topicid);
        put("title", title);
        // Adds one indexed key per mention, in list order: for ["a","b"] the map gains at[0]=a and
        // at[1]=b. An empty list adds no at keys.
        for (int i = 0; i < list.size(); i++) {
            put("at[" + i + "]", list.get(i));
        }
        OkHttpClientManager.postAsyn(HttpUrl.comment_commit, callback, getParams());
    }

    public void getPostList(int p, String topicid, int type, OkHttpClientManager.ResultCallback<PostListResult> callback) {
        getParams().clear();
        put("uname", Util.getUsername(mContext));
        put("p", String.valueOf(p));
        put("topicid", topicid);
        // type 1 loads the general post list; any other value loads the followed-users list.
        if (type == 1) {
            OkHttpClientManager.postAsyn(HttpUrl.get_post_list, callback, getParams());
        } else {
            OkHttpClientManager.postAsyn(HttpUrl.get_care_post_list, callback, getParams());
        }
    }


    /**
     * Reads the notice list: fixed page 1 and type 2, with no topicid key.
     */
    public void getPostNotice(OkHttpClientManager.ResultCallback<PostList2Result> callback) {
        getParams().clear();
        put("uname", Util.getUsername(mContext));
        put("p", 1);
        put("type", 2);
        OkHttpClientManager.postAsyn(HttpUrl.get_post_list, callback, getParams());
    }


    public void getPostList2(int p, String topicid, int type, OkHttpClientManager.ResultCallback<PostList2Result> callback) {
        getParams().clear();
        put("uname", Util.getUsername(mContext));
        put("p", String.valueOf(p));
        put("topicid", topicid);
        // Unlike getPostList, only 1 and 2 are handled here. Any other type sends nothing and
        // never calls back.
        if (type == 1) {
            OkHttpClientManager.postAsyn(HttpUrl.get_post_list, callback, getParams());
        } else if (type == 2) {
            OkHttpClientManager.postAsyn(HttpUrl.get_care_post_list, callback, getParams());
        }
    }

    public void searchPostList(int p, String search, OkHttpClientManager.ResultCallback<PostList2Result> callback) {
        getParams().clear();
        put("uname", Util.getUsername(mContext));
        put("p", String.valueOf(p));
        // topicid is sent as an empty string so the search is not narrowed to a topic.
        put("topicid", "");
        put("search", search);
        OkHttpClientManager.postAsyn(HttpUrl.search_post, callback, getParams());
    }

    public void getopinion(int p, OkHttpClientManager.ResultCallback<PostList2Result> callback) {
        getParams().clear();
        put("uname", Util.getUsername(mContext));
        put("p", String.valueOf(p));
        // A fixed topic id "6" selects which topic's posts are listed, paged by p.
        put("topicid", "6");
        OkHttpClientManager.postAsyn(HttpUrl.get_post_list, callback, getParams());
    }

    /**
     * Wallpaper requests are GETs carrying the user name with each call.
     */
    public void getWallpaper(String pagecode, OkHttpClientManager.ResultCallback<WallpaperResult> callback) {
        getParams().clear();
        put("pagecode", pagecode);
        put("uname", Util.getUsername(mContext));
        OkHttpClientManager.getAsyn(HttpUrl.wallpaper_list, callback, getParams());
    }

    public void collectionWallpaper(String wallpager_id, OkHttpClientManager.ResultCallback<ABCResult> callback) {
        getParams().clear();
        // The argument is named wallpager_id but is sent under the key wallpaper_id.
        put("wallpaper_id", wallpager_id);
        put("uname", Util.getUsername(mContext));
        OkHttpClientManager.getAsyn(HttpUrl.collection_wallpaper, callback, getParams());
    }

    /**
     * Sends the same two keys as collectionWallpaper to a different endpoint, so each call reports
     * one download.
     */
    public void sumbieWallpaperDownNumber(String wallpager_id, OkHttpClientManager.ResultCallback<ABCResult> callback) {
        getParams().clear();
        put("wallpaper_id", wallpager_id);
        put("uname", Util.getUsername(mContext));
        OkHttpClientManager.getAsyn(HttpUrl.sown_wallpaper, callback, getParams());
    }

    /**
     * Sends the same type, cpsId and pagecode keys as GetMainData, but to a different endpoint.
     * cpsId comes from Util.getAgentId.
     */
    public void getHuodong(String pageCode, OkHttpClientManager.ResultCallback<GameClassResult> callback) {
        getParams().clear();
        put("type", "android");
        put("cpsId", Util.getAgentId(mContext));
        put("pagecode", pageCode);
        OkHttpClientManager.getAsyn(HttpUrl.collection_default, callback, getParams());
    }

    /**
     * action is the caller's int turned into a string; the server decides what each value means.
     */
    public void collectPost(int action, String comment_id, OkHttpClientManager.ResultCallback<ABResult> callback) {
        getParams().clear();
        put("uname", Util.getUsername(mContext));
        put("action", String.valueOf(action));
        put("comment_id", comment_id);
        OkHttpClientManager.postAsyn(HttpUrl.collect_post, callback, getParams());
    }

    /**
     * Loads one post by comments_id, sending the viewer's name with it.
     */
    public void getPostDetail(String comments_id, OkHttpClientManager.ResultCallback<PostDetailResult> callback) {
        getParams().clear();
        put("uname", Util.getUsername(mContext));
        put("comments_id", comments_id);
        OkHttpClientManager.postAsyn(HttpUrl.get_post_detail, callback, getParams());
    }

    /**
     * Deletes the post on behalf of the current user name; compare managerDeletePostDetail, which
     * also sends an action.
     */
    public void deletePostDetail(String comments_id, OkHttpClientManager.ResultCallback<ABResult> callback) {
        getParams().clear();
        put("uname", Util.getUsername(mContext));
        put("comments_id", comments_id);
        OkHttpClientManager.postAsyn(HttpUrl.delete_post, callback, getParams());
    }


    /**
     * Same request as getPostComments, parsed into PostListResult instead of PostList2Result;
     * callers choose by the model they need.
     */
    public void getPostComments2(int p, String comments_id, OkHttpClientManager.ResultCallback<PostListResult> callback) {
        getParams().clear();
        put("uname", Util.getUsername(mContext));
        put("comments_id", comments_id);
        put("p", String.valueOf(p));
        OkHttpClientManager.postAsyn(HttpUrl.get_post_comments, callback, getParams());
    }

    public void getPostComments(int p, String comments_id, OkHttpClientManager.ResultCallback<PostList2Result> callback) {
        getParams().clear();
        put("uname", Util.getUsername(mContext));
        put("comments_id", comments_id);
        put("p", String.valueOf(p));
        OkHttpClientManager.postAsyn(HttpUrl.get_post_comments, callback, getParams());
    }

    /**
     * Clears and sends the now empty map, so the topic list is requested with no parameters.
     */
    public void getTopicList(OkHttpClientManager.ResultCallback<TopicResult> callback) {
        getParams().clear();
        OkHttpClientManager.postAsyn(HttpUrl.get_topic_list, callback, getParams());
    }

    /**
     * getCollectPost and getCollectPost2 send identical requests; only the callback's result type
     * differs.
     */
    public void getCollectPost(int p, OkHttpClientManager.ResultCallback<PostListResult> callback) {
        getParams().clear();
        put("uname", Util.getUsername(mContext));
        put("p", String.valueOf(p));
        OkHttpClientManager.postAsyn(HttpUrl.get_collect_post, callback, getParams());
    }

    public void getCollectPost2(int p, OkHttpClientManager.ResultCallback<PostList2Result> callback) {
        getParams().clear();
        put("uname", Util.getUsername(mContext));
        put("p", String.valueOf(p));
        OkHttpClientManager.postAsyn(HttpUrl.get_collect_post, callback, getParams());
    }

    /**
     * Loads the posts of the named user; the int-only overload below uses the current user
     * instead.
     */
    public void getMyPost(String uname, int p, OkHttpClientManager.ResultCallback<PostListResult> callback) {
        getParams().clear();
        put("uname", uname);
        put("p", String.valueOf(p));
        OkHttpClientManager.postAsyn(HttpUrl.get_my_post, callback, getParams());
    }

    /**
     * Same request as getMyPost(uname, p) with the other result model.
     */
    public void getMyPost2(String uname, int p, OkHttpClientManager.ResultCallback<PostList2Result> callback) {
        getParams().clear();
        put("uname", uname);
        put("p", String.valueOf(p));
        OkHttpClientManager.postAsyn(HttpUrl.get_my_post, callback, getParams());
    }

    public void getMyPost(int p, OkHttpClientManager.ResultCallback<PostListResult> callback) {
        getParams().clear();
        put("uname", Util.getUsername(mContext));
        put("p", String.valueOf(p));
        OkHttpClientManager.postAsyn(HttpUrl.get_my_post, callback, getParams());
    }


    /**
     * An empty uname means the current user. A null uname throws NullPointerException at the
     * equals call.
     */
    public void getCollectVideo(String uname, int p, OkHttpClientManager.ResultCallback<CollectVideoList> callback) {
        getParams().clear();
        if (uname.equals("")) {
            put("uname", Util.getUsername(mContext));
        } else {
            put("uname", uname);
        }
        put("p", String.valueOf(p));
        OkHttpClientManager.postAsyn(HttpUrl.get_collect_video, callback, getParams());
    }

    public void getTaskList(int type, OkHttpClientManager.ResultCallback<TaskResult> callback) {
        getParams().clear();
        put("username", Util.getUsername(mContext));
        put("phoneType", "0");
        put("appid", "1");
        // type 1 selects the daily task list and any other value the junior task list. Both send
        // the same fixed phoneType "0" and appid "1".
        OkHttpClientManager.postAsyn(type == 1 ? HttpUrl.get_daily_task : HttpUrl.get_junior_task, callback, getParams());
    }

    /**
     * No parameters are sent; the cleared map goes out empty.
     */
    public void getTagList(OkHttpClientManager.ResultCallback<VideoTagResult> callback) {
        getParams().clear();
        OkHttpClientManager.postAsyn(HttpUrl.get_video_tag, callback, getParams());
    }

    /**
     * videoid is fixed at "0". type 1 hits the general video list; any other type hits the user's
     * collected-video list with the same keys.
     */
    public void getVideoList(int p, int type, OkHttpClientManager.ResultCallback<VideoResult> callback) {
        getParams().clear();
        put("p", String.valueOf(p));
        put("videoid", "0");
        put("uname", Util.getUsername(mContext));
        OkHttpClientManager.postAsyn(type == 1 ? HttpUrl.get_video_list : HttpUrl.get_my_collect_video_list, callback, getParams());
    }

    /**
     * Same endpoint as the type-1 case above, but continues from the caller's videoid instead of
     * "0".
     */
    public void getVideoList(int p, String videoid, OkHttpClientManager.ResultCallback<VideoResult> callback) {
        getParams().clear();
        put("p", String.valueOf(p));
        put("videoid", videoid);
        put("uname", Util.getUsername(mContext));
        OkHttpClientManager.postAsyn(HttpUrl.get_video_list, callback, getParams());
    }

    /**
     * type 1 sends value as tagid to filter by tag; any other type sends it as description, used
     * as a text search. Only one of the two keys is ever present.
     */
    public void getVideoList(int p, int type, String value, OkHttpClientManager.ResultCallback<VideoResult> callback) {
        getParams().clear();
        put("p", String.valueOf(p));
        put("uname", Util.getUsername(mContext));
        if (type == 1) {
            put("tagid", value);
        } else {
            put("description", value);
        }
        OkHttpClientManager.postAsyn(HttpUrl.get_video_list, callback, getParams());
    }

    /**
     * Same endpoint as getVideoList with a type other than 1, but without the videoid key.
     */
    public void getCareVideoList(int p, OkHttpClientManager.ResultCallback<VideoResult> callback) {
        getParams().clear();
        put("p", String.valueOf(p));
        put("uname", Util.getUsername(mContext));
        OkHttpClientManager.postAsyn(HttpUrl.get_my_collect_video_list, callback, getParams());
    }

    /**
     * Top-level comments are keyed by post_id. Replies use getVideoCommentSecond with comments_id,
     * and both parse into VideoCommentResult.
     */
    public void getVideoComment(String post_id, int p, OkHttpClientManager.ResultCallback<VideoCommentResult> callback) {
        getParams().clear();
        put("p", String.valueOf(p));
        put("post_id", post_id);
        put("uname", Util.getUsername(mContext));
        OkHttpClientManager.postAsyn(HttpUrl.get_video_comments, callback, getParams());
    }

    public void getVideoCommentSecond(String comments_id, int p, OkHttpClientManager.ResultCallback<VideoCommentResult> callback) {
        getParams().clear();
        put("p", String.valueOf(p));
        put("comments_id", comments_id);
        put("uname", Util.getUsername(mContext));
        OkHttpClientManager.postAsyn(HttpUrl.get_video_comment_second, callback, getParams());
    }

    /**
     * Only post_id is sent; no user name goes with the bullet-comment request.
     */
    public void getVideoDanmu(String post_id, OkHttpClientManager.ResultCallback<VideoCommentResult> callback) {
        getParams().clear();
        put("post_id", post_id);
        OkHttpClientManager.postAsyn(HttpUrl.get_video_danmu, callback, getParams());
    }

    /**
     * action arrives as an int and is stored as its decimal string by the int put overload.
     */
    public void collectVideo(String video_id, int action, OkHttpClientManager.ResultCallback<ABResult> callback) {
        getParams().clear();
        put("video_id", video_id);
        put("action", action);
        put("uname", Util.getUsername(mContext));
        OkHttpClientManager.postAsyn(HttpUrl.collect_video, callback, getParams());
    }

    public void praiseVideo(String video_id, OkHttpClientManager.ResultCallback<ABResult> callback) {
        getParams().clear();
        put("video_id", video_id);
        // action is always 1, so this method can only add a praise, never remove one.
        put("action", 1);
        put("uname", Util.getUsername(mContext));
        OkHttpClientManager.postAsyn(HttpUrl.praise_video, callback, getParams());
    }

    /**
     * Likes or unlikes a video comment; the int action is stored as a string like the other action
     * flags.
     */
    public void setVideoCommentGood(String comment_id, int action, OkHttpClientManager.ResultCallback<ABResult> callback) {
        getParams().clear();
        put("comment_id", comment_id);
        put("action", action);
        put("uname", Util.getUsername(mContext));
        OkHttpClientManager.postAsyn(HttpUrl.set_video_comment_good, callback, getParams());


    }

    /**
     * Includes score alongside the comment. The overload below is the same request without the
     * score key.
     */
    public void sendVideoComment(int score, String pid, String video_id, String content, OkHttpClientManager.ResultCallback<ABResult> callback) {
        getParams().clear();
        put("video_id", video_id);
        put("pid", pid);
        put("type", 1);
        put("score", score);
        put("content", content);
        put("uname", Util.getUsername(mContext));
        OkHttpClientManager.postAsyn(HttpUrl.send_video_comment, callback, getParams());
    }

    /**
     * type is fixed at 1 in both sendVideoComment overloads.
     */
    public void sendVideoComment(String pid, String video_id, String content, OkHttpClientManager.ResultCallback<ABResult> callback) {
        getParams().clear();
        put("video_id", video_id);
        put("pid", pid);
        put("type", 1);
        put("content", content);
        put("uname", Util.getUsername(mContext));
        OkHttpClientManager.postAsyn(HttpUrl.send_video_comment, callback, getParams());
    }

    public void share(String id, int type, OkHttpClientManager.ResultCallback<ShareResult> callback) {
        getParams().clear();

        put("id", id);
        put("uname", Util.getUsername(mContext));

        // Maps type to the endpoint: 0 game, 1 video, 2 post, 3 live. Any other value leaves url
        // as an empty string, which is still passed to postAsyn.
        String url;
        switch (type) {
            case 0:
                url = HttpUrl.share_game;
                break;
            case 1:
                url = HttpUrl.share_video;
                break;
            case 2:
                url = HttpUrl.share_post;
                break;
            case 3:
                url = HttpUrl.share_live;
                break;
            default:
                url = "";
        }

        OkHttpClientManager.postAsyn(url, callback, getParams());
    }

    /**
     * Reports a post without a reason; the overload below adds the text under remark. Both send
     * the post id under id.
     */
    public void report(String post_id, OkHttpClientManager.ResultCallback<ABResult> callback) {
        getParams().clear();
        put("id", post_id);
        put("uname", Util.getUsername(mContext));
        OkHttpClientManager.postAsyn(HttpUrl.report_post, callback, getParams());
    }

    public void report(String post_id, String content, OkHttpClientManager.ResultCallback<ABResult> callback) {
        getParams().clear();
        put("id", post_id);
        put("remark", content);
        put("uname", Util.getUsername(mContext));
        OkHttpClientManager.postAsyn(HttpUrl.report_post, callback, getParams());
    }

    /**
     * Unlike most methods, uid, cpsId and phoneType come from the caller instead of Util.
     */
    public void getGameDetailsGiftBagUrl(String uid, String gid, String cpsId, String phoneType, OkHttpClientManager.ResultCallback<GameDetialGiftBag> callback) {
        getParams().clear();
        put("uid", uid);
        put("gid", gid);
        put("cpsId", cpsId);
        put("phoneType", phoneType);
        OkHttpClientManager.postAsyn(HttpUrl.getGameDetialGiftBag, callback, getParams());
    }


    /**
     * The callback expects a JSON list, so the manager parses the body into
     * List<ChangeGameResult>.
     */
    public void getGameDetailsChangeGame(String gid, String type, String cpsId, OkHttpClientManager.ResultCallback<List<ChangeGameResult>> callback) {
        getParams().clear();
        put("gid", gid);
        put("type", type);
        put("cpsId", cpsId);
        OkHttpClientManager.postAsyn(HttpUrl.get_gamedetails_changegame, callback, getParams());
    }


    /**
     * The game id is sent under gid, with the caller's cpsId and phoneType.
     */
    public void getGameDetailsMessageUrl(String gameId, String cpsId, String phoneType, OkHttpClientManager.ResultCallback<MessageNewsResult> callback) {
        getParams().clear();
        put("gid", gameId);
        put("cpsId", cpsId);
        put("phoneType", phoneType);
        OkHttpClientManager.postAsyn(HttpUrl.get_gameDetailsInfomation_url, callback, getParams());
    }


    /**
     * The caller supplies imei and type; nothing is read from the stored context.
     */
    public void getGameDetailsUrl(String gameId, String imei, String type, OkHttpClientManager.ResultCallback<GameDetail> callback) {
        getParams().clear();
        put("gid", gameId);
        put("imei", imei);
        put("type", type);
        OkHttpClientManager.postAsyn(HttpUrl.get_gamedetail_url, callback, getParams());
    }

    public void requestDownLoadUriNew(String gid, OkHttpClientManager.ResultCallback<ABCResult> callback) {
        getParams().clear();
        put("gid", gid);
        // cpsuser is a fixed literal here rather than the agent id that GetMainData reads from
        // Util.
        put("cpsuser", "cps001");
        OkHttpClientManager.postAsyn(HttpUrl.get_download_url, callback, getParams());
    }


    /**
     * A GET with fixed cpsid and type and an empty imei; the result is parsed as a list of
     * servers.
     */
    public void requestGameDetailServerUrl(String gid, OkHttpClientManager.ResultCallback<List<NewServerResult>> callback) {
        getParams().clear();
        put("gid", gid);
        put("cpsid", "cps001");
        put("type", "0");
        put("imei", "");
        OkHttpClientManager.getAsyn(HttpUrl.get_game_server_url, callback, getParams());
    }

    public void getMyVideoList(String uname, int p, OkHttpClientManager.ResultCallback<VideoMyResult> callback) {
        getParams().clear();
        // An empty uname loads the current user's videos. Otherwise the named user's videos load
        // and the current user goes along as tagusername. A null uname does not equal "", so it
        // takes the else branch and null is stored.
        if ("".equals(uname)) {
            put("uname", Util.getUsername(mContext));
        } else {
            put("uname", uname);
            put("tagusername", Util.getUsername(mContext));
        }
        // Uses the int put overload, so p is sent as its decimal string.
        put("p", p);
        OkHttpClientManager.postAsyn(HttpUrl.get_my_video_list, callback, getParams());
    }


    /**
     * getCheatList and getCheatRecordList send the same two keys to different endpoints and share
     * ComplaintRecord as their result type.
     */
    public void getCheatList(String pageCode, OkHttpClientManager.ResultCallback<ComplaintRecord> callback) {
        getParams().clear();
        put("uname", Util.getUsername(mContext));
        put("pagecode", pageCode);
        OkHttpClientManager.postAsyn(HttpUrl.cheat_sum, callback, getParams());
    }


    public void getCheatRecordList(String pageCode, OkHttpClientManager.ResultCallback<ComplaintRecord> callback) {
        getParams().clear();
        put("uname", Util.getUsername(mContext));
        put("pagecode", pageCode);
        OkHttpClientManager.postAsyn(HttpUrl.cheat_record, callback, getParams());
    }


    /**
     * Searches by game name and role for the current entry; LookupBanHisory adds a page for past
     * records.
     */
    public void LookupBanNew(String gamename, String role, OkHttpClientManager.ResultCallback<LookBanResult> callback) {
        getParams().clear();
        put("gamename", gamename);
        put("role", role);
        OkHttpClientManager.postAsyn(HttpUrl.Lookup_Ban_New, callback, getParams());
    }

    public void LookupBanHisory(String pagecode, String gamename, String role, OkHttpClientManager.ResultCallback<LookBanHistoryResult> callback) {
        getParams().clear();
        put("gamename", gamename);
        put("role", role);
        put("pagecode", pagecode);
        OkHttpClientManager.postAsyn(HttpUrl.Lookup_Ban_History, callback, getParams());
    }


    /**
     * The home-page feed uses GET with cpsId from Util.getAgentId.
     */
    public void GetMainData(String pageCode, OkHttpClientManager.ResultCallback<NewMainData> callback) {
        getParams().clear();
        put("type", "android");
        put("cpsId", Util.getAgentId(mContext));
        put("pagecode", pageCode);
        OkHttpClientManager.getAsyn(HttpUrl.main_data, callback, getParams());
    }

    /**
     * The three getBoxMessage variants send only pagecode and differ only in endpoint: box_message
     * here, sum_server and follow_content below.
     */
    public void getBoxMessage(String pagecode, OkHttpClientManager.ResultCallback<BoxMessgaeResult> callback) {

        getParams().clear();
        put("pagecode", pagecode);

        OkHttpClientManager.getAsyn(HttpUrl.box_message, callback, getParams());
    }

    public void getBoxMessage2(String pagecode, OkHttpClientManager.ResultCallback<BoxMessgaeResult> callback) {

        getParams().clear();
        put("pagecode", pagecode);

        OkHttpClientManager.getAsyn(HttpUrl.sum_server, callback, getParams());
    }

    public void getBoxMessage3(String pagecode, OkHttpClientManager.ResultCallback<BoxMessgaeResult> callback) {

        getParams().clear();
        put("pagecode", pagecode);

        OkHttpClientManager.getAsyn(HttpUrl.follow_content, callback, getParams());
    }

    /**
     * Both edition and type are fixed at "0"; the response is parsed as a list of SlideBean.
     */
    public void getSlide(OkHttpClientManager.ResultCallback<List<SlideBean>> callback) {
        getParams().clear();
        put("edition", "0");
        put("type", "0");
        OkHttpClientManager.postAsyn(HttpUrl.get_slide_games, callback, getParams());
    }

    /**
     * pagecode arrives as an int and is converted by the int put overload.
     */
    public void getLiveList(int pagecode, OkHttpClientManager.ResultCallback<LiveResult> callback) {
        getParams().clear();
        put("pagecode", pagecode);
        OkHttpClientManager.getAsyn(HttpUrl.get_live_lists, callback, getParams());
    }

    /**
     * cpsId, type and imei are fixed; page and time are the caller's ints sent as strings.
     */
    public void getServerList(int page, int time, OkHttpClientManager.ResultCallback<ServerResult> callback) {
        getParams().clear();
        put("cpsId", "cps001");
        put("type", "0");
        put("imei", "");
        put("page", page);
        put("time", time);
        OkHttpClientManager.postAsyn(HttpUrl.get_server_list, callback, getParams());


    }

    /**
     * Signs in the current user for the day; only the user name is sent.
     */
    public void DailySign(OkHttpClientManager.ResultCallback<ABResult> callback) {
        getParams().clear();
        put("username", Util.getUsername(mContext));
        OkHttpClientManager.postAsyn(HttpUrl.daily_sign, callback, getParams());
    }

    /**
     * Checks for an app update with fixed type "0" and the same fixed cpsId literal used by
     * getServerList.
     */
    public void Update(OkHttpClientManager.ResultCallback<UpdateResult> callback) {
        getParams().clear();
        put("type", "0");
        put("cpsId", "cps001");
        OkHttpClientManager.postAsyn(HttpUrl.get_update_url, callback, getParams());
    }

    /**
     * Only the platform string is sent, so the splash image is the same for every user.
     */
    public void getSplashImg(OkHttpClientManager.ResultCallback<ABCResult> callback) {
        getParams().clear();
        put("type", "android");
        OkHttpClientManager.postAsyn(HttpUrl.get_splash_img, callback, getParams());
    }

    /**
     * type 1 loads the first notice list; any other value loads the second. Both send only
     * pagecode.
     */
    public void getGameNotice(int page, int type, OkHttpClientManager.ResultCallback<EventBean> callback) {
        getParams().clear();
        put("pagecode", String.valueOf(page));
        if (type == 1) {
            OkHttpClientManager.postAsyn(HttpUrl.get_game_notice_1, callback, getParams());

        } else {
            OkHttpClientManager.postAsyn(HttpUrl.get_game_notice_2, callback, getParams());
        }
    }

    /**
     * Registers the push registration id with the server. All four values come from the caller,
     * and the callback receives the raw response as a String.
     */
    public void getJpushUrl(String registrationId, String deviceType, String username, String softwareType, OkHttpClientManager.ResultCallback<String> callback) {
        getParams().clear();
        put("registration_id", registrationId);
        put("device_type", deviceType);
        put("username", username);
        put("software_type", softwareType);
        OkHttpClientManager.postAsyn(HttpUrl.jiguang_start_url, callback, getParams());
    }

    /**
     * page and type are ints converted by the int put overload.
     */
    public void getMessageList(int page, int type, OkHttpClientManager.ResultCallback<MessageListResult> callback) {
        getParams().clear();
        put("username", Util.getUsername(mContext));
        put("pagecode", page);
        put("type", type);
        OkHttpClientManager.postAsyn(HttpUrl.get_message_list, callback, getParams());
    }

    /**
     * Always sends page 1; the response reports unread messages for the current user.
     */
    public void getUnreadMessage(OkHttpClientManager.ResultCallback<ABCResult> callback) {
        getParams().clear();
        put("username", Util.getUsername(mContext));
        put("pagecode", 1);
        OkHttpClientManager.postAsyn(HttpUrl.get_unread_message, callback, getParams());
    }

    /**
     * Marks one message, by id, as read for the current user.
     */
    public void readMessage(String id, OkHttpClientManager.ResultCallback<ABCResult> callback) {
        getParams().clear();
        put("username", Util.getUsername(mContext));
        put("id", id);
        OkHttpClientManager.postAsyn(HttpUrl.read_message, callback, getParams());
    }

    //浏览文章
    public void browserPost(String id, OkHttpClientManager.ResultCallback<ABCResult> callback) {
        // Sends the current user name and the article id to the endpoint that records the view.
        getParams().clear();
        put("username", Util.getUsername(mContext));
        put("id", id);
        OkHttpClientManager.postAsyn(HttpUrl.browser_post, callback, getParams());
    }

    /**
     * action is fixed at 1, like praiseVideo.
     */
    public void praisePost(String comment_id, OkHttpClientManager.ResultCallback<ABResult> callback) {
        getParams().clear();
        put("uname", Util.getUsername(mContext));
        put("comment_id", comment_id);
        put("action", 1);
        OkHttpClientManager.postAsyn(HttpUrl.praise_post, callback, getParams());
    }

    public void getMainImage(OkHttpClientManager.ResultCallback<MainImageResult> callback) {
        getParams().clear();
        // Calls postAsyn without the map, so no parameters are sent even though the map was
        // cleared.
        OkHttpClientManager.postAsyn(HttpUrl.main_image, callback);
    }

    /**
     * action follows the same int-as-string convention as collectVideo.
     */
    public void collectGame(int action, String gameid, OkHttpClientManager.ResultCallback<ABResult> callback) {
        getParams().clear();
        put("uname", Util.getUsername(mContext));
        put("gameid", gameid);
        put("action", action);
        OkHttpClientManager.postAsyn(HttpUrl.collect_game, callback, getParams());
    }

    /**
     * Paged by p, like the post lists, not pagecode.
     */
    public void getCollectGameList(int p, OkHttpClientManager.ResultCallback<CollectGameResult> callback) {
        getParams().clear();
        put("uname", Util.getUsername(mContext));
        put("p", p);
        OkHttpClientManager.postAsyn(HttpUrl.get_collect_games, callback, getParams());
    }

    /**
     * Sends only the user name; the response is parsed as a list of FriendResult.
     */
    public void getFriendList(OkHttpClientManager.ResultCallback<List<FriendResult>> callback) {
        getParams().clear();
        put("username", Util.getUsername(mContext));
        OkHttpClientManager.postAsyn(HttpUrl.get_friend_list, callback, getParams());
    }

    /**
     * Sends only the current user name to the top-price endpoint.
     */
    public void getTopPrice(OkHttpClientManager.ResultCallback<PostTopPriceBean> callback) {
        getParams().clear();
        put("username", Util.getUsername(mContext));
        OkHttpClientManager.postAsyn(HttpUrl.get_top_price, callback, getParams());
    }

    public void getPostSlide(OkHttpClientManager.ResultCallback<List<MainImageResult>> callback) {
        getParams().clear();
        // Like getMainImage, the map is not passed; the slide list is requested without parameters
        // and parsed as a list of MainImageResult.
        OkHttpClientManager.postAsyn(HttpUrl.get_post_slide, callback);
    }

    /**
     * Moderator variant of deletePostDetail: it adds an action string to the same uname and
     * comments_id keys.
     */
    public void managerDeletePostDetail(String comments_id, String action, OkHttpClientManager.ResultCallback<ABResult> callback) {
        getParams().clear();
        put("uname", Util.getUsername(mContext));
        put("comments_id", comments_id);
        put("action", action);
        OkHttpClientManager.postAsyn(HttpUrl.manager_delete_post, callback, getParams());
    }

    /**
     * The post id is sent under id rather than comments_id. isdo is converted from int, and action
     * is passed through.
     */
    public void managerLockPost(String comments_id, int isdo, String action, OkHttpClientManager.ResultCallback<ABCResult> callback) {
        getParams().clear();
        put("id", comments_id);
        put("isdo", isdo);
        put("action", action);
        put("uname", Util.getUsername(mContext));
        OkHttpClientManager.postAsyn(HttpUrl.manager_lock_post, callback, getParams());
    }

    /**
     * Same key layout as managerLockPost without action.
     */
    public void managerTopPost(String comments_id, int isdo, OkHttpClientManager.ResultCallback<ABCResult> callback) {
        getParams().clear();
        put("id", comments_id);
        put("isdo", isdo);
        put("uname", Util.getUsername(mContext));
        OkHttpClientManager.postAsyn(HttpUrl.manager_top_post, callback, getParams());
    }

    /**
     * Edits an existing post: its id goes under id, and pid is fixed at "0". Mentions are added as
     * at[i] keys in list order, as in commitPost, so a null list throws before sending.
     */
    public void managerCommitPost(String comments_id, String title, String content, String urls, String topicid, List<String> list, OkHttpClientManager.ResultCallback<ABResult> callback) {
        getParams().clear();
        put("uname", Util.getUsername(mContext));
        put("content", content);
        put("id", comments_id);
        put("urls", urls);
        put("topicid", topicid);
        put("title", title);
        put("pid", "0");

        for (int i = 0; i < list.size(); i++) {
            put("at[" + i + "]", list.get(i));
        }

        OkHttpClientManager.postAsyn(HttpUrl.manager_edit_post, callback, getParams());
    }

    /**
     * Deletes the video with video_id on behalf of the current user name.
     */
    public void deleteMyVideo(String video_id, OkHttpClientManager.ResultCallback<ABCResult> callback) {
        getParams().clear();
        put("video_id", video_id);
        put("uname", Util.getUsername(mContext));
        OkHttpClientManager.postAsyn(HttpUrl.delete_my_video, callback, getParams());
    }

    /**
     * Sends the current user name with the comment id, presumably so the server can check post
     * ownership.
     */
    public void postOwnerDeleteComment(String commentsId, OkHttpClientManager.ResultCallback<ABCResult> callback) {
        getParams().clear();
        put("uname", Util.getUsername(mContext));
        put("comments_id", commentsId);
        OkHttpClientManager.postAsyn(HttpUrl.post_owner_delete, callback, getParams());
    }
}
