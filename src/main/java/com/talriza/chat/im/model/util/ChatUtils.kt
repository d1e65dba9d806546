/*
 * Stateless chat UI helpers held in a companion object. They cover clipboard copy, EXIF rotation
 * lookup, showing and hiding the soft keyboard, message timestamp formatting, opening the app's
 * permission settings, and dp-to-pixel conversion. Each public helper works only from the Context,
 * View, path or number it is given. The two time formatters compare a message time with the
 * current date in the default Calendar time zone. They differ only in whether the clock time is
 * appended to dates other than today. ChatItemDecoration uses dpToPx for its row spacing.
 */
package com.talriza.chat.im.model.util

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.media.ExifInterface
import android.net.Uri
import android.provider.Settings
import android.view.View
import android.view.inputmethod.InputMethodManager
import java.io.IOException
import java.util.Calendar

class ChatUtils {

    companion object Helper {

        /**
         * The result only tells whether a ClipboardManager was found. run yields Unit, which is
         * non-null, whenever the manager exists, so true means setPrimaryClip was called.
         */
        fun copyToClipboard(context: Context, txt: String): Boolean {
            val clipData = ClipData.newPlainText(null, txt)
            val clipboardManager =
                context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager?
            return clipboardManager?.run {
                setPrimaryClip(clipData)
            } != null
        }

        /**
         * Maps the EXIF orientation tag to 0, 90, 180 or 270 degrees. Mirrored orientations and a
         * missing tag give 0, and an unreadable file is logged and also gives 0.
         */
        fun getExifRotation(path: String): Int {
            return try {
                val exifInterface = ExifInterface(path)
                val orientation = exifInterface.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL
                )
                var rotate = 0
                when (orientation) {
                    ExifInterface.ORIENTATION_ROTATE_90 -> rotate = 90
                    ExifInterface.ORIENTATION_ROTATE_180 -> rotate = 180
                    ExifInterface.ORIENTATION_ROTATE_270 -> rotate = 270
                }
                rotate
            } catch (e: IOException) {
                e.printStackTrace()
                0
            }
        }

        fun hideKeyboard(view: View?) {
            // A null view or a view without a context makes this a no-op.
            view ?: return
            val context = view.context ?: return
            val inputManager =
                context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            // Flags of 0 leave HIDE_IMPLICIT_ONLY unset, so a keyboard that was shown explicitly
            // is hidden too.
            inputManager.hideSoftInputFromWindow(view.windowToken, 0)
        }

        /**
         * Pads with a single leading zero: 7 becomes "07", 12 stays "12".
         */
        private fun padTwoDigits(value: Int): String {
            return if (value < 10) "0$value" else "$value"
        }

        /**
         * MM-dd yyyy for another year, HH:mm for today, MM-dd otherwise.
         */
        fun formatMessageTime(timestamp: Long): String {
            // One Calendar is reused. Today's year, month and day are read first, then it is moved
            // to the message time, so these reads must stay before the timeInMillis assignment.
            // Calendar months are zero-based, hence the +1.
            val thisCalendar = Calendar.getInstance()
            val thisYear = thisCalendar.get(Calendar.YEAR)
            val thisMonth = thisCalendar[Calendar.MONTH] + 1
            val thisDayOfMonth = thisCalendar[Calendar.DAY_OF_MONTH]
            thisCalendar.timeInMillis = timestamp
            val msgYear = thisCalendar[Calendar.YEAR]
            val msgMonth = thisCalendar[Calendar.MONTH] + 1
            val msgDayOfMonth = thisCalendar[Calendar.DAY_OF_MONTH]
            val msgHour = thisCalendar[Calendar.HOUR_OF_DAY]
            val msgMinute = thisCalendar[Calendar.MINUTE]
            // Example: a message at hour 9, minute 7 on month 3, day 5 gives "09:07" if that is
            // today, "03-05" on another day this year, and "03-05" followed by its year if sent in
            // a different year.
            return if (thisYear != msgYear) {
                "${padTwoDigits(msgMonth)}-${padTwoDigits(msgDayOfMonth)} $msgYear"
            } else {
                // The year check is always true in this branch; only the month and day decide.
                if (thisYear == msgYear && thisMonth == msgMonth && thisDayOfMonth == msgDayOfMonth) {
                    "${padTwoDigits(msgHour)}:${padTwoDigits(msgMinute)}"
                } else {
                    "${padTwoDigits(msgMonth)}-${padTwoDigits(msgDayOfMonth)}"
                }
            }
        }

        /**
         * intl format of datetime: MM-dd yyyy HH:mm
         * only show year if the message was sent in another year.
         */
        fun formatMessageDateTime(timestamp: Long): String {
            val thisCalendar = Calendar.getInstance()
            val thisYear = thisCalendar.get(Calendar.YEAR)
            val thisMonth = thisCalendar[Calendar.MONTH] + 1
            val thisDayOfMonth = thisCalendar[Calendar.DAY_OF_MONTH]
            thisCalendar.timeInMillis = timestamp
            val msgYear = thisCalendar[Calendar.YEAR]
            val msgMonth = thisCalendar[Calendar.MONTH] + 1
            val msgDayOfMonth = thisCalendar[Calendar.DAY_OF_MONTH]
            val msgHour = thisCalendar[Calendar.HOUR_OF_DAY]
            val msgMinute = thisCalendar[Calendar.MINUTE]
            // Example: hour 9, minute 7 on month 3, day 5 of this year but not today gives "03-05
            // 09:07"; today it gives just "09:07".
            return if (thisYear != msgYear) {
                "${padTwoDigits(msgMonth)}-${padTwoDigits(msgDayOfMonth)} $msgYear " +
                        "${padTwoDigits(msgHour)}:${padTwoDigits(msgMinute)}"
            } else {
                if (thisYear == msgYear && thisMonth == msgMonth && thisDayOfMonth == msgDayOfMonth) {
                    "${padTwoDigits(msgHour)}:${padTwoDigits(msgMinute)}"
                } else {
                    "${padTwoDigits(msgMonth)}-${padTwoDigits(msgDayOfMonth)} " +
                            "${padTwoDigits(msgHour)}:${padTwoDigits(msgMinute)}"
                }
            }
        }

        fun showKeyboard(view: View?) {
            view ?: return
            val context = view.context ?: return
            val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            // Focus is requested first. showSoftInput is then posted on the view 200 ms later, and
            // SHOW_IMPLICIT marks the request as not explicitly made by the user.
            view.run {
                requestFocus()
                postDelayed({ imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT) }, 200L)
            }
        }

        /**
         * Tries up to three settings screens in order: the custom permission-details action with
         * the package name as an extra, the standard app-details page for this package, then the
         * list of all apps. Each fallback runs only when the previous attempt threw
         * ActivityNotFoundException.
         */
        fun openPermissionSettings(activity: Activity, requestCode: Int) {
            val packageName: String = activity.getPackageName()
            var intent = Intent("com.android.setting.ACTION_GET_PERMISSION_DETAILS")
            intent.putExtra("packagename", packageName)
            // A requestCode of 0 or less starts the screen plainly with FLAG_ACTIVITY_NEW_TASK. A
            // positive code uses startActivityForResult without that flag, so the caller's
            // onActivityResult receives the code.
            if (requestCode <= 0) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            try {
                if (requestCode > 0) {
                    activity.startActivityForResult(intent, requestCode)
                } else {
                    activity.startActivity(intent)
                }
            } catch (e: ActivityNotFoundException) {
                try {
                    intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                    val uri = Uri.parse("package:$packageName")
                    intent.setData(uri)
                    if (requestCode <= 0) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    if (requestCode > 0) {
                        activity.startActivityForResult(intent, requestCode)
                    } else {
                        activity.startActivity(intent)
                    }
                } catch (e: ActivityNotFoundException) {
                    try {
                        intent = Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS)
                        if (requestCode <= 0) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        if (requestCode > 0) {
                            activity.startActivityForResult(intent, requestCode)
                        } else {
                            activity.startActivity(intent)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            } catch (e: Exception) {
                // Any other failure of the first attempt is only logged, and no fallback screen is
                // tried.
                e.printStackTrace()
            }
        }

        fun dpToPx(context: Context, dp: Float): Int {
            // Adding 0.5 before truncating rounds to the nearest pixel: 10dp at density 2.625 is
            // 26.25, plus 0.5 is 26.75, truncated to 26.
            return (dp * context.resources.displayMetrics.density + 0.5f).toInt()
        }
    }
}
