/*
 * A Runnable tied to one RecyclerItemSwipeListener that, when run, checks the listener through its
 * access methods and passes true to access$2800.
 */
package com.talriza.chat.ui.activity.notice.listener;

class RecyclerItemSwipeListener$1 implements Runnable {
    RecyclerItemSwipeListener this$0;

    @Override
    public void run() {
        // Nothing happens unless access$2700 returns true.
        if (!RecyclerItemSwipeListener.access$2700(this$0)) {
            return;
        }
        RecyclerItemSwipeListener.access$2800(this$0, true);
        if (!RecyclerItemSwipeListener.access$3700(this$0) && RecyclerItemSwipeListener.access$3800(this$0) >= 0) {
            throw null;
        }
    }

    RecyclerItemSwipeListener$1(RecyclerItemSwipeListener listener) {
        this$0 = listener;
    }
}
