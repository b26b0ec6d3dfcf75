/*
 * Shows a web page inside a JavaScript-enabled WebView, with back, forward, reload and close
 * controls. The page address comes from preferences under the key "discoveryUrl". onCreateView
 * inflates the layout, wires the toolbar through initImageView and loads the page. This fragment
 * is the single click listener for every control, and onClick routes each click by view id.
 */
package com.quatetro.vehicleclient.ui.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.easymin.daijia.consumer.feimaxingclient.R;
import com.quatetro.vehicleclient.component.activity.MainActivity;
import com.quatetro.vehicleclient.utils.PreferenceUtils;
import com.quatetro.vehicleclient.utils.StringUtils;

public class FindFragment extends Fragment implements View.OnClickListener {
	private String discoveryUrl;
	private LinearLayout llGoBack;
	private View view;
    private LinearLayout img_back,img_come,img_refresh;
    private TextView img_close;
	private WebView webView;

	@Override
	@SuppressLint("SetJavaScriptEnabled")
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_find, null);
		
		// initImageView looks up its children from the view field, so it must run after inflation
		// assigns it.
		initImageView();
		
		discoveryUrl = PreferenceUtils.getString("discoveryUrl", "");

		webView = (WebView) view.findViewById(R.id.web_view_find);
		webView.getSettings().setJavaScriptEnabled(true);
		// Returning false lets this WebView follow tapped links itself instead of handing them to
		// another app.
		webView.setWebViewClient(new WebViewClient() {
            @Override 
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // 返回false，链接在当前WebView中打开
                return false;
            }
        });
		
		// If the stored address is missing or blank (default ""), nothing is loaded and the
		// WebView stays empty; only a short toast is shown.
		if (StringUtils.isNotBlank(discoveryUrl)) {
			webView.loadUrl(discoveryUrl);
		} else {
			Toast.makeText(getActivity(), "发现网络路径有误", Toast.LENGTH_SHORT).show();
		}
		llGoBack = (LinearLayout) view.findViewById(R.id.ll_find_back);
		llGoBack.setOnClickListener(this);
		
		return view;
	}
	
	private void initImageView() {
		img_back =(LinearLayout) view.findViewById(R.id.img_back);
		img_close=(TextView) view.findViewById(R.id.img_close);
		img_refresh=(LinearLayout) view.findViewById(R.id.img_refresh);
		img_come=(LinearLayout) view.findViewById(R.id.img_come);
		
		img_back.setOnClickListener(this);
		img_close.setOnClickListener(this);
		img_refresh.setOnClickListener(this);
		img_come.setOnClickListener(this);
		
	}

	@Override
	public void onClick(View view) {
		// Both ll_find_back and img_close call showHome; the casts assume the host activity is a
		// MainActivity, otherwise they throw ClassCastException.
		switch (view.getId()) {
		case R.id.ll_find_back:
			MainActivity ma = (MainActivity) getActivity();
			ma.showHome();
			break;
		case R.id.img_back:
			// The canGoBack and canGoForward checks make clicks at either end of the history do
			// nothing.
			if (webView.canGoBack()) {
				webView.goBack();
			}
           break;
		case R.id.img_come:
			if (webView.canGoForward()) {
				webView.goForward();
			}
			break;
		case R.id.img_refresh:
			webView.reload();
			break;
		case R.id.img_close:
			MainActivity ma1 = (MainActivity) getActivity();
			ma1.showHome();
			break;
		default:
			break;
		}
	}
	
	

}
