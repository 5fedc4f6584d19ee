/*
 * Collects a complaint form (game version, server, role name, description and a radio-chosen type)
 * plus up to three photos, and sends it through GetDataImpl. On success it closes the host
 * activity. Photos live in mListPhoto: flag 2 entries hold a chosen image path, and a flag 1 entry
 * with an empty path is the tap-to-add slot. That slot is kept only as the last item, and only
 * while fewer than MAX_PHOTO photos are chosen. Tapping it starts ImageSelectorActivity with
 * request code 11, and onActivityResult merges the returned paths before the adapter is refreshed.
 */
package com.bellebex.aide.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.donkingliang.imageselector.ImageSelectorActivity;
import com.bellebex.aide.R;
import com.bellebex.aide.domain.ABCResult;
import com.bellebex.aide.domain.DealsellPhotoBean;
import com.bellebex.aide.network.GetDataImpl;
import com.bellebex.aide.ui.adapter.PhoneSelectAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ComplaintFragment extends Fragment implements RadioGroup.OnCheckedChangeListener {

    private RecyclerView phone_list;
    private PhoneSelectAdapter photoAdapter;
    /**
     * Shared with photoAdapter, so every change here must be followed by notifyDataSetChanged;
     * photos always come before the add slot, and the submit step relies on that order.
     */
    private List<DealsellPhotoBean> mListPhoto=new ArrayList<>();
    private final int MAX_PHOTO=3;
    private RadioGroup radG;
    private EditText server_et,version_et,nichen_et,edit_context;
    /**
     * Complaint type sent on submit; it starts as "1" to match rad1 and is switched by
     * onCheckedChanged.
     */
    private String type="1";
    private TextView now_size,sumbit;
    private View  containerView;


    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Both init methods look their views up in containerView, so it must be inflated before
        // they run.
        containerView = inflater.inflate(R.layout.fragment_complaint, container, false);
        initview();
        initphotoList();
        return containerView;
    }




    private void initview() {
        version_et=containerView.findViewById(R.id.version_et);
        server_et=containerView.findViewById(R.id.server_et);
        nichen_et=containerView.findViewById(R.id.nichen_et);
        edit_context=containerView.findViewById(R.id.edit_context);
        radG=containerView.findViewById(R.id.radG);
        radG.setOnCheckedChangeListener(this);
        sumbit=containerView.findViewById(R.id.sumbit);
        now_size=containerView.findViewById(R.id.now_size);
        edit_context.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Updates the character count of the description after every edit.
                now_size.setText(edit_context.getText().toString().length()+"");
            }
        });
        sumbit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fields are checked in screen order, and the first empty one stops the submit
                // with a toast prompt; whitespace-only text passes because only the empty string
                // is rejected.
                if(version_et.getText().toString().equals("")){
                    Toast.makeText(getActivity(),"请输入游戏版本",Toast.LENGTH_SHORT).show();
                    return;
                }
                if(server_et.getText().toString().equals("")){
                    Toast.makeText(getActivity(),"请输入游戏分区",Toast.LENGTH_SHORT).show();
                    return;
                }
                if(nichen_et.getText().toString().equals("")){
                    Toast.makeText(getActivity(),"请输入角色名",Toast.LENGTH_SHORT).show();
                    return;
                }
                if(edit_context.getText().toString().equals("")){
                    Toast.makeText(getActivity(),"请输入内容描述",Toast.LENGTH_SHORT).show();
                    return;
                }
                // The array is sized by the number of flag 2 entries and filled from the first
                // indexes, which works because the add slot is only ever last; e.g. [photoA,
                // photoB, add slot] gives two Files, and no photos gives an empty array.
                File file[]=new File[getPhotoCount()];
             for(int i=0;i<file.length;++i){
                 file[i]=new File(mListPhoto.get(i).getPath());
             }
                GetDataImpl.dealSellCallback dealSellCallback=new GetDataImpl.dealSellCallback() {
                    @Override
                    public void success(ABCResult abcResult) {
                        // On success the result's getB value is toasted and the host activity
                        // finished; on failure only the error string is toasted and the form keeps
                        // its contents.
                        Toast.makeText(getActivity(),abcResult.getB(),Toast.LENGTH_SHORT).show();
                        getActivity().finish();
                    }

                    @Override
                    public void failure(String e) {
                        Toast.makeText(getActivity(),e,Toast.LENGTH_SHORT).show();
                    }
                };
                GetDataImpl.getInstance(getActivity()).SumbitComplanit(version_et.getText().toString(),server_et.getText().toString(),
                        type,nichen_et.getText().toString(),edit_context.getText().toString(),file,dealSellCallback);
            }
        });
    }

    private void initphotoList() {
        phone_list=containerView.findViewById(R.id.phone_list);
        // The list starts with just the add slot, so an empty form shows one tappable placeholder.
        mListPhoto.add(new DealsellPhotoBean(1,""));
        photoAdapter=new PhoneSelectAdapter(mListPhoto);
        photoAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
               switch (view.getId()){
                   case R.id.image_delete://删除
                       // Only real photos can be deleted; if the list was full and so ended in a
                       // photo, an add slot is appended, e.g. deleting one of three photos leaves
                       // two photos plus the slot.
                       if(mListPhoto.get(position).getFlag()==2){
                           mListPhoto.remove(position);
                           if(mListPhoto.get(mListPhoto.size()-1).getFlag()!=1){
                               mListPhoto.add(new DealsellPhotoBean(1,""));
                           }
                           photoAdapter.notifyDataSetChanged();
                       }
                       break;
                   case R.id.image_photo://选择
                       if(mListPhoto.get(position).getFlag()==1){
                           // Remaining capacity is passed as the selector's maximum, e.g. with one
                           // photo chosen it is 3 - 1 = 2.
                           if (getMaxSelectCount() < 1) {
                               Toast.makeText(getActivity(), "已经超出最大选择图片数", Toast.LENGTH_SHORT).show();
                           } else {
                               Intent intent = new Intent(getActivity(), ImageSelectorActivity.class);
                               Bundle bundle = dataPackages(false, false, false, getMaxSelectCount(), null);
                               intent.putExtras(bundle);
                               // Request code 11 must match the check in onActivityResult.
                               startActivityForResult(intent, 11);
                           }
                       }
                       break;
               }
            }
        });
        phone_list.setAdapter(photoAdapter);
        phone_list.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
    }

    private int getMaxSelectCount() {
        // Counts only flag 2 entries, so the add slot never uses capacity.
        return MAX_PHOTO - getPhotoCount();
    }

    private int getPhotoCount() {
        int count=0;
        for(int i=0;i<mListPhoto.size();++i){
            if(mListPhoto.get(i).getFlag()==2){
                ++count;
            }
        }
        return count;
    }

    /**
     * Packs the selector options into a Bundle; this fragment passes all flags false and no
     * preselected paths.
     */
    public static Bundle dataPackages(boolean isSingle, boolean isViewImage, boolean isCamera, int count, ArrayList<String> path) {
        Bundle bundle = new Bundle();
        // 是否单选
        bundle.putBoolean("is_single", isSingle);
        // 是否查看图片
        bundle.putBoolean("is_view_image", isViewImage);
        // 最大可选数
        bundle.putInt("max_select_count", count);
        // 是否显示相机
        bundle.putBoolean("is_camera", isCamera);
        // 已选的图片
        bundle.putStringArrayList("selected", path);
        return bundle;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled selection arrives with null data and leaves the list unchanged.
        if (requestCode == 11 && data != null) {
            ArrayList<String> result = data.getStringArrayListExtra("select_result");
            // The add slot is removed first so new photos land before it and the slot can be
            // re-added last; e.g. [photoA, slot] plus two paths becomes [photoA, b, c], size 3, so
            // no slot is added back.
            if(mListPhoto.get(mListPhoto.size()-1).getFlag()==1){
                mListPhoto.remove(mListPhoto.size()-1);
            }
            for(String s:result){
                mListPhoto.add(new DealsellPhotoBean(2,s));
            }
            if(mListPhoto.size()<MAX_PHOTO){
                mListPhoto.add(new DealsellPhotoBean(1,""));
            }
            photoAdapter.notifyDataSetChanged();
        }
    }


    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Ids other than rad1 and rad2 leave type unchanged.
        switch (checkedId){
            case R.id.rad1:
                type="1";
                break;
            case R.id.rad2:
                type="2";
                break;
        }
    }
}
