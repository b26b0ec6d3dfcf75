// Small working replacement for the MyWebCView widget: a WebView placed from layout XML.
package me.maxwin.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class MyWebCView extends WebView {
    public MyWebCView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
