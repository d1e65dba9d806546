/*
 * Runs a chain of tasks one after another on a single background thread, passing each task's
 * result data on to the next. resumeTask picks a pair of tasks by the configured abGroup, queues
 * them and launches the loop. Before each run, the task receives the player, state and feed item
 * recorded by BaseScheduler, and it is registered in ContextCache for the activity until the run
 * ends. Each finished task queues a new task of its own kind, so the loop keeps going until
 * stopTask sets the flag and clears the queue.
 */
package com.tn.module.syritro.scheduler

import logging.Logger2
import androidx.appcompat.app.AppCompatActivity
import com.tn.module.syritro.config.SyriTroConfigManager
import com.tn.module.syritro.scheduler.core.SchedulerTask
import com.tn.module.syritro.scheduler.task.FullPlayTask
import com.tn.module.syritro.scheduler.task.FullSurprisePlayTask
import com.tn.module.syritro.scheduler.task.InitUserTask
import com.tn.sdk.base.cache.ContextCache
import init.task.TaskData2
import init.task.TaskResult
import java.util.concurrent.Executors
import java.util.concurrent.LinkedBlockingQueue
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.launch

class TaskScheduler(activity: AppCompatActivity) : BaseScheduler(activity) {

    @Volatile
    private var currentTask: SchedulerTask? = null

    //TaskScheduler的协程上下文
    private val dispatcher = Executors.newSingleThreadExecutor().asCoroutineDispatcher()
    private val scope = CoroutineScope(Job() + dispatcher)

    //执行任务协程
    private var executeJob: Job? = null


    @Volatile
    private var stopped = false
    /**
     * resumeTask replaces this queue; the loop reads the field on every turn, so it follows the
     * replacement.
     */
    private var taskQueue = LinkedBlockingQueue<SchedulerTask>()

    fun isStopped(): Boolean {
        return stopped
    }


    private fun executeAllTask() {
        // This catch covers only the launch call; exceptions thrown by tasks inside the coroutine
        // do not reach it.
        try {
            executeJob = scope.launch {
                var result: TaskResult? = null
                while (taskQueue.peek() != null) {
                    if (isStopped()) break
                    // poll can still return null if stopTask cleared the queue after peek, and
                    // that ends the loop.
                    val task = taskQueue.poll() ?: break
                    currentTask = task
                    val tretry = System.currentTimeMillis()
                    Logger2.i(TAG, "taskName=${currentTask?.getTaskName()} start: $tretry")
                    currentTask?.let {
                        ContextCache.putContextObject(activity, it)
                    }
                    // The first task of a run starts from an empty TaskData2. Later tasks run only
                    // if the previous result is a TaskResult.Success, and they get its data. For
                    // example, if InitUserTask returns Success with data d, then FullPlayTask
                    // executes with d.
                    if (result == null) {
                        //开始任务
                        currentTask?.initTask(mediaPlayer, state, resultCallback)
                        result = currentTask?.execute(TaskData2())
                        Logger2.i(TAG, "taskName1=${currentTask?.getTaskName()}")
                    } else {
                        if (result is TaskResult.Success) {
                            currentTask?.initTask(mediaPlayer, state, resultCallback)
                            val resultData = result.data
                            result = currentTask?.execute(result.data)
                            Logger2.i(TAG, "taskName2=${currentTask?.getTaskName()} resultData=$resultData")
                        }
                    }

                    // re-queue a fresh task of the same kind so it runs again
                    when (currentTask) {
                        is InitUserTask -> {
                            taskQueue.offer(InitUserTask(activity))
                        }
                        is FullPlayTask -> {
                            taskQueue.offer(FullPlayTask(activity))
                        }
                        is FullSurprisePlayTask -> {
                            taskQueue.offer(FullSurprisePlayTask(activity))
                        }
                        else -> {
                            // Any other task type is logged and is not queued again.
                            Logger2.e(TAG, "currentTask=${currentTask}")
                        }
                    }
                    // Unregistering here means ContextCache links the task to the activity only
                    // while the task is running.
                    currentTask?.let {
                        ContextCache.removeContextObject(activity, it)
                    }
                }

                Logger2.i(TAG, "所有任务都结束了")
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * Clears the stop flag and starts from an empty queue. abGroup 2 or 3 selects the surprise
     * chain, 1 selects the full chain, and any other value queues nothing.
     */
    fun resumeTask() {
        Logger2.i(TAG, "resumeTask  startSurprisePlay")
        stopped = false
        taskQueue = LinkedBlockingQueue()
        if (SyriTroConfigManager.abGroup == 2 || SyriTroConfigManager.abGroup == 3) {
            startSurprisePlay()
        } else if (SyriTroConfigManager.abGroup == 1) {
            startFullPlay()
        }
    }

    /**
     * The user task is queued before the play task so that the play task receives its result data.
     */
    fun startFullPlay() {
        taskQueue.offer(InitUserTask(activity))
        taskQueue.offer(FullPlayTask(activity))
        executeAllTask()
    }

    fun startSurprisePlay() {
        Logger2.i(TAG, "startSurprisePlay------>")
        taskQueue.offer(InitUserTask(activity))
        taskQueue.offer(FullSurprisePlayTask(activity))
        executeAllTask()
    }

    /**
     * Setting stopped and clearing the queue makes the loop break at its next check, and the
     * launched coroutine is also cancelled.
     */
    fun stopTask() {
        Logger2.i(TAG, "stopTask  currentTask=$currentTask -------------->")
        currentTask?.let {
            it.cancel()
            ContextCache.removeContextObject(activity, it)
        }
        currentTask  = null
        stopped = true
        taskQueue.clear()
        executeJob?.cancel()
    }

    companion object {
        private const val TAG = "TaskScheduler"
    }

}
