/*
 * Shows a five-column grid of emoji and reports the tapped one to a listener. The constructor
 * fills the emoji list first, then inflates the layout and attaches an adapter over that same
 * list, so the grid displays strings that are already converted. getView returns the single view
 * built in the constructor, and setEmojiListener must be called before any item is tapped.
 */
package com.bellebex.aide.ui.View;

import android.app.Activity;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.bellebex.aide.R;

import java.util.ArrayList;
import java.util.List;

public class EmojiView{
    private Activity activity;
    private View containerView;
    private RecyclerView list;
    /**
     * Holds hex code points at first; initdata rewrites each entry in place into the character
     * text the grid shows.
     */
    private List<String> emojiData = new ArrayList<>();
    private EmojiListener emojiListener;
    public EmojiView(Activity activity) {
        this.activity = activity;
        // The data is prepared before the layout so the adapter is created over a complete,
        // converted list.
        initdata();
        Instance();
    }

    public void setEmojiListener(EmojiListener emojiListener) {
        this.emojiListener = emojiListener;
    }

    private void Instance(){
        containerView = activity.getLayoutInflater().inflate(R.layout.emoji_layout,null);
        init();
    }

    public View getView(){
        return containerView;
    }

    private void init(){
        list = containerView.findViewById(R.id.list);
        list.setLayoutManager(new GridLayoutManager(activity,5));
        emojiAdapter adapter = new emojiAdapter(emojiData);
        list.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Passes the converted string at the tapped position; the listener is used without
                // a null check, so a tap before setEmojiListener throws.
                emojiListener.selectEmoji(emojiData.get(position));
            }
        });
    }

    private void initdata(){
        emojiData.add("1f620");
        emojiData.add("1f629");
        emojiData.add("1f632");
        emojiData.add("1f61e");
        emojiData.add("1f635");
        emojiData.add("1f630");
        emojiData.add("1f612");
        emojiData.add("1f60d");
        emojiData.add("1f624");
        emojiData.add("1f61c");
        emojiData.add("1f61d");
        emojiData.add("1f60b");
        emojiData.add("1f618");
        emojiData.add("1f61a");
        emojiData.add("1f637");
        emojiData.add("1f633");
        emojiData.add("1f603");
        emojiData.add("1f605");
        emojiData.add("1f606");
        emojiData.add("1f601");
        emojiData.add("1f602");
        emojiData.add("1f60a");
        emojiData.add("1f604");
        emojiData.add("1f622");
        emojiData.add("1f62d");
        emojiData.add("1f628");
        emojiData.add("1f623");
        emojiData.add("1f621");
        emojiData.add("1f60c");
        emojiData.add("1f616");
        emojiData.add("1f614");
        emojiData.add("1f631");
        emojiData.add("1f62a");
        emojiData.add("1f60f");
        emojiData.add("1f613");
        emojiData.add("1f625");
        emojiData.add("1f62b");
        emojiData.add("1f609");
        // Each hex code is parsed base 16 and turned into chars: "1f620" gives 128544, above
        // 0xFFFF, so Character.toChars returns a surrogate pair and the resulting String has
        // length 2.
        for (int i = 0;i < emojiData.size();i++){
            String data = emojiData.get(i);
            emojiData.set(i,new String(Character.toChars(Integer.parseInt(data,16))));
        }
    }

    /**
     * Binds each string into the text view of the text_item layout.
     */
    class emojiAdapter extends BaseQuickAdapter<String,BaseViewHolder>{

        public emojiAdapter(List<String> data) {
            super(R.layout.text_item, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, String item) {
            helper.setText(R.id.text,item);
        }
    }

    public interface EmojiListener{
        void selectEmoji(String emoji);
    }
}
