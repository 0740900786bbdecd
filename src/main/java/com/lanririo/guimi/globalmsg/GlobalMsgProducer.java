package com.lanririo.guimi.globalmsg;

import com.lanririo.guimi.vo.GlobalMsg;

import java.util.Comparator;
import java.util.PriorityQueue;

/**
 * Queue of global messages waiting to be shown: the highest priority first, and among equal
 * priorities the one received first. At most {@link #MAX_SIZE} are kept; when full, the message
 * that would be shown last is dropped.
 */
public class GlobalMsgProducer {

    public static final int MAX_SIZE = 50;

    private static final Comparator<GlobalMsg> ORDER = new Comparator<GlobalMsg>() {
        @Override
        public int compare(GlobalMsg a, GlobalMsg b) {
            if (a.priority != b.priority) {
                return a.priority > b.priority ? -1 : 1;
            }
            return a.receiveIime < b.receiveIime ? -1 : (a.receiveIime == b.receiveIime ? 0 : 1);
        }
    };

    private final PriorityQueue<GlobalMsg> queue = new PriorityQueue<GlobalMsg>(16, ORDER);

    private static class GlobalMsgProducerHolder {
        static final GlobalMsgProducer INSTANCE = new GlobalMsgProducer();
    }

    public static GlobalMsgProducer getInstance() {
        return GlobalMsgProducerHolder.INSTANCE;
    }

    private GlobalMsgProducer() {
    }

    public synchronized void add(GlobalMsg msg) {
        if (msg == null) {
            return;
        }
        queue.add(msg);
        if (queue.size() > MAX_SIZE) {
            GlobalMsg last = null;
            for (GlobalMsg m : queue) {
                if (last == null || ORDER.compare(m, last) > 0) {
                    last = m;
                }
            }
            queue.remove(last);
        }
    }
}
