/*
 * Hands the retry listener to AbsDownloadListener and declares no members of its own.
 */
package com.tn.incentives

import app.archive.AbsDownloadListener

class IncentivesDownloadAdapter(retryListener: RetryDownloadListener) :
    AbsDownloadListener(retryListener)
