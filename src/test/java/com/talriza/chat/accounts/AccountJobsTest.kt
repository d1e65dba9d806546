/*
 * Drives whole account journeys through real activities under Robolectric: sign-up and password
 * reset by emailed code, Google and Facebook sign-in, profile, avatar and cover edits, follows,
 * likes, friend search, contacts and logout. Each step taps a view, takes over the launched page
 * with AccountRun.open, and passes finished pages' results back up the chain with returnResult,
 * innermost page first. Checks that depend on an answer from StandIn are polled with waitFor and a
 * description instead of asserted at once. Most tests end by reading the StandIn store's tables
 * and the session values kept in AppPreferences and AppPrefs.
 */
package com.talriza.chat.accounts

import android.Manifest
import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.provider.ContactsContract
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.NumberPicker
import android.widget.TextView
import app.login7.EmailCheckFragment
import com.facebook.AccessToken
import com.facebook.AccessTokenSource
import com.facebook.FacebookActivity
import com.facebook.FacebookSdk
import com.facebook.login.LoginClient
import com.facebook.login.LoginFragment
import com.google.gson.JsonObject
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.common.api.Status
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.RecyclerView
import app.person.myvideo.PersonMyVideoFragment
import app.personlike.PersonLikeFragment
import com.google.android.material.tabs.TabLayout
import com.talriza.chat.ui.customview.VideoTabLayout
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
import com.talriza.chat.me.association.relation.UserRelationActivity
import com.talriza.chat.me.edit.ProfileEditorActivity
import com.talriza.chat.me.edit.cover.CoverEditorActivity
import com.talriza.chat.ui.activity.image.CoverImageCropActivity
import com.bumptech.glide.request.SingleRequest
import java.util.Calendar
import com.talriza.chat.me.person.PersonActivity
import com.talriza.chat.me.setting.settings.SettingsActivity
import androidx.fragment.app.DialogFragment
import com.talriza.chat.me.login.birthday.LoginBirthdayActivity
import com.talriza.chat.me.login.common.widget.EmailUI
import com.talriza.chat.me.login.common.widget.PhonePwdUI
import com.talriza.chat.me.login.common.widget.VerificationCodeUI
import com.talriza.chat.me.login.login.like.LikeLoginActivity
import com.talriza.chat.me.login.login.phone.PhoneLoginActivity
import com.talriza.chat.me.login.login.pwd.LoginPwdActivity
import app.login3.LoginPwdFragment
import app.resetpwd.ResetPwdFragment
import com.talriza.chat.me.login.resetpwd.ResetPwdActivity
import com.talriza.chat.me.login.signup.SignUpLastActivity
import com.talriza.chat.me.login.verification.VerificationCodeActivity
import com.talriza.chat.start.AppRun
import com.talriza.chat.utils.AppPreferences
import app.util2.AppPrefs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import standin.StandIn

/**
 * The seed users named here are 10001 Mara Lind, 10002 Theo Brandt, 10003 Ines Okafor and 10004
 * Ravi Menon, as the ids checked after each step show, plus the registered address of user 10101.
 */
@RunWith(RobolectricTestRunner::class)
class AccountJobsTest {

    @Before
    fun server() {
        // Runs before every test; the tests that need a session call signedIn themselves
        // afterwards, and the sign-in tests start from what freshInstall leaves.
        AccountRun.freshInstall()
    }

    @After
    fun closeScreens() {
        // JUnit runs this after every test, failed ones too, so activities opened by one test are
        // not left alive into the next.
        AccountRun.closeScreens()
    }

    @Test
    fun anEmailSignUpEndsLoggedInAndTheSheetReturnsToItsCaller() {
        val email = "nina@mail.test"
        // mainScreen returns a controller whose get is the running main activity; tests that pause
        // and resume the main screen keep the controller itself.
        val main = AccountRun.mainScreen().get()
        val me = meTab(main).requireView()
        // Without a session the me tab's edit button opens the login sheet, LikeLoginActivity,
        // while the signed-in tests below get ProfileEditorActivity from the same tap.
        tap(live(me, R.id.edit_button))
        // open yields the launching intent and the started activity; the intent is kept only where
        // the page's result is handed back later with returnResult.
        val (_, sheet) = open(main, LikeLoginActivity::class.java)
        tap(sheet.findViewById(R.id.tv_visitor_bind_log_in))
        val (loginIntent, login) = open(sheet, PhoneLoginActivity::class.java)
        tap(login.findViewById(R.id.email_tab))
        // The email tab shows EmailCheckFragment inside the login activity, so its form is reached
        // through the fragment manager and not through the activity's own views.
        val page = AppRun.find(login.supportFragmentManager, EmailCheckFragment::class.java)!!.requireView()
        page.findViewById<EmailUI>(R.id.email_check_input).setInputEmail(email)
        AccountRun.typed()
        tap(page.findViewById(R.id.email_check_next_button))
        // An address not yet in the users table leads to this dialog, and its positive button goes
        // on to the code page for sign-up.
        waitFor("the not-registered dialog") { ShadowDialog.getLatestDialog()?.isShowing == true }
        tap(ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_positive))

        // the code the stand-in mailed, read as the user reads their mailbox
        val (codeIntent, codePage) = open(login, VerificationCodeActivity::class.java)
        codePage.findViewById<VerificationCodeUI>(R.id.co_code_input).setInput(AccountRun.mailedCode(email))
        tap(codePage.findViewById(R.id.btn_submit))

        // The birthday page opens its date picker at once; pressing OK without turning the wheels
        // keeps the picker's start date, which the check further down expects to be 2000-01-01.
        val (birthdayIntent, birthday) = open(codePage, LoginBirthdayActivity::class.java)
        val picker = ShadowDialog.getLatestDialog()
        tap(withText(picker.window!!.decorView, RuntimeEnvironment.getApplication().getString(android.R.string.ok)))
        tap(birthday.findViewById(com.talriza.chat.net.R.id.done_btn))
        // The birthday page hands its result to the code page, and only then does the code page
        // open the last sign-up page.
        returnResult(birthday, codePage, birthdayIntent)

        val (lastIntent, last) = open(codePage, SignUpLastActivity::class.java)
        last.findViewById<PhonePwdUI>(R.id.login_input_password).setPwd("secret12")
        tap(last.findViewById(R.id.btn_next))
        waitFor("the signed-up page to close") { last.isFinishing }
        // Results go back innermost first: last page to the code page, code page to login, login
        // to the sheet. The sheet finishes with RESULT_OK only after the login page's result
        // reaches it.
        returnResult(last, codePage, lastIntent)
        returnResult(codePage, login, codeIntent)
        returnResult(login, sheet, loginIntent)
        assertTrue(sheet.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(sheet).resultCode)

        // The new user is found by email; its user_id must match both the session behind the
        // stored login token and the user id in AppPreferences.
        val user = StandIn.store().find("users", "email", email)!!
        val userId = user.get("user_id").asString
        assertEquals(userId, StandIn.store().sessionUser(AppPrefs.getInstance().loginToken)!!.get("user_id").asString)
        assertEquals(userId, AppPreferences.getInstance().userId)
        assertTrue(AppPreferences.getInstance().isLoggedIn)
        // Polled rather than asserted: the saved birthday and the me tab's name may only be in
        // place after later answers arrive.
        waitFor("the birthday chosen on the way") { user.get("birthday").asString == "2000-01-01" }
        waitFor("the new user on the me tab") { me.findViewById<TextView>(R.id.name_text_2).text.toString() == user.get("name").asString }
    }

    @Test
    fun aPasswordResetByEmailCodeAndALoginWithTheNewPasswordEndLoggedInAndTheSheetReturnsToItsCaller() {
        val main = AccountRun.mainScreen().get()
        tap(live(meTab(main).requireView(), R.id.edit_button))
        val (_, sheet) = open(main, LikeLoginActivity::class.java)
        tap(sheet.findViewById(R.id.tv_visitor_bind_log_in))
        val (loginIntent, login) = open(sheet, PhoneLoginActivity::class.java)
        tap(login.findViewById(R.id.email_tab))
        val page = AppRun.find(login.supportFragmentManager, EmailCheckFragment::class.java)!!.requireView()
        page.findViewById<EmailUI>(R.id.email_check_input).setInputEmail("noor@mail.test")
        AccountRun.typed()
        tap(page.findViewById(R.id.email_check_next_button))
        // a registered email goes to its password page
        val (pwdIntent, pwd) = open(login, LoginPwdActivity::class.java)
        val form = AppRun.find(pwd.supportFragmentManager, LoginPwdFragment::class.java)!!.requireView()
        // forgotten: a code to the mailbox, then a new password
        tap(form.findViewById(R.id.login_forgot_tx))
        // The forgot link opens the code page for the same address, and its code is read with
        // mailedCode as at sign-up.
        val (codeIntent, codePage) = open(pwd, VerificationCodeActivity::class.java)
        codePage.findViewById<VerificationCodeUI>(R.id.co_code_input).setInput(AccountRun.mailedCode("noor@mail.test"))
        tap(codePage.findViewById(R.id.btn_submit))
        val (resetIntent, reset) = open(codePage, ResetPwdActivity::class.java)
        val resetForm = AppRun.find(reset.supportFragmentManager, ResetPwdFragment::class.java)!!.requireView()
        resetForm.findViewById<PhonePwdUI>(R.id.perv_pwd).setPwd("fresh2026")
        AccountRun.typed()
        tap(resetForm.findViewById(R.id.btn_submit))
        waitFor("the reset page to close") { reset.isFinishing }
        // The reset page's result goes to the code page and the code page's result to the password
        // page, where form still points at the same fragment view.
        returnResult(reset, codePage, resetIntent)
        returnResult(codePage, pwd, codeIntent)
        AppRun.idle(2)
        // Logging in with the new password shows the reset reached the StandIn store; the password
        // page then closes and its result travels through login to the sheet.
        form.findViewById<PhonePwdUI>(R.id.pwd_input).setPwd("fresh2026")
        AccountRun.typed()
        tap(form.findViewById(R.id.login_next_tx))
        waitFor("the password page to close") { pwd.isFinishing }
        returnResult(pwd, login, pwdIntent)
        returnResult(login, sheet, loginIntent)
        assertEquals(Activity.RESULT_OK, shadowOf(sheet).resultCode)
        // The session now belongs to 10101, the registered user, and not to a newly created one.
        assertEquals("10101", StandIn.store().sessionUser(AppPrefs.getInstance().loginToken)!!.get("user_id").asString)
        assertEquals("10101", AppPreferences.getInstance().userId)
    }

    @Test
    fun aGoogleSignInEndsLoggedInAndTheSheetReturnsToItsCaller() {
        val main = AccountRun.mainScreen().get()
        tap(live(meTab(main).requireView(), R.id.edit_button))
        val (_, sheet) = open(main, LikeLoginActivity::class.java)
        tap(sheet.findViewById(R.id.visitor_google_view_cl))
        // The sheet starts Google sign-in for a result; the shadow records that request, and its
        // intent is what receiveResult answers.
        val signIn = shadowOf(sheet).nextStartedActivityForResult
        assertTrue(signIn != null)
        // Google's sign-in page is not rebuilt: the host hands back its answer, an account
        val account = GoogleSignInAccount.zab("g-501", "id-token-501", "lena@gmail.example", null, null, null,
            null, System.currentTimeMillis() / 1000 + 3600, "g-501", HashSet())
        val answer = Intent().putExtra("googleSignInAccount", account).putExtra("googleSignInStatus", Status.RESULT_SUCCESS)
        // receiveResult hands the answer to the sheet as if the started sign-in page had returned
        // it with RESULT_OK.
        shadowOf(sheet).receiveResult(signIn.intent, Activity.RESULT_OK, answer)
        // not a visitor's account: the sheet asks before it logs in with Google instead of binding
        waitFor("the continue-with-Google dialog") { ShadowDialog.getLatestDialog()?.isShowing == true }
        // The dialog's continue text goes on with a Google login, and the sheet then finishes with
        // RESULT_OK.
        tap(withText(ShadowDialog.getLatestDialog().window!!.decorView, sheet.getString(R.string.alert_google_tip_continue)))
        waitFor("the sheet to close") { sheet.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(sheet).resultCode)

        // A user row with google_id g-501 exists afterwards, carries the account's email and is
        // the session's user.
        val user = StandIn.store().find("users", "google_id", "g-501")!!
        assertEquals("lena@gmail.example", user.get("email").asString)
        assertEquals(user.get("user_id").asString, AppPreferences.getInstance().userId)
        assertEquals(user.get("user_id").asString,
            StandIn.store().sessionUser(AppPrefs.getInstance().loginToken)!!.get("user_id").asString)
    }

    @Test
    fun aFacebookSignInEndsLoggedInAndTheSheetReturnsToItsCaller() {
        val main = AccountRun.mainScreen().get()
        tap(live(meTab(main).requireView(), R.id.edit_button))
        val (_, sheet) = open(main, LikeLoginActivity::class.java)
        tap(sheet.findViewById(R.id.visitor_facebook_view_cl))
        val signIn = shadowOf(sheet).nextStartedActivityForResult
        // The tap starts FacebookActivity for a result; its intent carries the LoginClient.Request
        // that the answer must refer to.
        assertEquals(FacebookActivity::class.java.name, signIn.intent.component!!.className)
        // Facebook's sign-in page is not rebuilt: the host hands back its answer, an account's token (no email)
        StandIn.store().table("facebook_accounts").add(JsonObject().apply {
            addProperty("access_token", "fb-token-601"); addProperty("id", "fb-601"); addProperty("name", "Omar Fb")
        })
        val request = signIn.intent.getBundleExtra(LoginFragment.REQUEST_KEY)!!
            .getParcelable<LoginClient.Request>(LoginFragment.EXTRA_REQUEST)!!
        // The token grants public_profile and lists email among the declined permissions, matching
        // an account with no email.
        val token = AccessToken("fb-token-601", FacebookSdk.getApplicationId(), "fb-601", listOf("public_profile"),
            listOf("email"), null, AccessTokenSource.FACEBOOK_APPLICATION_WEB, null, null, null)
        // createTokenResult ties the token to the original request, and the answer carries it
        // under the LoginFragment result key.
        val answer = Intent().putExtra("com.facebook.LoginFragment:Result", LoginClient.Result.createTokenResult(request, token))
        shadowOf(sheet).receiveResult(signIn.intent, Activity.RESULT_OK, answer)
        // not a visitor's account: the app asks before it logs in with a new account
        waitFor("the new-account dialog") { ShadowDialog.getLatestDialog()?.isShowing == true }
        tap(withText(ShadowDialog.getLatestDialog().window!!.decorView, sheet.getString(R.string.continue_login)))
        waitFor("the sheet to close") { sheet.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(sheet).resultCode)

        val user = StandIn.store().find("users", "facebook_id", "fb-601")!!
        assertEquals("Omar Fb", user.get("name").asString)
        assertEquals(user.get("user_id").asString, AppPreferences.getInstance().userId)
        assertEquals(user.get("user_id").asString,
            StandIn.store().sessionUser(AppPrefs.getInstance().loginToken)!!.get("user_id").asString)
    }

    @Test
    fun meTabShowsTheUserAndTheirVideosAndAnEditedNameBioAndBirthdayOnReturn() {
        // signedIn puts user 10001 with token tok10001 in place before the main screen starts, so
        // the me tab loads Mara Lind's profile.
        signedIn("10001", "tok10001")
        val screen = AccountRun.mainScreen()
        val main = screen.get()
        val me = meTab(main)
        val name = me.requireView().findViewById<TextView>(R.id.name_text_2)
        waitFor("the profile") { name.text.toString() == "Mara Lind" }
        // The expected row count comes from the videos table, so with three videos owned by 10001
        // the grid must hold five rows.
        val mine = StandIn.store().table("videos").filter { it.get("user_id").asString == "10001" }
        val grid = AppRun.find(me.childFragmentManager, PersonMyVideoFragment::class.java)!!.requireView()
            .findViewById<RecyclerView>(R.id.recycler_view)
        // the list wraps the user's videos in its loading header and footer rows
        waitFor("the user's videos") { grid.adapter?.itemCount == mine.size + 2 }

        tap(live(me.requireView(), R.id.edit_button))
        val (_, editor) = open(main, ProfileEditorActivity::class.java)
        // The main screen is paused while the editor covers it and resumed after the save, so the
        // new name checked later arrives with the resume.
        screen.pause()
        editor.findViewById<EditText>(R.id.et_name).setText("Mara L.")
        editor.findViewById<EditText>(R.id.et_bio).setText("Night trains and street food")
        // the birthday picker's wheels (year, month, day) turned to 1990-01-01, then its OK
        tap(editor.findViewById(R.id.tv_birthday))
        val picker = ShadowDialog.getLatestDialog().window!!.decorView
        val wheels = AccountRun.all(picker, NumberPicker::class.java)
        wheels[0].value = 1990
        wheels[1].value = 1
        wheels[2].value = 1
        tap(withText(picker, editor.getString(android.R.string.ok)))
        waitFor("the picked birthday") { editor.findViewById<TextView>(R.id.tv_birthday).text.toString() == "1990-01-01" }
        // tv_right_action saves; once the editor finishes, the users row for 10001 holds the new
        // name, bio and birthday.
        tap(editor.findViewById(com.talriza.chat.net.R.id.tv_right_action))
        waitFor("the saved profile") { editor.isFinishing }
        val row = StandIn.store().find("users", "user_id", "10001")
        assertEquals("Mara L.", row.get("name").asString)
        assertEquals("Night trains and street food", row.get("bio").asString)
        assertEquals("1990-01-01", row.get("birthday").asString)
        screen.resume()
        waitFor("the new name") { name.text.toString() == "Mara L." }
        // the layout holds a second, unused copy of these views
        val shown = { id: Int -> AccountRun.all(me.requireView(), TextView::class.java).filter { it.id == id }.map { it.text.toString() } }
        assertTrue("Night trains and street food" in shown(R.id.bio_text))
        // The age shown is the current year minus 1990, so in any year N the age text must hold N
        // minus 1990.
        assertTrue("${Calendar.getInstance().get(Calendar.YEAR) - 1990}" in shown(R.id.age_text))
    }

    @Test
    fun aPictureFromTheDeviceBecomesTheProfilePictureAtTheStandIn() {
        signedIn("10001", "tok10001")
        // devicePicture supplies the Uri that the picker's answer carries back to the editor.
        val picture = AccountRun.devicePicture()
        val main = AccountRun.mainScreen().get()
        tap(live(meTab(main).requireView(), R.id.edit_button))
        val (_, editor) = open(main, ProfileEditorActivity::class.java)
        tap(editor.findViewById(R.id.civ_avatar))
        // tv_option_1 in the chooser dialog starts a picker for a result, which is answered with
        // the picture's Uri.
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_option_1))
        val pick = shadowOf(editor).nextStartedActivityForResult
        shadowOf(editor).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(picture))
        // The editor's avatarUrl field is read by reflection before and after the upload; its
        // change, together with a request to app/file/upload, marks that the answer arrived.
        val address = ProfileEditorActivity::class.java.getDeclaredField("avatarUrl").apply { isAccessible = true }
        val before = address.get(editor)
        // the crop page's done: the cropped square is uploaded
        tap(shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView.findViewById(R.id.flDone))
        // the user waits for the answer before saving: the page then holds the uploaded picture's address
        waitFor("the upload's answer") { StandIn.received("app/file/upload").isNotEmpty() && address.get(editor) != before }
        tap(editor.findViewById(com.talriza.chat.net.R.id.tv_right_action))
        waitFor("the saved profile") { editor.isFinishing }
        val avatar = StandIn.store().find("users", "user_id", "10001").get("avatar_url").asString
        // The saved avatar must lie under the StandIn store's file root and not end in cover.png;
        // the address itself is the failure message.
        assertTrue(avatar, avatar.startsWith(StandIn.store().fileUrl("")) && !avatar.endsWith("cover.png"))
    }

    @Test
    fun aCoverPickedFromTheDeviceIsUploadedAndShowsOnTheMeTabOnReturn() {
        signedIn("10001", "tok10001")
        val picture = AccountRun.devicePicture()
        val screen = AccountRun.mainScreen()
        val main = screen.get()
        val me = meTab(main).requireView()
        waitFor("the profile") { me.findViewById<TextView>(R.id.name_text_2).text.toString() == "Mara Lind" }
        val cover = me.findViewById<ImageView>(R.id.cover_image_2)
        // Tapping the me tab's cover image opens CoverEditorActivity.
        tap(cover)
        val (_, editor) = open(main, CoverEditorActivity::class.java)
        screen.pause()
        tap(editor.findViewById(R.id.tv_edit))
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_option_1))
        val pick = shadowOf(editor).nextStartedActivityForResult
        shadowOf(editor).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(picture))
        // the crop page shows the picture; its done crops the strip, which is uploaded and set as the cover
        val (cropIntent, crop) = open(editor, CoverImageCropActivity::class.java)
        waitFor("the picture to crop") { crop.findViewById<ImageView>(R.id.iv_face_image).drawable != null }
        tap(crop.findViewById(R.id.tv_skip))
        returnResult(crop, editor, cropIntent)
        val user = StandIn.store().find("users", "user_id", "10001")
        // The new cover's address starts with the file root followed by upload-, which tells the
        // uploaded file apart from an address without that prefix.
        waitFor("the new cover at the stand-in") { user.get("cover_url").asString.startsWith(StandIn.store().fileUrl("upload-")) }
        tap(editor.findViewById(R.id.close_icon))
        screen.resume()
        // the me tab's cover now loads the uploaded file
        val shown = { (cover.getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag) as? SingleRequest<*>)
            ?.let { SingleRequest::class.java.getDeclaredField("model").apply { isAccessible = true }.get(it) } }
        waitFor("the new cover on the me tab") { shown() == user.get("cover_url").asString }
    }

    @Test
    fun anotherUsersProfileFromTheFollowerListShowsTheirDetailsAndAFollowThereAndInTheirFollowingListReachesTheStandIn() {
        signedIn("10001", "tok10001")
        val main = AccountRun.mainScreen().get()
        val me = meTab(main).requireView()
        // Mara follows Theo; the me tab's follower count opens the follower list (Ines follows 10001)
        waitFor("the me tab's following count") { number(live(me, R.id.likes_count_text) as TextView) == 1 }
        tap(live(me, R.id.following_count_text))
        val (_, followers) = open(main, UserRelationActivity::class.java)
        waitFor("the follower list") { "Ines Okafor" in texts(followers.window.decorView) }
        // inesFollow is a lambda so that each call looks the row up again, since RecyclerView may
        // rebind its row views to other items after a refresh.
        val inesFollow = { row(withText(followers.window.decorView, "Ines Okafor")).findViewById<View>(R.id.btn_follow) }
        assertEquals(View.VISIBLE, inesFollow().visibility)
        // clickable climbs from the name to the nearest view with a click listener, so the tap
        // reaches whatever opens the profile.
        tap(clickable(withText(followers.window.decorView, "Ines Okafor")))
        val (_, person) = open(followers, PersonActivity::class.java)
        val page = person.window.decorView
        waitFor("Ines's profile") { "Ines Okafor" in texts(page) }
        // nobody follows Ines in the seed
        waitFor("Ines's follower count") { number(live(page, R.id.txt_follower_num) as TextView) == 0 }

        // fl_follow on the profile follows Ines, user 10003, and the follows table is polled until
        // the row appears.
        tap(live(page, R.id.fl_follow))
        waitFor("the follow at the stand-in") {
            StandIn.store().table("follows").any { it.get("user_id").asString == "10001" && it.get("follow_user_id").asString == "10003" }
        }
        waitFor("Ines's new follower count") { number(live(page, R.id.txt_follower_num) as TextView) == 1 }
        // the follower list behind and the me tab take the follow too
        waitFor("Ines's row in the follower list followed") { inesFollow().visibility == View.GONE }
        waitFor("the me tab's new following count") { number(live(me, R.id.likes_count_text) as TextView) == 2 }
        // A follow also leaves a notice of type follow for 10003 from 10001; it is asserted
        // directly once the waits above have passed.
        assertTrue(StandIn.store().table("notices").any {
            it.get("user_id").asString == "10003" && it.get("from_user_id").asString == "10001" && it.get("type").asString == "follow"
        })

        // Ines's following count opens her following list (she follows Ravi), where Mara follows him too
        tap(live(page, R.id.txt_following_num))
        val (_, following) = open(person, UserRelationActivity::class.java)
        waitFor("Ines's following list") { "Ravi Menon" in texts(following.window.decorView) }
        val list = following.findViewById<RecyclerView>(R.id.following_recycler)
        // ravi scans the list's attached children for the row holding Ravi Menon; first throws if
        // no laid-out row holds that name.
        val ravi = { (0 until list.childCount).map { list.getChildAt(it) }.first { "Ravi Menon" in texts(it) } }
        tap(ravi().findViewById(R.id.btn_follow))
        waitFor("the follow from the list at the stand-in") {
            StandIn.store().table("follows").any { it.get("user_id").asString == "10001" && it.get("follow_user_id").asString == "10004" }
        }
        // a followed row shows no follow button
        waitFor("Ravi's row followed") { ravi().findViewById<View>(R.id.btn_follow).visibility == View.GONE }

        // one's own following list, from the me tab's following count, drops Ines once she is unfollowed on her profile
        tap(live(me, R.id.likes_count_text))
        val (_, mine) = open(main, UserRelationActivity::class.java)
        waitFor("one's own following list") { "Ines Okafor" in texts(mine.window.decorView) }
        // The profile page is still alive behind the lists, so its follow button is tapped again
        // to unfollow, and tv_right in the confirm dialog accepts.
        tap(live(page, R.id.fl_follow))
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_right))
        waitFor("the unfollow at the stand-in") {
            StandIn.store().table("follows").none { it.get("user_id").asString == "10001" && it.get("follow_user_id").asString == "10003" }
        }
        waitFor("Ines gone from one's own following list", 30) { "Ines Okafor" !in texts(mine.window.decorView) }
    }

    @Test
    fun anotherUsersLikesTabListsTheVideosTheyLiked() {
        signedIn("10001", "tok10001")
        val main = AccountRun.mainScreen().get()
        val me = meTab(main).requireView()
        waitFor("the me tab's following count") { number(live(me, R.id.likes_count_text) as TextView) == 1 }
        tap(live(me, R.id.likes_count_text))
        val (_, following) = open(main, UserRelationActivity::class.java)
        waitFor("the following list") { "Theo Brandt" in texts(following.window.decorView) }
        tap(clickable(withText(following.window.decorView, "Theo Brandt")))
        val (_, person) = open(following, PersonActivity::class.java)
        waitFor("Theo's profile") { "Theo Brandt" in texts(person.window.decorView) }
        // Of the VideoTabLayouts on the page the first shown one is used, and tab index 1 of its
        // inner TabLayout opens the likes list.
        val tabs = AccountRun.all(person.window.decorView, VideoTabLayout::class.java).first { it.isShown }
        tap(AccountRun.all(tabs, TabLayout::class.java)[0].getTabAt(1)!!.view)
        // Theo liked 20001 and 20005; the list wraps them in its loading header and footer rows
        val list = AppRun.find(person.supportFragmentManager, PersonLikeFragment::class.java)!!.requireView()
            .findViewById<RecyclerView>(R.id.recycler_view)
        waitFor("Theo's liked videos") { list.adapter?.itemCount == 4 }
        // The last request to the likes path carried otherid 10002, so the list was asked for
        // Theo's likes and not the signed-in user's.
        assertEquals("10002", StandIn.received("lannetro/video/v3/users/likes").last().query("otherid"))
    }

    @Test
    fun loggingOutInSettingsClearsTheSessionAndTheMeTabShowsLoggedOut() {
        signedIn("10001", "tok10001")
        val main = AccountRun.mainScreen().get()
        val me = meTab(main).requireView()
        waitFor("the profile") { me.findViewById<TextView>(R.id.name_text_2).text.toString() == "Mara Lind" }
        tap(main.findViewById(R.id.settings_button))
        val (_, settings) = open(main, SettingsActivity::class.java)
        tap(settings.findViewById(R.id.settings_logoutRow))
        // The logout confirmation is a DialogFragment tagged logout_dialog, and its button is
        // found by the logout text.
        val dialog = settings.supportFragmentManager.findFragmentByTag("logout_dialog") as DialogFragment
        tap(withText(dialog.requireView(), settings.getString(R.string.logout)))

        // Settings finishes right after the tap, without a wait, and every session value below is
        // read at once.
        assertTrue(settings.isFinishing)
        val prefs = AppPreferences.getInstance()
        assertEquals("", AppPrefs.getInstance().loginToken)
        assertEquals("", prefs.getVshowString("myuserid", ""))
        assertEquals(-1, prefs.loginTypeValue)
        assertFalse(prefs.getVshowString("myuserinfo", "").contains("Mara"))
        assertFalse(prefs.isLoggedIn)
        // With no one signed in, the me tab's action button shows the me_login text.
        assertEquals(main.getString(R.string.me_login), (live(me, R.id.action_button) as TextView).text.toString())
    }

    /**
     * Returns the first run of digits in the text as an Int, or null when there is none, so "12
     * Following" gives 12 and a text with no digits never equals a count.
     */
    private fun number(view: TextView) = Regex("\\d+").find(view.text)?.value?.toInt()

    /** The list row that holds [view]. */
    private fun row(view: View): View = if (view.parent is RecyclerView) view else row(view.parent as View)

    /** The nearest view from [view] up that takes taps (a list row around its name). */
    private fun clickable(view: View): View {
        // Starts at the view itself, so a view with its own listener is returned unchanged.
        var v: View = view
        while (!v.hasOnClickListeners()) v = v.parent as View
        return v
    }

    @Test
    fun theFriendsListAndItsSearchShowTheStandInsFriends() {
        signedIn("10001", "tok10001")
        val main = AccountRun.mainScreen().get()
        // FriendActivity.launch starts the page from main, and open then takes over the started
        // activity.
        FriendActivity.launch(main)
        val (_, friends) = open(main, FriendActivity::class.java)
        // friends are the users who follow back: Theo, not Ines, who only follows 10001
        waitFor("the friends list") { "Theo Brandt" in texts(friends.window.decorView) }
        assertFalse("Ines Okafor" in texts(friends.window.decorView))

        // the search asks the stand-in with the typed text: a friend's name finds him, another name finds no friend
        val search = friends.findViewById<SearchView>(R.id.search_view)
        // found is the search result list, and the checks below read only its texts.
        val found = friends.findViewById<View>(R.id.search_recyclerview)
        search.setQuery("Theo", false)
        waitFor("Theo found") { "Theo Brandt" in texts(found) }
        search.setQuery("Ravi", false)
        // The Ravi check needs both a chatfriend request with keyword Ravi at the StandIn store
        // and Theo gone from the results, so a stale result list cannot pass it.
        waitFor("the search for Ravi to find no friend") {
            StandIn.received("vshow/users/chatfriend").any { it.query("keyword") == "Ravi" } && "Theo Brandt" !in texts(found)
        }
    }

    @Test
    fun theContactsPageListsTheStandInsMatchAndAFollowThereStandsAtTheStandIn() {
        signedIn("10001", "tok10001")
        val main = AccountRun.mainScreen().get()
        // READ_CONTACTS is granted before the contacts page opens, so the page can read the phone
        // book without a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS)
        FriendActivity.launch(main)
        val (_, friends) = open(main, FriendActivity::class.java)
        tap(friends.findViewById(R.id.view_contacts_enter_widget))
        val (_, contacts) = open(friends, FriendContactActivity::class.java)
        // Mara's phone book at the stand-in holds Ines's number; Mara does not follow her yet
        waitFor("the contacts match") { "Ines Okafor" in texts(contacts.window.decorView) }
        // follow looks the row up anew on each call, since the list may rebind its rows after the
        // follow.
        val follow = { row(withText(contacts.window.decorView, "Ines Okafor")).findViewById<TextView>(R.id.tv_follow) }
        tap(follow())
        waitFor("the follow at the stand-in") {
            StandIn.store().table("follows").any { it.get("user_id").asString == "10001" && it.get("follow_user_id").asString == "10003" }
        }
        // In this list a followed row keeps tv_follow and changes its text to the followed string,
        // while the relation lists above hide the button.
        waitFor("Ines's row followed") { follow().text.toString() == contacts.getString(R.string.followed) }
    }
}
