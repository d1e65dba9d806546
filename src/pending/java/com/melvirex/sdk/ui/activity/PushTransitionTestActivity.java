/*
 * Test screen that posts sample notifications of several kinds when its buttons are clicked. Each
 * builder decodes a bundled bitmap and often scales it to sizes read from dimension resources. It
 * then builds a notification on one fixed channel, with a tap action from createLaunchIntent,
 * shows it, releases the bitmaps it recycles, and returns the builder's id. onCreate wires nine
 * buttons to onClick, which dispatches by view id and stores the returned id in the static
 * lastResult. One button waits two seconds before posting.
 */
package com.melvirex.sdk.ui.activity;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.view.Window;

import app.base.page.BasePageActivity;
import app.notification.CustomTransNotification;
import com.talriza.chat.R;
import com.talriza.chat.data.OSInfo;
import com.talriza.chat.im.test.MainActivity;
import com.talriza.chat.utils.CommonUtils;

import notification.BigPictureNotification;
import notification.BigTextNotification;
import notification.PlainNotification;
import helpers.BitmapUtil2;

public class PushTransitionTestActivity extends BasePageActivity implements View.OnClickListener{

    /**
     * Id returned by the notification most recently built from a click. It is static, so all
     * instances of this activity share it and it outlives any one of them; it is 0 before the
     * first click.
     */
    public static int lastResult ;
    /**
     * Shows a custom-layout notification with a scaled image and two text slots, and returns the
     * builder's id. The scaled size comes from two dimension resources; getDimension returns
     * pixels as a float and the int cast truncates, e.g. 96.6 becomes 96.
     */
    public static int buildStyleOneNotification(Context context) {
        Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), 2131689659);
        // The cast keeps only the low 32 bits of the millisecond clock, so the id can be negative.
        // It becomes the notification id given to the builder.
        int notifyId = (int) System.currentTimeMillis();
        CustomTransNotification.Builder builder = new CustomTransNotification.Builder(context, notifyId, 2131559129);
        builder.setChannelId("lannetro_persist_popular")
                .setContentIntent(createLaunchIntent(context));

        Bitmap dst = BitmapUtil2.scaleBitmap(context, bmp, (int) (context.getResources().getDimension(2131165896)), (int) (context.getResources().getDimension(2131165894)), true);
        builder.setImage(R.id.v_left_pic,dst)
                .setText(R.id.v_title,"This is a title😀")
                .setTitle(R.id.v_content,"This is the content of the text😀😀😀");

        builder.build().show(context);

        // Recycling comes after show, so the scaled bitmap is still valid while the notification
        // is built and posted.
        BitmapUtil2.recycleBitmap(dst);

        // onClick stores this id in lastResult.
        return builder.getId();
    }
    /**
     * Same flow as style one but with a different image, size resources and layout. Only the image
     * slot is filled; no text is set.
     */
    public static int buildStyleTwoNotification(Context context) {
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), 2131689765);
        Bitmap dst = BitmapUtil2.scaleBitmap(context, bitmap, (int) (context.getResources().getDimension(2131165885)), (int) (context.getResources().getDimension(2131165884)),true);

        int notifyId = (int) System.currentTimeMillis();
        CustomTransNotification.Builder builder = new CustomTransNotification.Builder(context, notifyId, 2131559123);
        builder.setChannelId("lannetro_persist_popular")
                .setContentIntent(createLaunchIntent(context));

        builder.setImage(R.id.v_left_pic,dst);

        builder.build().show(context);

        BitmapUtil2.recycleBitmap(dst);

        return builder.getId();
    }
    /**
     * Same flow as style one with different size resources and layout id. Here the scaled copy is
     * made before the builder, which does not change the result.
     */
    public static int buildStyleThreeNotification(Context context) {
        Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), 2131689659);
        Bitmap dst = BitmapUtil2.scaleBitmap(context, bmp, (int) (context.getResources().getDimension(2131165893)), (int) (context.getResources().getDimension(2131165890)), true);
        int notifyId = (int) System.currentTimeMillis();
        CustomTransNotification.Builder builder = new CustomTransNotification.Builder(context, notifyId, 2131559124);
        builder.setChannelId("lannetro_persist_popular")
                .setContentIntent(createLaunchIntent(context));
        builder.setImage(R.id.v_left_pic,dst)
                .setText(R.id.v_title,"This is a title😀")
                .setTitle(R.id.v_content,"This is the content of the text😀😀😀");

        builder.build().show(context);

        BitmapUtil2.recycleBitmap(dst);

        return builder.getId();
    }
    /**
     * Style four extends the style-one pattern with two slots. The right image gets a refresh
     * action using the PendingIntent the builder itself supplies, and a logo drawable is passed
     * through setPriority.
     */
    public static int buildStyleFourNotification(Context context) {
        Bitmap bmpFour = BitmapFactory.decodeResource(context.getResources(), 2131689644);

        int notifyId = (int) System.currentTimeMillis();
        CustomTransNotification.Builder builder = new CustomTransNotification.Builder(context, notifyId, 2131559127);
        builder.setChannelId("lannetro_persist_popular")
                .setContentIntent(createLaunchIntent(context));

        Bitmap dst = BitmapUtil2.scaleBitmap(context, bmpFour, (int) (context.getResources().getDimension(2131165893)), (int) (context.getResources().getDimension(2131165890)), true);

        // getRefreshPendingIntent is read from the same builder, after its constructor has
        // received the notification id and layout.
        builder.setRefreshAction(R.id.v_right_pic, builder.getRefreshPendingIntent());
        builder.setPriority(R.id.v_logo,com.talriza.chat.net.R.drawable.ic_logo_black);

        builder.setImage(R.id.v_left_pic,dst)
                .setText(R.id.v_title,"This is a title😀")
                .setTitle(R.id.v_content,"This is the content of the text😀😀😀");

        builder.build().show(context);
        BitmapUtil2.recycleBitmap(dst);

        return builder.getId();
    }
    /**
     * Builds the tap action shared by every notification here: a launcher-style intent aimed at
     * MainActivity. NEW_TASK is needed because the PendingIntent can start the activity from
     * outside an activity context. The request code comes from uptime in milliseconds, so intents
     * created at different milliseconds get distinct request codes. The extra PendingIntent flags
     * come from CommonUtils.
     */
    private static PendingIntent createLaunchIntent(Context context) {
        Intent appIntent = new Intent(Intent.ACTION_MAIN);
        appIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        appIntent.setClass(context, MainActivity.class);
        appIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        return PendingIntent.getActivity(context,
                (int) SystemClock.uptimeMillis(), appIntent, CommonUtils.getPendingIntentFlags());
    }
    /**
     * Posts a big-picture notification built from a scaled large icon, a title and text, plus a
     * second decoded image as the expanded picture.
     */
    private static int buildProgressNotification(Context context) {
        Bitmap bigIcon = BitmapFactory.decodeResource(context.getResources(), 2131689644);

        Bitmap dst = BitmapUtil2.scaleBitmap(context, bigIcon, (int) (context.getResources().getDimension(2131165896)), (int) (context.getResources().getDimension(2131165894)), true);

        int notifyId = (int) System.currentTimeMillis();
        // The chained result is cast back to the big-picture builder type so that setBigPicture
        // and getId can be called on it.
        BigPictureNotification.Builder notifyBuilder = (BigPictureNotification.Builder) new BigPictureNotification.Builder(context)
                .setChannelId("lannetro_persist_popular")
                .setContentIntent(createLaunchIntent(context))
                .setSmallIcon(com.talriza.chat.net.R.drawable.ic_logo_black)
                .setLargeIcon(dst)
                .setContentTitle("This is a title😀")
                .setContentText("This is the content of the text😀😀😀")
                .setNotificationId(notifyId);
        Bitmap bpPush = BitmapFactory.decodeResource(context.getResources(), 2131689765);
        notifyBuilder.setBigPicture(bpPush);

        notifyBuilder.build().show(context);
        // Both the source and the scaled bitmaps are recycled after show. The isRecycled checks
        // skip a bitmap already recycled, so if dst and bigIcon were one object it is recycled
        // once.
        if (!bigIcon.isRecycled()) {
            bigIcon.recycle();
        }
        if (!dst.isRecycled()) {
            dst.recycle();
        }
        return notifyBuilder.getId();
    }
    /**
     * Posts a big-text notification whose expanded view shows a long fixed string. The large icon
     * is the decoded bitmap, unscaled, and is recycled after show.
     */
    public static int buildBigTextNotification(Context context) {
        Bitmap bigIcon = BitmapFactory.decodeResource(context.getResources(), 2131689644);

        int notifyId = (int) System.currentTimeMillis();
        BigTextNotification.Builder notifyBuilder = (BigTextNotification.Builder) new BigTextNotification.Builder(context)
                .setChannelId("lannetro_persist_popular")
                .setContentIntent(createLaunchIntent(context))
                .setSmallIcon(com.talriza.chat.net.R.drawable.ic_logo_black)
                .setLargeIcon(bigIcon)
                .setContentTitle("This is a title😀")
                .setContentText("This is the content of the text😀😀😀")
                .setNotificationId(notifyId);
        String longText = "Skylark 推送服务集成非洲主要手机厂商系统级通道优势，可帮助开发者提升消息推送触达率和展示率，增加其APP的用户粘性，提升活跃度，尽可能的唤醒沉默用户";
        notifyBuilder.setBigText(longText);

        notifyBuilder.build().show(context);

        if (!bigIcon.isRecycled()) {
            bigIcon.recycle();
        }
        return notifyBuilder.getId();
    }

    /**
     * Posts a standard notification with a small icon, an unscaled large icon, a title and text.
     * The large icon is recycled after show.
     */
    public static int buildPlainNotification(Context context) {
        Bitmap bigIcon = BitmapFactory.decodeResource(context.getResources(), 2131689644);

        int notifyId = (int) System.currentTimeMillis();
        PlainNotification.NotificationBuilder notifyBuilder = (PlainNotification.NotificationBuilder) new PlainNotification.NotificationBuilder(context)
                .setChannelId("lannetro_persist_popular")
                .setContentIntent(createLaunchIntent(context))
                .setSmallIcon(com.talriza.chat.net.R.drawable.ic_logo_black)
                .setLargeIcon(bigIcon)
                .setContentTitle("This is a title😀")
                .setContentText("This is the content of the text😀😀😀")
                .setNotificationId(notifyId);
        notifyBuilder.build().show(context);

        if (!bigIcon.isRecycled()) {
            bigIcon.recycle();
        }
        return notifyBuilder.getId();
    }

    /**
     * Builds the same notification as the plain button, so both buttons give identical results.
     */
    public static int buildMinimalNotification(Context context) {
        return buildPlainNotification(context);
    }
    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id. Each notification case stores the returned id in
        // lastResult; for an id not listed, nothing happens.
        switch (v.getId()) {
            case R.id.v_button_plain_notify:
                lastResult =  buildPlainNotification(PushTransitionTestActivity.this);
                break;
            case R.id.v_button_minimal_notify:
                lastResult = buildMinimalNotification(PushTransitionTestActivity.this);
                break;
            case R.id.v_button_big_picture_notify:
                lastResult = buildProgressNotification(PushTransitionTestActivity.this);
                break;
            case R.id.v_button_big_text_notify:
                lastResult = buildBigTextNotification(PushTransitionTestActivity.this);
                break;

            case R.id.v_here_message:
                // postDelayed runs the Runnable on the UI thread two seconds later, so lastResult
                // changes only then. A click on another button within that window is overwritten
                // when the delayed one finishes.
                v.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        lastResult = buildStyleOneNotification(PushTransitionTestActivity.this);
                    }
                },2000);

                break;

            case R.id.v_here_message_2:
                lastResult = buildStyleTwoNotification(PushTransitionTestActivity.this);
                break;
            case R.id.v_here_message_9:
                lastResult = buildStyleThreeNotification(PushTransitionTestActivity.this);
                break;
            case R.id.v_here_message_10:
                lastResult = buildStyleFourNotification(PushTransitionTestActivity.this);
                break;
            case R.id.v_button_cancel_notify:
                OSInfo manufacturer = new OSInfo();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature must run before any content is set, so it comes ahead of
        // super.onCreate and setContentView. Calling it after setContentView throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(2131559166);

        // Each button the switch handles is registered here with this activity as listener; a new
        // case in onClick needs a matching line here.
        findViewById(R.id.v_button_plain_notify).setOnClickListener(this);
        findViewById(R.id.v_button_minimal_notify).setOnClickListener(this);
        findViewById(R.id.v_button_big_picture_notify).setOnClickListener(this);
        findViewById(R.id.v_button_big_text_notify).setOnClickListener(this);
        findViewById(R.id.v_here_message_10).setOnClickListener(this);
        findViewById(R.id.v_here_message_9).setOnClickListener(this);
        findViewById(R.id.v_here_message).setOnClickListener(this);
        findViewById(R.id.v_button_cancel_notify).setOnClickListener(this);
        findViewById(R.id.v_here_message_2).setOnClickListener(this);
    }

    @Override
    protected boolean isLogEnabled() {
        return false;
    }
}
