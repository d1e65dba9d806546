package app.base.page;

import android.view.View;

/**
 * 下拉刷新，上拉加载更多
 */
public interface RefreshLoadMoreView {
    /**
     * 完成下拉刷新
     */
    default void completeRefresh() {
    }


    /**
     * 完成上拉加载更多
     */
    default void completeLoadMore() {
    }

    /**
     * 设置是否支持上拉加载更多
     *
     * @param enable 是否支持上拉加载更多
     */
    default void setLoadMoreEnabled(boolean enable) {
    }

    /**
     * 设置默认view
     */
    default void setDefaultView(boolean gonePlaceHolder) {
    }

    /**
     * 当空数据的时候的类型
     *
     * @param emptyViewType 空数据时的view类型
     */
    default void setEmptyViewType(int emptyViewType) {
    }

    /**
     * 设置默认view,通用错误页
     *
     * @param view 控件
     */
    default void setDefaultView(View view) {
    }

}
