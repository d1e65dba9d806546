/*
 * Supplies identifiers and flags to a settings source from the app's key-value store.
 * getSecondaryId reads the stored user id. When that is empty, it copies a non-empty id from
 * KvStoreHolder into the store so later calls find it directly. Test mode is fixed to false, and
 * state changes are ignored.
 */
package app.report3;

import android.text.TextUtils;

import app.data.KvStoreHolder;
import app.kv.KvStore;
import device.osinfo.SettingsSource;
import testing.MonkeyDetector;

public class AppInfoProvider implements SettingsSource {

    @Override
    public String getSecondaryId() {
        String token = KvStore.INSTANCE.getUserId();
        if (TextUtils.isEmpty(token)) {
            // fall back to the holder's id and cache it in the store
            if (!TextUtils.isEmpty(KvStoreHolder.INSTANCE.getMyUserId())) {
                token = KvStoreHolder.INSTANCE.getMyUserId();
                if (!TextUtils.isEmpty(token))
                    KvStore.INSTANCE.setUserId(token);
            }
        }
        return token;
    }

    @Override
    public String getPrimaryId() {
        return KvStore.INSTANCE.getAccountType();
    }

    @Override
    public String getTertiaryId() {
        return KvStore.INSTANCE.getUserGaid();
    }

    @Override
    public boolean isTestMode() {
        return false;
    }

    @Override
    public boolean isAgreed() {
        return MonkeyDetector.isUserMonkey();
    }

    @Override
    public void onStateChanged(int status) {

    }
}
