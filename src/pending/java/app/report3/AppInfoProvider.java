package app.report3;

import android.text.TextUtils;

import app.data.KvStoreHolder;
import app.kv.KvStore;
import device.osinfo.SettingsSource;
import testing.MonkeyDetector;

public class AppInfoProvider implements SettingsSource {

    @Override
    public String getSecondaryId() {
        // The store's id wins. The holder is consulted only when the store's id is empty.
        String token = KvStore.instance.getUserId();
        if (TextUtils.isEmpty(token)) {
            // fall back to the holder's id and cache it in the store
            if (!TextUtils.isEmpty(KvStoreHolder.instance.getMyUserId())) {
                token = KvStoreHolder.instance.getMyUserId();
                if (!TextUtils.isEmpty(token))
                    KvStore.instance.setUserId(token);
            }
        }
        // This can still be null or empty when neither source has an id.
        return token;
    }

    @Override
    public String getPrimaryId() {
        return KvStore.instance.getAccountType();
    }

    @Override
    public String getTertiaryId() {
        return KvStore.instance.getUserGaid();
    }

    @Override
    public boolean isTestMode() {
        // Debug is never reported from here.
        return false;
    }

    @Override
    public boolean isAgreed() {
        return MonkeyDetector.isUserMonkey();
    }

    /**
     * Status changes are ignored.
     */
    @Override
    public void onStateChanged(int status) {

    }
}
