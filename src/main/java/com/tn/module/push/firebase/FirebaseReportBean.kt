/*
 * Serializable JSON body for reporting the FCM token, user id and language.
 */
package com.tn.module.push.firebase

import androidx.annotation.Keep
import java.io.Serializable

@Keep
class FirebaseReportBean : Serializable {
    var firebase_token: String? = null
    var user_id: String? = null
    var language: String? = null
}
