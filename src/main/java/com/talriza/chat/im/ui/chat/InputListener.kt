/*
 * Gesture callbacks fired by `IMChatRecyclerView`.
 */
package com.talriza.chat.im.ui.chat

interface InputListener{
    fun onTouchReleased()
    fun onSwipeUpAtBottom()
}
