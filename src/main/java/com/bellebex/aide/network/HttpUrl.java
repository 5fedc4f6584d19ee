/*
 * Holds the server URLs the app requests as static strings, each built by appending an endpoint
 * path to a base URL. The base comes from the system property aide.server, with a default host
 * used when it is unset. Every field is computed once when the class is loaded, so setting the
 * property afterward changes nothing. The two OAuth templates read the same property but have a
 * different default, and keep upper-case placeholders that callers must replace before use.
 */
package com.bellebex.aide.network;

public class HttpUrl {
    /**
     * Retrofit uses this as its base URL and rejects one that does not end in a slash; the default
     * ends in one, so a value given through the property must too.
     */
    public static final String MAIN_URL = getMode();
    /**
     * APPID, SECRET and CODE are literal placeholders to replace before the request; when
     * aide.server is set, this and the next URL point at that server instead of their default
     * OAuth host.
     */
    public static String GET_CODE_REQUEST = System.getProperty("aide.server", "https://api.weixin.qq.com/") + "sns/oauth2/access_token?appid=APPID&secret=SECRET&code=CODE&grant_type=authorization_code";
    /**
     * ACCESS_TOKEN and OPENID are placeholders to substitute before use.
     */
    public static String GET_USER_INFO = System.getProperty("aide.server", "https://api.weixin.qq.com/") + "sns/userinfo?access_token=ACCESS_TOKEN&openid=OPENID";


    /**
     * Reads the property on each call; every field below calls it separately, so all of them get
     * the value present while the class initializes.
     */
    private static String getMode() {
        return System.getProperty("aide.server", "https://app.backend.example/Assassin/");
    }

    /**
     * Each URL is the base plus a path, so with the default base this one ends in
     * Assassin/user2/login. Most fields here are not final and any code can reassign them at run
     * time; unbindPhone and get_gamedetails_changegame are final.
     */
    public static String login_url = getMode() + "user2/login";
    public static String register_normal_url = getMode() + "user/GeneralReg";
    public static String register_phone_url = getMode() + "user/register";
    public static String get_getptb_url = getMode() + "user/get_money";
    public static String reset_password = getMode() + "user/forgetPassword";
    public static String cheat_record = getMode() + "Reportrole/mylogo";
    public static String cheat_sum = getMode() + "Reportrole/index";
    public static String Lookup_Ban_New = getMode() + "Reportrole/disablerolenew";
    public static String Lookup_Ban_History = getMode() + "Reportrole/disablerole";
    public static String game_search = getMode() + "Newindex/game_search";
    public static String main_data = getMode() + "Newindex/index2";
    public static String box_message = getMode() + "Newindex/news";
    public static String sum_server = getMode() + "Newindex/hequ";
    public static String follow_content = getMode() + "Newindex/hot";
    public static String collection_default = getMode() + "Newindex/hejihuodong";
    public static String collection_the = getMode() + "Newindex/hejiloists";
    public static String wallpaper_list = getMode() + "Newindex/wallpaper";
    public static String collection_wallpaper = getMode() + "Newindex/collect";
    public static String sown_wallpaper = getMode() + "Newindex/wallpaperdown";
    /**
     * From here to deal_sumbit_sale every URL uses the Transaction controller.
     */
    public static String deal_protect = getMode() + "Transaction/security_question";
    public static String deal_server = getMode() + "Transaction/server";
    public static String deal_list = getMode() + "Transaction/transactionlists";
    public static String hot_deal_list = getMode() + "Transaction/transactionlistshot";
    public static String deal_detalis = getMode() + "Transaction/details";
    public static String deal_collection = getMode() + "Transaction/collectionjiaoyi";
    public static String deal_clear_collection = getMode() + "Transaction/collectionclear";
    public static String deal_clear_browse = getMode() + "Transaction/recordingclear";
    public static String deal_browse_list = getMode() + "Transaction/recordinglists";
    public static String deal_reading = getMode() + "Transaction/recordingid";
    public static String deal_my_order = getMode() + "Transaction/my_order";
    public static String deal_my_order_sales = getMode() + "Transaction/my_sell";
    public static String deal_my_collection = getMode() + "Transaction/collectionlists";
    public static String deal_my_order_delete = getMode() + "Transaction/delorderid";
    public static String deal_my_release = getMode() + "Transaction/trades";
    public static String deal_off_anwser = getMode() + "Transaction/offdesc";
    public static String deal_off_sumbit = getMode() + "Transaction/offtransaction";
    public static String deal_change_value = getMode() + "Transaction/editmoney";
    public static String deal_sumbit_sale = getMode() + "Transaction/uptransaction";
    public static String get_gift_list = getMode() + "user/mygift";
    public static String confirm_upload_succeed = getMode() + "videov2/callbackupload";
    public static String check_bind_url = getMode() + "user/phoneBangState";

    public static String bindPhone = getMode() + "user/phoneBinding";
    public static String get_verify_code = getMode() + "user/yzm";
    /**
     * Final, so it cannot be reassigned, but it is still computed at class load because getMode()
     * is a method call and not a constant.
     */
    public static final String unbindPhone = getMode() + "user/jieBinding";
    public static String set_new_nickname = getMode() + "user/setName";
    public static String set_new_password = getMode() + "user/setPass";
    public static String set_authentication = getMode() + "user/idcheck";
    public static String get_authentication = getMode() + "user/is_check";
    public static String get_information_my = getMode() + "Userexpand/my";
    public static String get_fans_list = getMode() + "Userexpand/fans";
    public static String get_care_list = getMode() + "Userexpand/collect";
    public static String set_care = getMode() + "Userexpand/attention";
    public static String comment_commit = getMode() + "Commentsv2/commit";
    public static String get_post_list = getMode() + "Commentsv2/lists";
    public static String get_care_post_list = getMode() + "Commentsv2/mylists";
    public static String search_post = getMode() + "Commentsv2/search";
    public static String collect_post = getMode() + "Commentsv2/collect";
    public static String get_post_detail = getMode() + "Commentsv2/commentsinfo";
    /**
     * Same path as manager_delete_post below, so both names reach one endpoint.
     */
    public static String delete_post = getMode() + "Commentsv2/del";
    public static String get_post_comments = getMode() + "Commentsv2/listscomments";
    public static String get_topic_list = getMode() + "Commentsv2/topiclists";
    public static String get_collect_post = getMode() + "Userexpand/collectioncomments";
    public static String get_my_post = getMode() + "Userexpand/mycomments";
    public static String get_collect_video = getMode() + "Userexpand/collectionvideo";
    /**
     * Task URLs: daily and junior lists plus achieve, all under Task.
     */
    public static String get_daily_task = getMode() + "Task/daily";
    public static String get_junior_task = getMode() + "Task/Junior";
    public static String achieve_task = getMode() + "Task/achieve";

    /**
     * The video URLs below use the lower-case videov2 controller.
     */
    public static String get_video_tag = getMode() + "videov2/tag";
    public static String get_video_list = getMode() + "videov2/lists";
    public static String get_my_collect_video_list = getMode() + "videov2/mylists";
    public static String get_video_comments = getMode() + "videov2/commentslists";
    public static String get_video_comment_second = getMode() + "videov2/listscomments";
    public static String get_video_danmu = getMode() + "videov2/barrage";
    public static String collect_video = getMode() + "videov2/collect";
    public static String praise_video = getMode() + "videov2/videogood";
    public static String set_video_comment_good = getMode() + "videov2/goodcommit";
    public static String send_video_comment = getMode() + "videov2/commit";
    public static String share_video = getMode() + "Userexpand//makeshareurlvideo";
    public static String share_post = getMode() + "Userexpand//makeshareurlcomments";
    public static String share_game = getMode() + "Userexpand//makeshareurlgame";
    public static String share_live = getMode() + "Userexpand//makeshareurllive";
    public static String report_post = getMode() + "Userexpand/report";
    public static String getCode = getMode() + "gift/getCode";
    public static String getGameDetialGiftBag = getMode() + "game/gameGift";
    /**
     * Final like unbindPhone, and likewise evaluated at class load.
     */
    public static final String get_gamedetails_changegame = getMode() + "game/gamechange";
    public static String get_gameDetailsInfomation_url = getMode() + "game/getInfomation";
    public static String get_gamedetail_url = getMode() + "game2/gameDetails";
    public static String get_download_url = getMode() + "one/game";
    public static String get_game_server_url = getMode() + "game2/detailserver";
    public static String get_gamedetailcomments_url = getMode() + "Commentsgame2/get";

    /**
     * Game comment votes use the Commentsgame2 controller, while get_likegamedetailcomments_url
     * below uses Commentsgame.
     */
    public static String comment_dianzan1 = getMode() + "Commentsgame2/good";
    public static String comment_bad1 = getMode() + "Commentsgame2/downvote";

    public static String get_likegamedetailcomments_url = getMode() + "Commentsgame/good";
    /**
     * Same path as the multipart SubitComment endpoint in API.
     */
    public static String send_gamedetailcomments_url = getMode() + "Commentsgame2/commit";
    /**
     * Counterpart under the Commentsgame controller.
     */
    public static String send_gamedetailcomments_url2 = getMode() + "Commentsgame/commit";
    public static String get_Segamedetailcomments_url = getMode() + "Commentsgame2/listscomments";

    public static String get_my_video_list = getMode() + "videov2/my";
    /**
     * Game listing URLs use the game controller, while get_gamedetail_url and get_game_server_url
     * above use game2.
     */
    public static String get_recommend_games = getMode() + "game/index";
    public static String get_new_games = getMode() + "game/newgame";
    public static String get_hot_games = getMode() + "game/homegamelists";

    public static String get_server_list = getMode() + "game/getserver";
    public static String get_slide_games = getMode() + "game/gameSlide";
    public static String get_live_lists = getMode() + "live/index";
    public static String daily_sign = getMode() + "qiandao/qiandao";
    public static String get_update_url = getMode() + "Update/versionCode";
    public static String get_splash_img = getMode() + "user/getloading";
    public static String get_game_notice_1 = getMode() + "Information/activitys";
    public static String get_game_notice_2 = getMode() + "Information/beauty";


    /**
     * Pay URLs come in pairs: alipay_url and wxpay_url under their own controllers, and the deal_
     * variants under Transactionpay.
     */
    public static String alipay_url = getMode() + "Alipay/alipay";
    public static String deal_alipay_url = getMode() + "Transactionpay/alipay";
    public static String wxpay_url = getMode() + "Wxpay/wxpay";
    public static String deal_wx_url = getMode() + "Transactionpay/wxpay";

    public static String jiguang_start_url = getMode() + "Getjpush/start";

    /**
     * The three message URLs share the Xiaoxi controller.
     */
    public static String get_message_list = getMode() + "Xiaoxi/listnews";
    public static String get_unread_message = getMode() + "Xiaoxi/weidu";
    public static String read_message = getMode() + "Xiaoxi/readnews";

    public static String browser_post = getMode() + "Commentsv2/look";
    public static String praise_post = getMode() + "Commentsv2/commentsgood";

    /**
     * These home paths share one controller, except get_collect_games, which is under Userexpand.
     */
    public static String main_image = getMode() + "home/appad";
    public static String collect_game = getMode() + "home/collect";
    public static String get_collect_games = getMode() + "Userexpand/collectiongame";
    public static String get_friend_list = getMode() + "home/hx";
    public static String get_top_price = getMode() + "home/paytype";
    public static String get_post_slide = getMode() + "home/mvSlide";

    public static String manager_delete_post = getMode() + "Commentsv2/del";

    /**
     * Lock, pin and edit actions on posts sit under Commentsv2 alongside the other post URLs.
     */
    public static String manager_lock_post = getMode() + "Commentsv2/adminlock";

    public static String manager_top_post = getMode() + "Commentsv2/adminzhiding";

    public static String manager_edit_post = getMode() + "Commentsv2/editcommit";

    /**
     * The capital V differs from the videov2 paths above, and the path is sent exactly as written.
     */
    public static String delete_my_video = getMode() + "Videov2/del";

    /**
     * Distinct from delete_post and manager_delete_post, which both use Commentsv2/del.
     */
    public static String post_owner_delete = getMode() + "Commentsv2/delcomment";
}
