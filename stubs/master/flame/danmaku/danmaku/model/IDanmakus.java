// Stand-in for DanmakuFlameMaster (master.flame.danmaku): a set of danmaku items.
package master.flame.danmaku.danmaku.model;

import java.util.List;

public interface IDanmakus {

    int size();

    /** The last item, or null when empty. */
    BaseDanmaku last();

    boolean addItem(BaseDanmaku item);

    List<BaseDanmaku> getItems();
}
