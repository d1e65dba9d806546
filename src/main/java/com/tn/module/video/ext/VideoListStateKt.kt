package com.tn.module.video.ext

import com.tn.module.video.fragment.VideoListFragment

/**
 * Each check compares pageType with a single fixed value.
 */
fun VideoListFragment.isState1(): Boolean = pageType == 1

fun VideoListFragment.isState4(): Boolean = pageType == 4

fun VideoListFragment.isState3(): Boolean = pageType == 3

fun VideoListFragment.isState2(): Boolean = pageType == 2

/** The home feed (popular tab). */
fun VideoListFragment.isHomeSource(): Boolean = pageType == 1

fun VideoListFragment.isPopularTab(): Boolean = isHomeSource()

fun VideoListFragment.isPopularFeed(): Boolean = isHomeSource()

fun VideoListFragment.isMainFeed(): Boolean = isHomeSource()

/** A list opened at a chosen item (a user's videos). */
fun VideoListFragment.isLocateSource(): Boolean = pageType == 2

/** A single video page that loads no more (an incentive task video). */
fun VideoListFragment.isSinglePageSource(): Boolean = pageType == 3

/** A fixed list: no refresh and no loading (a video opened from a notice). */
fun VideoListFragment.isStaticSource(): Boolean = pageType == 4

/** Whether the host currently shows this feed. */
fun VideoListFragment.isPageSelected(): Boolean = isPageVisible && isResumed

/**
 * A page opened on its own for one video (an incentive task video or a notice video): when its
 * load fails there is nothing else to show, so its activity goes away.
 */
fun VideoListFragment.isGone(): Boolean = isSinglePageSource() || isStaticSource()
