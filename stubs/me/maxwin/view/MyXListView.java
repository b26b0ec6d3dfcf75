// Small working replacement for the MyXListView widget: the XListView list with its own listener type.
package me.maxwin.view;

import android.content.Context;
import android.util.AttributeSet;

public class MyXListView extends XListView {

    public interface MyIXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    public MyXListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMyXListViewListener(final MyIXListViewListener l) {
        setXListViewListener(new IXListViewListener() {
            @Override
            public void onRefresh() {
                l.onRefresh();
            }

            @Override
            public void onLoadMore() {
                l.onLoadMore();
            }
        });
    }
}
