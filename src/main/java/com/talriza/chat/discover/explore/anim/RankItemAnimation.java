package com.talriza.chat.discover.explore.anim;

import androidx.recyclerview.widget.DefaultItemAnimator;

/**
 * Item animator of the ranking boards (ExplorerRankingActivity): rows fade and move when a board
 * is switched or its entries change.
 */
public class RankItemAnimation extends DefaultItemAnimator {
}
