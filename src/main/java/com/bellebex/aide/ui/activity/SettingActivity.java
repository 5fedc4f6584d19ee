/*
 * Settings screen offering profile editing, an about page, cache clearing and logout, along with
 * the app version and the current cache size. options is built in initView and used in onResume,
 * so initView has to run before the first onResume. The avatar is reloaded on every resume, so a
 * change made in the profile screen shows on return. Logout clears the session through Util, posts
 * a sticky MessageReadResult and closes the screen.
 */
package com.bellebex.aide.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bellebex.aide.R;
import com.bellebex.aide.base.BaseActivity;
import com.bellebex.aide.domain.MessageReadResult;
import com.bellebex.aide.util.Util;

import org.greenrobot.eventbus.EventBus;

public class SettingActivity extends BaseActivity implements View.OnClickListener {
    private ConstraintLayout clEdit, clAbout, clFeedback, clClean;
    private ImageView ivUser;
    private RequestOptions options;
    private TextView tvVersion, tvLogout, tvCache;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets the title after super.onCreate has run.
        initTitle(R.string.user_setting);
    }

    @Override
    protected void initView() {
        clEdit = findViewById(R.id.cl_edit);
        clAbout = findViewById(R.id.cl_about);
        clFeedback = findViewById(R.id.cl_feedback);
        clClean = findViewById(R.id.cl_clean);
        ivUser = findViewById(R.id.iv_user);
        tvVersion = findViewById(R.id.tv_version);
        tvLogout = findViewById(R.id.tv_logout);
        tvCache = findViewById(R.id.tv_cache);
        clEdit.setOnClickListener(this);
        clAbout.setOnClickListener(this);
        clFeedback.setOnClickListener(this);
        clClean.setOnClickListener(this);
        tvLogout.setOnClickListener(this);
        tvVersion.setText("v"+Util.getVersionName());
        // Computing the cache size can throw; on failure the label keeps whatever text the layout
        // gave it.
        try {
            tvCache.setText(Util.getTotalCacheSize(mContext));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Crops the avatar to a circle and shows the default logo both while loading and when
        // loading fails.
        options = new RequestOptions()
                .circleCrop()
                .placeholder(R.mipmap.user_default_logo)
                .error(R.mipmap.user_default_logo);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, not once, so an avatar changed in PersonalInformationActivity
        // appears when the user comes back.
        Glide.with(mContext)
                .load(getHeadUrl())
                .apply(options)
                .into(ivUser);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cl_edit:
                startActivity(PersonalInformationActivity.class);
                break;
            case R.id.cl_about:
                startActivity(AboutActivity.class);
                break;
            case R.id.cl_clean:
                // Clears the cache, then recomputes the size so the label shows what remains.
                Util.clearAllCache(mContext);
                try {
                    tvCache.setText(Util.getTotalCacheSize(mContext));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.tv_logout:
                Util.Logout(mContext);
                // A sticky post stays stored in EventBus, so subscribers that register after this
                // screen finishes still receive the event.
                EventBus.getDefault().postSticky(new MessageReadResult(true));
                finish();
                break;
        }
    }

    private String getHeadUrl() {
        return Util.getHeadUrl(mContext);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.setting_activity;
    }
}
