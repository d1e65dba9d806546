package app.ui.recycler;

import android.content.Context;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * 简化 {@link RecyclerView.OnItemTouchListener} 编写的基类。
 * 用单击手势找出被点击的子视图，子类据此拦截触摸事件并将其发送到特定的回调。
 */
public class GestureItemTouchListener implements RecyclerView.OnItemTouchListener {

    /**
     * The detector only reports single-tap-up. findTouchedChild returns a view only for the event
     * that completes a tap.
     */
    private final GestureDetector gestureDetector;

    public GestureItemTouchListener(Context context) {
        gestureDetector =
                new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public boolean onSingleTapUp(MotionEvent e) {
                        return true;
                    }
                });
    }

    /**
     * @param rv ancestor view
     * @param e  motion event
     * @return the view that event touch (or null if no view found)
     */
    protected View findTouchedChild(RecyclerView rv, MotionEvent e) {
        View view = rv.findChildViewUnder(e.getX(), e.getY());
        // The short-circuit means events over no child never reach the detector. It sees only
        // events that land on an item.
        if (view != null && gestureDetector.onTouchEvent(e)) {
            return view;
        }
        return null;
    }

    /**
     * @param root     ancestor view
     * @param itemView touched item view
     * @param childId  id of the subview to test
     * @param e        motion event
     * @return whether the event lies inside the visible subview
     */
    protected boolean isTouchInsideSubview(RecyclerView root, View itemView,
                                           int childId, MotionEvent e) {
        if (itemView == null || root == null) {
            Log.e("VsOnItemTouchListener", "root view or item view is null");
            return false;
        }

        View child = itemView.findViewById(childId);
        // Missing, invisible or gone subviews never receive clicks.
        if (child == null || child.getVisibility() != View.VISIBLE) {
            Log.e("VsOnItemTouchListener", "subview " + childId + " is "
                    + (child == null ? "null " : "not visible"));
            return false;
        }
        final float ex = e.getX();
        final float ey = e.getY();
        // pos subview according to screen
        int[] pos = new int[2];
        child.getLocationOnScreen(pos);
        final int left = pos[0];
        final int top = pos[1];

        // pos subview according to recyclerView
        root.getLocationOnScreen(pos);

        final int vLeft = left - pos[0];
        final int vTop = top - pos[1];
        final int vRight = vLeft + child.getMeasuredWidth();
        final int vBottom = vTop + child.getMeasuredHeight();

        // Edges are inclusive, so a touch exactly on vRight or vBottom counts as inside.
        return !(ex < vLeft || ex > vRight || ey < vTop || ey > vBottom);
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        // The base class intercepts nothing. Subclasses override this to claim taps.
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        // no-op
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        // no-op
    }

    public interface ItemProvider<ItemInfo> {
        /**
         * @return 可以返回 null
         */
        ItemInfo getItem(int pos);

        /**
         * @param itemInfo    ItemInfo
         * @return 要处理点击事件的 view id列表，可以返回 null
         */
        int[] getChildIds(ItemInfo itemInfo);
    }

    public interface OnItemChildClickListener<ItemInfo> {

        /**
         *
         * @param itemView  点击条目对应的view
         * @param childId   点击的view的id
         * @param info      被点击条目对应的描述类.
         * @param pos       被点击条目位置
         * @return 是否拦截该触摸事件
         */
        boolean onItemChildClick(View itemView, int childId, ItemInfo info, int pos);
    }

}
