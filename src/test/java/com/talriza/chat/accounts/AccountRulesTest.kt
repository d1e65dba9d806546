/*
 * Robolectric tests of account rules: a wrong emailed code, an email that is already taken, an
 * expired session, the logged-out me tab, a suspended user's profile, and the contacts entry
 * without its permission. Each test starts from AccountRun.freshInstall and builds real screens.
 * It drives them through AccountRun's tap, open and waitFor, which idle the main looper while
 * StandIn answers on other threads. Results are checked on screen and in StandIn's log of received
 * requests and its store. The two email tests share emailEntered, which returns the login screen
 * so that open can read the activity it starts next.
 */
package com.talriza.chat.accounts

import android.view.View
import android.widget.TextView
import app.login7.EmailCheckFragment
import app.util2.AppPrefs
import com.talriza.chat.R
import com.talriza.chat.accounts.AccountRun.live
import com.talriza.chat.accounts.AccountRun.meTab
import com.talriza.chat.accounts.AccountRun.open
import com.talriza.chat.accounts.AccountRun.signedIn
import com.talriza.chat.accounts.AccountRun.tap
import com.talriza.chat.accounts.AccountRun.waitFor
import com.talriza.chat.friend.activity.FriendActivity
import com.talriza.chat.me.person.PersonActivity
import com.talriza.chat.ui.activity.home.bean.AfUserInfo
import com.talriza.chat.friend.contact.dialog.FriendContactPermissionDialog
import com.talriza.chat.me.login.common.widget.EmailUI
import com.talriza.chat.me.login.common.widget.VerificationCodeUI
import com.talriza.chat.me.login.login.like.LikeLoginActivity
import com.talriza.chat.me.login.login.phone.PhoneLoginActivity
import com.talriza.chat.me.login.login.pwd.LoginPwdActivity
import com.talriza.chat.me.login.verification.VerificationCodeActivity
import com.talriza.chat.start.AppRun
import com.talriza.chat.utils.AppPreferences
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import standin.StandIn

@RunWith(RobolectricTestRunner::class)
class AccountRulesTest {

    /**
     * Runs before every test, so no session, code-page view model or event-bus subscriber from an
     * earlier test reaches this one.
     */
    @Before
    fun server() {
        AccountRun.freshInstall()
    }

    /** The "Log in" page's email tab with [email] submitted. */
    private fun emailEntered(email: String): PhoneLoginActivity {
        // setup() takes the activity through create, start and resume, so its tabs exist before
        // the tap.
        val login = Robolectric.buildActivity(PhoneLoginActivity::class.java).setup().get()
        tap(login.findViewById(R.id.email_tab))
        // The email form sits inside EmailCheckFragment, found only after the tab tap; the !!
        // fails the test if the tab added none.
        val page = AppRun.find(login.supportFragmentManager, EmailCheckFragment::class.java)!!.requireView()
        page.findViewById<EmailUI>(R.id.email_check_input).setInputEmail(email)
        // Waits out the input's own checks before Next is tapped.
        AccountRun.typed()
        tap(page.findViewById(R.id.email_check_next_button))
        return login
    }

    @Test
    fun aWrongCodeIsRefusedAndNoAccountIsMade() {
        val login = emailEntered("nina@mail.test")
        // An address that StandIn has no user for brings up this dialog, and its positive button
        // goes on to the code page.
        waitFor("the not-registered dialog") { ShadowDialog.getLatestDialog()?.isShowing == true }
        tap(ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_positive))
        val (_, codePage) = open(login, VerificationCodeActivity::class.java)
        val code = AccountRun.mailedCode("nina@mail.test")
        // Enters a code sure to differ from the mailed one: a mailed 111111 gets 222222, and any
        // other mailed code gets 111111.
        codePage.findViewById<VerificationCodeUI>(R.id.co_code_input).setInput(if (code == "111111") "222222" else "111111")
        tap(codePage.findViewById(R.id.btn_submit))
        // StandIn logging the check request shows the submit reached it, and the idle that follows
        // lets its reply be handled before the asserts.
        waitFor("the stand-in's refusal") { StandIn.received("lannetro/user/email/code/check").isNotEmpty() }
        AppRun.idle(2)
        assertNull(shadowOf(codePage).nextStartedActivity)
        assertFalse(codePage.isFinishing)
        // A refused code leaves no users row for the address.
        assertNull(StandIn.store().find("users", "email", "nina@mail.test"))
    }

    @Test
    fun aTakenEmailGoesToPasswordLoginInsteadOfSignUp() {
        val login = emailEntered("noor@mail.test")
        // open fails by timeout unless the login screen starts LoginPwdActivity for this address.
        val (_, pwd) = open(login, LoginPwdActivity::class.java)
        assertFalse(pwd.isFinishing)
        // No code request in StandIn's log shows that sign-up never began.
        assertTrue(StandIn.received("lannetro/user/email/code/get").isEmpty())
    }

    @Test
    fun anExpiredSessionLogsOut() {
        // The session saved here carries the token "expired", which the test relies on StandIn
        // refusing.
        signedIn("10001", "expired")
        val main = AccountRun.mainScreen().get()
        meTab(main)
        waitFor("the logout") { !AppPreferences.getInstance().isLoggedIn }
        assertEquals("", AppPrefs.getInstance().loginToken)
    }

    @Test
    fun theLoggedOutMeTabAsksNoProfileAndOffersTheLoginSheet() {
        // With no signedIn call, the session cleared by freshInstall holds.
        val main = AccountRun.mainScreen().get()
        val me = meTab(main).requireView()
        // live takes the copy of the button that has a click listener, since the layout may hold
        // more than one.
        val action = live(me, R.id.action_button) as TextView
        assertEquals(main.getString(R.string.me_login), action.text.toString())
        tap(live(me, R.id.edit_button))
        open(main, LikeLoginActivity::class.java)
        // The me tab made no profile request while logged out.
        assertTrue(StandIn.received("lannetro/user/v4/me").isEmpty())
    }

    @Test
    fun aSuspendedAccountsProfileShowsOnlyTheBlockedMask() {
        signedIn("10001", "tok10001")
        // Noor has suspended her account at the server (SettingsRoutes marks the user so)
        StandIn.store().find("users", "user_id", "10005").addProperty("suspended", true)
        val from = Robolectric.buildActivity(FriendActivity::class.java).setup().get()
        PersonActivity.startPersonPageDefault(from, AfUserInfo().apply { userid = "10005"; name = "Noor Haddad" })
        val (_, person) = open(from, PersonActivity::class.java)
        // Waits up to 20 seconds for the profile reply to show the mask.
        waitFor("the blocked mask", 20) { person.findViewById<View>(R.id.account_block_mask)?.isShown == true }
        // the mask takes the taps meant for the page under it
        assertTrue(person.findViewById<View>(R.id.account_block_mask).hasOnClickListeners())
    }

    @Test
    fun withoutTheContactsPermissionThePermissionDialogShowsFirst() {
        signedIn("10001", "tok10001")
        val friends = Robolectric.buildActivity(FriendActivity::class.java).setup().get()
        AppRun.idle(2)
        // Tapping the contacts entry without the permission granted must show the dialog and start
        // no screen.
        tap(friends.findViewById(R.id.view_contacts_enter_widget))
        assertTrue(friends.supportFragmentManager.findFragmentByTag("FriendContactPermissionDialog") is FriendContactPermissionDialog)
        assertNull(shadowOf(friends).nextStartedActivity)
    }
}
