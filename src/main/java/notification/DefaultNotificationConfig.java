/*
 * A concrete builder and config pair: DefaultNotificationBuilder.build() wraps the builder in a
 * DefaultNotificationConfig, whose superclass constructor copies the builder's current values.
 */
package notification;

import android.content.Context;

public class DefaultNotificationConfig extends NotificationConfig<DefaultNotificationConfig.DefaultNotificationBuilder> {
  public DefaultNotificationConfig(DefaultNotificationBuilder builder) {
    super(builder);
  }

  public static class DefaultNotificationBuilder extends NotificationBuilder {

    public DefaultNotificationBuilder(Context context) {
      super(context);
    }

    public  DefaultNotificationConfig build(){
      return new DefaultNotificationConfig(this);
    }
  }
}
