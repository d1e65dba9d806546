/*
 * Runs HTTP request tasks on a shared thread pool and records the tasks of tagged requests in a
 * synchronized list.
 */
package net.zalvilix;

import com.transsion.core.pool.ThreadPool2;
import com.transsion.core.pool.ThreadPoolManager;
import com.transsion.http.HttpRequestTask;
import com.transsion.http.impl.HttpCallback;

import media.cache.CacheRequest;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class RequestDispatcher {

    private ThreadPool2 pool;
    private List<HttpRequestTask> tasks;

    public RequestDispatcher() {
        pool = ThreadPoolManager.getPool();
        // The list is synchronized because enqueue may be called from several threads that add
        // tasks at the same time.
        tasks = Collections.synchronizedList(new LinkedList<HttpRequestTask>());
    }

    public void enqueue(CacheRequest request, HttpCallback callback) {
        HttpRequestTask task = new HttpRequestTask(request, callback);
        // only requests carrying a tag are kept track of
        if (request.getConfig().getTag() != null) {
            tasks.add(task);
        }
        // Execution starts whether or not the task was recorded.
        pool.execute(task);
    }
}
