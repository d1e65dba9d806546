/*
 * Labels a log line with the thread's name and id; a null thread prints null for both.
 */
package app.log

import logformat.ThreadInfoProvider

class ThreadInfoFormatter : ThreadInfoProvider {
    override fun format(thread: Thread?): String {
        return "Thread: name: " + thread?.name + " , threadId: " + thread?.id
    }
}
