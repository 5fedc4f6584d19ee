/*
 * Shows another user's profile page, identified by the "username" and "uid" intent extras.
 * initView binds the header views and builds a three-tab ViewPager of that user's works, posts and
 * liked videos, each fragment keyed by username. getData then fills the counters, names, avatar
 * and follow state from the server by username. The follow button uses uid instead and sends the
 * user to LoginActivity when not signed in.
 */
package com.bellebex.aide.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.tabs.TabLayout;
import com.bellebex.aide.R;
import com.bellebex.aide.base.BaseActivity;
import com.bellebex.aide.base.BaseFragmentAdapter;
import com.bellebex.aide.domain.ABResult;
import com.bellebex.aide.domain.MyResult;
import com.bellebex.aide.network.NetWork;
import com.bellebex.aide.network.OkHttpClientManager;
import com.bellebex.aide.ui.fragment.CollectVideoFragment;
import com.bellebex.aide.ui.fragment.PersonPostFragment;
import com.bellebex.aide.ui.fragment.PersonVideoFragment;
import com.bellebex.aide.util.Util;

import okhttp3.Request;

/**
 * 他人个人中心首页
 */
public class PersonActivity extends BaseActivity implements View.OnClickListener {

    private TextView tvNickname;
    private TextView tvUsername;
    private TextView tvNumGood;
    private TextView tvNumCare;
    private TextView tvNumFans;
    private ViewPager vpPerson;
    private TabLayout tabPerson;
    private ImageView ivUser;
    private BaseFragmentAdapter fragmentAdapter;
    /**
     * Both extras are needed: username drives the profile lookup and the tab fragments, while uid
     * drives follow and unfollow.
     */
    private String username;
    private TextView tvCare;
    private ImageView ivBack;
    private String uid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        immersion(false);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.person_activity;
    }

    @Override
    protected void initView() {
        username = getIntent().getStringExtra("username");
        uid = getIntent().getStringExtra("uid");
        ivBack = (ImageView) findViewById(R.id.iv_back);
        tvCare = (TextView) findViewById(R.id.tv_care);
        tvNickname = (TextView) findViewById(R.id.tv_nickname);
        tvUsername = (TextView) findViewById(R.id.tv_username);
        tvNumGood = (TextView) findViewById(R.id.tv_num_good);
        tvNumCare = (TextView) findViewById(R.id.tv_num_care);
        tvNumFans = (TextView) findViewById(R.id.tv_num_fans);
        ivUser = (ImageView) findViewById(R.id.iv_user);
        tabPerson = (TabLayout) findViewById(R.id.tab_person);
        vpPerson = (ViewPager) findViewById(R.id.vp_person);

        initVP();

        ivBack.setOnClickListener(this);
        tvCare.setOnClickListener(this);
    }

    private void initVP() {
        fragmentAdapter = new BaseFragmentAdapter(this);
        fragmentAdapter.addFragment(PersonVideoFragment.getInstance(username));
        fragmentAdapter.addFragment(PersonPostFragment.getInstance(username));
        fragmentAdapter.addFragment(CollectVideoFragment.getInstance(username));

        vpPerson.setAdapter(fragmentAdapter);
        // Keeping as many off-screen pages as there are fragments keeps all three tabs alive, so
        // switching tabs does not rebuild them.
        vpPerson.setOffscreenPageLimit(fragmentAdapter.getCount());
        tabPerson.setupWithViewPager(vpPerson);
        // Tabs exist only after setupWithViewPager, and index 0, 1 and 2 follow the order of the
        // addFragment calls above.
        tabPerson.getTabAt(0).setText("作品");
        tabPerson.getTabAt(1).setText("动态");
        tabPerson.getTabAt(2).setText("喜欢");
        getData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back://退出
                finish();
                break;
            case R.id.tv_care://关注
                if (Util.isLogin(this)) {
                    // The button's text decides the action. The "关注" label sends type 1 (follow),
                    // and anything else sends type 0 (unfollow).
                    if ("关注".equals(tvCare.getText().toString())) {
                        setAttention(1);
                    } else {
                        setAttention(0);
                    }
                } else {
                    startActivity(LoginActivity.class);
                }
                break;
        }
    }

    /**
     * 关注和取消关注用户
     */
    private void setAttention(int type) {
        NetWork.getInstance(mContext).setCare(type, uid, new OkHttpClientManager.ResultCallback<ABResult>() {
            @Override
            public void onError(Request request, Exception e) {
                Log("失败");
                e.printStackTrace();
                Log(e.toString());
            }

            @Override
            public void onResponse(ABResult response) {
                if (response == null) {
                    return;
                }
                // The server's message is shown for any non-null reply.
                toast(response.getB());
                if (SUCCESS.equals(response.getA())) {
                    if (type == 0) {
                        // After unfollowing, the label comes from a string resource. The next
                        // click chooses follow only if that text equals the literal compared in
                        // onClick.
                        tvCare.setText(R.string.user_care);
                    } else {
                        tvCare.setText("已关注");
                    }
                }
            }
        });
    }

    /**
     * 获取其他用户信息
     */
    private void getData() {
        NetWork.getInstance(this).getMyInfo(username, new OkHttpClientManager.ResultCallback<MyResult>() {
            @Override
            public void onResponse(MyResult response) {
                if(response == null || response.getC() == null){
                    return;
                }
                tvNumCare.setText(response.getC().getCollect());
                tvNumFans.setText(response.getC().getFans());
                tvNumGood.setText(response.getC().getGetgood());
                tvNickname.setText(response.getC().getUinfo().getNicename());
                tvUsername.setText(response.getC().getUinfo().getLogin2());
                // The label changes only when the server says the user is already followed.
                // Otherwise it keeps its layout text.
                if (SUCCESS.equals(response.getC().getIscollect())) {
                    tvCare.setText("已关注");
                }
                // The avatar is drawn as a circle, with the default logo shown if loading fails.
                glide(response.getC().getUinfo().getAvatar(), ivUser, new RequestOptions().error(R.mipmap.user_default_logo).circleCrop());
            }

            @Override
            public void onError(Request request, Exception e) {

            }
        });
    }
}
