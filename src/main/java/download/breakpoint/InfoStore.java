/*
 * Holds TaskInfo records by task id in a single primary slot plus a SparseArray for further tasks,
 * creating records through an InfoFactory. findOrCreate checks primary, then secondary, and
 * creates a record only when isResumeSupported is true. remove clears whichever slot holds the id
 * and falls back to a fresh record, so it never returns null. Both slots are read and changed
 * under the store's own monitor.
 */
package download.breakpoint;

import android.util.SparseArray;

import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.core.breakpoint.BreakpointInfo;

/**
 * 记录断点信息
 */
public class InfoStore<T extends InfoStore.TaskInfo> {

    /**
     * 记录资源信息
     */
    volatile T primary;

    /**
     * 第二信息
     */
    //key taskId value info
    final SparseArray<T> secondary;

    private final InfoFactory<T> factory;

    /**
     * A null value counts as unsupported in isResumeSupported.
     */
    private Boolean resumeSupported;

    InfoStore(InfoFactory<T> factory) {
        this.secondary = new SparseArray<T>();
        this.factory = factory;
    }


    /**
     * The record is built outside the lock; the first one fills the empty primary slot and later
     * ones go to secondary, replacing any entry with the same id.
     */
    T createAndAttach(DownloadTask task, BreakpointInfo info) {
        //优先用第一个
        T rt = this.factory.createInfo(task.getId());
        synchronized (this) {
            if (this.primary == null) {
                this.primary = rt;
            }else {
                //第二个
                this.secondary.put(task.getId(), rt);
            }

            if (info != null) {
                rt.fillFrom(info);
            }
        }

        return rt;
    }

    /**
     * Primary and secondary are checked under separate locks, so another thread may attach a
     * record between the two checks.
     */
    T findOrCreate(DownloadTask task, BreakpointInfo info) {
        T rt = null;
        // 先查找primary
        final int id = task.getId();
        synchronized (this) {
            if (this.primary != null && this.primary.getId() == id) {
                rt = this.primary;
            }
        }

        // 再查找secondary
        if (rt == null) {
            synchronized (this) {
                rt = this.secondary.get(id);
            }
        }

        // 最后尝试创建
        if (rt == null){
            // Without resume support a missing id yields null instead of a new record.
            if (this.isResumeSupported()){
                rt = this.createAndAttach(task,info);
            }
        }

        return rt;
    }

    /**
     * Removing an id absent from secondary is a no-op, leaving rt null for the fallback below.
     */
    T remove(DownloadTask task, BreakpointInfo info){
        T rt = null;
        final int id = task.getId();
        synchronized (this){
            if (primary!=null&&primary.getId()==id){
                rt = primary;
                primary = null;
            }else {
                rt = secondary.get(id);
                secondary.remove(id);
            }
        }


        // 最后创建
        if (rt == null) {
            // The fallback record is not stored, so a later findOrCreate will not see it.
            rt = this.factory.createInfo(id);
            if (info != null) {
                rt.fillFrom(info);
            }
        }

        return rt;
    }


    public boolean isResumeSupported(){
        return Boolean.TRUE.equals(this.resumeSupported);
    }

    /**
     * Contract for stored records: fillFrom copies breakpoint data in, and getId gives the key
     * used in both slots.
     */
    interface TaskInfo{

        void fillFrom(BreakpointInfo info);
        int getId();

    }

    public interface InfoFactory<T extends TaskInfo>{

        T createInfo(int id);
    }

}
