/*
 * Lifecycle callbacks a module receives from its hosting screen.
 */
package com.quatetro.vehicleclient.component.activity.main;

public interface ILife {

	public void onCreate();
	
	public void onResume();
	
	public void onPause();
	
	public void onDestory();
}
