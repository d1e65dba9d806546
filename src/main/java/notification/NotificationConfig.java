/*
 * Holds a copy of a NotificationBuilder's values, taken once in the constructor, and hands them to
 * NotificationFactory, which turns them into a NotificationCompat.Builder. Construction fails fast
 * if the builder's small icon id isn't positive. The protected fields and getters are read by
 * subclasses, or by NotificationFactory in the same package. Each createBuilder call builds a
 * fresh NotificationCompat.Builder from the same stored values.
 */
package notification;

import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import app.res.DrawableRes;

public abstract class NotificationConfig<T extends NotificationBuilder> {
  private String contentTitle;
  private String subText;
  private String ticker;
  private String channelId;

  private PendingIntent contentIntent;
  private PendingIntent deleteIntent;

  protected int progress;
  protected String groupKey;
  protected String contentInfo;
  protected Bitmap largeIcon;
  protected Bitmap bigPicture;
  protected String bigText;

  protected RemoteViews smallContentView;
  protected RemoteViews bigContentView;

  protected RemoteViews headsUpContentView;

  private int priority;
  /**
   * The constructor overwrites this initializer, which only shows the value the builder also
   * starts with.
   */
  private int smallIcon = DrawableRes.ic_logo_black;
  private boolean vibrate;
  private boolean ongoing;
  private boolean showWhen;
  private boolean autoCancel;
  private boolean onlyAlertOnce;
  private boolean showTimestamp = true;
  private boolean groupSummary;
  private long when;
  private String category;

  private int number;

  public RemoteViews getBigContentView() {
    return this.bigContentView;
  }

  public NotificationConfig(T builder) {
    // The check runs before any copying, so an invalid icon leaves no half-built object. With the
    // builder's logo default, it fails only after an explicit setSmallIcon of zero or a negative
    // id.
    checkSmallIcon(builder);
    priority = builder.getPriority();
    number = builder.getNumber();
    contentTitle = builder.getContentTitle();
    channelId = builder.getChannelId();
    ongoing = builder.isOngoing();
    vibrate = builder.isVibrate();
    showWhen = builder.isShowWhen();
    autoCancel = builder.getAutoCancel();
    onlyAlertOnce = builder.isOnlyAlertOnce();
    showTimestamp = builder.getShowTimestamp();
    groupSummary = builder.isGroupSummary();
    smallIcon = builder.getSmallIcon();
    category = builder.getCategory();
    when = builder.getWhen();

    progress = builder.getProgress();
    ticker = builder.getTicker();
    subText = builder.getSubText();
    contentIntent = builder.getContentIntent();
    deleteIntent = builder.getDeleteIntent();
    largeIcon = builder.getLargeIcon();
    bigPicture = builder.getBigPicture();
    bigText = builder.getBigText();
    contentInfo = builder.getContentInfo();

    groupKey = builder.getGroupKey();
    // The builder's contentView is stored as smallContentView and returned from getContentView.
    smallContentView = builder.getContentView();
    bigContentView = builder.getBigContentView();
    headsUpContentView = builder.getHeadsUpContentView();
  }

  private void checkSmallIcon(NotificationBuilder builder) {
    if (builder.getSmallIcon() <= 0) {
      throw new RuntimeException("smallIcon must set values");
    }
  }

  public long getWhen() {
    // A non-positive time means unset and is replaced by the clock on each call, so two
    // createBuilder calls on the same config can carry different timestamps.
    return when > 0 ? when : System.currentTimeMillis();
  }

  protected Bitmap getBigPicture() {
    return this.bigPicture;
  }

  protected String getBigText() {
    return this.bigText;
  }

  public NotificationCompat.Builder createBuilder(Context context) {
    // All field-to-notification mapping lives in NotificationFactory.createBuilder; this passes
    // the config itself.
    return NotificationFactory.createBuilder(context, this);
  }

  /** The same as createBuilder (the name the notification builders elsewhere use). */
  public NotificationCompat.Builder toCompatBuilder(Context context) {
    return createBuilder(context);
  }

  public String getContentTitle() {
    return this.contentTitle;
  }

  public int getProgress() {
    return this.progress;
  }

  public PendingIntent getContentIntent() {
    return this.contentIntent;
  }

  public String getSubText() {
    return this.subText;
  }

  public String getTicker() {
    return this.ticker;
  }

  public RemoteViews getHeadsUpContentView() {
    return this.headsUpContentView;
  }

  public RemoteViews getContentView() {
    return this.smallContentView;
  }

  public PendingIntent getDeleteIntent() {
    return this.deleteIntent;
  }

  public String getContentInfo() {
    return this.contentInfo;
  }

  protected Bitmap getLargeIcon() {
    return this.largeIcon;
  }

  public int getSmallIcon() {
    return this.smallIcon;
  }

  public String getCategory() {
    return this.category;
  }

  public boolean isShowTimestamp() {
    return this.showTimestamp;
  }

  public boolean isAutoCancel() {
    return this.autoCancel;
  }

  public boolean isOngoing() {
    return this.ongoing;
  }

  public boolean isVibrate() {
    return this.vibrate;
  }

  public boolean isShowWhen() {
    return showWhen;
  }
}
