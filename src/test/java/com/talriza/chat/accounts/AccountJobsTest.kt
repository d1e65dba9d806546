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
