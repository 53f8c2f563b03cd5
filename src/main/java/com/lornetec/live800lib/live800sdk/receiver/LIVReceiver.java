/*
 * Process-wide singleton that keeps a list of LIVReceiverListener callbacks and passes each
 * incoming message to all of them in the order they were added.
 */
package com.lornetec.live800lib.live800sdk.receiver;

import com.lornetec.live800lib.live800sdk.db.bean.LIVMessage;
import com.lornetec.live800lib.live800sdk.listener.LIVReceiverListener;

import java.util.ArrayList;

/**
 * @description: sdk消息接收器,用于管理listener,收到消息便抛出
 */

public class LIVReceiver {

    /**
     * A listener added twice is called twice for each message; remove drops only the first match.
     */
    private ArrayList<LIVReceiverListener> list = new ArrayList<>();

    public void addReceiverListener(LIVReceiverListener listener) {
        list.add(listener);
    }

    public void removeReceiverListener(LIVReceiverListener listener) {
        list.remove(listener);
    }

    public void cleanReceiverListener() {
        list.clear();
    }

    public void setMessage(LIVMessage message) {
        // Delivery holds the list's lock and runs the listeners on the caller's thread.
        synchronized (list) {
            for (int i = 0; i < list.size(); i++) {
                list.get(i).onReceiver(message);
            }
        }
    }


    private LIVReceiver() {
    }

    public static LIVReceiver getInstance() {
        return live800Instance.INSTANCE;
    }

    /**
     * Holder class: INSTANCE is built on the first getInstance call, and class initialisation
     * ensures it is created only once.
     */
    private static class live800Instance {
        private static final LIVReceiver INSTANCE = new LIVReceiver();
    }

}
