/*
 * Lets the user pick a birthday on a wheel date picker and returns it to the caller only when the
 * 14th birthday lies strictly in the past. start opens the page for a result, and onCreate wires
 * the buttons and calls setupDatePicker. The picker listeners store the picked date in
 * selectedDate and enable confirm. Confirm checks that date with isAtLeast14Years, then either
 * finishes with RESULT_OK and a yyyy-MM-dd "birthday" extra or shows a reused age dialog.
 */
package com.talriza.chat.me.login.birthday

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.base.page.BasePageActivity
import logging.Logger2
import com.bigkoo.pickerview.view.TimePickerView
import com.talriza.chat.net.R
import ui.dialog.TransparentDialog
import com.bigkoo.pickerview.builder.TimePickerBuilder
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

class LoginBirthdayActivity : BasePageActivity() {

    /**
     * 根据 selectDate 判断是否已超过14岁
     */
    private fun isAtLeast14Years(): Boolean {

        // A null selectedDate, as before any pick, gives false. One Calendar is read for today
        // first and then pointed at the picked date, so the order of these reads matters.
        return selectedDate?.let { selectedDate ->

            val calendar = Calendar.getInstance()
            val nowYear = calendar.get(Calendar.YEAR)
            val nowDayOfMonth = calendar.get(Calendar.DAY_OF_MONTH)
            val nowMonth = calendar.get(Calendar.MONTH)// 0代表一月，不是1月
            calendar.time = selectedDate
            val dateYear = calendar.get(Calendar.YEAR)
            val dateDayOfMonth = calendar.get(Calendar.DAY_OF_MONTH)
            val dateMonth = calendar.get(Calendar.MONTH)// 0代表一月，不是1月

            // Compares year, then month, then day, so the 14th birthday itself fails. With a year
            // gap of 14, an equal month and equal day give false, while a day of month one higher
            // today gives true. A gap of 15 passes without checking month or day.
            nowYear - dateYear > 14 ||
                    nowYear - dateYear == 14 && (nowMonth > dateMonth || (nowMonth == dateMonth && nowDayOfMonth > dateDayOfMonth))
        } ?: false
    }

    companion object Launcher {

        /**
         * The caller gets the result in onActivityResult under requestCode, with the date in the
         * "birthday" extra.
         */
        fun start(activity: Activity, requestCode: Int) {
            val intent = Intent(activity, LoginBirthdayActivity::class.java)
            activity.startActivityForResult(intent, requestCode)
        }

    }

    private var pickerView: TimePickerView? = null
    private var birthdayText: TextView? = null
    private var confirmButton: TextView? = null
    /**
     * Set only by the picker listeners and read by isAtLeast14Years and the confirm handler.
     */
    private var selectedDate: Date? = null
    /**
     * Created on the first failed confirm and shown again on later ones.
     */
    private var ageDialog: TransparentDialog? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTranslucentStatus(true, true)
        setContentView(R.layout.login_activity_birthday)
        birthdayText = findViewById(R.id.user_birth_tv)
        confirmButton = findViewById(R.id.done_btn)
        confirmButton?.setOnClickListener {
            if (isAtLeast14Years()) {
                selectedDate?.let {
                    val intent = Intent()
                    // SimpleDateFormat built with a pattern alone uses the device's default locale
                    // and time zone.
                    val date = SimpleDateFormat("yyyy-MM-dd").format(it)
                    Logger2.instance.log("date:$date")
                    intent.putExtra("birthday", date)
                    setResult(Activity.RESULT_OK, intent)
                    finish()
                }
            } else {// 显示年龄未达到14岁的弹窗
                (ageDialog ?: TransparentDialog(this@LoginBirthdayActivity).also { this.ageDialog = it }).show()
            }
        }
        findViewById<View>(R.id.back_btn).setOnClickListener {
            onBackPressed()
        }
        setupDatePicker()
    }

    private fun setupDatePicker() {

        val startDate = java.util.Calendar.getInstance()
        // Lower bound of the selectable range; the upper bound is the current moment.
        startDate.set(1900, 1, 1)

        if (pickerView == null) {// 这里只初始化一次后复用
            // The final-select and scroll-change listeners do the same work, so selectedDate and
            // the label follow the wheel as it moves. A null date leaves the state untouched.
            pickerView = TimePickerBuilder(this@LoginBirthdayActivity, onSelect@{ date, _ ->
                if (date == null) return@onSelect
                selectedDate = date
                this.birthdayText?.text = pickerView?.getTime()
                confirmButton?.isEnabled = true
            }).setTimeSelectChangeListener { date ->
                if (date == null) return@setTimeSelectChangeListener
                selectedDate = date
                this.birthdayText?.text = pickerView?.getTime()
                confirmButton?.isEnabled = true
            }.setRangeDate(startDate, java.util.Calendar.getInstance())
                    .isCyclic(false).setBgColor(R.color.transparent)
                    .setOutSideCancelable(false)
                    .setTextColorCenter(ContextCompat.getColor(this@LoginBirthdayActivity, R.color.color_333333))
                    .setLabel("", "", "", "", "", "").build()

            // This only positions the wheel. This code does not assign selectedDate here, so until
            // a listener fires, confirm still sees null and shows the age dialog.
            val selectedCalendar = java.util.Calendar.getInstance()
            // 默认出生日期为“2000年1月1号”
            selectedCalendar.set(2000, 0, 1)
            pickerView?.setDate(selectedCalendar)
        }

        // 仅在弹框未显示时打开
        if (pickerView?.isShowing() == false) {
            pickerView?.show()
        }
    }

    override fun isLogEnabled(): Boolean {
        return true
    }

    override fun getPageId(): Int {
        return 131
    }
}
