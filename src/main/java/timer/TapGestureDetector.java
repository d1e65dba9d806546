/*
 * A GestureDetector that records whether a single tap-up has happened. The listener sets the flag,
 * and callers read and reset it through isTapped and setTapped.
 */
package timer;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

public class TapGestureDetector extends GestureDetector {

  private TapListener tapListener;

  public TapGestureDetector(Context context) {
    this(context, new TapListener());
  }

  private TapGestureDetector(Context context, TapListener listener) {
    super(context, listener);
    this.tapListener = listener;
    // A held press is therefore not reported as a long press and can still end in onSingleTapUp.
    this.setIsLongpressEnabled(false);
  }

  public boolean isTapped() {
    return tapListener.isTapped();
  }

  /**
   * The flag stays true until it is reset here.
   */
  public void setTapped(boolean isTapped) {
    tapListener.tapped = isTapped;
  }

  public static class TapListener extends GestureDetector.SimpleOnGestureListener {
    boolean tapped = false;

    boolean isTapped() {
      return tapped;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
      tapped = true;
      return super.onSingleTapUp(e);
    }
  }
}
