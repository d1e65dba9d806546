package com.talriza.chat.me.login.login.like

import com.talriza.chat.me.login.bind.BindActivity

/**
 * The login sheet that LoginLauncher opens when an action needs an account: the same Facebook /
 * Google / phone / email choices as BindActivity, which reads the "loginfromtype" extra and ends
 * with RESULT_OK once the user is logged in.
 */
class LikeLoginActivity : BindActivity()
