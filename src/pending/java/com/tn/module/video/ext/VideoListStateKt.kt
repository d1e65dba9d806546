package com.tn.module.video.ext

import com.tn.module.video.fragment.VideoListFragment

/**
 * Each check compares pageType with a single fixed value.
 */
fun VideoListFragment.isState1(): Boolean = pageType == 1

fun VideoListFragment.isState4(): Boolean = pageType == 4

fun VideoListFragment.isState3(): Boolean = pageType == 3

fun VideoListFragment.isState2(): Boolean = pageType == 2
