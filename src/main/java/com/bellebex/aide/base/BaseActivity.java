/*
 * Base screen for the app's activities. onCreate stores the activity in mContext and sets the
 * layout returned by getLayoutId before calling the subclass's initView, so initView can already
 * find views from that layout; it then installs a swipe-right-to-close listener on the content
 * root. Helpers cover the title bar, status bar style, toasts, Glide image loading and view
 * visibility. A callback form of startActivityForResult keeps one pending ActivityCallback under a
 * random request code, and onActivityResult hands the matching result back to it. Closing through
 * finish, including the back icon and the swipe, hides the soft keyboard first.
 */
package com.bellebex.aide.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.gyf.immersionbar.ImmersionBar;
import com.bellebex.aide.R;

import java.util.Random;

public abstract class BaseActivity extends AppCompatActivity {
    protected String SUCCESS = "1";
    protected String TAG;
    /**
     * Set to this activity in onCreate; the intent, toast and Glide helpers use it, so call them
     * only after super.onCreate has run.
     */
    protected Activity mContext;
    protected TextView tvTitle;
    protected ImageView ivBack;
    /**
     * Callback waiting for a result from the callback form of startActivityForResult; null when
     * nothing is pending.
     */
    private ActivityCallback mActivityCallback;
    /**
     * Random request code, 0 to 254, that an incoming result must carry to reach the pending
     * callback.
     */
    private int mActivityRequestCode;
    private float x, y;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        initActivity();
        setSlideExit();
    }

    /**
     * 初始化Activity
     */
    private void initActivity() {
        initLayout();
        initView();
    }

    /**
     * 初始化布局
     */
    private void initLayout() {
        // A layout id of 0 or less sets no content view and installs no tap-to-hide-keyboard
        // listener; initView still runs afterwards.
        if (getLayoutId() > 0) {
            setContentView(getLayoutId());
            initSoftKeyboard();
        }
    }

    /**
     * 初始化控件
     */
    protected abstract void initView();

    /**
     * 返回布局文件Id
     */
    protected abstract int getLayoutId();

    @Override
    public void finish() {
        // Hides the keyboard while the focused view still has its window token; the back icon and
        // the swipe both close the screen through this method.
        hideSoftKeyboard();
        super.finish();
    }

    @Override
    public boolean moveTaskToBack(boolean nonRoot) {
        return super.moveTaskToBack(nonRoot);
    }

    public void Log(String msg) {
    }

    /**
     * 初始化键盘输入事件
     */
    protected void initSoftKeyboard() {
        // A tap on the content root outside any clickable child closes the keyboard.
        getContentView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftKeyboard();
            }
        });
    }

    /**
     * 隐藏软键盘
     */
    protected void hideSoftKeyboard() {
        // Only the focused view's window token is used; with nothing focused no keyboard request
        // is made.
        View v = getCurrentFocus();
        if (v != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        }
    }

    /**
     * 获取布局界面中最顶端的ViewGroup容器
     *
     * @return ViewGroup
     */
    public ViewGroup getContentView() {
        return findViewById(android.R.id.content);
    }

    /**
     * 初始化标题栏
     *
     * @param title
     */
    protected void initTitle(String title) {
        // Every initTitle overload expects the current layout to contain tv_title and iv_back,
        // makes the back icon call finish, and the one-argument forms always apply the white
        // status bar with dark icons.
        tvTitle = findViewById(R.id.tv_title);
        ((TextView) findViewById(R.id.tv_title)).setText(title);
        ivBack = findViewById(R.id.iv_back);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        immersion(true);
    }

    /**
     * 初始化标题栏
     *
     * @param title
     */
    protected void initTitle(int title) {
        // Same as the String version, but title is a string resource id.
        tvTitle = findViewById(R.id.tv_title);
        ((TextView) findViewById(R.id.tv_title)).setText(title);
        ivBack = findViewById(R.id.iv_back);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        immersion(true);
    }

    /**
     * 初始化标题栏
     */
    protected void initTitle(int title,boolean immersion) {
        // The flag goes straight to immersion: true for a white bar with dark icons, false for
        // light icons only.
        tvTitle = findViewById(R.id.tv_title);
        ((TextView) findViewById(R.id.tv_title)).setText(title);
        ivBack = findViewById(R.id.iv_back);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        immersion(immersion);
    }

    /**
     * 初始化标题栏
     *
     * @param title
     */
    protected void initTitle(String title,boolean immersion) {
        tvTitle = findViewById(R.id.tv_title);
        ((TextView) findViewById(R.id.tv_title)).setText(title);
        ivBack = findViewById(R.id.iv_back);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        immersion(immersion);
    }

    /**
     * 初始化白色标题栏
     *
     * @param title 标题
     */
    protected void initWhiteTitle(String title) {
        // Recolors the title text white and swaps in the white back icon; unlike initTitle, it
        // leaves the status bar unchanged.
        tvTitle = findViewById(R.id.tv_title);
        tvTitle.setText(title);
        tvTitle.setTextColor(getResources().getColor(R.color.colorWhite));
        ivBack = findViewById(R.id.iv_back);
        ivBack.setImageResource(R.drawable.left_white_40dp);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }


    /**
     * 方便跳转Activity
     *
     * @param clazz
     */
    protected void startActivity(Class<? extends Activity> clazz) {
        startActivity(new Intent(mContext, clazz));
    }

    /**
     * 方便跳转Activity，用于需要回传数据时的跳转
     *
     * @param clazz
     */
    protected void startActivityForResult(Class<? extends Activity> clazz, int requestCode) {
        startActivityForResult(new Intent(mContext, clazz), requestCode);
    }

    /**
     * 方便显示Toast
     *
     * @param msg
     */
    protected void toast(CharSequence msg) {
        Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * 方便显示Toast
     *
     * @param msg
     */
    protected void toast(int msg) {
        Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * 设置沉浸式状态栏
     *
     * @param mFlag
     */
    protected void immersion(boolean mFlag) {
    	// true paints the status bar with colorNormalWhite and dark icons; false only switches to
    	// light icons and sets no bar color here.
    	if (mFlag) {
            ImmersionBar.with(mContext)
                    .statusBarColor(R.color.colorNormalWhite)
                    .statusBarDarkFont(true)
                    .init();
        } else {
            ImmersionBar.with(mContext)
                    .statusBarDarkFont(false)
                    .init();
        }
    }

    /**
     * 方便加载图片
     *
     * @param url
     * @param iv
     */
    protected void glide(String url, ImageView iv) {
        // Glide.with(activity) ties the request to this activity's lifecycle, so the load stops
        // when the activity is destroyed.
        Glide.with(mContext).load(url).into(iv);
    }

    /**
     * 方便加载图片
     *
     * @param url
     * @param iv
     */
    protected void glide(String url, ImageView iv, RequestOptions requestOptions) {
        Glide.with(mContext).load(url).apply(requestOptions).into(iv);
    }

    /**
     * 跳转到下一个Activity，并获取回传的数据
     *
     * @param intent
     * @param activityCallback
     */
    public void startActivityForResult(Intent intent, ActivityCallback activityCallback) {
        startActivityForResult(intent, null, activityCallback);
    }

    /**
     * Only one pending callback is held: while mActivityCallback is set, later calls are dropped
     * without starting anything. The result clears it.
     */
    public void startActivityForResult(Intent intent, Bundle options, ActivityCallback activityCallback) {
        if (mActivityCallback == null) {
            mActivityCallback = activityCallback;
            // nextInt(255) gives 0 to 254; the code only pairs this launch with its result and
            // means nothing else.
            mActivityRequestCode = new Random().nextInt(255);
            startActivityForResult(intent, mActivityRequestCode, options);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results with another request code, or arriving with no pending callback, are left to
        // subclasses overriding this method; the callback gets the request code and data but not
        // resultCode.
        if (mActivityCallback != null && requestCode == mActivityRequestCode) {
            ActivityCallback callback = mActivityCallback;
            // Cleared before the call so the callback can itself start another activity for
            // result.
            mActivityCallback = null;
            callback.onActivityResult(requestCode, data);
        }
    }

    /**
     * 设置向右滑动关闭Activity
     */
    private void setSlideExit() {
        // The listener sees only gestures that no child view takes, since the root handles a touch
        // itself only when no child consumes its ACTION_DOWN.
        getContentView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Start point of the gesture, in pixels relative to the content root.
                        x = event.getX();
                        y = event.getY();
                        break;
                    case MotionEvent.ACTION_UP:
                        // Only horizontal travel counts: down at x=100 and up at x=300 gives 200 >
                        // 150 and closes the screen, while up at x=200 (100) or any leftward move
                        // (negative) does nothing.
                        float distance = event.getX() - x;
                        if (distance > 150) {
                            finish();
                        }
                        break;
                    default:
                        break;
                }
                // Returning false lets the content root handle the touch too: its click listener
                // (initSoftKeyboard) makes it clickable, so it claims the gesture and ACTION_UP
                // still arrives here.
                return false;
            }
        });
    }

    /**
     * 控制布局显示与隐藏
     *
     * @param view
     * @param mark
     */
    public void setVisibility(View view, boolean mark) {
        // false uses GONE, so the view also gives up its layout space.
        if (mark == true) {
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.GONE);
        }
    }

    /**
     * 切换布局的显示与隐藏
     *
     * @param view
     */
    public void changeVisibility(View view) {
        // INVISIBLE counts as hidden here, so an invisible view becomes VISIBLE and a visible one
        // becomes GONE.
        if (view.getVisibility() == View.VISIBLE) {
            view.setVisibility(View.GONE);
        } else {
            view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Receives the request code and result data for a launch made through the callback form of
     * startActivityForResult.
     */
    public interface ActivityCallback {
        void onActivityResult(int requestCode, Intent data);
    }
}
