/*
 * Shows the launch privacy consent dialog on a LaunchActivity, with agree and refuse buttons and a
 * description whose service and privacy phrases become clickable links to WebViewActivity. The
 * constructor builds the whole view at once and calls the open getLayoutRes() and
 * getDescriptionResId(), so subclasses change the layout, text and reported events by overriding
 * these hooks. Agreeing stores the consent flag, sends statistics events and lets the activity
 * continue launching. Refusing closes this dialog and shows PrivacyExitDialog, whose own refusal
 * finishes the activity. Two back presses within two seconds also finish it.
 */
package app.launch

import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.dialog3.SafeDialog
import com.talriza.chat.LaunchSharePreferenceUtils
import com.talriza.chat.data.StatisticsManager
import com.talriza.chat.net.R
import com.talriza.chat.ui.activity.LaunchActivity
import com.talriza.chat.ui.activity.WebViewActivity
import app.util2.NetworkUtils2
import app.util2.ToastUtils2

open class PrivacyDialog(context: LaunchActivity) : SafeDialog(context, R.style.TNDialog){

    /**
     * Kept as LaunchActivity so that resolveAndLaunch(), finish() and startActivity() can be
     * called on it.
     */
    private val launchActivity = context
    /**
     * Time of the last back press that showed the exit toast; it stays 0 until then, so the first
     * press never exits.
     */
    private var lastBackPressTime = 0L
    /**
     * Fixed at "B", so getLayoutRes() always takes its else branch, and this value goes into
     * extra_2 of each reportEvent call. It is declared before init, so it is already set when
     * initView() reads it.
     */
    val variant = "B"

    /**
     * Runs initView() during construction, so any override of getLayoutRes() or
     * getDescriptionResId() runs before the subclass's own properties are initialised and must not
     * read them.
     */
    init {
        initView()
    }

    private fun initView() {
        setContentView(getLayoutRes())
        val window = window
        if (window != null) {
            window.setGravity(Gravity.CENTER)
            val layoutParams = window.attributes
            if (layoutParams != null) {
                layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT
            }
            window.setBackgroundDrawableResource(R.color.transparent)
        }
        // Only the buttons or the back key close the dialog; touches outside it are ignored.
        setCanceledOnTouchOutside(false)

        findViewById<TextView>(R.id.tv_agree).setOnClickListener {
            onAgree()
        }

        findViewById<TextView>(R.id.tv_refuse).setOnClickListener {
            onExitClick()
        }

        val mTvDesc = findViewById<TextView>(R.id.tv_privacy)

        val privacy = context.getString(R.string.launch_welcome_privacy)
        val service = context.getString(R.string.launch_welcome_service)

        // The format string takes the service phrase as its first argument and the privacy phrase
        // as its second.
        val strDesc = context.getString(getDescriptionResId(), service, privacy)
        val spannableString = SpannableStringBuilder(strDesc)
        // Only the first case-sensitive match of each phrase is linked. Both phrases must appear
        // in the formatted text, because a missing one gives index -1 and setSpan throws.
        val privacyIndex = strDesc.indexOf(privacy, 0, false)
        val termsOfServiceIndex = strDesc.indexOf(service, 0, false)
        val privacyStripSpan = PrivacyLinkSpan(mTvDesc, this)
        val termsOfServiceLinkSpan = TermsLinkSpan(mTvDesc, this)
        spannableString.setSpan(privacyStripSpan,
                privacyIndex,
                privacyIndex + privacy.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        spannableString.setSpan(termsOfServiceLinkSpan,
                termsOfServiceIndex,
                termsOfServiceIndex + service.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        mTvDesc.text = spannableString
        // LinkMovementMethod is what lets the spans receive clicks.
        mTvDesc.movementMethod = LinkMovementMethod.getInstance()
    }

    /**
     * Sends a consent event whose item_id is the device ID, queued through sendOrQueue like the
     * other events.
     */
    private fun reportAgreement() {
        val event = StatisticsManager.getInstance()
                .createEventForType(100331)
        event.item_id = LaunchSharePreferenceUtils.getDeviceId(context)
        event.item_type = "Privacy_Authorization"
        event.extra_1 = "v-20220601"
        event.extra_2 = "v-20220601"
        StatisticsManager.getInstance().sendOrQueue(event, true)
    }

    /**
     * The dialog closes first. Then the shown-event hook and the consent event are sent, and the
     * consent flag is stored as 1; only after that does the activity resume launching.
     * PrivacyExitDialog inherits this unchanged and differs only through reportShown().
     */
    open fun onAgree() {
        dismiss()
        reportShown()
        reportAgreement()
        LaunchSharePreferenceUtils.setAgreePrivacy(1)
        launchActivity.resolveAndLaunch()
    }

    /**
     * Reports item type "1" whenever it is called; initView() calls it once per dialog.
     */
    open fun getLayoutRes():Int{
        return when(variant){
            "A" ->{
                reportEvent("1", null, variant)
                R.layout.dialog_l1_privacy
            }
            else->{
                reportEvent("1", null, variant)
                R.layout.dialog_l2_privacy
            }
        }
    }

    /**
     * Builds one 100332 event. A null itemId becomes an empty string, extra_1 is the device ID and
     * extra_2 is the passed variant; the second apply sends the event.
     */
    fun reportEvent(itemType: String, itemId:String?, extra2:String) {
        StatisticsManager.getInstance().createEventForType(100332)
            .apply {
                item_type = itemType
                item_id = itemId ?: ""
                extra_1 = LaunchSharePreferenceUtils.getDeviceId(context)
                extra_2 = extra2
            }
            .apply {
                StatisticsManager.getInstance().sendOrQueue(this, true)
            }
    }

    /**
     * Reports item type "2" with id "1", then replaces this dialog with PrivacyExitDialog instead
     * of closing the app.
     */
    open fun onExitClick(){
        dismiss()
        reportEvent("2", "1", variant)
        PrivacyExitDialog(launchActivity).show()
    }

    /**
     * Opens the privacy page; it matches TermsLinkSpan except for the address it passes.
     */
    class PrivacyLinkSpan(private var textView: TextView, private val dialog: PrivacyDialog) : ClickableSpan() {

        override fun onClick(widget: View) {
            // Making the highlight transparent keeps the clicked link from showing a colored
            // background.
            textView.highlightColor = ContextCompat.getColor(dialog.context, com.talriza.chat.net.R.color.transparent)
            // Without a network, a toast is shown and the page is not opened.
            if (!NetworkUtils2.isNetworkAvailable(dialog.context)) {
                ToastUtils2.getInstance().showToast(dialog.launchActivity, com.talriza.chat.net.R.string.base_network_unavailable)
                return
            }
            try {
                val intent = Intent(dialog.context, WebViewActivity::class.java)
                // The page address travels in the bannerhtmlurl extra.
                intent.putExtra("bannerhtmlurl", "https://policies.example/aboutus/privacy")
                dialog.launchActivity.startActivity(intent)
            } catch (exception: ActivityNotFoundException) {
                exception.message
            }

        }

        /**
         * Draws the link in a fixed color with an underline. Underline thickness is set only on
         * API 29 and later, where TextPaint has that property.
         */
        override fun updateDrawState(ds: TextPaint) {
            val color = Color.parseColor("#4C9FFE")
            ds.color = color
            ds.linkColor = color
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ds.underlineThickness = 0.5f
            }
            ds.isUnderlineText = true
        }
    }

    /**
     * Same flow as PrivacyLinkSpan, but it opens the terms page.
     */
    class TermsLinkSpan(private var textView: TextView, private val dialog: PrivacyDialog) : ClickableSpan() {
        override fun onClick(widget: View) {
            textView.highlightColor = ContextCompat.getColor(dialog.context, com.talriza.chat.net.R.color.transparent)
            if (!NetworkUtils2.isNetworkAvailable(dialog.context)) {
                ToastUtils2.getInstance().showToast(dialog.launchActivity, com.talriza.chat.net.R.string.base_network_unavailable)
                return
            }
            try {
                val intent = Intent(dialog.context, WebViewActivity::class.java)
                intent.putExtra("bannerhtmlurl", "https://policies.example/aboutus/terms")
                dialog.launchActivity.startActivity(intent)
            } catch (exception: ActivityNotFoundException) {
                exception.message
            }
        }

        override fun updateDrawState(ds: TextPaint) {
            val color = Color.parseColor("#4C9FFE")
            ds.color = color
            ds.linkColor = color
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ds.underlineThickness = 0.5f
            }
            ds.isUnderlineText = true
        }
    }

    /**
     * Example: a press at time t shows the toast and stores t. A second press at t+1500 ms is
     * under 2000, so the dialog closes and the activity finishes. A press at t+2500 ms instead
     * stores the new time and shows the toast again.
     */
    override fun onBackPressed() {
        if (System.currentTimeMillis() - lastBackPressTime < 2000) {
            dismiss()
            launchActivity.finish()
        } else {
            lastBackPressTime = System.currentTimeMillis()
            ToastUtils2.getInstance().showToast(launchActivity, R.string.tap_back_again_to_exit)
        }
    }

    /**
     * Hook for the description format string; it must keep two placeholders, for the service
     * phrase and the privacy phrase.
     */
    open fun getDescriptionResId(): Int {
        return R.string.agreement_description_l2
    }

    /**
     * Hook called from onAgree(); the base version sends item id "2".
     */
    open fun reportShown() {
        reportEvent("2", "2", variant)
    }
}
