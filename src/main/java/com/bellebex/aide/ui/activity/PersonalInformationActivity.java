/*
 * Shows the user's stored role name and head image, reloads phone-binding and identity-check state
 * from the server on every resume, and sends taps on each row to a dialog or another screen. A new
 * head image comes from the system camera, which writes into a file this activity creates, or from
 * the gallery, which is decoded from the returned Uri. Either way the image is downsampled against
 * twice the image view's size, re-encoded as JPEG into headByPhone and uploaded. On success the
 * returned URL is displayed and saved through Util, and the local file is deleted. headByPhone is
 * the state shared between launching the camera or picker and onActivityResult, so it must be set
 * before either one returns. Nickname and password changes run on AsyncTasks and toast the
 * server's message.
 */
package com.bellebex.aide.ui.activity;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.hjq.permissions.OnPermission;
import com.hjq.permissions.XXPermissions;
import com.bellebex.aide.R;
import com.bellebex.aide.base.BaseActivity;
import com.bellebex.aide.base.BaseDialog;
import com.bellebex.aide.domain.ABCResult;
import com.bellebex.aide.domain.CheckBindResult;
import com.bellebex.aide.domain.YzmResult;
import com.bellebex.aide.network.GetDataImpl;
import com.bellebex.aide.ui.dialog.HeadDialog;
import com.bellebex.aide.ui.dialog.NicknameDialog;
import com.bellebex.aide.ui.dialog.PasswordDialog;
import com.bellebex.aide.util.Util;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public class PersonalInformationActivity extends BaseActivity implements View.OnClickListener {

    private ConstraintLayout clHead;
    private ConstraintLayout clNickname;
    private ConstraintLayout clPhone;
    private ConstraintLayout clIdentify;
    private ConstraintLayout clPassword;
    private ImageView ivUser;
    /**
     * Holds the picked or captured head image from launch until upload; a new file is created on
     * each launch and deleted after a successful upload.
     */
    private File headByPhone;
    /**
     * The two request codes are how onActivityResult tells album results from camera results.
     */
    private int REQUEST_CODE_ALBUM = 666;
    private int REQUEST_CODE_CAMERA = 777;
    private TextView tvNickname;
    private TextView tvPhone;
    private TextView tvIdentify;
    /**
     * Stays null until getData's first response arrives, and is true when the server reports state
     * 1; the phone row ignores taps while it is null.
     */
    private Boolean isBind;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTitle(R.string.setting_edit);
    }

    @Override
    protected void initView() {
        clHead = (ConstraintLayout) findViewById(R.id.cl_head);
        clNickname = (ConstraintLayout) findViewById(R.id.cl_nickname);
        clPhone = (ConstraintLayout) findViewById(R.id.cl_phone);
        clIdentify = (ConstraintLayout) findViewById(R.id.cl_identify);
        clPassword = (ConstraintLayout) findViewById(R.id.cl_password);

        ivUser = (ImageView) findViewById(R.id.iv_user);

        tvNickname = (TextView) findViewById(R.id.tv_nickname);
        tvPhone = (TextView) findViewById(R.id.tv_phone);
        tvIdentify = (TextView) findViewById(R.id.tv_identify);

        clHead.setOnClickListener(this);
        clNickname.setOnClickListener(this);
        clPhone.setOnClickListener(this);
        clIdentify.setOnClickListener(this);
        clPassword.setOnClickListener(this);

        String userName = Util.getRole(mContext);
        tvNickname.setText(userName);

        // If the stored head URL fails to load, the default logo is shown instead, cropped to a
        // circle like a loaded image.
        glide(Util.getHeadUrl(mContext), ivUser, new RequestOptions().error(R.mipmap.user_default_logo).circleCrop());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetched on every resume so the phone and identity rows pick up changes made in
        // PhoneBindActivity or IdentifyActivity after returning.
        getData();
    }

    private void getData() {
        new AsyncTask<Void, Void, CheckBindResult>() {
            @Override
            protected CheckBindResult doInBackground(Void... params) {
                return GetDataImpl.getInstance(mContext).getcheckBindingUrl();
            }
            @Override
            protected void onPostExecute(CheckBindResult result) {
                super.onPostExecute(result);
                // A null result or a missing C payload leaves isBind and both rows as they were.
                if (result == null || result.getC() == null) return;

                isBind = result.getC().getState() == 1;
                tvPhone.setText(result.getC().getPhoneNumber());

                // Check 0 means not verified and any other value shows the verified label; onClick
                // later compares against that exact label to build isIdentify.
                if (result.getC().getCheck() == 0) {
                    tvIdentify.setText("未认证");
                } else {
                    tvIdentify.setText("已认证");
                }
            }
        }.execute();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.cl_head: // 头像
                String[] permissions = {
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.CAMERA
                };
                // When all three permissions are already held, the request is skipped and the head
                // dialog opens directly.
                if (XXPermissions.isHasPermission(mContext, permissions)) {
                    modifyHead();
                } else {
                    // The head dialog also opens when only part of the permissions were granted;
                    // the camera option then asks for the camera permission it needs.
                    XXPermissions.with(mContext).permission(permissions).request(new OnPermission() {
                        @Override
                        public void hasPermission(List<String> granted, boolean isAll) {
                            modifyHead();
                        }

                        @Override
                        public void noPermission(List<String> denied, boolean quick) {
                            toast("请授予相应的权限");
                        }
                    });
                }
                break;
            case R.id.cl_nickname: // 昵称
                new NicknameDialog(this).setListener(new NicknameDialog.OnListener() {
                    @Override
                    public void onConfirm(BaseDialog dialog, String content) {
                        modifyNickname(content);
                    }
                    @Override
                    public void onCancel(BaseDialog dialog) {

                    }
                }).show();
                break;
            case R.id.cl_phone: // 手机
                // Returns rather than breaks, so taps before getData's first response do nothing.
                if (isBind == null) return;

                Intent intent2 = new Intent(mContext, PhoneBindActivity.class);
                // Only a bound number is sent as the "phone" extra; PhoneBindActivity treats the
                // presence of that extra as unbind mode.
                if (isBind) intent2.putExtra("phone", tvPhone.getText().toString());
                startActivity(intent2);
                break;
            case R.id.cl_identify:
                Intent intent = new Intent(mContext, IdentifyActivity.class);
                // isIdentify is derived from the displayed label, so it reflects the last check
                // state that getData wrote.
                intent.putExtra("isIdentify", tvIdentify.getText().toString().equals("已认证"));
                startActivity(intent);
                break;
            case R.id.cl_password: // 修改密码
                new PasswordDialog(this).setListener(new PasswordDialog.OnListener() {

                    @Override
                    public void onConfirm(BaseDialog dialog, String oldPass, String newPass) {
                        modifyPassword(oldPass, newPass);
                    }
                    @Override
                    public void onCancel(BaseDialog dialog) {

                    }
                }).show();
                break;
        }
    }

    /**
     * The camera option re-checks the camera permission because this dialog can open after only a
     * partial grant; the album option launches without a check.
     */
    private void modifyHead() {

        new HeadDialog(this).setListener(new HeadDialog.OnListener() {
            @Override
            public void onCamera(BaseDialog dialog) {
                if (XXPermissions.isHasPermission(mContext, Manifest.permission.CAMERA)) {
                    launchCamera();
                } else {
                    toast("请授予相应的权限");
                }
            }
            @Override
            public void onAlbum(BaseDialog dialog) {
                launchAlbum();
            }
            @Override
            public void onCancel(BaseDialog dialog) {

            }
        }).show();
    }

    /**
     * Runs the rename call off the main thread and toasts the server's B message on any non-null
     * result; tvNickname is not updated here.
     */
    private void modifyNickname(final String name) {
        new AsyncTask<Void, Void, YzmResult>() {
            @Override
            protected YzmResult doInBackground(Void... params) {
                return GetDataImpl.getInstance(mContext).getChangeNameUrl(name);
            }
            @Override
            protected void onPostExecute(YzmResult result) {
                super.onPostExecute(result);
                if (result == null) return;

                toast(result.getB());
            }
        }.execute();
    }

    /**
     * Sends the old and new password off the main thread and toasts the server's B message; a null
     * result shows nothing.
     */
    private void modifyPassword(final String oldPass, final String newPass) {
        new AsyncTask<Void, Void, YzmResult>() {
            @Override
            protected YzmResult doInBackground(Void... params) {
                return GetDataImpl.getInstance(mContext).setPassUrl(oldPass, newPass);
            }
            @Override
            protected void onPostExecute(YzmResult result) {
                super.onPostExecute(result);
                if (result == null) return;

                toast(result.getB());
            }
        }.execute();
    }

    /**
     * Creates a fresh file for headByPhone before the picker opens, so dealAlbumData has a target
     * to write into.
     */
    private void launchAlbum() {
        headByPhone = createCameraFile();
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        startActivityForResult(intent, REQUEST_CODE_ALBUM);
    }


    /**
     * Called for album results whatever the result code; a cancelled pick arrives with null data
     * and returns here.
     */
    private void dealAlbumData(Intent data) {
        if (data == null) return;

        Uri uri = data.getData();
        if (uri == null) {
            Log("返回null");
            return;
        }
        try {
            // Empties headByPhone by deleting and recreating it before writing; if it is null,
            // avatar.jpeg in the external storage root is used.
            portraitSaveFileCreate();
            BitmapFactory.Options optionForRatio = new BitmapFactory.Options();
            optionForRatio.inJustDecodeBounds = true;// 这里设置为true，不会加载整个图片，但是options有宽高参数
            // This first pass only fills outWidth and outHeight; the stream is opened a second
            // time below because this pass consumes it.
            BitmapFactory.decodeStream(mContext.getContentResolver().openInputStream(uri), null,
                    optionForRatio);
            // Aims for twice the view size. Example: 4000x3000 source, 200px wide view → maxWidth
            // 400, ratio 10.
            BitmapFactory.Options options = dealOptions(optionForRatio, ivUser.getWidth() * 2, ivUser.getHeight() * 2);
            // The second pass decodes real pixels using the sample size and RGB_565 config from
            // dealOptions.
            Bitmap sourceBitmap = BitmapFactory.decodeStream(
                    mContext.getContentResolver().openInputStream(uri), null, options);
            saveBitmapToFile(sourceBitmap, headByPhone);

            uploadUserPortrait(headByPhone);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * Picks an integer inSampleSize from the longer side. Example: a 3000x4000 portrait image with
     * maxHeight 600 gives 4000/600 = 6. Square images match neither branch and keep ratio 1. The
     * decoder rounds a non-power-of-two sample size down, so 6 behaves like 4.
     */
    private BitmapFactory.Options dealOptions(BitmapFactory.Options bounds, int maxWidth, int maxHeight) {
        BitmapFactory.Options out = new BitmapFactory.Options();
        int originWidth = bounds.outWidth;
        int originHeight = bounds.outHeight;
        int ratios = 1;
        if (originWidth > originHeight && originWidth > maxWidth) {
            ratios = originWidth / maxWidth;
        } else if (originWidth < originHeight && originHeight > maxHeight) {
            ratios = originHeight / maxHeight;
        }
        if (ratios < 0) {
            ratios = 1;
        }
        out.inSampleSize = ratios;// 宽和高压缩比例
        out.inJustDecodeBounds = false;
        out.inPreferredConfig = Bitmap.Config.RGB_565; // 16 bit色彩
        return out;
    }

    /**
     * Launches the system camera so it writes full-size output into headByPhone; onActivityResult
     * then reads that file.
     */
    private void launchCamera() {
        Intent takeIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);//只能通过系统的相机去拍然后返回
        // resolveActivity returns null when no installed app handles image capture.
        if (takeIntent.resolveActivity(getPackageManager()) != null) {
            headByPhone = createCameraFile();
            // createCameraFile returns null when temp-file creation fails, which leads to the
            // error toast.
            if (headByPhone != null && headByPhone.exists()) {
                Uri outPutFileUri;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    //兼容android7.0 使用共享文件的形式
                    outPutFileUri = FileProvider.getUriForFile(PersonalInformationActivity.this, Util.getPackageName() + ".fileProvider", headByPhone);
                } else {
                    //拍照图片的输出位置
                    outPutFileUri = Uri.fromFile(headByPhone);
                }
                // Lets the camera app that receives the intent read the content Uri.
                takeIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                takeIntent.putExtra(MediaStore.EXTRA_OUTPUT, outPutFileUri);
                startActivityForResult(takeIntent, REQUEST_CODE_CAMERA);
            } else {
                toast("图片错误");
            }

        } else {
            toast("无法启动相机");
        }
    }

    /**
     * Prefers DCIM/Camera, creating it if needed, and falls back to the external storage root when
     * mkdirs fails. createTempFile creates an empty, uniquely named IMG….jpg, which is why
     * launchCamera's exists() check passes; returns null on IOException.
     */
    private File createCameraFile() {
        File imagePath = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        if (!imagePath.exists() || !imagePath.isDirectory()) {
            if (!imagePath.mkdirs()) {
                imagePath = Environment.getExternalStorageDirectory();
            }
        }

        File cameraFile = null;
        try {
            cameraFile = File.createTempFile("IMG", ".jpg", imagePath);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return cameraFile;
    }

    private void portraitSaveFileCreate() {
        if (headByPhone == null) {
            headByPhone = new File(Environment.getExternalStorageDirectory(), "avatar.jpeg");
        }
        if (headByPhone.exists()) {
            headByPhone.delete();
        }
        try {
            headByPhone.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 压缩图片
     *
     * @param file      源文件
     * @param maxWidth  要到的最大宽度
     * @param maxHeight 要到的最大值高度
     */
    private Bitmap compressBitmap(File file, int maxWidth, int maxHeight) {
        //创建BitmapFactory的小工厂参数对象
        BitmapFactory.Options options = new BitmapFactory.Options();

        //设置为true时BitmapFactory只解码图片的边界信息，并设置outHeight,outWidth
        options.inJustDecodeBounds = true;

        Bitmap bitmap = null;
        try {
            // With inJustDecodeBounds set, this returns no bitmap and only fills the bounds; any
            // exception makes the method return null.
            bitmap = BitmapFactory.decodeFile(file.getPath(), options);
        } catch (Exception e) {
            return null;
        }

        //inSampleSize表示创建的图片的大小是原图的几分之一大小，所以这个属性越大，则图片越小，质量越不清晰
        options.inSampleSize = getSimpleSize(options.outWidth, options.outHeight, maxWidth, maxHeight);

        //创建出图片后记得重新设置inJustDecodeBounds,否则无法拿到实质性的图片（不然拿到的是图片的宽高尺寸）
        options.inJustDecodeBounds = false;

        //inPreferredConfig是创建的图片的格式，RGB_565一个像素占用2bytes，而ARGB_8888是4bytes
        options.inPreferredConfig = Bitmap.Config.RGB_565;

        // Returns null if the file cannot be decoded.
        bitmap = BitmapFactory.decodeFile(file.getPath(), options);
        return bitmap;
    }

    /**
     * Overwrites the file with the bitmap as JPEG at quality 100. A null file only logs,
     * exceptions from compress are swallowed, and the stream is flushed and closed either way.
     */
    private void saveBitmapToFile(Bitmap bitmap, File file) throws IOException {
        if (file == null) {
            Log.i("wishes", "file is null in saveBitmapToFile ");
            return;
        }

        BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));

        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
        } catch (Exception e) {

        }
        bos.flush();
        bos.close();
    }

    /**
     * 获取合适的采样比例
     *
     * @param outWidth  原始图像宽度
     * @param outHeight 原始图像高度
     * @param maxWidth  设定的允许最大宽度
     * @param maxHeight 设定的允许最大高度
     * @return option.inSampleSize 表示创建的图片的大小是原图的几分之一大小
     */
    private int getSimpleSize(int outWidth, int outHeight, int maxWidth, int maxHeight) {
        // Uses the same rule as dealOptions but clamps results of 0 or less to 1. Example:
        // 4000x3000 landscape with maxWidth 400 gives 4000/400 = 10.
        final int originWidth = outWidth;
        final int originHeight = outHeight;

        int simpleRatio = 1;
        if (originWidth > originHeight && originWidth > maxWidth) {
            simpleRatio = originWidth / maxWidth;
        } else if (originWidth < originHeight && originHeight > maxHeight) {
            simpleRatio = originHeight / maxHeight;
        }

        if (simpleRatio <= 0) {
            simpleRatio = 1;
        }

        return simpleRatio;
    }

    private void uploadUserPortrait(File file) {
        // The upload runs asynchronously through the callback; B is toasted for any non-null
        // response, and A equal to SUCCESS marks acceptance, with C carrying the new image URL.
        GetDataImpl.getInstance(mContext).uploadPortrait(file, new GetDataImpl.headPortraitLoadCallback2() {
            @Override
            public void success(ABCResult abc) {
                if (abc == null) return;

                toast(abc.getB());
                if (SUCCESS.equals(abc.getA())) {
                    RequestOptions options = new RequestOptions().circleCrop();
                    Glide.with(mContext).load(abc.getC()).apply(options).into(ivUser);

                    // Saving the URL lets initView show the new head image the next time the
                    // screen is built.
                    Util.saveHeadUrl(mContext, abc.getC());
                    try {
                        // The local copy is no longer needed once the server has accepted it.
                        headByPhone.delete();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void failure(String msg) {
                // Shows a generic failure toast and ignores the msg argument.
                toast("失败");
            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_CODE_CAMERA && resultCode == RESULT_OK) {
            //用拍照的方式返回的话不需要传回data的，直接从文件里面去decode就可以了
            try {
                // The image was written to headByPhone through EXTRA_OUTPUT, so it is decoded
                // downsampled and written back over the same file before upload.
                Bitmap bitmap = compressBitmap(headByPhone, ivUser.getWidth() * 2, ivUser.getHeight() * 2);
                saveBitmapToFile(bitmap, headByPhone);
            } catch (IOException e) {
                e.printStackTrace();
            }

            // The upload still runs if compression threw, so it sends the file in whatever state
            // it was left.
            uploadUserPortrait(headByPhone);
        } else if (requestCode == REQUEST_CODE_ALBUM) {
            // Unlike the camera branch, this branch does not check resultCode.
            dealAlbumData(data);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.personal_information_activity;
    }
}
