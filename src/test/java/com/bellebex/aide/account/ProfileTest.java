/*
 * Exercises the personal-information screen and the screens it opens, with user 1001 logged in
 * before every test. Each test opens the profile and waits until the phone row shows the bound
 * number. It then clicks a row that shows a dialog or starts an activity, and checks the toast
 * text and the record the test server's store keeps for the user. The avatar tests grant
 * permissions, hand a written PNG back as an activity result and wait for the upload toast. The
 * phone and identity tests feed the started intent into the next activity they open.
 */
package com.bellebex.aide.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.TextView;

import com.bellebex.aide.user.UserAppTest;
import com.bellebex.aide.R;
import com.bellebex.aide.ui.activity.IdentifyActivity;
import com.bellebex.aide.ui.activity.PersonalInformationActivity;
import com.bellebex.aide.ui.activity.PhoneBindActivity;
import com.bellebex.aide.util.Util;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** The profile screen and what it opens: avatar, nickname, password, phone binding, real-name check. */
public class ProfileTest extends UserAppTest {

    /**
     * Every test starts logged in as 1001 with this phone and password, and the password and phone
     * tests depend on exactly these values.
     */
    @Before
    public void logIn() throws Exception {
        loginAs("1001", "13800000000", "123456");
    }

    /**
     * Returns only once tv_phone equals the login number, so the clicks and assertions that follow
     * act on the loaded screen.
     */
    private PersonalInformationActivity openProfile() {
        PersonalInformationActivity a = open(PersonalInformationActivity.class, intent(PersonalInformationActivity.class));
        // the layout's own texts stand until the binding reply, which shows the bound number
        idleUntil(() -> text(a, R.id.tv_phone).equals("13800000000"));
        return a;
    }

    /** Clicks a row and gives the dialog it shows. */
    private static Dialog dialogOf(Activity a, int row) {
        a.findViewById(row).performClick();
        // Idling the main looper runs what the click posted, so getLatestDialog gives the dialog
        // this click showed rather than an earlier one or null.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    private static void writeImage(File file) throws IOException {
        // A 40 by 40 ARGB bitmap compressed as PNG gives the screen a real, decodable image, and
        // try-with-resources closes the stream before the file is used.
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void profileShowsPhoneAndIdentityStates() {
        PersonalInformationActivity a = openProfile();
        assertEquals("13800000000", text(a, R.id.tv_phone));
        // User 1001's realname is empty in the store, as the last test also asserts, so the
        // identity row shows the not-verified label.
        assertEquals("未认证", text(a, R.id.tv_identify));
    }

    @Test
    public void nicknameAndPasswordChange() {
        PersonalInformationActivity a = openProfile();
        Dialog nick = dialogOf(a, R.id.cl_nickname);
        ((EditText) nick.findViewById(R.id.et_nickname)).setText("新昵称");
        assertEquals("修改成功", clickForToast(nick.findViewById(R.id.tv_modify)));
        // The store keeps the nickname under the key "nicename", and the value must equal exactly
        // what was typed.
        assertEquals("新昵称", server.store().userById("1001").get("nicename").getAsString());

        Dialog pass = dialogOf(a, R.id.cl_password);
        ((EditText) pass.findViewById(R.id.et_password)).setText("000000");
        ((EditText) pass.findViewById(R.id.et_new_password)).setText("abcdef");
        // A wrong old password is refused with a toast, and the stored password stays "123456" for
        // the next attempt.
        assertEquals("原密码错误", clickForToast(pass.findViewById(R.id.tv_modify)));

        // The row is clicked again and the latest dialog taken afresh, so the second attempt types
        // into the dialog shown now, not the earlier one.
        pass = dialogOf(a, R.id.cl_password);
        ((EditText) pass.findViewById(R.id.et_password)).setText("123456");
        ((EditText) pass.findViewById(R.id.et_new_password)).setText("abcdef");
        assertEquals("修改成功", clickForToast(pass.findViewById(R.id.tv_modify)));
        // The store holds exactly the typed new password.
        assertEquals("abcdef", server.store().userById("1001").get("password").getAsString());
    }

    @Test
    public void avatarFromAlbumIsUploadedAndShown() throws IOException {
        // With all three permissions granted up front, no permission request stands between the
        // row click and the avatar dialog.
        shadowOf((android.app.Application) context).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        PersonalInformationActivity a = openProfile();
        Dialog head = dialogOf(a, R.id.cl_head);
        head.findViewById(R.id.tv_album).performClick();
        // The started intent is kept because receiveResult matches the result to it when
        // delivering.
        Intent pick = started(a);
        assertEquals(Intent.ACTION_PICK, pick.getAction());

        File image = File.createTempFile("album", ".png");
        writeImage(image);
        // Clearing toasts first means the wait below can only end on a toast raised by the upload.
        ShadowToast.reset();
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
        String url = server.store().userById("1001").get("avatar").getAsString();
        // The avatar URL the server stored must lie under /files/up/, and the app must keep the
        // same URL locally.
        assertTrue(url, url.contains("/files/up/"));
        assertEquals(url, Util.getHeadUrl(context));
    }

    /** A camera app that answers ACTION_IMAGE_CAPTURE, as a device has. */
    private void installCamera() {
        // Without a registered activity and an ACTION_IMAGE_CAPTURE filter with the DEFAULT
        // category, Robolectric's package manager finds no app for the implicit capture intent.
        ComponentName camera = new ComponentName("com.android.camera", "com.android.camera.Camera");
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(camera);
        IntentFilter filter = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(camera, filter);
    }

    @Test
    public void avatarFromCameraIsUploaded() throws IOException {
        shadowOf((android.app.Application) context).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        // as on a device, DCIM lies in the external storage that the FileProvider's external-path shares
        java.nio.file.Path sdcard = java.nio.file.Files.createTempDirectory("sdcard");
        // Both directories point at one temp folder, so the DCIM folder the screen writes into
        // lies inside the external storage root.
        ShadowEnvironment.setExternalStorageDirectory(sdcard);
        ShadowEnvironment.setExternalStoragePublicDirectory(sdcard);
        installCamera();
        PersonalInformationActivity a = openProfile();
        Dialog head = dialogOf(a, R.id.cl_head);
        head.findViewById(R.id.tv_camera).performClick();
        Intent take = started(a);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, take.getAction());

        // the camera writes its picture into the file the screen made for it
        File[] shots = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera").listFiles();
        // listFiles gives null if the folder was never made, so this fails both when the screen
        // created no output file and when it created more than one.
        assertEquals(1, shots.length);
        writeImage(shots[0]);
        ShadowToast.reset();
        // The result carries no data, so the upload can only come from the file the screen itself
        // created.
        shadowOf(a).receiveResult(take, Activity.RESULT_OK, null);
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
        assertEquals(server.store().userById("1001").get("avatar").getAsString(), Util.getHeadUrl(context));
    }

    @Test
    public void cameraWaitsForItsPermissionAndTheAlbumDoesNot() {
        // Only storage is granted, so clicking the head row has to ask for the camera permission.
        shadowOf((android.app.Application) context).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PersonalInformationActivity a = openProfile();
        a.findViewById(R.id.cl_head).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Android asks for the three; the user allows storage and denies the camera
        ShadowActivity.IntentForResult ask = shadowOf(a).getNextStartedActivityForResult();
        String[] asked = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
        int[] results = {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED};
        shadowOf(a).receiveResult(ask.intent, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", asked)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // the album still opens; the camera app does not start without its permission
        installCamera();
        Dialog head = latestDialog();
        ShadowToast.reset();
        head.findViewById(R.id.tv_camera).performClick();
        assertEquals("请授予相应的权限", ShadowToast.getTextOfLatestToast());
        // Besides the toast, no activity is started for the camera.
        assertNull(shadowOf(a).getNextStartedActivityForResult());
        head.findViewById(R.id.tv_album).performClick();
        // The album needs only storage, which was granted, so it still opens ACTION_PICK.
        assertEquals(Intent.ACTION_PICK, shadowOf(a).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void unbindThenBindPhone() {
        PersonalInformationActivity profile = openProfile();
        profile.findViewById(R.id.cl_phone).performClick();
        Intent toBind = started(profile);
        assertEquals(PhoneBindActivity.class.getName(), toBind.getComponent().getClassName());
        // The profile passes the bound number as the "phone" extra, and with it the bind screen
        // unbinds; opened without it further down, the same screen binds a new number.
        assertEquals("13800000000", toBind.getStringExtra("phone"));

        PhoneBindActivity unbind = open(PhoneBindActivity.class, toBind);
        assertEquals("验证码已发送", clickForToast(unbind.findViewById(R.id.tv_verify)));
        type(unbind, R.id.et_verify, server.lastCode("13800000000", "7"));
        assertEquals("解绑成功", clickForToast(unbind.findViewById(R.id.tv_bind)));
        // After unbinding, the store holds an empty string for the phone rather than removing the
        // field.
        assertEquals("", server.store().userById("1001").get("phone").getAsString());

        PhoneBindActivity bind = open(PhoneBindActivity.class, intent(PhoneBindActivity.class));
        type(bind, R.id.et_phone, "1370000000");
        // A ten-digit number fails the format check and shows the phone_error string instead of
        // sending a code.
        assertEquals(bind.getString(R.string.phone_error), clickForToast(bind.findViewById(R.id.tv_verify)));
        type(bind, R.id.et_phone, "13700000002");
        assertEquals("验证码已发送", clickForToast(bind.findViewById(R.id.tv_verify)));
        // Picks a code certain to be wrong: 111111 if the issued code is 000000, otherwise 000000.
        type(bind, R.id.et_verify, "000000".equals(server.lastCode("13700000002", "1")) ? "111111" : "000000");
        assertEquals("验证码错误", clickForToast(bind.findViewById(R.id.tv_bind)));
        // A wrong code leaves the screen open so the user can retry.
        assertFalse(bind.isFinishing());
        type(bind, R.id.et_verify, server.lastCode("13700000002", "1"));
        assertEquals("绑定成功", clickForToast(bind.findViewById(R.id.tv_bind)));
        // A correct code finishes the screen and stores the new number.
        assertTrue(bind.isFinishing());
        assertEquals("13700000002", server.store().userById("1001").get("phone").getAsString());
    }

    @Test
    public void identityCheckThenReadsChecked() {
        // Built through an ActivityController so the test can pause and resume the profile around
        // the check screen, as when another activity covers it.
        ActivityController<PersonalInformationActivity> c = Robolectric.buildActivity(PersonalInformationActivity.class,
                intent(PersonalInformationActivity.class)).setup();
        PersonalInformationActivity profile = c.get();
        idleUntil(() -> text(profile, R.id.tv_phone).equals("13800000000"));
        profile.findViewById(R.id.cl_identify).performClick();
        Intent toCheck = started(profile);
        // The extra defaults to true here, so reading false shows the profile explicitly passed
        // false for an unverified user.
        assertFalse(toCheck.getBooleanExtra("isIdentify", true));

        c.pause();
        IdentifyActivity check = open(IdentifyActivity.class, toCheck);
        type(check, R.id.et_name, "张三");
        type(check, R.id.et_number, "11010519491231002X");
        assertEquals("认证成功", clickForToast(check.findViewById(R.id.tv_confirm)));
        assertTrue(check.isFinishing());

        c.resume();
        // Only after resume does the identity row come to show the verified label.
        idleUntil(() -> text(profile, R.id.tv_identify).equals("已认证"));
        profile.findViewById(R.id.cl_identify).performClick();
        // Clicked again for a verified user, the check screen shows the stored name and number
        // instead of asking for them.
        IdentifyActivity shown = open(IdentifyActivity.class, started(profile));
        idleUntil(() -> text(shown, R.id.et_number).equals("11010519491231002X"));
        assertEquals("张三", text(shown, R.id.et_name));
    }

    @Test
    public void identityCheckRefusesAnInvalidNumber() {
        IdentifyActivity check = open(IdentifyActivity.class, intent(IdentifyActivity.class));
        type(check, R.id.et_name, "张三");
        // Same number as the valid one but with a different final check character, so the checksum
        // rule refuses it.
        type(check, R.id.et_number, "110105194912310021");
        assertEquals("身份证无效，不是合法的身份证号码", clickForToast(check.findViewById(R.id.tv_confirm)));
        // Birth date digits 19491331 give month 13, which the birthday check refuses.
        type(check, R.id.et_number, "11010519491331002X");
        assertEquals("身份证生日无效", clickForToast(check.findViewById(R.id.tv_confirm)));
        assertFalse(check.isFinishing());
        // Neither refusal finishes the screen or writes a real name for the user.
        assertEquals("", server.store().userById("1001").get("realname").getAsString());
    }
}
