/*
 * Tracks per-task download state for okdownload events, keeping one Info per task id in an
 * InfoStore that uses this class as its record factory. Each event method finds or creates the
 * task's Info, updates its block count, length, byte offset and flags, then forwards the result to
 * the optional Callback2. Lookups go through findOrCreate, which creates a record only when the
 * store reports resume support; otherwise the event is dropped with no callback. taskEnd takes the
 * record out of the store, while taskCancel attaches a new empty one.
 */
package download.breakpoint;

import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.core.cause.EndCause;
import com.liulishuo.okdownload.core.cause.ResumeFailedCause;
import com.liulishuo.okdownload.core.breakpoint.BreakpointInfo;

import java.util.concurrent.atomic.AtomicLong;

/**
 * 关于断点的信息保存.
 */
public class BreakpointListener implements InfoStore.InfoFactory<BreakpointListener.Info> {

    private final InfoStore<Info> store;

    private BreakpointListener.Callback2 callback;

    public BreakpointListener() {
        // Passing this as the factory makes every record the store creates an Info built by
        // createInfo.
        this.store = new InfoStore<Info>(this);
    }

    public void setCallback(BreakpointListener.Callback2 callback2){
        this.callback = callback2;
    }

    @Override
    public BreakpointListener.Info createInfo(int id) {
        return new BreakpointListener.Info(id);
    }

    public void taskStart( DownloadTask task){
        // 分块个数
        // 文件总大小
        // 已经下载的大小
        // 开启一个下载的任务
        final BreakpointListener.Info info = store.findOrCreate(task,task.getInfo());
        // No record means the store neither held one nor was allowed to create one, so onStart is
        // skipped.
        if (info == null){
            return;
        }
        // Running is cleared only when both flags are true, which is the state connected leaves;
        // after resumeFailed, rangeSupported is false, so running stays true.
        if (Boolean.TRUE.equals(info.rangeSupported) && Boolean.TRUE.equals(info.running)){
            info.running = false;
        }


        // Reading the field once makes the null check and the call use the same reference even if
        // setCallback runs in between.
        final BreakpointListener.Callback2 listener = callback;
        if (listener!=null){

            listener.onStart(task,info.blockCount,info.progressBytes.get(),info.totalLength);
        }

    }
    //恢复失败
    public void resumeFailed(DownloadTask task,BreakpointInfo info, ResumeFailedCause resumeFailureCauses){
        final BreakpointListener.Info record = store.findOrCreate(task,info);

        if (record==null){

            return;
        }


        //确保正确
        record.fillFrom(info);

        //还是可以恢复
        if (record.resumable){
            // Fires only when the record was already resumable before this call; a record just
            // filled from null flags has resumable set to false, so the first failure for a new
            // record is not reported.
            final BreakpointListener.Callback2 callback = this.callback;
            if (callback!=null){
                callback.onResumeFailed(task,resumeFailureCauses);
            }
        }

        //正常恢复 ,但是失败
        record.resumable = true;
        // After any resume failure the record is resumable with range support off and running on,
        // whether or not the callback fired.
        record.rangeSupported = false;
        record.running = true;

    }

    public void connected( DownloadTask task, BreakpointInfo info){

        final BreakpointListener.Info record = store.findOrCreate(task,info);

        if (record==null){

            return ;
        }


        //确保正确
        record.fillFrom(info);

        // Unlike resumeFailed, a connection marks range support on, so the next taskStart will
        // reset running to false.
        record.resumable = true;
        record.rangeSupported = true;
        record.running = true;
    }


    public void progress(DownloadTask task,long increaseBytes){
        //进度处理
        final BreakpointListener.Info record = store.findOrCreate(task,task.getInfo());

        if (record==null){

            return ;

        }

        final AtomicLong progressBytes = record.progressBytes;
        // Progress accumulates on the offset fillFrom set, e.g. an offset of 1000 plus 500 new
        // bytes reports 1500 against totalLength.
        progressBytes.addAndGet(increaseBytes);

        final BreakpointListener.Callback2 listener = callback;
        if (listener!=null){
            listener.onProgress(task,progressBytes.get(),record.totalLength);
        }

    }





    //收到任务完成的信息
    public void taskEnd(DownloadTask task, EndCause cause, Exception realCause){

        //移除记录
        final BreakpointListener.Info info = store.remove(task,task.getInfo());

        final BreakpointListener.Callback2 listener = this.callback;
        if (listener!=null){
            // remove always returns a record, falling back to a new one filled from the task's
            // info, so info here is never null.
            listener.onTaskEnd(task,cause,realCause,info);
        }

    }

    public void taskCancel(DownloadTask downloadTask){

        // Passing no breakpoint info attaches a record with zero counts and null flags, which
        // stays in the store after the callback.
        final BreakpointListener.Info info = store.createAndAttach(downloadTask,null);

        final BreakpointListener.Callback2 listener = callback;
        if (listener!=null){
            listener.onCancel(downloadTask,info);
        }


    }


    /**
     * Per-task record; its numbers are overwritten on each fillFrom, while its flags keep the
     * values they already hold.
     */
    public static class Info implements InfoStore.TaskInfo{

        int blockCount;
        long totalLength;
        /**
         * Atomic because progress may add bytes while fillFrom resets the offset.
         */
        final AtomicLong progressBytes;
        final int taskId;
        //任务状态
        volatile Boolean running;
        //是否可以恢复
        Boolean resumable;
        //恢复范围
        Boolean rangeSupported;

        Info(int id){

            this.progressBytes = new AtomicLong();
            this.taskId = id;

        }

        @Override
        public void fillFrom( BreakpointInfo info) {
            this.blockCount = info.getBlockCount();
            this.totalLength = info.getTotalLength();
            this.progressBytes.set(info.getTotalOffset());
            if (this.resumable == null){
                // A record first filled from breakpoint info starts as not resumable.
                this.resumable = resumable.FALSE;
            }

            if (this.rangeSupported == null){
                // Range support defaults from the saved offset, e.g. 2048 bytes gives true and 0
                // gives false.
                this.rangeSupported = this.progressBytes.get()>0;
            }

            if (this.running == null){
                this.running = true;
            }


        }

        @Override
        public int getId() {
            return taskId;
        }
    }


    /**
     * Receiver for the forwarded events; set through setCallback, and when unset each event only
     * updates the store.
     */
    public interface Callback2{
        // 分块个数
        // 文件总大小
        // 已经下载的大小
        // 开启一个下载的任务
        void onStart(DownloadTask task,int blockCount,long progress, long totalBytes);

        void onResumeFailed(DownloadTask task, ResumeFailedCause causes);
        //下载
        void  onProgress(DownloadTask task,long progress, long totalBytes);




        /**
         * info is the record removed from the store, or a freshly built one when none was held.
         */
        void onTaskEnd(DownloadTask task, EndCause endCause, Exception realCause,Info info);

        void onCancel(DownloadTask task,Info info);

    }


}
