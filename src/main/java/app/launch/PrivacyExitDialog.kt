/*
 * Second consent screen, shown after the first refusal. It reuses PrivacyDialog's flow with its
 * own layout, description and event ids, and finishes the activity on refusal.
 */
package app.launch

import com.talriza.chat.net.R
import com.talriza.chat.ui.activity.LaunchActivity

class PrivacyExitDialog(context: LaunchActivity) : PrivacyDialog(context) {
    private val launchActivity = context
    override fun onExitClick() {
        reportEvent("2", "3",this.variant)
        dismiss()
        launchActivity.finish()
    }

    override fun getDescriptionResId(): Int {
        return R.string.agreement_description_two
    }

    /**
     * Runs from the base constructor, before this class's launchActivity is set, so it uses only
     * base members.
     */
    override fun getLayoutRes(): Int {
        reportEvent("3", null, this.variant)
        return R.layout.dialog_privacy_two
    }

    override fun reportShown() {
        reportEvent("2", "4", this.variant)
    }

}
