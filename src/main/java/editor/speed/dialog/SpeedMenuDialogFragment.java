/*
 * Shows a dialog with five playback speed choices and a close icon. Each click must first pass a
 * rapid-click guard. handleSpeedClick then writes the chosen speed into the shared
 * MoreMenuSetting, moves the selection highlight and reports an index through onItemClick to the
 * inherited listener. setMenuSetting must be called before the view is created. A touch listener
 * given before onCreateDialog is held until the dialog exists.
 */
package editor.speed.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talriza.chat.R;
import com.talriza.chat.camera.recorder.common.model.MoreMenuSetting;
import com.talriza.chat.camera.recorder.common.model.MoreMenuSettingC;
import com.talriza.chat.camera.recorder.fragment.effects.control.UIEditorPage;

import app.dialog.CheckTouchDialog;
import app.dialog.TouchOutsideListener;
import app.editor2.EffectDialog;
import app.editor2.EffectInfo;
import app.editor2.ItemClickListener;
import app.editor2.ResetListener;
import app.util2.ClickGuard;

public class SpeedMenuDialogFragment extends EffectDialog
    implements ItemClickListener, View.OnClickListener {

  private ImageView closeIcon;
  private TextView speedSlowest;
  private TextView speedSlow;
  private TextView speedNormal;
  private TextView speedFast;
  private TextView speedFastest;

  /**
   * Shared with the caller and changed in place: speed holds -2 to 2 and is read when the view is
   * built.
   */
  private MoreMenuSetting menuSetting;
  private CheckTouchDialog dialog;
  private ClickGuard clickGuard;

  /**
   * Picks the code sent to the dismiss listener: 0 while this is true, 1 otherwise.
   * setDismissListener sets it to true.
   */
  private boolean confirmOnDismiss = true;
  private ResetListener dismissListener;
  private TouchOutsideListener pendingDialogListener;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    LayoutInflater mInflater = LayoutInflater.from(getContext());
    View view = mInflater.inflate(R.layout.fragment_speed_menu, container, false);

    closeIcon = view.findViewById(R.id.menu_close_speed);
    speedSlowest = view.findViewById(R.id.speed_slowest);
    speedSlow = view.findViewById(R.id.speed_slow);
    speedNormal = view.findViewById(R.id.speed_normal);
    speedFast = view.findViewById(R.id.speed_fast);
    speedFastest = view.findViewById(R.id.speed_fastest);

    closeIcon.setOnClickListener(this);
    speedSlowest.setOnClickListener(this);
    speedSlow.setOnClickListener(this);
    speedNormal.setOnClickListener(this);
    speedFast.setOnClickListener(this);
    speedFastest.setOnClickListener(this);

    // Highlights the saved speed without clearing the other buttons; a null menuSetting here
    // throws NullPointerException.
    updateSpeedSelection(menuSetting.speed, false);
    return view;
  }


  @Override
  public void onResume() {
    super.onResume();
    if (dialog != null) {
      dialog.applyWindowStyle();
      dialog.setCanceledOnTouchOutside(true);
      dialog.setCancelable(true);
    }
  }

  @Override
  public void onDismiss(DialogInterface dialog) {
    super.onDismiss(dialog);
    if (dismissListener != null) {
      if (confirmOnDismiss) {
        dismissListener.onReset(0);
      } else {
        dismissListener.onReset(1);
      }
    }
  }

  @Override
  public void onClick(View view) {
    // The guard is built on the first click that finds getActivity() non-null. A click with no getActivity() is
    // dropped, and the next click tries again.
    if (clickGuard == null) {
      if (getActivity() == null) {
        return;
      }
      clickGuard = new ClickGuard(getActivity().getLifecycle());
    }
    if (clickGuard.isRapidClickView(view)) {
      return;
    }
    handleSpeedClick(view);
  }

  /**
   * Maps the clicked view to an index and a speed: close 0 with no speed change, slowest 1 (-2),
   * slow 2 (-1), normal 3 (0), fast 4 (1), fastest 5 (2). For example, tapping speedFast sets
   * speed 1, leaves only that button selected and reports index 4. Any other view falls through
   * with index 0.
   */
  public void handleSpeedClick(View v) {
    int targetIndex = 0;
    if (v == closeIcon) {
      targetIndex = 0;
      // The close path still reaches onItemClick below, with index 0, after it asks for dismissal.
      dismissAllowingStateLoss();
    } else if (v == speedSlowest) {
      targetIndex = 1;
      menuSetting.speed = -2;
      updateSpeedSelection(menuSetting.speed, true);
    } else if (v == speedSlow) {
      targetIndex = 2;
      menuSetting.speed = -1;
      updateSpeedSelection(menuSetting.speed, true);
    } else if (v == speedNormal) {
      targetIndex = 3;
      menuSetting.speed = 0;
      updateSpeedSelection(menuSetting.speed, true);
    } else if (v == speedFast) {
      targetIndex = 4;
      menuSetting.speed = 1;
      updateSpeedSelection(menuSetting.speed, true);
    } else if (v == speedFastest){
      targetIndex = 5;
      menuSetting.speed = 2;
      updateSpeedSelection(menuSetting.speed, true);
    }

    // Every click, close included, reports an EffectInfo tagged with the speed page.
    EffectInfo record = new EffectInfo();
    record.page = UIEditorPage.RECORD_MENU_SPEED;
    onItemClick(record, targetIndex);
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    this.dialog = new CheckTouchDialog(requireContext(), getTheme());
    if (pendingDialogListener != null) {
      dialog.setTouchListener(pendingDialogListener);
    }
    // Outside taps do nothing until onResume runs. The back key can always cancel.
    dialog.setCanceledOnTouchOutside(false);
    dialog.setCancelable(true);
    return dialog;
  }

  @Override
  public boolean onItemClick(EffectInfo effectInfo, int position) {
    if (listener != null) {
      pageValues.setValue(UIEditorPage.RECORD_MENU_SPEED, position);
      listener.onEffectSelected(effectInfo);
    }
    return true;
  }

  public void applyCSettings(MoreMenuSettingC settingC){
  }

  public static SpeedMenuDialogFragment newInstance() {
    return new SpeedMenuDialogFragment();
  }

  public void setDismissListener(ResetListener dismissListener) {
    confirmOnDismiss = true;
    this.dismissListener = dismissListener;
  }

  /**
   * Before the dialog exists, the listener is held and applied in onCreateDialog.
   */
  public void setDialogListener(TouchOutsideListener listener) {
    // If the dialog already exists, the listener goes straight to it and the pending slot is left
    // as it was.
    if (this.dialog != null) {
      this.dialog.setTouchListener(listener);
    } else {
      pendingDialogListener = listener;
    }
  }

  public void setMenuSetting(MoreMenuSetting menuSetting) {
    this.menuSetting = menuSetting;
  }

  /**
   * With reset true, every button is cleared first, so at most one stays selected; a speed outside
   * -2 to 2 then leaves none selected.
   */
  public void updateSpeedSelection(int speed, boolean reset){
    if (reset) {
      speedSlowest.setSelected(false);
      speedSlow.setSelected(false);
      speedNormal.setSelected(false);
      speedFast.setSelected(false);
      speedFastest.setSelected(false);
    }
    if (speed == -2) {
      speedSlowest.setSelected(true);
    } else if (speed == -1) {
      speedSlow.setSelected(true);
    } else if (speed == 0) {
      speedNormal.setSelected(true);
    } else if (speed == 1) {
      speedFast.setSelected(true);
    } else if (speed == 2) {
      speedFastest.setSelected(true);
    }
  }
}
