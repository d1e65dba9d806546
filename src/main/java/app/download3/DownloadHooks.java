/*
 * Optional download callbacks whose defaults do nothing, and whose task creation and lookup return
 * null.
 */
package app.download3;

public interface DownloadHooks {


    default void onReset(){}
    default void onStateChanged(int tag){}


    default BitmapInfo createTask(int resolution, long actionId, long userId, int type){return null;}


    default BitmapInfo findTask(long taskId){return null;}

}
