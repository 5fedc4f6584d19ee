/*
 * Binds gift-pack rows and lets the user claim a code. For an unclaimed gift, a tap first checks
 * that the user is logged in. It then fetches a code on a background AsyncTask through
 * GetDataImpl. On success it shows the code in a dialog and greys the button, and closing the
 * dialog copies the code to the clipboard. On failure it toasts the server's message or a default
 * text.
 */
package com.bellebex.aide.ui.adapter;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.bellebex.aide.R;
import com.bellebex.aide.domain.GameDetialGiftBag;
import com.bellebex.aide.domain.GiftCode;
import com.bellebex.aide.network.GetDataImpl;
import com.bellebex.aide.util.Util;

import java.util.List;

public class DetailGiftAdapter extends BaseQuickAdapter<GameDetialGiftBag.CBean.ListsBean, BaseViewHolder> {

    public DetailGiftAdapter(int layoutResId,List<GameDetialGiftBag.CBean.ListsBean> data) {
        super(layoutResId,data);
    }

    @Override
    protected void convert(final BaseViewHolder helper, final GameDetialGiftBag.CBean.ListsBean listsBean) {
        helper.setText(R.id.game_name, listsBean.getName());
        helper.setText(R.id.gift_content, listsBean.getExcerpt());
        // Fixed prefixes label the values, for example "剩余：" followed by the remaining count.
        helper.setText(R.id.gift_deadline, "有效期：" + listsBean.getEnd_time());
        helper.setText(R.id.gift_num, "剩余：" + listsBean.getRemain_num());

        // Status "1" means already claimed; the button is greyed and its listener, which a recycled
        // row may hold from an earlier bind, is taken away.
        if ("1".equals(listsBean.getStatus())){
            helper.setText(R.id.kf_hint_btn,"已领取")
                    .setBackgroundRes(R.id.kf_hint_btn,R.drawable.white_corner_5dp)
                    .setTextColor(R.id.kf_hint_btn,mContext.getResources().getColor(R.color.colorGray));
            helper.getView(R.id.kf_hint_btn).setOnClickListener(null);
        }else{
            helper.getView(R.id.kf_hint_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The status is read again at click time from the item this row was bound
                    // with.
                    if (listsBean.getStatus().equals("1")) {
                        Toast.makeText(mContext, "您已领取该礼包", Toast.LENGTH_LONG).show();
                    } else {
                        // Login is checked before any network work; a user who is not logged in
                        // only sees a toast.
                        if (Util.isLogin(mContext)){
                            new AsyncTask<Void,Void, GiftCode>(){
                                @Override
                                protected GiftCode doInBackground(Void... voids) {
                                    // Runs off the main thread, sending the gift id and the stored
                                    // user id. The result comes back in onPostExecute on the main
                                    // thread.
                                    return GetDataImpl.getInstance(mContext).getCodeUrl(listsBean.getId(),Util.getUid(mContext));
                                }

                                @Override
                                protected void onPostExecute(final GiftCode giftCode) {
                                    super.onPostExecute(giftCode);

                                    // An a-value of 1 means success, and c carries the claimed
                                    // code shown in the dialog.
                                    if (giftCode.getA() == 1) {
                                        final AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                                        final View dialogView = LayoutInflater.from(mContext).inflate(R.layout.dialog_gift_code, null);
                                        builder.setView(dialogView);
                                        builder.setCancelable(true);
                                        TextView code = dialogView.findViewById(R.id.dialog_code_code);
                                        code.setText(giftCode.getC().getCode());
                                        builder.create();
                                        // show() both creates and displays the dialog. The
                                        // returned instance is kept so the close button can
                                        // dismiss it.
                                        final AlertDialog customAlert = builder.show();

                                        // Only the button's look changes here, through the helper
                                        // captured at bind time; the item's status and the click
                                        // listener stay as they were.
                                        helper.setText(R.id.kf_hint_btn,"已领取")
                                                .setBackgroundRes(R.id.kf_hint_btn,R.drawable.white_corner_5dp)
                                                .setTextColor(R.id.kf_hint_btn,mContext.getResources().getColor(R.color.colorGray));
                                        // Closing copies the code to the clipboard, confirms with
                                        // a toast and dismisses the dialog, whichever branch runs.
                                        dialogView.findViewById(R.id.dialog_gift_close).setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                // Above Honeycomb the ClipData API is used; older
                                                // systems use the text ClipboardManager's setText.
                                                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
                                                    ClipboardManager clipboard = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                                                    ClipData clip = ClipData.newPlainText("simple text", giftCode.getC().getCode());// 创建普通字符型ClipData
                                                    clipboard.setPrimaryClip(clip);
                                                    Toast.makeText(mContext, "复制成功，请尽快使用", Toast.LENGTH_LONG).show();
                                                    customAlert.dismiss();
                                                } else {
                                                    android.text.ClipboardManager cmb = (android.text.ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                                                    cmb.setText(giftCode.getC().getCode());
                                                    Toast.makeText(mContext, "复制成功，请尽快使用", Toast.LENGTH_LONG).show();
                                                    customAlert.dismiss();
                                                }
                                            }
                                        });
                                    } else {
                                        String text = null;
                                        // A null or empty b falls back to "领取失败"; otherwise the
                                        // server's own message is shown.
                                        if (giftCode.getB() == null || giftCode.getB().equals("")) {
                                            text = "领取失败";
                                        } else {
                                            text = giftCode.getB();
                                        }
                                        Toast.makeText(mContext, text, Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }.execute();
                        }else {
                            Toast.makeText(mContext, "需要登陆后才能领取礼包哦", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });
        }
    }
}
