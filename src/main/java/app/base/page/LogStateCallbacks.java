/*
 * Default no-op hooks for logging a page's state when it is saved or restored.
 */
package app.base.page;

import android.os.Bundle;

/**
 * 可用于Activity或Fragment中，以实现页面数据的回存、持久化反馈
 */
public interface LogStateCallbacks {

  default void logSaveInstanceState(Bundle data) {
  }

  default void logRestoreInstanceState(Bundle data) {
  }

}
