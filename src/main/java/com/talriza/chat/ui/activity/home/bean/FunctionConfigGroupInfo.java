/*
 * Groups two server-driven settings: an on/off switch for the permanent notification and a cap on
 * how many notifications are displayed. isPermanentNotificationEnabled reads the switch and treats
 * a missing permanent block as off.
 */
package com.talriza.chat.ui.activity.home.bean;

import androidx.annotation.Keep;

@Keep
public class FunctionConfigGroupInfo {
    private FunctionConfigInfo permanent;
    private NotificationConfigInfo notification;

    @Keep
    public static class NotificationConfigInfo {
        /**
         * Stays 0 when the setting is absent from the payload.
         */
        private int maxDisplayNum = 0;

        public int getMaxDisplayNum() {
            return maxDisplayNum;
        }

        public void setMaxDisplayNum(int num) {
            this.maxDisplayNum = num;
        }
    }

    @Keep
    public static class FunctionConfigInfo {
        private int switchStatus = 0;

        /**
         * 是否启用该功能 switch_status 1：打开 0：关闭
         */
        public boolean isEnabled() {
            // Only status 1 enables the feature; 0 and any other value read as off.
            return switchStatus == 1;
        }

        public int getSwitchStatus() {
            return switchStatus;
        }

        /** 0关闭 1开启*/
        public void setSwitchStatus(int status) {
            this.switchStatus = status;
        }
    }

    public NotificationConfigInfo getNotification() {
        return notification;
    }

    public void setNotification(NotificationConfigInfo notification) {
        this.notification = notification;
    }

    public FunctionConfigInfo getPermanent() {
        return permanent;
    }

    public void setPermanent(FunctionConfigInfo permanent) {
        this.permanent = permanent;
    }

    /** 常驻通知功能开关 */
    public boolean isPermanentNotificationEnabled() {
        return permanent != null && permanent.isEnabled();
    }
}
