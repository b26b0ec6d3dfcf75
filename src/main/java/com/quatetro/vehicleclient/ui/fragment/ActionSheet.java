/*
 * Bottom-anchored option dialog. show() packs the cancel label and the item titles into the
 * arguments and shows the fragment; onCreateDialog builds an AlertDialog list from them. isCancel
 * starts true and is cleared only by an item tap, so the cancel button, back or an outside tap all
 * reach onDismiss with isCancel true.
 */
package com.quatetro.vehicleclient.ui.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;

/**
 * 从屏幕底部弹出的选项菜单；所在的Activity实现 ActionSheetListener 接收结果
 */
public class ActionSheet extends DialogFragment {

	public interface ActionSheetListener {
		void onDismiss(ActionSheet actionSheet, boolean isCancel);

		void onOtherButtonClick(ActionSheet actionSheet, int index);
	}

	private boolean isCancel = true;

	public static ActionSheet show(FragmentActivity activity, String cancelTitle, String... titles) {
		ActionSheet sheet = new ActionSheet();
		Bundle args = new Bundle();
		args.putString("cancel", cancelTitle);
		args.putStringArray("titles", titles);
		sheet.setArguments(args);
		// The arguments are set before show, so they are kept if the system recreates the
		// fragment.
		sheet.show(activity.getSupportFragmentManager(), "actionSheet");
		return sheet;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = new AlertDialog.Builder(getActivity())
				.setItems(getArguments().getStringArray("titles"), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// An item tap requires the host activity to implement ActionSheetListener,
						// because this cast is unchecked, whereas onDismiss checks the type before
						// calling.
						isCancel = false;
						((ActionSheetListener) getActivity()).onOtherButtonClick(ActionSheet.this, which);
					}
				}).setNegativeButton(getArguments().getString("cancel"), null).create();
		dialog.getWindow().setGravity(Gravity.BOTTOM);
		return dialog;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		if (getActivity() instanceof ActionSheetListener) {
			((ActionSheetListener) getActivity()).onDismiss(this, isCancel);
		}
	}
}
