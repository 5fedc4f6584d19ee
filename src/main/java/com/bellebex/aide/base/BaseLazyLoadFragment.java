/*
 * Base fragment that inflates its layout once, caches the root view, and runs initView then
 * initData at most once through initLazyLoad. Fragments that never receive setUserVisibleHint load
 * in onActivityCreated; once that hint has been set, as a pager does, loading waits until the
 * fragment is marked visible and its view exists, and each later visible hint calls onRestart
 * instead. The host activity, cast to A in onAttach, backs the toast, Glide, keyboard and
 * startActivity helpers.
 */
package com.bellebex.aide.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.BuildConfig;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

public abstract class BaseLazyLoadFragment<A extends BaseActivity> extends Fragment {

    protected String SUCCESS = "1";
    protected String TAG;
    private A mActivity;
    private View mRootView;

    /**
     * True once initFragment has started and never reset, so views and data initialize once per
     * fragment instance.
     */
    private boolean isLazyLoad;
    private boolean isFragmentVisible;
    /**
     * Set by the first setUserVisibleHint call and never cleared; from then on loading follows
     * visibility instead of onActivityCreated.
     */
    private boolean isReplaceFragment;

    /**
     * 获取当前Activity，完成Fragment与Activity之间的值传递
     *
     * @param context
     */
    @SuppressWarnings("unchecked")
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Requires the host activity to be of type A; the reference is kept for the helpers below.
        mActivity = (A) requireActivity();
    }

    /**
     * 返回Fragment是否已经加载完成数据
     *
     * @return boolean
     */
    protected boolean isLazyLoad() {
        return isLazyLoad;
    }

    /**
     * 返回当前的Activity，完成Fragment与Activity之间的值传递
     *
     * @return BaseActivity
     */
    public A getAttachActivity() {
        return mActivity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (mRootView == null) {
            if (getLayoutId() > 0) {
                // Inflated with no parent, so the root's layout_ attributes from XML are not
                // applied against the container.
                mRootView = inflater.inflate(getLayoutId(), null);
            }
        }
        // 缓存的rootView需要判断是否已经被加过parent，如果有parent需要从parent删除，要不然会发生这个rootview已经有parent的错误。
        ViewGroup parent = (ViewGroup) mRootView.getParent();
        if (parent != null) {
            parent.removeView(mRootView);
        }
        return mRootView;
    }

    /**
     * 返回Fragment最外层的View，完成Fragment与Activity之间的值传递
     *
     * @return View
     */
    @Override
    public View getView() {
        // Returns the cached root, the same view reused by every onCreateView call.
        return mRootView;
    }

    /**
     * 启动延时加载
     */
    protected void initLazyLoad() {
        if (!isLazyLoad) {
            // The flag is set before initFragment so a call made during initialization does not
            // run it twice.
            isLazyLoad = true;
            initFragment();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Example: a pager sets the hint false before the view exists, so nothing loads here and
        // the later true hint loads instead; if the true hint came first, it was skipped for lack
        // of a view and the load happens here.
        if (isReplaceFragment) {
            if (isFragmentVisible) {
                initLazyLoad();
            }
        } else {
            initLazyLoad();
        }
    }

    /**
     * 初始化Fragment
     */
    protected void initFragment() {
        initView();
        initData();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        isReplaceFragment = true;
        isFragmentVisible = isVisibleToUser;
        // Without a root view the load is left to onActivityCreated, which checks
        // isFragmentVisible.
        if (isVisibleToUser && mRootView != null) {
            if (!isLazyLoad) {
                initLazyLoad();
            } else {
                onRestart();
            }
        }
    }

    /**
     * fragment每次显示都会执行的方法
     */
    protected void onRestart() {

    }

    /**
     * 方便调用View.findViewById
     *
     * @param resId 控件id
     * @return View
     */
    protected <V extends View> V findViewById(int resId) {
        // Searches the cached root, so it works only after onCreateView has inflated it.
        return (V) this.mRootView.findViewById(resId);
    }

    protected abstract int getLayoutId();

    /**
     * 初始化控件
     */
    protected abstract void initView();

    /**
     * 初始化数据
     */
    protected abstract void initData();

    public void Log(String msg) {
        // Logs at error level, tagged with the subclass's class name, only when BuildConfig.DEBUG
        // is true.
        if (!BuildConfig.DEBUG) return;
        TAG = getClass().getName();
        Log.e(TAG, msg);
    }

    public void startActivity(Class<? extends Activity> clazz) {
        startActivity(new Intent(mActivity, clazz));
    }

    protected void toast(CharSequence msg) {
        Toast.makeText(mActivity, msg, Toast.LENGTH_SHORT).show();
    }

    protected void toast(int msg) {
        Toast.makeText(mActivity, msg, Toast.LENGTH_SHORT).show();
    }

    protected void hideSoftKeyboard(View view) {
        // A null view makes no keyboard request; otherwise the keyboard tied to that view's window
        // is hidden.
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getAttachActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }

    protected void glide(String url, ImageView iv) {
        Glide.with(mActivity).load(url).into(iv);
    }

    /**
     * 方便加载图片
     *
     * @param url
     * @param iv
     */
    protected void glide(String url, ImageView iv, RequestOptions requestOptions) {
        Glide.with(mActivity).load(url).apply(requestOptions).into(iv);
    }

    /**
     * Loads a drawable resource id instead of a URL.
     */
    protected void glide(int resourceId, ImageView iv) {
        Glide.with(mActivity).load(resourceId).into(iv);
    }

    /**
     * 加载本地图片
     *
     * @param resourceId
     * @param iv
     */
    protected void glide(int resourceId, ImageView iv, RequestOptions requestOptions) {
        Glide.with(mActivity).load(resourceId).apply(requestOptions).into(iv);
    }


}
