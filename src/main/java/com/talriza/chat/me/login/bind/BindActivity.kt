/*
 * Hosts the screen where a visitor binds an account through Facebook, Google, phone or email, or
 * opens the separate log-in page. It can also open on a logout prompt instead, when the launching
 * intent carries loginfromtype "logout_tip". Clicks go through onClick to per-channel handlers.
 * Facebook and Google run inside their view models and answer through four LiveData observers
 * registered in loadData. Phone, email and log-in run as child activities whose outcomes come back
 * through onActivityResult as request code 14, 15 or 13. A successful bind ends in
 * finishWithSuccess, while the logout prompt returns RESULT_OK with a bind_result_type extra;
 * loginPending and the loading overlay are shared by the handlers, onActivityResult and the
 * observers.
 */
package com.talriza.chat.me.login.bind

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import app.base2.BaseActivity
import app.base2.ViewModelFactory
import app.login.LoginResult
import app.login.SimpleStatus
import app.norvolin.ShareConfig
import com.talriza.chat.R
import com.talriza.chat.data.StatisticsManager
import com.talriza.chat.main.tab.notification.NoticePermanentControl
import com.talriza.chat.me.login.login.email.EmailSignActivity
import com.talriza.chat.me.login.login.phone.PhoneLoginActivity
import com.talriza.chat.me.login.verification.phonecheck.PhoneCheckActivity
import com.talriza.chat.ui.activity.WebViewActivity
import com.talriza.chat.utils.AccountManager
import com.talriza.chat.utils.AnimUtils
import com.talriza.chat.utils.ConfirmDialog
import app.util2.ActivityHelper
import app.util2.AndroidUtils
import app.util2.NetworkUtils2
import app.util2.ToastUtils2
import login.viewmodel.FacebookLoginViewModel
import login.viewmodel.GoogleLoginViewModel
import login.viewmodel.PasswordLoginViewModel
import login3.OneTimeEvent

open class BindActivity : BaseActivity() {

    companion object {}

    private var phoneViewModel: PasswordLoginViewModel? = null
    /**
     * The Google and Facebook view models are created in initViews and observed in loadData, and
     * stay null until initViews runs, which is why every use goes through ?. calls.
     */
    private var googleViewModel: GoogleLoginViewModel? = null
    private var facebookViewModel: FacebookLoginViewModel? = null
    private var loadingLayout: RelativeLayout? = null
    /**
     * Set when a Facebook or Google flow starts, or when the Google alert's continue button is
     * pressed. onActivityResult reads it to show the overlay, and every observer clears it.
     */
    private var loginPending = false
    private var mainLayout: LinearLayout? = null
    private var logoutTipLayout: LinearLayout? = null
    /**
     * Stays 0 until a phone result arrives, which sets it to 1 or 2. Only reportBindEvent reads
     * it.
     */
    private var signupType = 0
    private var noticeView: View? = null
    private var agreementCheckBox: CheckBox? = null
    /**
     * Mirrors the agreement checkbox through its listener and starts true, so showPermanentNotice
     * can enable the notice even if the checkbox is never touched.
     */
    private var agreementChecked = true
    private var loginAlertDialog: ConfirmDialog? = null
    /**
     * Empty unless readLoginFromType finds the extra. It is sent with the click, page and bind
     * statistics and passed to each view model factory.
     */
    private var loginFromType: String = ""
    /**
     * Passing 0, 0 after super.finish() drops the exit animation, matching the call in initViews
     * that drops the entry one.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(0, 0)
    }

    /**
     * Wires the clicks and picks the initial layout. It calls findViewById and reads
     * loginFromType, so it depends on initViews having already run setContentView and
     * readLoginFromType.
     */
    override fun readArguments(savedInstanceState: Bundle?) {
        findViewById<ImageView>(R.id.visitor_back_iv).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_visitor_bind_terms_conditions).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_visitor_bind_privacy).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_visitor_bind_user_policy).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_visitor_bind_log_in).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_visitor_use_phone_login).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.visitor_facebook_view_cl).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.visitor_google_view_cl).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.visitor_email_view_cl).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_visitor_not_log_out).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_visitor_bind_logout).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_visitor_back_main).setOnClickListener(this)
        mainLayout = findViewById(R.id.visitor_main_layout)
        logoutTipLayout = findViewById(R.id.visitor_layout_logout)
        loadingLayout = findViewById(R.id.visitor_loading)
        // With "logout_tip" the logout prompt replaces the bind options, and isLogEnabled stays
        // false until switchToVisitorLayout swaps them back.
        if (loginFromType == "logout_tip") {
            logoutTipLayout?.visibility = View.VISIBLE
            mainLayout?.visibility = View.GONE
        } else {
            logoutTipLayout?.visibility = View.GONE
            mainLayout?.visibility = View.VISIBLE
        }
        noticeView = findViewById(R.id.include_guide_notice)
        agreementCheckBox = findViewById(R.id.cb_notice_agreement)
        // The notice block is shown only when scene 4 is enabled and the permanent notice is not
        // yet on. showPermanentNotice repeats this test before enabling it.
        if (NoticePermanentControl.getInstance().isSceneConfigEnabled(4) &&
            !NoticePermanentControl.getInstance().isPermanentEnabled()
        ) {
            noticeView?.visibility = View.VISIBLE
        } else {
            noticeView?.visibility = View.GONE
        }
        agreementCheckBox?.setOnCheckedChangeListener { buttonView, isChecked ->
            agreementChecked = isChecked
        }
    }

    override fun initViews(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_bind)
        overridePendingTransition(0, 0)
        ActivityHelper.setup(this)
        // Must run before the factories below, because each one receives loginFromType; if it ran
        // later they would get the empty default.
        readLoginFromType()
        facebookViewModel = ViewModelProvider(
            this, ViewModelFactory(application, false, loginFromType)
        ).get(FacebookLoginViewModel::class.java)
        googleViewModel = ViewModelProvider(
            this, ViewModelFactory(application, false, loginFromType)
        ).get(GoogleLoginViewModel::class.java)
        phoneViewModel = ViewModelProvider(
            this, ViewModelFactory(application, false, loginFromType)
        ).get(PasswordLoginViewModel::class.java)
        // On the logout prompt this page event is held back, and switchToVisitorLayout reports it
        // once the user chooses to stay as a visitor.
        if (loginFromType != "logout_tip") {
            reportPageEvent(100043, "visitor_bind")
        }
    }

    override fun getPageId(): Int {
        return 28
    }

    /**
     * Logging is on only while the logout prompt is hidden. Before readArguments assigns the
     * layout, null == GONE is false, so logging is off.
     */
    override fun isLogEnabled(): Boolean {
        return logoutTipLayout?.visibility == View.GONE
    }

    /**
     * Both view models see every result first, whatever the request code. The when then handles
     * the child pages this screen started.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        facebookViewModel?.onFacebookActivityResult(requestCode, resultCode, data)
        googleViewModel?.onGoogleActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            14 -> {
                if (data != null) {
                    reportBindEvent(100044, "visitor_phone", 1)
                    // For example, SIGNUP_NO_SMS_CODE = 1 sets signupType to 2, and a missing
                    // extra defaults to 0 and gives 1. A null data intent counts as failure for 14
                    // and 15 whatever the resultCode.
                    signupType = if (data.getIntExtra("SIGNUP_NO_SMS_CODE", 0) == 1) 2 else 1
                    finishWithSuccess(1)
                } else {
                    reportBindEvent(100044, "visitor_phone", 2)
                }
            }
            15 -> {
                if (data != null) {
                    reportBindEvent(100044, "visitor_email", 1)
                    ToastUtils2.getInstance().show(this, R.string.layout_toast_bind_success)
                    finishWithSuccess(3)
                } else {
                    reportBindEvent(100044, "visitor_email", 2)
                }
            }
            // 13 is the "Log in" page started in onLogInClick. It ends RESULT_OK once the user is
            // logged in (the login itself stored the session), and the sheet hands that on.
            13 -> {
                if (resultCode == Activity.RESULT_OK) {
                    setResult(Activity.RESULT_OK, data)
                    finish()
                }
            }
            else -> {
            }
        }

        // Runs after the when, so a Facebook or Google flow still pending on a RESULT_OK return
        // shows the overlay until its observer hides it.
        if (resultCode == Activity.RESULT_OK && loginPending) {
            showLoadingLayout()
        }

    }

    override fun onClick(v: View) {
        // A second click on the same view within 2000 ms is dropped before any branch runs.
        if (AndroidUtils.isRepeatedClick(v, 2000L)) {
            return
        }
        when (v.id) {
            // The three legal links open WebViewActivity with the base web URL plus /terms,
            // /privacy or /community. If the activity cannot be found, the exception is caught and
            // the click does nothing.
            R.id.tv_visitor_bind_terms_conditions -> AnimUtils.playClick(v, lifecycle) { _, _ ->
                try {
                    val intent = Intent(this, WebViewActivity::class.java)
                    intent.putExtra("bannerhtmlurl", ShareConfig.WEB_BASE_URL + "/terms")
                    startActivity(intent)
                } catch (e: ActivityNotFoundException) {
                    e.message
                }
            }
            R.id.tv_visitor_bind_privacy -> AnimUtils.playClick(v, lifecycle) { _, _ ->
                try {
                    val intent = Intent(this, WebViewActivity::class.java)
                    intent.putExtra("bannerhtmlurl", ShareConfig.WEB_BASE_URL + "/privacy")
                    startActivity(intent)
                } catch (e: ActivityNotFoundException) {
                    e.message
                }
            }

            R.id.tv_visitor_bind_user_policy -> AnimUtils.playClick(v, lifecycle) { _, _ ->
                try {
                    val intent = Intent(this, WebViewActivity::class.java)
                    intent.putExtra("bannerhtmlurl", ShareConfig.WEB_BASE_URL + "/community")
                    startActivity(intent)
                } catch (e: ActivityNotFoundException) {
                    e.message
                }
            }

            R.id.visitor_facebook_view_cl -> {
                onFbClick(v)
            }

            R.id.visitor_google_view_cl -> {
                onGoogleClick(v)
            }

            R.id.visitor_back_iv -> AnimUtils.playClick(v, lifecycle) { _, _ ->
                finish()
            }

            R.id.visitor_email_view_cl -> {
                onEmailClick(v)
            }
            R.id.tv_visitor_use_phone_login -> {
                onPhoneClick(v)
            }


            // Logout and back-to-main both finish with RESULT_OK and differ only in
            // bind_result_type, 20 or 21. The not-log-out choice keeps the screen open and
            // switches layouts.
            R.id.tv_visitor_bind_logout -> AnimUtils.playClick(v, lifecycle) { _, _ ->
                finishWithLogoutResult()
            }
            R.id.tv_visitor_back_main -> AnimUtils.playClick(v, lifecycle) { _, _ ->
                finishWithBackToMainResult()
            }
            R.id.tv_visitor_not_log_out -> AnimUtils.playClick(v, lifecycle) { _, _ ->
                switchToVisitorLayout()
            }
            R.id.tv_visitor_bind_log_in -> {
                onLogInClick(v)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The Facebook login is stopped before the observers are detached.
        facebookViewModel?.stopLogin()
        removeObservers()
    }

    /**
     * The notice opt-in and the click statistic happen at once. The network check and the login
     * start wait for the click animation's callback, and the same pattern holds in the Google,
     * phone and email handlers.
     */
    private fun onFbClick(view: View) {
        showPermanentNotice()
        StatisticsManager.reportSimpleItem(100080, "visitor_fb", loginFromType)
        AnimUtils.playClick(view, lifecycle) { _, _ ->
            if (NetworkUtils2.isNetworkAvailable(this)) {
                facebookViewModel?.loginWithFacebook(this)
                // Unlike Google, no overlay is shown here; onActivityResult shows it when a
                // RESULT_OK comes back while this flag is set.
                loginPending = true
            } else {
                showToast(com.talriza.chat.net.R.string.base_network_unavailable)
            }
        }

    }

    private fun onGoogleClick(view: View) {
        showPermanentNotice()
        StatisticsManager.reportSimpleItem(100080, "visitor_google", loginFromType)
        AnimUtils.playClick(view, lifecycle) { _, _ ->
            if (NetworkUtils2.isNetworkAvailable(this)) {
                googleViewModel?.startGoogleBind(this, true)
                loginPending = true
                // The overlay goes up at once, before any answer arrives, and
                // googleSuccessObserver or googleFailureObserver takes it down.
                showLoadingLayout()
            } else {
                showToast(com.talriza.chat.net.R.string.base_network_unavailable)
            }
        }
    }

    private fun onPhoneClick(view: View) {

        showPermanentNotice()
        StatisticsManager.reportSimpleItem(100080, "visitor_phone", loginFromType)
        AnimUtils.playClick(view, lifecycle) { _, _ ->
            if (NetworkUtils2.isNetworkAvailable(this)) {
                // Phone binding runs under request code 14 and is answered only in
                // onActivityResult, so loginPending is not set for it.
                PhoneCheckActivity.start(this, 14, 6)
            } else {
                showToast(com.talriza.chat.net.R.string.base_network_unavailable)
            }
        }
    }

    /**
     * There is no network check or notice opt-in here; the result comes back as request code 13.
     */
    private fun onLogInClick(view: View) {
        StatisticsManager.reportSimpleItem(100080, "log_in", loginFromType)
        AnimUtils.playClick(view, lifecycle) { _, _ ->
            startActivityForResult(Intent(this, PhoneLoginActivity::class.java), 13)
        }
    }

    private fun onEmailClick(view: View) {
        showPermanentNotice()
        StatisticsManager.reportSimpleItem(100080, "visitor_email", loginFromType)
        AnimUtils.playClick(view, lifecycle) { _, _ ->
            if (NetworkUtils2.isNetworkAvailable(this)) {
                // Request code 15 becomes a success toast plus finishWithSuccess(3) in
                // onActivityResult.
                EmailSignActivity.start(this, 15, 7)
            } else {
                showToast(com.talriza.chat.net.R.string.base_network_unavailable)
            }
        }
    }

    /**
     * The codes passed in are 0 for Facebook, 1 for phone, 2 for Google and 3 for email. The flag
     * and type are stored before the activity returns RESULT_OK with no data.
     */
    private fun finishWithSuccess(loginType: Int) {
        AccountManager.getInstance().putBoolean("visitor_bind_success", true)
        AccountManager.getInstance().saveLoginType(loginType)
        setResult(Activity.RESULT_OK)
        finish()
    }

    private fun finishWithLogoutResult() {
        val intent = Intent()
        intent.putExtra("bind_result_type", 20)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    private fun finishWithBackToMainResult() {
        val intent = Intent()
        intent.putExtra("bind_result_type", 21)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    /**
     * Each observer is tied to this activity's lifecycle, so LiveData delivers only while it is at
     * least started. The Facebook streams carry OneTimeEvent wrappers, while the Google ones carry
     * raw values.
     */
    override fun loadData() {
        facebookViewModel?.loginStateLiveData?.observe(this, fbSuccessObserver)
        facebookViewModel?.loginResultLiveData?.observe(this, fbFailureObserver)
        googleViewModel?.loginStateLiveData?.observe(this, googleSuccessObserver)
        googleViewModel?.loginResultLiveData?.observe(this, googleFailureObserver)
    }

    private fun removeObservers() {
        facebookViewModel?.loginStateLiveData?.removeObserver(fbSuccessObserver)
        facebookViewModel?.loginResultLiveData?.removeObserver(fbFailureObserver)

        googleViewModel?.loginStateLiveData?.removeObserver(googleSuccessObserver)
        googleViewModel?.loginResultLiveData?.removeObserver(googleFailureObserver)

    }

    private fun showLoadingLayout() {
        loadingLayout?.visibility = View.VISIBLE
        // bringToFront lifts the overlay above its siblings within its parent, so it covers the
        // bind and logout layouts.
        loadingLayout?.bringToFront()
    }

    private fun hideLoadingLayout() {
        loadingLayout?.visibility = View.GONE
    }

    /**
     * Opts into the notice, shows the bind layout, and only then logs the page view and event,
     * since isLogEnabled turns true once the tip is GONE.
     */
    private fun switchToVisitorLayout() {
        showPermanentNotice()
        mainLayout?.visibility = View.VISIBLE
        logoutTipLayout?.visibility = View.GONE
        logPageView()
        reportPageEvent(100043, "visitor_bind")
    }

    private fun reportPageEvent(eventType: Int, itemId: String) {
        StatisticsManager.reportSimpleItem(eventType, loginFromType, itemId)
    }

    private fun reportBindEvent(eventType: Int, itemType: String, userStatus: Int) {
        val event = StatisticsManager.getInstance().createEventForType(eventType)
        event.item_id = itemType
        event.item_type = loginFromType
        // extra_1 is "0" only when signupType is 1, so the default 0 and the value 2 both give
        // "1". user_status is whatever the caller passes: 1 on success, 2 on failure or a missing
        // result.
        event.extra_1 = if (signupType == 1) "0" else "1"
        event.user_status = userStatus.toString() + ""
        StatisticsManager.getInstance().sendOrQueue(event, false)
    }

    /**
     * Enables the notice with value 6 only when its block would be visible and the agreement is
     * still checked; otherwise nothing changes.
     */
    private fun showPermanentNotice() {
        if (NoticePermanentControl.getInstance().isSceneConfigEnabled(4) &&
            !NoticePermanentControl.getInstance().isPermanentEnabled() &&
            agreementChecked
        ) {
            NoticePermanentControl.getInstance().setPermanentEnabled(6)
        }
    }

    private fun readLoginFromType() {
        // A missing intent or extra leaves an empty string, so the "logout_tip" checks fall
        // through to the bind layout.
        loginFromType = intent?.getStringExtra("loginfromtype") ?: ""
    }

    private fun showLoginAlertDialog() {
        // Returns early so no dialog is shown on an activity that is closing.
        if (isFinishing) {
            return
        }

        // The dialog is built once and later failures just show it again, so
        // reportSimpleLaunch(100263) and setLeftAsDefault run only on the first build.
        loginAlertDialog.let {
            if (it != null) {
                it.show()
            } else {
                loginAlertDialog = ConfirmDialog(this).apply {
                    showWithResId(
                        this@BindActivity,
                        R.string.alert_google_tip_title,
                        R.string.alert_google_tip_close,
                        R.string.alert_google_tip_continue,
                        R.string.alert_google_tip_cancel,
                        2,
                        object : ConfirmDialog.ConfirmCallback {
                            // The left button retries with sendGoogleAccountLogin(null) and, as
                            // onGoogleClick does, marks the login pending and shows the overlay.
                            // The right button only reports.
                            override fun onLeft() {
                                StatisticsManager.reportItemType(100264, "0")
                                googleViewModel?.sendGoogleAccountLogin(null)
                                loginPending = true
                                showLoadingLayout()
                            }

                            override fun onRight() {
                                StatisticsManager.reportItemType(100264, "1")
                            }
                        })
                }
                loginAlertDialog?.setLeftAsDefault(false)?.show()
                StatisticsManager.reportSimpleLaunch(100263)
            }
        }
    }

    /**
     * Statistics, loginPending and the overlay are handled on every delivery. The toast and
     * finishWithSuccess(0) run only when consume() returns content, and the screen finishes
     * whichever toast enabled picks.
     */
    private val fbSuccessObserver =
        Observer<OneTimeEvent<SimpleStatus>> { t ->
            reportBindEvent(100044, "visitor_fb", 1)
            loginPending = false
            hideLoadingLayout()
            t.consume()?.let {
                if (it.enabled) {
                    showToast(R.string.layout_toast_bind_success)
                } else {
                    showToast(R.string.set_account_unbind)
                }
                finishWithSuccess(loginType = 0)
            }
        }

    /**
     * Failure leaves the screen open. When consume() yields a result, cached picks the logged-out
     * tip over the network-error message.
     */
    private val fbFailureObserver =
        Observer<OneTimeEvent<LoginResult>> { t ->
            reportBindEvent(100044, "visitor_fb", 2)
            loginPending = false
            hideLoadingLayout()
            t.consume()?.let {
                if (it.cached) {
                    showToast(R.string.login_tip_user_logout)
                } else {
                    showToast(R.string.network_error_did_you_turn_on_incognito)
                }
            }
        }

    /**
     * The value is not wrapped, so every delivery reports success and finishes with code 2,
     * whichever toast enabled selects.
     */
    private val googleSuccessObserver =
        Observer<SimpleStatus> {
            reportBindEvent(100044, "visitor_google", 1)
            loginPending = false
            hideLoadingLayout()
            if (it.enabled) {
                showToast(R.string.layout_toast_bind_success)
            } else {
                showToast(R.string.set_account_unbind)
            }
            finishWithSuccess(loginType = 2)
        }

    /**
     * The pending flag and overlay are cleared before a message is chosen, so a retry from the
     * alert dialog starts from a cleared state.
     */
    private val googleFailureObserver =
        Observer<LoginResult> {
            reportBindEvent(100044, "visitor_google", 2)
            loginPending = false
            hideLoadingLayout()
            when {
                // The alert dialog takes precedence over the cached and network-error messages.
                // GoogleLoginViewModel.notifyLoginFailed passes the "show the alert" flag as the
                // result's third value (succeeded).
                it.succeeded == true -> {
                    showLoginAlertDialog()
                }
                it.cached -> {
                    showToast(R.string.login_tip_user_logout)
                }
                else -> {
                    showToast(R.string.network_error_did_you_turn_on_incognito)
                }
            }
        }
}
