/*
 * Offers a dialog with two choices, taking a new photo with the camera or picking one from the
 * gallery. Either way, the resulting file path and an optional album go to UploadPhotoActivity.
 * For the camera, a temporary JPEG is created first in the app's folder on external storage, and
 * its path is kept in tmpFileName, which is saved and restored so the result can still find it
 * after recreation. A gallery URI is resolved to a file path, or its content is copied into a new
 * temporary file. After a handled result, performDismiss makes onResume close the dialog.
 */
package com.valravel.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.valravel.R;
import com.valravel.dto.Album;
import com.valravel.ui.tools.IntentHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class PhotoUploadDialogFragment extends DialogFragment {

	private static final String ALBUM = "ALBUM";
	private static final String FILENAME = "FILENAME";
	/**
	 * Each static initializer below increments this in order, so REQUEST_CAMERA is 10 and
	 * REQUEST_GALLERY is 11.
	 */
	private static int REQUEST_FIRST = 10;

	private static final int REQUEST_CAMERA = REQUEST_FIRST++;
	private static final int REQUEST_GALLERY = REQUEST_FIRST++;

	private TextView takeView;
	private TextView chooseView;
	private File tmpFileName;
	/**
	 * Set in onActivityResult and acted on in onResume, once the fragment is active again and can
	 * be dismissed.
	 */
	private boolean performDismiss = false;
	private Album album;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (getArguments() != null) {
			if (getArguments().containsKey(ALBUM)) {
				album = (Album) getArguments().getSerializable(ALBUM);
			}
		}

		if (savedInstanceState != null) {
			restoreSavedState(savedInstanceState);
		}
	}

	private void restoreSavedState(Bundle savedInstanceState) {
		if (savedInstanceState.containsKey(FILENAME)) {
			tmpFileName = new File(savedInstanceState.getString(FILENAME));
		}

		if (savedInstanceState.containsKey(ALBUM)) {
			album = (Album) savedInstanceState.getSerializable(ALBUM);
		}
	}

	/**
	 * A null album gives a fragment with no arguments, so album stays null and the upload is sent
	 * without one.
	 */
	static public PhotoUploadDialogFragment createForAlbum(Album album) {
		PhotoUploadDialogFragment fragment = new PhotoUploadDialogFragment();
		if (album != null) {
			Bundle arguments = new Bundle();
			arguments.putSerializable(ALBUM, album);
			fragment.setArguments(arguments);
		}
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.upload_dialog, container, false);
		bindControls(view);
		initControls();
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		getDialog().setTitle(R.string.Upload_dialogTitle);
	}

	private void bindControls(View view) {
		takeView = (TextView) view.findViewById(R.id.Upload_take);
		chooseView = (TextView) view.findViewById(R.id.Upload_choose);
	}

	private void initControls() {
		takeView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				takePhoto();
			}
		});

		chooseView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				choosePhoto();
			}
		});

	}

	private void choosePhoto() {
		IntentHelper.chooseImage(getActivity(), REQUEST_GALLERY);
	}

	/** The app's own folder on external storage, where camera shots and copies are made. */
	public static File getTmpDirectory(Context activity) {
		return new File(Environment.getExternalStorageDirectory(), activity.getPackageName());
	}

	/**
	 * Each call gives a new unique file whose name starts with motorsport and ends with .jpeg. If
	 * the directory is missing and can't be made, createTempFile throws IOException.
	 */
	public static File getTmpFileName(Context activity) throws IOException {
		File wrapDirectory = getTmpDirectory(activity);
		wrapDirectory.mkdirs();

		return File.createTempFile("motorsport", ".jpeg", wrapDirectory);

	}

	/**
	 * If no temporary file can be made, the method returns without any message. A failure to start
	 * the camera shows a toast instead.
	 */
	private void takePhoto() {

		try {
			tmpFileName = getTmpFileName(getActivity());
		} catch (IOException e1) {
			return;
		}
		try {
			IntentHelper.takeFromCamera(getActivity(), tmpFileName, REQUEST_CAMERA);
		} catch (Exception e) {
			Toast.makeText(getActivity(), R.string.takePhotoError,
					Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (tmpFileName != null) {
			outState.putString(FILENAME, tmpFileName.getAbsolutePath());
		}
		if (album != null) {
			outState.putSerializable(ALBUM, album);
		}
	}

	/**
	 * Reads the MediaStore DATA column of the first row the URI returns. A provider that gives no
	 * path there has the image copied into a new temporary file, whose path is returned.
	 */
	static public String extractFilepathFromUri(Activity activity, Intent data) throws IOException {
		Uri selectedImage = data.getData();

		String[] filePathColumn = { MediaStore.Images.Media.DATA };
		Cursor cursor = null;

		try {
			cursor = activity.getContentResolver().query(selectedImage,
					filePathColumn, null, null, null);
			cursor.moveToFirst();
			int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
			// getColumnIndex gives -1 when the provider has no DATA column, which is handled the
			// same as a null path.
			String picturePath = columnIndex < 0 ? null : cursor.getString(columnIndex);
			return picturePath != null ? picturePath : copyToTmpFile(activity, selectedImage);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * Copies the stream in 8 KB chunks into a new temporary file and returns that file's absolute
	 * path. Both streams are closed in finally, even when the copy throws.
	 */
	private static String copyToTmpFile(Activity activity, Uri uri) throws IOException {
		File file = getTmpFileName(activity);
		InputStream in = activity.getContentResolver().openInputStream(uri);
		OutputStream out = new FileOutputStream(file);
		try {
			byte[] buffer = new byte[8192];
			for (int count; (count = in.read(buffer)) > 0;) {
				out.write(buffer, 0, count);
			}
		} finally {
			in.close();
			out.close();
		}
		return file.getAbsolutePath();
	}

	/**
	 * Uses tmpFileName, which either the camera flow or the gallery branch of onActivityResult has
	 * set.
	 */
	private void onPhotoSelected() {
		// start activity for upload photo
		UploadPhotoActivity.run(getActivity(), tmpFileName.getAbsolutePath(),
				album);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		performDismiss = false;
		if (requestCode == REQUEST_CAMERA && resultCode == Activity.RESULT_OK) {
			onPhotoSelected();
			performDismiss = true;
		} else if (requestCode == REQUEST_GALLERY
				&& resultCode != Activity.RESULT_CANCELED) {
			// The gallery choice replaces any earlier camera file as the path to upload. When it
			// can't be copied, nothing is uploaded.
			try {
				tmpFileName = new File(extractFilepathFromUri(getActivity(), data));
			} catch (IOException e) {
				Toast.makeText(getActivity(), R.string.Upload_failed, Toast.LENGTH_LONG).show();
				return;
			}
			onPhotoSelected();
			performDismiss = true;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (performDismiss)
			dismiss();
	}

}
