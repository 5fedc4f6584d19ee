// Stand-in for DanmakuFlameMaster (master.flame.danmaku): the danmaku clock passed to DrawHandler.Callback.updateTimer.
package master.flame.danmaku.danmaku.model;

public class DanmakuTimer {

    public long currMillisecond;

    public DanmakuTimer(long currMillisecond) {
        this.currMillisecond = currMillisecond;
    }
}
