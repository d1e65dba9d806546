/*
 * Declares an empty singleton object that has no members.
 */
package com.talriza.chat.net

object UserVideoManager {

}
