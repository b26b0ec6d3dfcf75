/*
 * Base screen that lets subclasses obtain a photo from the camera or the gallery.
 * showDialogToTakeChoosePicture opens the action sheet, and the chosen button starts the matching
 * activity for a result. onActivityResult turns the returned image into a downscaled Bitmap and
 * hands it to processSelectedPhoto. cameraUri links a capture request with its result and is kept
 * across recreation.
 */
package com.quatetro.vehicleclient.component.activity;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.quatetro.vehicleclient.ui.base.BaseActivity;
import com.quatetro.vehicleclient.ui.fragment.ActionSheet;

import java.io.InputStream;

/**
 * 可拍照或从相册选择图片的Activity：选好的图片交给 processSelectedPhoto
 */
public abstract class WithActionSheetActivity extends BaseActivity implements ActionSheet.ActionSheetListener {

	/**
	 * Request codes that mark results this class owns; other codes pass through untouched.
	 */
	private static final int REQUEST_CAMERA = 7001;
	private static final int REQUEST_ALBUM = 7002;
	/** 图片最长边不超过的像素 */
	private static final int MAX_SIZE = 1024;
	/**
	 * MediaStore entry created before the camera starts; the camera writes the photo there and it
	 * is read back on success.
	 */
	private Uri cameraUri;

	protected abstract void processSelectedPhoto(Bitmap bitmap);

	protected void showDialogToTakeChoosePicture() {
		ActionSheet.show(this, "取消", "拍照", "从相册选择");
	}

	@Override
	public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
	}

	@Override
	public void onOtherButtonClick(ActionSheet actionSheet, int index) {
		// Index 0 is the first extra button, the camera; any other index opens the gallery.
		if (index == 0) {
			cameraUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
			startActivityForResult(intent, REQUEST_CAMERA);
		} else {
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
			startActivityForResult(intent, REQUEST_ALBUM);
		}
	}

	/** 相机在前台时本页可能被系统回收重建，拍照的目标要留下 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("cameraUri", cameraUri);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		cameraUri = savedInstanceState.getParcelable("cameraUri");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode != REQUEST_CAMERA && requestCode != REQUEST_ALBUM) {
			return;
		}
		if (resultCode != RESULT_OK) {
			// A cancelled capture would leave the empty MediaStore entry behind, so it is removed.
			if (requestCode == REQUEST_CAMERA && cameraUri != null) {
				getContentResolver().delete(cameraUri, null, null);
			}
			return;
		}
		// Camera results are read from the saved URI, gallery results from the returned intent's
		// data.
		Uri uri = requestCode == REQUEST_CAMERA ? cameraUri : data == null ? null : data.getData();
		Bitmap bitmap = uri == null ? null : decode(uri);
		if (bitmap != null) {
			processSelectedPhoto(bitmap);
		}
	}

	/** 按比例缩小读取图片 */
	private Bitmap decode(Uri uri) {
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			InputStream in = getContentResolver().openInputStream(uri);
			BitmapFactory.decodeStream(in, null, options);
			in.close();
			options.inSampleSize = 1;
			// Doubles the sample size until the longer side fits: a 4000x3000 image gives 4000,
			// 2000, then 1000, so inSampleSize ends at 4.
			while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_SIZE) {
				options.inSampleSize *= 2;
			}
			options.inJustDecodeBounds = false;
			in = getContentResolver().openInputStream(uri);
			Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
			in.close();
			return bitmap;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
