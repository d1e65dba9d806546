/*
 * Shows a one-line banner whose text comes from type 2 NoticeMessage events and whose action
 * enables the permanent notice. During construction it registers on EventBus and requests that
 * text through configSingleIntroducer. The dismissed flag is seeded from NoticePermanentControl
 * and set on close, and it stops start() from showing the banner again. release must be called to
 * unsubscribe.
 */
package com.talriza.chat.main.tab.notification;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talriza.chat.net.R;
import com.talriza.chat.utils.CommonUtils;

import de.greenrobot.event.EventBus;

import app.util2.ToastUtils2;

import app.data.model.LoadFlag;

public class NoticePermanentMessageView extends LinearLayout {
    private Context context;
    private String message;
    private TextView messageView;
    private TextView actionView;
    /**
     * True when NoticePermanentControl says the tip need not show, or after the user closes it.
     * close() alone leaves it unchanged, so start() can show the view again.
     */
    private boolean dismissed;

    public NoticePermanentMessageView(Context context) {
        super(context);
        initView(context);
    }

    public NoticePermanentMessageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public NoticePermanentMessageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public NoticePermanentMessageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    private void updateMessage(NoticePermanentControl.NoticeMessage noticeMessage) {
        // Only type 2 messages set the text here; other types leave the current text as it is.
        if (noticeMessage.type == 2) {
            message = noticeMessage.introducer;
            messageView.setText(message);
        }
    }

    private void initView(Context context) {
        // Decided once at construction; a later change in NoticePermanentControl does not reach
        // this flag.
        dismissed = !NoticePermanentControl.getInstance().isNeedShowMsgNoticeTip();
        this.context = context;
        EventBus.getDefault().register(this);
        View view = LayoutInflater.from(context).inflate(R.layout.layout_notice_permanent_message, null);
        messageView = view.findViewById(R.id.tv_introducer);
        actionView = view.findViewById(R.id.tv_join);
        // Enables the permanent notice with value 2, hides this banner and posts a LoadFlag event,
        // but does not set dismissed.
        actionView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                NoticePermanentControl.getInstance().setPermanentEnabled(2);
                setVisibility(GONE);
                ToastUtils2.getInstance().show(context,context.getString(R.string.noti_permanent_opently));
                EventBus.getDefault().post(new LoadFlag());
            }
        });
        TextView close = view.findViewById(R.id.iv_close);
        new com.mikepenz.iconics.Iconics.Builder().on(close).build();
        if (close != null) {
            close.setOnClickListener(this::onCloseClick);
        }
        view.setLayoutParams(new ViewGroup.LayoutParams(-1, CommonUtils.dpToPx(context, 40)));
        addView(view);
        refresh();
    }

    /**
     * Unlike close(), this records the close time and marks the view dismissed, so start() no
     * longer shows it; LoadFlag is posted as with the action.
     */
    private void onCloseClick(View view) {
        dismissed = true;
        NoticePermanentControl.getInstance().saveClickCloseTime();
        close();
        EventBus.getDefault().post(new LoadFlag());
    }

    public void start() {
        if (dismissed) {
            return;
        }
        setVisibility(View.VISIBLE);
    }

    public void close() {
        setVisibility(View.GONE);
    }

    /**
     * 在主线程中处理此方法
     */
    public void onEventMainThread(NoticePermanentControl.NoticeMessage message) {
        if (message == null) {
            return;
        }
        updateMessage(message);
    }

    public void refresh() {
        NoticePermanentControl.getInstance().configSingleIntroducer();
    }

    public void release() {
        EventBus.getDefault().unregister(this);
    }
}
