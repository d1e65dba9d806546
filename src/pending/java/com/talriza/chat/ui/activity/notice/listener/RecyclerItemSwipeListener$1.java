package com.talriza.chat.ui.activity.notice.listener;

class RecyclerItemSwipeListener$1 implements Runnable {
    RecyclerItemSwipeListener this$0;

    @Override
    public void run() {
        if (!RecyclerItemSwipeListener.access$2700(null)) {
            return;
        }
        RecyclerItemSwipeListener.access$2800(null, true);
        if (!RecyclerItemSwipeListener.access$3700(null) && RecyclerItemSwipeListener.access$3800(null) >= 0) {
            throw null;
        }
    }

    RecyclerItemSwipeListener$1(RecyclerItemSwipeListener listener) {}
}
