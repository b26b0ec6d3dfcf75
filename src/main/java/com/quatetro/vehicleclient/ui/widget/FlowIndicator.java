/*
 * Contract for indicators that track a ViewFlow's scrolling and switching.
 */
package com.quatetro.vehicleclient.ui.widget;

public interface FlowIndicator extends ViewFlow.ViewSwitchListener {
	public void setViewFlow(ViewFlow view);

	public void onScrolled(int h, int v, int oldh, int oldv);
}
