package com.talriza.chat.accounts

import android.Manifest
import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.provider.ContactsContract
import android.view.View
import android.widget.EditText
import android.widget.TextView
import app.login7.EmailCheckFragment
import androidx.recyclerview.widget.RecyclerView
import app.person.myvideo.PersonMyVideoFragment
import com.talriza.chat.R
import com.talriza.chat.accounts.AccountRun.live
import com.talriza.chat.accounts.AccountRun.meTab
import com.talriza.chat.accounts.AccountRun.open
import com.talriza.chat.accounts.AccountRun.returnResult
import com.talriza.chat.accounts.AccountRun.signedIn
import com.talriza.chat.accounts.AccountRun.tap
import com.talriza.chat.accounts.AccountRun.texts
import com.talriza.chat.accounts.AccountRun.withText
import com.talriza.chat.friend.activity.FriendActivity
import com.talriza.chat.friend.contact.FriendContactActivity
import com.talriza.chat.accounts.AccountRun.waitFor
import com.talriza.chat.me.edit.ProfileEditorActivity
import com.talriza.chat.me.login.birthday.LoginBirthdayActivity
import com.talriza.chat.me.login.common.widget.EmailUI
import com.talriza.chat.me.login.common.widget.PhonePwdUI
import com.talriza.chat.me.login.common.widget.VerificationCodeUI
import com.talriza.chat.me.login.login.like.LikeLoginActivity
import com.talriza.chat.me.login.login.phone.PhoneLoginActivity
import com.talriza.chat.me.login.signup.SignUpLastActivity
import com.talriza.chat.me.login.verification.VerificationCodeActivity
import com.talriza.chat.start.AppRun
import com.talriza.chat.utils.AppPreferences
import app.util2.AppPrefs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import standin.StandIn

@RunWith(RobolectricTestRunner::class)
class AccountJobsTest {

    @Before
    fun server() {
        AccountRun.freshInstall()
    }

    @Test
    fun anEmailSignUpEndsLoggedInAndTheSheetReturnsToItsCaller() {
        val email = "nina@mail.test"
        val main = AccountRun.mainScreen().get()
        tap(live(meTab(main).requireView(), R.id.edit_button))
        val (_, sheet) = open(main, LikeLoginActivity::class.java)
        tap(sheet.findViewById(R.id.tv_visitor_bind_log_in))
        val (loginIntent, login) = open(sheet, PhoneLoginActivity::class.java)
        tap(login.findViewById(R.id.email_tab))
        val page = AppRun.find(login.supportFragmentManager, EmailCheckFragment::class.java)!!.requireView()
        page.findViewById<EmailUI>(R.id.email_check_input).setInputEmail(email)
        AccountRun.typed()
        tap(page.findViewById(R.id.email_check_next_button))
        waitFor("the not-registered dialog") { ShadowDialog.getLatestDialog()?.isShowing == true }
        tap(ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_positive))

        // the code the stand-in mailed, read as the user reads their mailbox
        val (codeIntent, codePage) = open(login, VerificationCodeActivity::class.java)
        waitFor("the emailed code") { StandIn.store().find("email_codes", "email", email) != null }
        codePage.findViewById<VerificationCodeUI>(R.id.co_code_input)
            .setInput(StandIn.store().find("email_codes", "email", email).get("code").asString)
        tap(codePage.findViewById(R.id.btn_submit))

        val (birthdayIntent, birthday) = open(codePage, LoginBirthdayActivity::class.java)
        val picker = ShadowDialog.getLatestDialog()
        tap(withText(picker.window!!.decorView, RuntimeEnvironment.getApplication().getString(android.R.string.ok)))
        tap(birthday.findViewById(com.talriza.chat.net.R.id.done_btn))
        returnResult(birthday, codePage, birthdayIntent)

        val (lastIntent, last) = open(codePage, SignUpLastActivity::class.java)
        last.findViewById<PhonePwdUI>(R.id.login_input_password).setPwd("secret12")
        tap(last.findViewById(R.id.btn_next))
        waitFor("the signed-up page to close") { last.isFinishing }
        returnResult(last, codePage, lastIntent)
        returnResult(codePage, login, codeIntent)
        returnResult(login, sheet, loginIntent)
        assertTrue(sheet.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(sheet).resultCode)

        val user = StandIn.store().find("users", "email", email)!!
        val userId = user.get("user_id").asString
        assertEquals(userId, StandIn.store().sessionUser(AppPrefs.getInstance().loginToken)!!.get("user_id").asString)
        assertEquals(userId, AppPreferences.getInstance().userId)
        assertTrue(AppPreferences.getInstance().isLoggedIn)
        waitFor("the birthday chosen on the way") { user.get("birthday").asString == "2000-01-01" }
    }

    @Test
    fun meTabShowsTheUserAndTheirVideosAndAnEditedNameOnReturn() {
        signedIn("10001", "tok10001")
        val screen = AccountRun.mainScreen()
        val main = screen.get()
        val me = meTab(main)
        val name = me.requireView().findViewById<TextView>(R.id.name_text_2)
        waitFor("the profile") { name.text.toString() == "Mara Lind" }
        val mine = StandIn.store().table("videos").filter { it.get("user_id").asString == "10001" }
        val grid = AppRun.find(me.childFragmentManager, PersonMyVideoFragment::class.java)!!.requireView()
            .findViewById<RecyclerView>(R.id.recycler_view)
        // the list wraps the user's videos in its loading header and footer rows
        waitFor("the user's videos") { grid.adapter?.itemCount == mine.size + 2 }

        tap(live(me.requireView(), R.id.edit_button))
        val (_, editor) = open(main, ProfileEditorActivity::class.java)
        screen.pause()
        editor.findViewById<EditText>(R.id.et_name).setText("Mara L.")
        tap(editor.findViewById(com.talriza.chat.net.R.id.tv_right_action))
        waitFor("the saved profile") { editor.isFinishing }
        assertEquals("Mara L.", StandIn.store().find("users", "user_id", "10001").get("name").asString)
        screen.resume()
        waitFor("the new name") { name.text.toString() == "Mara L." }
    }

    @Test
    fun theFriendsListShowsTheStandInsFriends() {
        signedIn("10001", "tok10001")
        val main = AccountRun.mainScreen().get()
        FriendActivity.launch(main)
        val (_, friends) = open(main, FriendActivity::class.java)
        // friends are the users who follow back: Theo, not Ines, who only follows 10001
        waitFor("the friends list") { "Theo Brandt" in texts(friends.window.decorView) }
        assertFalse("Ines Okafor" in texts(friends.window.decorView))
    }
}
