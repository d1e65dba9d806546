/*
 * Receives the trigger type each time ScoreManager allows a rating prompt.
 */
package com.talriza.chat.base.score.internal;

public interface ScoreListener {
    void onScoreTriggered(int scoreType);
}
