/*
 * Collects the second page of a deal-sale form (title, price, occupation, role name, QQ, phone,
 * description and up to ten photos) and uploads it. On every submit the JSON passed in as the
 * "data" extra is parsed again, filled with the field values and the current user, and sent with
 * the photo files through GetDataImpl.SumbitDeal. On success the code opens DealSumbitResult and
 * closes this screen. The photo adapter, the picker and the submit code all share mListPhoto. The
 * fee shown in procedures_money is derived from the price by the price field's focus listener.
 */
package com.bellebex.aide.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.donkingliang.imageselector.ImageSelectorActivity;
import com.gyf.immersionbar.ImmersionBar;
import com.bellebex.aide.R;
import com.bellebex.aide.domain.ABCResult;
import com.bellebex.aide.domain.DealsellPhotoBean;
import com.bellebex.aide.network.GetDataImpl;
import com.bellebex.aide.ui.adapter.PhoneSelectAdapter;
import com.bellebex.aide.ui.dialog.LoadDialog;
import com.bellebex.aide.util.Util;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DealInformationWriteTwo extends AppCompatActivity {

    private EditText deal_value,deal_nichen,deal_phone,deal_QQ,deal_occupation,edit_context,deal_title;
    /**
     * Built fresh from the incoming "data" extra on each submit click, so values put by an earlier
     * attempt are replaced rather than kept. The success callback reads title, prices and type
     * back from it.
     */
    private JSONObject jsonObject;
    private TextView text_select_photo,now_size,sumbit,procedures_money;

    private RecyclerView phone_list;
    private PhoneSelectAdapter photoAdapter;
    /**
     * Holds the chosen photos (flag 2) in order, followed by one add-button entry (flag 1) while
     * fewer than ten entries exist. The submit code relies on photos coming first.
     */
    private List<DealsellPhotoBean> mListPhoto = new ArrayList<>();
    /**
     * Caps the photo entries. getMaxSelectCount subtracts the current photo count from it, e.g. 4
     * photos leave 6 slots for the picker.
     */
    private final int MAX_PHOTO = 10;  //最大图片选择次数

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deal_information_write_two);
        ImmersionBar.with(this).statusBarDarkFont(true).init();
        ImmersionBar.with(this).statusBarColor(R.color.colorWhite).init();

        initEdit();
        initphotoList();
        initSumbit();


        findViewById(R.id.explain).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Util.JumpActivity(DealInformationWriteTwo.this,DealFeeDescription.class);
            }
        });


        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DealInformationWriteTwo.this.finish();
            }
        });
    }

    private void initSumbit() {
        sumbit = (TextView)findViewById(R.id.sumbit);

        sumbit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Text that is not valid JSON throws JSONException, which is caught at the end
                    // of this handler, so the click then neither validates nor sends anything.
                    jsonObject = new JSONObject(getIntent().getStringExtra("data"));

                    // Checks run in this order and stop at the first empty field with a toast
                    // naming it, so only a fully filled form with at least one photo is sent.
                    if(deal_title.getText().toString().equals("")){
                        Toast.makeText(DealInformationWriteTwo.this,"请填写标题",Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // The price is taken as it stands now, with the same minimum and fee as when
                    // its field loses focus.
                    deal_value.getOnFocusChangeListener().onFocusChange(deal_value, false);
                    if(deal_value.getText().toString().equals("")){
                        Toast.makeText(DealInformationWriteTwo.this,"请填写价格",Toast.LENGTH_SHORT).show();
                        return;
                    }

                    if(deal_occupation.getText().toString().equals("")){
                        Toast.makeText(DealInformationWriteTwo.this,"请填写职业",Toast.LENGTH_SHORT).show();
                        return;
                    }

                    if(deal_nichen.getText().toString().equals("")){
                        Toast.makeText(DealInformationWriteTwo.this,"请填写角色名称",Toast.LENGTH_SHORT).show();
                        return;
                    }

                    if(deal_QQ.getText().toString().equals("")){
                        Toast.makeText(DealInformationWriteTwo.this,"请填写您本人的QQ号",Toast.LENGTH_SHORT).show();
                        return;
                    }

                    if(edit_context.getText().toString().equals("")){
                        Toast.makeText(DealInformationWriteTwo.this,"请填写商品描述",Toast.LENGTH_SHORT).show();
                        return;
                    }

                    if(deal_phone.getText().toString().equals("")){
                        Toast.makeText(DealInformationWriteTwo.this,"请填写手机号码",Toast.LENGTH_SHORT).show();
                        return;
                    }

                    if(getPhotoCount()==0){
                        Toast.makeText(DealInformationWriteTwo.this,"请至少上传一张图片",Toast.LENGTH_SHORT).show();
                        return;
                    }

                    jsonObject.put("title",deal_title.getText().toString());
                    jsonObject.put("prices",deal_value.getText().toString());
                    // Sends the fee exactly as displayed, recalculated above from the current price.
                    jsonObject.put("gathering",procedures_money.getText().toString());
                    jsonObject.put("profession",deal_occupation.getText().toString());
                    jsonObject.put("rolename",deal_nichen.getText().toString());
                    jsonObject.put("qq",deal_QQ.getText().toString());
                    jsonObject.put("tel",deal_phone.getText().toString());
                    jsonObject.put("describe",edit_context.getText().toString());
                    jsonObject.put("originator_name",Util.getUsername(DealInformationWriteTwo.this));
                    jsonObject.put("originator_id",Util.getUid(DealInformationWriteTwo.this));


                    // Photos sit before the add-button entry, so the first count entries are
                    // exactly the photos, e.g. [p1, p2, button] gives two files.
                    int count = getPhotoCount();
                    File[] files = new File[count];
                    for (int c = 0;c<count;c++){
                        files[c] = new File(mListPhoto.get(c).getPath());
                    }

                    LoadDialog loadDialog = new LoadDialog(DealInformationWriteTwo.this,"请不要退出,正在为您上传商品...");
                    GetDataImpl.dealSellCallback dealSellCallback = new GetDataImpl.dealSellCallback() {
                        @Override
                        public void success(ABCResult abcResult) {
                            loadDialog.dismiss();
                            Intent intent = new Intent(DealInformationWriteTwo.this,DealSumbitResult.class);
                            try {
                                intent.putExtra("title",jsonObject.getString("title"));
                                intent.putExtra("prices",jsonObject.getString("prices"));
                                // The id of the new deal is taken from the result's C value and
                                // passed on to the result screen.
                                intent.putExtra("id",abcResult.getC());
                                // type is not put by this screen, so it must come from the
                                // incoming data. If it is missing, getString throws, the extras
                                // put so far stay, and the result screen still starts.
                                intent.putExtra("type",jsonObject.getString("type"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            startActivity(intent);
                            finish();
                        }

                        @Override
                        public void failure(String msg) {
                            loadDialog.dismiss();
                            Toast.makeText(DealInformationWriteTwo.this,msg,Toast.LENGTH_SHORT).show();
                        }
                    };


                    // The dialog is shown and made non-cancelable before the request, so it stays
                    // up until either callback dismisses it.
                    loadDialog.show();
                    loadDialog.setCancelable(false);
                    loadDialog.setCanceledOnTouchOutside(false);
                    GetDataImpl.getInstance(DealInformationWriteTwo.this).SumbitDeal(jsonObject,files,dealSellCallback);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void initEdit() {

        now_size = (TextView)findViewById(R.id.now_size);
        edit_context = (EditText)findViewById(R.id.edit_context);
        edit_context.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Shows the description's length after every edit, deletions included.
                now_size.setText(edit_context.getText().toString().length()+"");
            }
        });
        deal_title= (EditText)findViewById(R.id.deal_title);
        deal_value = (EditText)findViewById(R.id.deal_value);
        deal_occupation = (EditText)findViewById(R.id.deal_occupation);
        deal_nichen = (EditText)findViewById(R.id.deal_nichen);
        deal_phone = (EditText)findViewById(R.id.deal_phone);
        deal_QQ = (EditText)findViewById(R.id.deal_QQ);
        procedures_money = (TextView)findViewById(R.id.procedures_money);

        // Recalculates the fee when the price loses focus and on submit: the price is raised to at
        // least 20, the fee is 5% with a minimum of 10, e.g. 300 gives 15.00 and 120 gives 6, which
        // is raised to 10.00.
        deal_value.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Only leaving the field recalculates, so typing alone changes neither the price
                // nor the fee.
                if(!hasFocus){
                    String deal_value_text = deal_value.getText().toString();
                    // A lone "." is no price: it is cleared, as an empty price is asked for again.
                    if(deal_value_text.isEmpty() || deal_value_text.equals(".")){
                        deal_value.setText("");
                        return;
                    }
                    // A price below 20 is rewritten in the field, so the submitted price is never
                    // under 20, e.g. 5 becomes 20 with a fee of 10.00.
                    if(Double.parseDouble(deal_value_text)<20){
                        deal_value_text = "20";
                        deal_value.setText(deal_value_text);
                    }
                    double value = Double.parseDouble(deal_value_text)*0.05;
                    if(value<10){
                        value = 10.00;
                    }
                    // The "#.00" pattern always prints two decimals, e.g. a price of 250 gives
                    // 12.5, shown as 12.50. The minimum of 10 keeps an integer part.
                    DecimalFormat df = new DecimalFormat("#.00");
                    procedures_money.setText(df.format(value));
                }
            }
        });
    }



    private void initphotoList() {

        text_select_photo = (TextView)findViewById(R.id.text_select_photo);
        //相册选择
        text_select_photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the picker needs at least one free slot. The add-button tile below uses
                // the same check.
                if(getMaxSelectCount()<1){
                    Toast.makeText(DealInformationWriteTwo.this,"已经超出最大选择图片数",Toast.LENGTH_SHORT).show();
                }else{
                    Intent intent = new Intent(DealInformationWriteTwo.this, ImageSelectorActivity.class);
                    // 是否是直接打开相机
                    intent.putExtras(dataPackages(false, false,false, getMaxSelectCount(), null));
                    startActivityForResult(intent, 11);
                }
            }
        });


        phone_list = (RecyclerView)findViewById(R.id.phone_list);
        // Starts with only the add-button entry, so an empty selection shows a single tile.
        mListPhoto.add(new DealsellPhotoBean(1,""));
        photoAdapter = new PhoneSelectAdapter(mListPhoto);
        photoAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                switch (view.getId()){
                    case R.id.image_delete:
                        // Only photo entries can be deleted, so the delete view on the add-button
                        // tile does nothing.
                        if(mListPhoto.get(position).getFlag() == 2) {
                            //删除图片
                            mListPhoto.remove(position);
                            //添加按钮刷新
                            if (mListPhoto.get(mListPhoto.size() - 1).getFlag() != 1) {
                                mListPhoto.add(new DealsellPhotoBean(1, ""));
                            }
                            photoAdapter.notifyDataSetChanged();
                        }
                        break;
                    case R.id.image_photo:
                        // Tapping a photo entry does nothing; only the add-button tile opens the
                        // picker.
                        if(mListPhoto.get(position).getFlag() == 1){
                            //上传图片
                            if(getMaxSelectCount()<1){
                                Toast.makeText(DealInformationWriteTwo.this,"已经超出最大选择图片数",Toast.LENGTH_SHORT).show();
                            }else{
                                Intent intent = new Intent(DealInformationWriteTwo.this, ImageSelectorActivity.class);
                                // 是否是直接打开相机
                                intent.putExtras(dataPackages(false, false,false, getMaxSelectCount(), null));
                                startActivityForResult(intent, 11);
                            }
                        }
                        break;
                }
            }
        });
        phone_list.setAdapter(photoAdapter);
        phone_list.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
    }

    /**
     * getMaxSelectCount
     * 剩余最大可选图片数量
     */
    private int getMaxSelectCount() {
        // Returns 0 once ten photos are chosen, which both picker entry points treat as full.
        return MAX_PHOTO - getPhotoCount();
    }


    /**
     * getPhotoCount
     * 获取当前图片数量
     */
    private int getPhotoCount() {
        // Counts only flag-2 entries, so the add-button entry never counts as a photo.
        int count = 0;
        for (int i = 0; i < mListPhoto.size();i++){
            if(mListPhoto.get(i).getFlag() == 2){
                count++;
            }
        }
        return count;
    }

    /**
     * dataPackages
     * 配置参数Bundle
     */
    public static Bundle dataPackages(boolean isSingle, boolean isView, boolean iscamera, int maxSelect, ArrayList<String> selectedImages) {
        // Keys are those the image selector reads. selectedImages may be null, as every caller
        // here passes.
        Bundle bundle = new Bundle();
        bundle.putBoolean("is_single", isSingle);
        bundle.putBoolean("is_view_image", isView);
        bundle.putBoolean("is_camera", iscamera);
        bundle.putInt("max_select_count", maxSelect);
        bundle.putStringArrayList("selected", selectedImages);
        return bundle;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 11) {
            if(data != null) {
                ArrayList<String> selectedImageslist = data.getStringArrayListExtra("select_result");
                // Drops the trailing add entry so new photos go before it, then re-adds it only
                // while fewer than ten entries remain. E.g. 3 photos plus the button, with 2
                // picked, gives 5 photos plus the button; 8 plus the button, with 2 picked, gives
                // 10 photos and no button.
                if(mListPhoto.get(mListPhoto.size() - 1).getFlag() == 1){
                    mListPhoto.remove(mListPhoto.size() - 1);
                }
                for(String selectedImage:selectedImageslist){
                    mListPhoto.add(new DealsellPhotoBean(2, selectedImage));
                }
                if(mListPhoto.size()<MAX_PHOTO){
                    mListPhoto.add(new DealsellPhotoBean(1, ""));
                }
                photoAdapter.notifyDataSetChanged();
            }
        }
    }
}
