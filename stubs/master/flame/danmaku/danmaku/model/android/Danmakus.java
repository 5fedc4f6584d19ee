// Stand-in for DanmakuFlameMaster (master.flame.danmaku): a list-backed set of danmaku items.
package master.flame.danmaku.danmaku.model.android;

import java.util.ArrayList;
import java.util.List;

import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.IDanmakus;

public class Danmakus implements IDanmakus {

    private final List<BaseDanmaku> items = new ArrayList<>();

    public Danmakus() {
    }

    @Override
    public int size() {
        return items.size();
    }

    @Override
    public BaseDanmaku last() {
        // Last added; the library's Danmakus sorts by time, giving the latest item.
        return items.isEmpty() ? null : items.get(items.size() - 1);
    }

    @Override
    public boolean addItem(BaseDanmaku item) {
        return items.add(item);
    }

    @Override
    public List<BaseDanmaku> getItems() {
        return items;
    }
}
