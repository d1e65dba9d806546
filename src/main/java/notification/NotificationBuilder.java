/*
 * Collects notification settings through chainable setters and exposes them through getters that
 * the NotificationConfig constructor reads when build() is called. Each setter returns this, cast
 * to whatever subtype the call site expects, so a chain can continue on a subclass. The protected
 * fields are for subclasses to fill, and private fields with no setter keep their initial values.
 * A built config is a snapshot, so later setter calls don't change it.
 */
package notification;

import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.widget.RemoteViews;

import java.lang.ref.WeakReference;

import app.res.DrawableRes;

public abstract class NotificationBuilder {
  protected Bitmap largeIcon;
  protected Bitmap bigPicture;
  protected String bigText;
  protected int progress;
  protected String groupKey;
  protected String contentInfo;

  protected RemoteViews headsUpContentView;
  protected RemoteViews bigContentView;
  protected RemoteViews contentView;

  private PendingIntent contentIntent;
  private PendingIntent deleteIntent;

  private String contentTitle;
  private String subText;
  private String ticker;

  private boolean ongoing;

  private String channelId = "default";

  private int number;
  private int priority;
  /**
   * A nonzero default matters because NotificationConfig rejects a small icon id of zero or less:
   * build() throws only after an explicit setSmallIcon with such an id.
   */
  private int smallIcon = DrawableRes.ic_logo_black;
  private boolean vibrate;
  private boolean showWhen = true;
  private boolean autoCancel = true;
  private boolean onlyAlertOnce;
  private boolean showTimestamp = true;
  private boolean groupSummary;
  private String category;
  /**
   * This stays 0 here, and NotificationConfig.getWhen reads 0 as unset and substitutes the current
   * time.
   */
  private long when;

  /**
   * Held weakly, so a long-lived builder doesn't also keep its Context, such as an Activity, from
   * being collected.
   */
  private WeakReference<Context> contextRef;

  /**
   * The config of the builder's current values (DefaultNotificationBuilder gives a DefaultNotificationConfig). Declared
   * here so a chain of the generic setters, whose result is typed NotificationBuilder, can end in build().
   */
  public abstract NotificationConfig<?> build();

  public NotificationBuilder(Context context) {
    this.contextRef = new WeakReference<>(context);
  }

  /**
   * A null or already recycled bitmap is ignored rather than stored, which leaves any earlier icon
   * in place. Because of the unchecked cast, a mismatched assigned type fails with
   * ClassCastException at the call site.
   */
  public <T extends NotificationBuilder> T setLargeIcon(Bitmap largeIcon) {
    if (null != largeIcon && !largeIcon.isRecycled()) {
      this.largeIcon = largeIcon;
    }
    return (T) this;
  }

  public boolean isShowWhen() {
    return showWhen;
  }

  public <T extends NotificationBuilder> T setContentTitle(String title) {
    this.contentTitle = title;
    return (T) this;
  }

  public <T extends NotificationBuilder> T setContentIntent(PendingIntent contentIntent) {
    this.contentIntent = contentIntent;
    return (T) this;
  }

  public <T extends NotificationBuilder> T setSubText(String subText) {
    this.subText = subText;
    return (T) this;
  }

  public <T extends NotificationBuilder> T setTicker(String ticker) {
    this.ticker = ticker;
    return (T) this;
  }

  public <T extends NotificationBuilder> T setDeleteIntent(PendingIntent intent) {
    this.deleteIntent = intent;
    return (T) this;
  }

  public <T extends NotificationBuilder> T setContentInfo(String info) {
    this.contentInfo = info;
    return (T) this;
  }

  public <T extends NotificationBuilder> T setNumber(int number) {
    this.number = number;
    return (T) this;
  }

  public <T extends NotificationBuilder> T setOngoing(boolean ongoing) {
    this.ongoing = ongoing;
    return (T) this;
  }

  public <T extends NotificationBuilder> T setSmallIcon(int iconRes) {
    this.smallIcon = iconRes;
    return (T) this;
  }

  /**
   * Copied into the config, where NotificationFactory uses it to pick the channel and priority.
   */
  public <T extends NotificationBuilder> T setAutoCancel(boolean autoCancel) {
    this.autoCancel = autoCancel;
    return (T) this;
  }

  /**
   * Protected accessors for the subclass-filled fields; NotificationConfig, in the same package,
   * reads them in its constructor.
   */
  protected Bitmap getBigPicture() {
    return this.bigPicture;
  }

  protected String getBigText() {
    return this.bigText;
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

  protected RemoteViews getHeadsUpContentView() {
    return this.headsUpContentView;
  }

  protected RemoteViews getBigContentView() {
    return this.bigContentView;
  }

  protected RemoteViews getContentView() {
    return this.contentView;
  }

  public PendingIntent getDeleteIntent() {
    return this.deleteIntent;
  }

  public String getGroupKey() {
    return this.groupKey;
  }

  public String getContentInfo() {
    return this.contentInfo;
  }

  public Bitmap getLargeIcon() {
    return this.largeIcon;
  }

  public int getNumber() {
    return this.number;
  }

  public int getSmallIcon() {
    return this.smallIcon;
  }

  public int getPriority() {
    return this.priority;
  }

  /**
   * This is always the initial "default" value, because no method here assigns channelId.
   */
  public String getChannelId() {
    return channelId;
  }

  public String getCategory() {
    return this.category;
  }

  public long getWhen() {
    return this.when;
  }

  public boolean getShowTimestamp() {
    return this.showTimestamp;
  }

  public boolean getAutoCancel() {
    return this.autoCancel;
  }

  public boolean isGroupSummary() {
    return this.groupSummary;
  }

  public boolean isOnlyAlertOnce() {
    return this.onlyAlertOnce;
  }

  public boolean isOngoing() {
    return this.ongoing;
  }

  public boolean isVibrate() {
    return this.vibrate;
  }
}
