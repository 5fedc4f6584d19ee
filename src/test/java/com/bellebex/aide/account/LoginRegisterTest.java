/*
 * Exercises the account screens end to end. Each test opens a screen, types into its fields,
 * clicks a button and compares the toast that follows. It then checks the effect in Util's user
 * store and in the server's store through server.store() and server.lastCode. The seed account
 * 13800000000 with password 123456 and uid 1001 serves the login and reset cases. The last two
 * tests cover shared screen behaviour, namely touch gestures and result callbacks, with
 * LoginActivity only as host.
 */
package com.bellebex.aide.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bellebex.aide.user.UserAppTest;
import com.bellebex.aide.R;
import com.bellebex.aide.ui.activity.LoginActivity;
import com.bellebex.aide.ui.activity.MainActivity;
import com.bellebex.aide.ui.activity.RegisterActivity;
import com.bellebex.aide.ui.activity.ResetPasswordActivity;
import com.bellebex.aide.util.Util;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Log in, register and reset the password through the real screens (GetDataImpl: Encrypt + gzip both ways). */
public class LoginRegisterTest extends UserAppTest {

    /**
     * Fills both fields without clicking, so each test chooses the click and the expected outcome.
     */
    private LoginActivity login(String name, String password) {
        LoginActivity a = open(LoginActivity.class, intent(LoginActivity.class));
        type(a, R.id.et_username, name);
        type(a, R.id.et_password, password);
        return a;
    }

    @Test
    public void loginStoresTheUserForEveryScreen() {
        LoginActivity a = login("13800000000", "123456");
        // isFinishing shows the screen closed itself on success; the uid comes from the server's
        // reply for the seed account.
        assertEquals("登录成功", clickForToast(a, R.id.tv_login));
        assertTrue(a.isFinishing());
        assertTrue(Util.isLogin(context));
        assertEquals("1001", Util.getUid(context));

        MainActivity main = open(MainActivity.class, intent(MainActivity.class));
        // the home page's avatar no longer sends to login; the user page shows the nickname
        assertFalse(main.findViewById(R.id.user_logo).hasOnClickListeners());
        ViewPager pager = main.findViewById(R.id.main_vp);
        pager.setCurrentItem(1);
        // The nickname is read from the server's store, under its field name "nicename", so the
        // check follows whatever the seed data holds.
        String nick = server.store().userById("1001").get("nicename").getAsString();
        idleUntil(() -> screenText(main).contains(nick));
    }

    @Test
    public void loginRefusesWrongPasswordAndShortFields() {
        // A seven-character password passes the length check, so the refusal comes from the
        // server.
        LoginActivity a = login("13800000000", "1234567");
        assertEquals("密码错误", clickForToast(a, R.id.tv_login));
        assertFalse(a.isFinishing());
        assertFalse(Util.isLogin(context));

        type(a, R.id.et_password, "");
        assertEquals("密码长度不小于6位", clickForToast(a, R.id.tv_login));
        // With both fields empty the account message appears, so the username is checked before
        // the password.
        type(a, R.id.et_username, "");
        assertEquals("账号长度不小于6位", clickForToast(a, R.id.tv_login));
    }

    @Test
    public void registerWithPhoneCodeThenLogIn() {
        RegisterActivity a = open(RegisterActivity.class, intent(RegisterActivity.class));
        type(a, R.id.et_phone, "13700000001");
        assertEquals("验证码已发送", clickForToast(a, R.id.tv_verify));
        // The second argument is "4" for this register request and "5" in the reset test; a
        // non-null code proves the request reached the server.
        String code = server.lastCode("13700000001", "4");
        assertNotNull(code);
        type(a, R.id.et_verify, code);
        type(a, R.id.et_password, "abc123");
        type(a, R.id.et_nickname, "新玩家");
        assertEquals("注册成功", clickForToast(a, R.id.tv_register));
        assertTrue(a.isFinishing());
        assertEquals("新玩家", server.store().userByName("13700000001").get("nicename").getAsString());

        LoginActivity l = login("13700000001", "abc123");
        assertEquals("登录成功", clickForToast(l, R.id.tv_login));
        // The nickname given at registration comes back as the role, the slot in which login
        // stores it.
        assertEquals("新玩家", Util.getRole(context));
    }

    @Test
    public void registerRefusesWrongCodeAndShortPhone() {
        RegisterActivity a = open(RegisterActivity.class, intent(RegisterActivity.class));
        type(a, R.id.et_nickname, "新玩家");
        type(a, R.id.et_phone, "1370000000");
        // The ten-digit phone is refused on the client: the null below shows no code was issued
        // for it.
        assertEquals(a.getString(R.string.phone_error), clickForToast(a, R.id.tv_verify));
        assertNull(server.lastCode("1370000000", "4"));

        type(a, R.id.et_phone, "13700000001");
        clickForToast(a, R.id.tv_verify);
        String code = server.lastCode("13700000001", "4");
        // Types a code certain to differ from the issued one: "111111" if the server issued
        // "000000", otherwise "000000".
        type(a, R.id.et_verify, code.equals("000000") ? "111111" : "000000");
        type(a, R.id.et_password, "abc123");
        assertEquals("验证码错误", clickForToast(a, R.id.tv_register));
        assertFalse(a.isFinishing());
        // No account exists afterwards, so the wrong code stopped registration at the server.
        assertNull(server.store().userByName("13700000001"));
    }

    @Test
    public void resetPasswordWithCode() {
        ResetPasswordActivity a = open(ResetPasswordActivity.class, intent(ResetPasswordActivity.class));
        type(a, R.id.et_username, "1380000000");
        assertEquals("手机号长度不对", clickForToast(a, R.id.tv_verify));
        type(a, R.id.et_username, "13800000000");
        assertEquals("验证码已发送", clickForToast(a, R.id.tv_verify));
        type(a, R.id.et_verify, server.lastCode("13800000000", "5"));
        type(a, R.id.et_password, "newpass1");
        type(a, R.id.et_password2, "newpass1");
        assertEquals("密码重置成功", clickForToast(a, R.id.tv_submit));
        assertTrue(a.isFinishing());

        // The old password now fails and the new one works, so the reset reached the server's
        // store.
        assertEquals("密码错误", clickForToast(login("13800000000", "123456"), R.id.tv_login));
        assertEquals("登录成功", clickForToast(login("13800000000", "newpass1"), R.id.tv_login));
    }

    /** BaseActivity, which every screen extends: a tap on empty space hides the keyboard; a swipe right closes. */
    @Test
    public void aTapOnEmptySpaceHidesTheKeyboardAndASwipeCloses() {
        LoginActivity a = open(LoginActivity.class, intent(LoginActivity.class));
        EditText name = a.findViewById(R.id.et_username);
        name.requestFocus();
        // Robolectric's activity reports as its focus the view it is given
        shadowOf(a).setCurrentFocus(name);
        InputMethodManager imm = (InputMethodManager) a.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(name, 0);
        assertTrue(shadowOf(imm).isSoftInputVisible());
        // A point 10 px above the window's bottom edge; both gestures run at this height.
        float y = a.getWindow().getDecorView().getHeight() - 10;
        // This gesture goes from x 20 to x 20, with no horizontal travel. It counts as a tap,
        // which hides the keyboard but keeps the screen open; the next call moves 200 px right and
        // closes it.
        touch(a, 20, 20, y);
        assertFalse(shadowOf(imm).isSoftInputVisible());
        assertFalse(a.isFinishing());
        touch(a, 20, 220, y);
        assertTrue(a.isFinishing());
    }

    private static void touch(Activity a, float fromX, float toX, float y) {
        long t = SystemClock.uptimeMillis();
        a.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, y, 0));
        // Both events share the down time t, with the up 100 ms later. Dispatching through the
        // Activity lets BaseActivity's touch handling see them before any view does.
        a.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, toX, y, 0));
        // Idles the main looper so any work the gesture handling posted runs before the asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** BaseActivity's startActivityForResult with a callback: each result reaches its callback. */
    @Test
    public void eachResultReachesItsCallback() {
        LoginActivity a = open(LoginActivity.class, intent(LoginActivity.class));
        List<String> got = new ArrayList<>();
        for (String phone : new String[]{"13700000001", "13700000002"}) {
            a.startActivityForResult(intent(RegisterActivity.class), (requestCode, data) -> got.add(data.getStringExtra("phone")));
            // started consumes the next started intent, so each pass gets the one it just sent,
            // and receiveResult answers that request.
            Intent sent = started(a);
            assertNotNull(sent);
            shadowOf(a).receiveResult(sent, Activity.RESULT_OK, new Intent().putExtra("phone", phone));
        }
        // Both the order and the count show that each callback ran once, with its own phone.
        assertEquals(Arrays.asList("13700000001", "13700000002"), got);
    }
}
