/*
 * Profile page built on BaseLazyLoadFragment. initView finds the header and feature views and
 * sends all their clicks to onClick. initData, onRestart and onResume fill the header from locally
 * stored login data; onResume does this only when isLazyLoad() is true. When the user is logged
 * in, each of them also calls getUserInfo, which refreshes counts, badge, nickname and avatar from
 * the server. onClick sends a logged-out user to LoginActivity whatever was tapped; otherwise it
 * opens the matching screen or runs dailySign. initData registers the fragment on the default
 * EventBus so the sticky MessageReadResult handler can update the unread dot, and onDestroy
 * unregisters it.
 */
package com.bellebex.aide.ui.fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.request.RequestOptions;
import com.bellebex.aide.R;
import com.bellebex.aide.base.BaseLazyLoadFragment;
import com.bellebex.aide.domain.ABResult;
import com.bellebex.aide.domain.CheckPtbResult;
import com.bellebex.aide.domain.MessageReadResult;
import com.bellebex.aide.domain.MyResult;
import com.bellebex.aide.network.GetDataImpl;
import com.bellebex.aide.network.NetWork;
import com.bellebex.aide.network.OkHttpClientManager;
import com.bellebex.aide.ui.activity.CollectionActivity;
import com.bellebex.aide.ui.activity.EventActivity;
import com.bellebex.aide.ui.activity.FansActivity;
import com.bellebex.aide.ui.activity.GiftBoxActivity;
import com.bellebex.aide.ui.activity.LoginActivity;
import com.bellebex.aide.ui.activity.MessageActivity;
import com.bellebex.aide.ui.activity.MyGameActivity;
import com.bellebex.aide.ui.activity.MyVideoActivity;
import com.bellebex.aide.ui.activity.PostActivity;
import com.bellebex.aide.ui.activity.ServiceActivity;
import com.bellebex.aide.ui.activity.SettingActivity;
import com.bellebex.aide.ui.activity.TaskActivity;
import com.bellebex.aide.util.LogUtils;
import com.bellebex.aide.util.Util;

import okhttp3.Request;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 个人中心
 */
public class UserFragment extends BaseLazyLoadFragment implements View.OnClickListener {
    private ImageView ivUser;
    private ImageView ivMedal;
    private TextView nameUser;
    private TextView tvNumCare;
    private TextView tvNumFans;
    private LinearLayout llCare;
    private LinearLayout llFans;
    private TextView tvSign;
    private TextView tvPoint;
    private ImageView userService;
    private ImageView userEvent;
    private ImageView userSetting;
    private ImageView userGame;
    private ImageView userCollection;
    private ImageView userCommunity;
    private ImageView userVideo;
    private ImageView userTask;
    private ImageView ivMessage;
    private ImageView userNumberBox;
    private RequestOptions options;
    private TextView tvUserTitle;

    /**
     * Each call returns a new instance with no arguments.
     */
    public static UserFragment getInstance() {
        return new UserFragment();
    }

    @Override
    protected int getLayoutId() {
        // Every view id looked up in initView must exist in this layout.
        return R.layout.user2_fragment;
    }

    @Override
    protected void initView() {

        // The placeholder and error images are both the default logo, and circleCrop draws it
        // round. These options are used for the avatar; the medal is loaded without them.
        options = new RequestOptions()
                .placeholder(R.mipmap.user_default_logo)
                .error(R.mipmap.user_default_logo)
                .circleCrop();
        ivUser = (ImageView) findViewById(R.id.iv_user);
        ivMedal = (ImageView) findViewById(R.id.user_medal);
        nameUser = (TextView) findViewById(R.id.name_user);
        tvNumCare = (TextView) findViewById(R.id.tv_num_care);
        tvNumFans = (TextView) findViewById(R.id.tv_num_fans);
        llCare = (LinearLayout) findViewById(R.id.ll_care);
        llFans = (LinearLayout) findViewById(R.id.ll_fans);
        tvSign = (TextView) findViewById(R.id.tv_sign);
        tvPoint = (TextView) findViewById(R.id.tv_point);
        tvUserTitle=(TextView) findViewById(R.id.title_user);
        //我的功能
        userGame = (ImageView) findViewById(R.id.user_game);
        userNumberBox = (ImageView) findViewById(R.id.user_number_box);
        userCollection = (ImageView) findViewById(R.id.user_collection);
        userCommunity = (ImageView) findViewById(R.id.user_community);
        userVideo = (ImageView) findViewById(R.id.user_video);
        userTask = (ImageView) findViewById(R.id.user_task);
        userService = (ImageView) findViewById(R.id.user_service);
        userEvent = (ImageView) findViewById(R.id.user_event);
        userSetting = (ImageView) findViewById(R.id.user_setting);
        ivMessage = (ImageView) findViewById(R.id.iv_message);
        // Every listener is this fragment, so onClick must tell views apart by id. tvPoint,
        // ivMedal and tvUserTitle get no listener.
        ivUser.setOnClickListener(this);
        llCare.setOnClickListener(this);
        llFans.setOnClickListener(this);
        tvSign.setOnClickListener(this);
        userGame.setOnClickListener(this);
        userNumberBox.setOnClickListener(this);
        userCollection.setOnClickListener(this);
        userCommunity.setOnClickListener(this);
        userVideo.setOnClickListener(this);
        userTask.setOnClickListener(this);
        userService.setOnClickListener(this);
        userEvent.setOnClickListener(this);
        userSetting.setOnClickListener(this);
        ivMessage.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // The name shown is the stored role when it is non-empty. A null or "" role falls back to
        // the stored username.
        if (isLogin()) {
            if (getRole() == null || "".equals(getRole())) {
                nameUser.setText(getUsername());
            } else {
                nameUser.setText(getRole());
            }
            glide(getHeadUrl(), ivUser, options);
            getUserInfo();
        } else {
            // When logged out, the counts show a placeholder string and the avatar shows the
            // default logo. Unlike onRestart and onResume, this branch leaves the medal and title
            // visibility unchanged.
            nameUser.setText("登录/注册");
            tvNumCare.setText(R.string.empty_number);
            tvNumFans.setText(R.string.empty_number);
            glide(R.mipmap.user_default_logo, ivUser, options);
        }
        // Because getData is a sticky subscriber, the most recent MessageReadResult posted before
        // this point is delivered as soon as the fragment registers.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onClick(View v) {
        // The login check comes before the switch, so every tappable view leads to LoginActivity
        // while the user is logged out.
        if (!isLogin()) {
            startActivity(LoginActivity.class);
        } else {
            switch (v.getId()) {
                case R.id.ll_care:
                    // The care entry passes TYPE_CARE as "type", while the fans entry below opens
                    // the same activity with no type extra.
                    startActivity(new Intent(getActivity(), FansActivity.class)
                            .putExtra("type", FansActivity.TYPE_CARE));
                    break;
                case R.id.ll_fans:
                    startActivity(FansActivity.class);
                    break;
                case R.id.tv_sign:
                    dailySign();
                    break;
                case R.id.user_game:
                    startActivity(MyGameActivity.class);
                    break;
                case R.id.user_number_box:
                    startActivity(GiftBoxActivity.class);
                    break;
                case R.id.user_community:
                    startActivity(PostActivity.class);
                    break;
                case R.id.user_collection:
                    startActivity(CollectionActivity.class);
                    break;
                case R.id.user_video:
                    startActivity(MyVideoActivity.class);
                    break;
                case R.id.user_task:
                    startActivity(TaskActivity.class);
                    break;
                case R.id.user_service:
                    startActivity(ServiceActivity.class);
                    break;
                case R.id.user_event:
                    startActivity(EventActivity.class);
                    break;
                case R.id.user_setting:
                    startActivity(SettingActivity.class);
                    break;
                case R.id.iv_message:
                    startActivity(MessageActivity.class);
                    break;
                case R.id.iv_user:
                    // Tapping the avatar opens the same settings screen as user_setting.
                    startActivity(SettingActivity.class);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void onRestart() {
        // Runs the same refresh as initData. When logged out it also hides the medal and the group
        // title, so a badge left from a session that has since ended does not stay on screen.
        super.onRestart();
        if (isLogin()) {
            if (getRole() == null || "".equals(getRole())) {
                nameUser.setText(getUsername());
            } else {
                nameUser.setText(getRole());
            }
            glide(getHeadUrl(), ivUser, options);
            getUserInfo();
        } else {
            nameUser.setText("登录/注册");
            tvNumCare.setText(R.string.empty_number);
            tvNumFans.setText(R.string.empty_number);
            ivMedal.setVisibility(View.GONE);
            tvUserTitle.setVisibility(View.INVISIBLE);
            glide(R.mipmap.user_default_logo, ivUser, options);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The refresh runs only when isLazyLoad() returns true; otherwise onResume only calls
        // super.
        if (isLazyLoad()) {
            if (isLogin()) {
                if (getRole() == null || "".equals(getRole())) {
                    nameUser.setText(getUsername());
                } else {
                    nameUser.setText(getRole());
                }
                glide(getHeadUrl(), ivUser, options);
                getUserInfo();
            } else {
                nameUser.setText("登录/注册");
                tvNumCare.setText(R.string.empty_number);
                tvNumFans.setText(R.string.empty_number);
                ivMedal.setVisibility(View.GONE);
                tvUserTitle.setVisibility(View.INVISIBLE);
                glide(R.mipmap.user_default_logo, ivUser, options);
            }
        }
    }

    /**
     * 获取用户信息
     */
    private void getUserInfo() {
        Log("执行了获取平台币余额");
        new AsyncTask<Void, Void, CheckPtbResult>() {

            @Override
            protected CheckPtbResult doInBackground(Void... voids) {
                // Runs off the UI thread; onPostExecute receives the result back on the UI thread.
                return GetDataImpl.getInstance(getAttachActivity()).getptbGold();
            }

            @Override
            protected void onPostExecute(CheckPtbResult checkPtbResult) {
                super.onPostExecute(checkPtbResult);
                if (checkPtbResult != null) {
                    if (checkPtbResult.getC() == null) ;
                }
            }
        }.execute();

        // This request is sent independently of the AsyncTask above, so the order in which their
        // results arrive is not fixed.
        NetWork.getInstance(getAttachActivity()).getMyInfo(new OkHttpClientManager.ResultCallback<MyResult>() {
            @Override
            public void onError(Request request, Exception e) {
                // On failure only the badge and title are hidden; the counts and name keep
                // whatever they showed before.
                ivMedal.setVisibility(View.GONE);
                tvUserTitle.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onResponse(MyResult response) {
                if (response != null && response.getC() != null) {
                    tvNumCare.setText(response.getC().getCollect());//收藏数
                    tvNumFans.setText(response.getC().getFans());//粉丝数
                    // Stores the delete, sticky, lock and edit post flags and the user type from
                    // the response, for use elsewhere through Util.
                    Util.savePermissions(getAttachActivity(), response.getC().getDelete_post(), response.getC().getSticky_post(),
                            response.getC().getLock_post(), response.getC().getEdit_post(), response.getC().getUsertype());
                    // Only rz "1" shows the medal image (pic) and the group title, whose
                    // background tint comes from the response's color. Any other value, including
                    // null, hides both, because "1".equals is safe against null.
                    if ("1".equals(response.getC().getRz())) {//1认证
                        ivMedal.setVisibility(View.VISIBLE);
                        glide(response.getC().getPic(), ivMedal);
                        tvUserTitle.setVisibility(View.VISIBLE);
                        tvUserTitle.setText(response.getC().getGrouptitle());
                        Util.setBackgroundTint(getContext(), R.drawable.white_corner_5dp, tvUserTitle, response.getC().getColor());
                    } else {
                        ivMedal.setVisibility(View.GONE);
                        tvUserTitle.setVisibility(View.INVISIBLE);
                    }
                    MyResult.CBean.UinfoBean uinfo = response.getC().getUinfo();
                    // The nickname is written and saved with saveRole only when it differs from
                    // the shown text. Because it is saved as the role, the next refresh shows it
                    // through getRole.
                    if (!nameUser.getText().toString().equals(uinfo.getNicename())) {
                        nameUser.setText(uinfo.getNicename());
                        Util.saveRole(getAttachActivity(), uinfo.getNicename());
                    }
                    // The avatar is saved and reloaded only when it is non-null and differs from
                    // the stored URL, so an unchanged avatar is not reloaded on every refresh.
                    if (uinfo.getAvatar() != null && !getHeadUrl().equals(uinfo.getAvatar())) {
                        Util.saveHeadUrl(getAttachActivity(), uinfo.getAvatar());
                        glide(uinfo.getAvatar(), ivUser, options);
                    }
                }else {
                    ivMedal.setVisibility(View.GONE);
                    tvUserTitle.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    /**
     * 每日签到
     */
    private void dailySign() {
        NetWork.getInstance(getContext()).DailySign(new OkHttpClientManager.ResultCallback<ABResult>() {
            @Override
            public void onError(Request request, Exception e) {

            }

            @Override
            public void onResponse(ABResult response) {
                if (response == null) return;
                // Shows the server's message from B. Only when A equals SUCCESS is getUserInfo
                // called again, so the header reflects the sign-in.
                toast(response.getB());
                if (SUCCESS.equals(response.getA())) getUserInfo();
            }
        });
    }

    /**
     * 通过sticky设置，能够实现确保subscriber能够收到当前发出Event的发出前的最后一条消息
     * 事件发布后，再有订阅者进行订阅，也能收到该事件
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.POSTING)
    public void getData(MessageReadResult readResult) {
        // A read result hides the dot; otherwise the dot is shown with the quantity text.
        if (readResult.isRead()) tvPoint.setVisibility(View.GONE);
        else {
            LogUtils.e("有未读消息");
            tvPoint.setVisibility(View.VISIBLE);
            tvPoint.setText(readResult.getQuantity());
        }
    }

    /**
     * These helpers read the locally stored login data through Util, using the attached activity
     * as the context.
     */
    private String getUsername() {
        return Util.getUsername(getAttachActivity());
    }

    private String getHeadUrl() {
        return Util.getHeadUrl(getAttachActivity());
    }

    private String getRole() {
        return Util.getRole(getAttachActivity());
    }

    private boolean isLogin() {
        return Util.isLogin(getAttachActivity());
    }

    @Override
    public void onDestroy() {
        // The fragment registers only in initData, so it is unregistered only if that registration
        // actually happened.
        if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
