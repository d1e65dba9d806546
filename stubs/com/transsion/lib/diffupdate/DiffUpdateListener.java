// Stand-in for the Transsion diff-update SDK (vendor, not served): progress and result of an update check.
package com.transsion.lib.diffupdate;

import com.transsion.lib.diffupdate.exception.CancelReason;
import com.transsion.lib.diffupdate.exception.UpdateException;
import com.transsion.lib.diffupdate.exception.UpdateStage;

import java.io.File;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public interface DiffUpdateListener {
    /** Asks the app whether the offered version is already on hand; the app answers through checkCall. */
    void blockUpdate(RemoteVersionInfo remoteVersionInfo, Function1<? super Boolean, Unit> checkCall);

    void onUpdateStageChange(UpdateStage stage);

    void onError(UpdateException exception);

    void onCancel(CancelReason reason);

    void onSuccess(File installFile);
}
