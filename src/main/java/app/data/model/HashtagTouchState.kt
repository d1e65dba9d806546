/*
 * Carries one boolean, copied from the constructor argument into the read-only hashtagTouch
 * property.
 */
package app.data.model

class HashtagTouchState(isHashtagTouch:Boolean){
    val hashtagTouch = isHashtagTouch
}
