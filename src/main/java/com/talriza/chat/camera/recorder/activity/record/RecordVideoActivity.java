/*
 * Hosts RecordVideoFragment in the recorder container and links activity events to it. Touches
 * hide the fragment's guides, back presses go to the fragment first, and EventBus EffectItem
 * deletions are forwarded to it. exitClean records whether leaving should trigger auto-clean work.
 * It is set on a fresh start, a restart or an exit, carried across recreation through saved state,
 * and consumed once by cleanupAfterExit from finish or onDestroy. finish also unregisters the
 * fragment from DynamicSoManager and clears this class from ActivityStack.
 */
package com.talriza.chat.camera.recorder.activity.record;

import android.os.Bundle;
import android.view.MotionEvent;

import com.aliyun.common.utils.MySystemParams;
import com.galviza.effect.dynamicso.DynamicSoManager;
import com.talriza.chat.R;
import com.talriza.chat.base.log.LogUtils;
import com.talriza.chat.me.setting.settings.cache.auto.VsAutoCleanManager;

import app.base.page.BaseActivity;
import app.data.model.EffectItem;
import app.stack.ActivityStack;
import de.greenrobot.event.EventBus;
import lifecycle.ActivityLifecycleListener;

public class RecordVideoActivity extends BaseActivity {
    private RecordVideoFragment recordFragment;

    /**
     * Null means undecided and true means clean on exit; cleanupAfterExit and onSaveInstanceState
     * reset it to null.
     */
    protected Boolean exitClean = null;

    /**
     * Pointer ids kept by onTouchEvent; -1 means none.
     */
    private int primaryPointerId = -1;
    private int secondaryPointerId = -1;


    @Override
    protected void initView(Bundle savedInstanceState) {
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        addFragment(savedInstanceState);
    }

    @Override
    protected void initArguments(Bundle savedInstanceState) {
        // Registers with EventBus here; onDestroy unregisters. exitClean is set true only on a
        // fresh start, while a restored instance reads it from saved state.
        MySystemParams.getInstance().init(this);
        setContentView(R.layout.activity_record_video_);
        ActivityStack.getInstance().onActivityCreated(this);
        setCameraActivity();
        EventBus.getDefault().register(this);
        if (savedInstanceState == null) {
            exitClean = true;
        }
    }

    @Override
    public ActivityLifecycleListener buildActivityHolder() {
        return new PhotoEditRegistrar();
    }

    protected void addFragment(Bundle savedInstanceState) {
        // The fragment is only created on a fresh start. After recreation the restored one is
        // looked up again through the container id.
        if (savedInstanceState == null) {
            recordFragment = new RecordVideoFragment();
            Bundle bundle = getIntent().getExtras();
            recordFragment.setArguments(bundle);
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.fl_recorder_root, recordFragment)
                    .commitNow();
        } else if (getSupportFragmentManager().findFragmentById(R.id.fl_recorder_root) instanceof RecordVideoFragment) {
            recordFragment = (RecordVideoFragment) getSupportFragmentManager().findFragmentById(R.id.fl_recorder_root);
        }
    }

    @Override
    public boolean isSwipeBackAllowed() {
        return false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Any touch hides the fragment's guides unless the permission banner shows an overlay; the
        // event is then dispatched as usual.
        if (recordFragment != null && recordFragment.isAdded()
                && recordFragment.bottomMenuView != null
                && !recordFragment.permissionHelper.hasOverlay()) {
            recordFragment.bottomMenuView.hideAllGuide();
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void exitActivity() {
        // Only fills an undecided flag, so a value restored earlier is kept.
        if (exitClean == null) {
            exitClean = true;
        }
        super.exitActivity();
    }

    @Override
    public void finish() {
        super.finish();
        // cleanupAfterExit runs here and again from onDestroy. Only the first call with exitClean
        // true does any work, because that call resets the flag.
        if (recordFragment != null) {
            DynamicSoManager.Companion.getInstance().unInitPage(recordFragment.hashCode(), recordFragment.getDynamicSoCallback());
        }
        ActivityStack.getInstance().clearActivityClass(this.getClass());
        cleanupAfterExit();
    }

    @Override
    public void onBackPressed() {
        RecordVideoFragment recordVideoFragment = (RecordVideoFragment) getSupportFragmentManager()
                .findFragmentById(R.id.fl_recorder_root);
        // super.onBackPressed runs only when the fragment exists, onBackPressedSupport returns
        // true and the fragment's onBackPressed returns false; if no fragment is found, back does
        // nothing.
        if (recordVideoFragment != null && recordVideoFragment.onBackPressedSupport() && !recordVideoFragment.onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        cleanupAfterExit();
    }

    public void onEventMainThread(EffectItem effectItem) {
        if (effectItem == null || recordFragment == null) return;
        // Checked in the order sticker, makeups, file; only the first non-null one is handled.
        if (effectItem.getSticker() != null) {
            recordFragment.onStickerDeleted(effectItem.getSticker());
        } else if (effectItem.getMakeups() != null) {
            recordFragment.onMakeupsDeleted(effectItem.getMakeups());
        } else if (effectItem.getFile() != null) {
            recordFragment.resetMusicSelection(effectItem.getFile());
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (exitClean == null) {
            exitClean = true;
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Saved state is used only when nothing set the flag earlier; a missing key defaults to
        // true.
        if (exitClean == null) {
            exitClean = savedInstanceState.getBoolean("key_exit_clean", true);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        LogUtils.reportBundle(outState);
        // Written before super so it is part of the saved state.
        outState.putBoolean("RecordVideoThenPublishFragment", false);
        super.onSaveInstanceState(outState);
        // The flag is saved and then cleared, so a cleanup after saving does nothing until
        // onRestart or onRestoreInstanceState sets it again.
        if (exitClean != null) {
            outState.putBoolean("key_exit_clean", exitClean);
            exitClean = null;
        }
    }

    /**
     * exitClean 为 true 时执行一次自动清理
     */
    private void cleanupAfterExit() {
        // Clearing the flag first limits the cleanup to once per true value, even though both
        // finish and onDestroy call it.
        if (exitClean != null && exitClean) {
            exitClean = null;
            VsAutoCleanManager.Companion.getInstance().getDemoVideo().scheduleRecordClean();
            VsAutoCleanManager.Companion.getInstance().getDemoVideo().setCleanSuspendedForCache(false);
            VsAutoCleanManager.Companion.getInstance().getDemoVideo().setCleanSuspendedForCache(true);
            VsAutoCleanManager.Companion.getInstance().getResource().onPageExit(true);
        }
    }


    /**
     * 记录主手指和第二根手指的 id
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            // Consumes the event and keeps only the newest extra pointer, so a third finger
            // replaces the second.
            case MotionEvent.ACTION_POINTER_DOWN:
                secondaryPointerId = event.getPointerId(event.getActionIndex());
                return true;
            case MotionEvent.ACTION_POINTER_UP:
                int pointerIndex = event.getActionIndex();
                int pointerId = event.getPointerId(pointerIndex);
                // When the primary finger lifts, the secondary takes its place; every pointer-up
                // clears the secondary slot.
                if (pointerId == primaryPointerId) {
                    // This was our primary pointer going up... Choose a new
                    // primary pointer from the remaining pointers.
                    primaryPointerId = secondaryPointerId;

                }
                secondaryPointerId = -1;
                break;
            case MotionEvent.ACTION_DOWN:
                // The first finger down sets the primary id, and the last finger up clears it.
                primaryPointerId = event.getPointerId(0);
                break;

            case MotionEvent.ACTION_UP:
                primaryPointerId = -1;

                break;
            default:
                break;
        }

        return super.onTouchEvent(event);
    }
}
