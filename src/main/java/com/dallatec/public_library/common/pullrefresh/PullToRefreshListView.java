/*
 * Fits a ListView into the pull-to-refresh container. The list carries the header as its first row
 * and the footer as its last. The class tells the container when the list rests at either end, and
 * uses selection to bring a loading row into view. The adapter and click setters pass straight to
 * the inner list.
 */
package com.dallatec.public_library.common.pullrefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 可下拉刷新的 ListView。顶部的加载布局是列表的第 0 行，所以列表位置比适配器位置大 1。
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

    public PullToRefreshListView(Context context) {
        super(context);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        // 布局中写在本控件上的列表属性（分割线等）交给内部的 ListView；
        // id、可见性和内边距只属于外层控件
        ListView listView = new ListView(context, attrs);
        listView.setId(android.R.id.list);
        listView.setVisibility(View.VISIBLE);
        listView.setPadding(0, 0, 0, 0);
        // Header and footer are added as non-selectable rows, so they never act as clickable
        // items.
        listView.addHeaderView(getHeaderLayout(), null, false);
        listView.addFooterView(getFooterLayout(), null, false);
        return listView;
    }

    public void setAdapter(ListAdapter adapter) {
        getRefreshableView().setAdapter(adapter);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        getRefreshableView().setOnItemClickListener(listener);
    }

    @Override
    protected boolean isReadyForPullStart() {
        ListView listView = getRefreshableView();
        // With no child views laid out, the list counts as being at both ends.
        if (listView.getChildCount() == 0) {
            return true;
        }
        // At the top means row 0, the header, is first visible and its top is not above the top
        // padding.
        return listView.getFirstVisiblePosition() == 0
                && listView.getChildAt(0).getTop() >= listView.getPaddingTop();
    }

    @Override
    protected boolean isReadyForPullEnd() {
        ListView listView = getRefreshableView();
        if (listView.getChildCount() == 0) {
            return true;
        }
        // At the bottom means the last row, the footer, is visible and ends within the bottom
        // padding.
        if (listView.getLastVisiblePosition() < listView.getCount() - 1) {
            return false;
        }
        View last = listView.getChildAt(listView.getChildCount() - 1);
        return last.getBottom() <= listView.getHeight() - listView.getPaddingBottom();
    }

    @Override
    protected void showLoadingLayout(boolean fromStart) {
        ListView listView = getRefreshableView();
        // getCount includes the header and footer rows, so position 0 is the header and getCount()
        // - 1 is the footer.
        listView.setSelection(fromStart ? 0 : listView.getCount() - 1);
    }
}
