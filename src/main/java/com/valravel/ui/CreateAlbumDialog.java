/*
 * A dialog that creates a photo album from the name typed by the user. OK first checks that the
 * name is not empty, then calls the photo service. A true status closes the dialog and calls the
 * listener's onOkClicked. A false status shows a toast and leaves the dialog open. The Cancel
 * button, the back key and a touch outside report onCancelClicked and close the dialog. The dialog
 * registers with the host IDialogedActivity when it starts and unregisters when it closes.
 */
package com.valravel.ui;

import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.valravel.MotorsportApplication;
import com.valravel.R;
import com.valravel.dto.AlbumResponse;
import com.valravel.ui.tools.ControlsHelper;
import com.valravel.ui.tools.ServiceHelper;
import com.valravel.ui.widget.IDialogedActivity;

/**
 * Dialog used to create new photo album
 */
public class CreateAlbumDialog extends Dialog {

	public interface Listener {
		void onCancelClicked();

		void onOkClicked();
	}

	// Controls
	private Button okButton;
	private Button cancelButton;
	private EditText album;

	/**
	 * Set by the service executor and read by the success callback that follows it.
	 */
	private AlbumResponse response;

	// State manager
	private IDialogedActivity activity;

	// Listener
	private Listener listener;

	public CreateAlbumDialog(IDialogedActivity activity, Listener listener) {
		super(activity.getActivity());
		this.activity = activity;
		this.listener = listener;
		setTitle(R.string.addAlbum);
		setContentView(R.layout.create_album_dialog);
		bindControls();
		initControls();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Registers on each start; closeDialog undoes this.
		activity.registerDialog(this);
	}

	/**
	 * Assign handlers for click events
	 */
	private void initControls() {
		// OK button
		okButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// With an empty name no service call is made, and the dialog stays open.
				if (validate()) {
					createAlbum();
				}
			}
		});

		// Cancel button
		cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				listener.onCancelClicked();
				closeDialog();
			}
		});
	}

	/**
	 * The back key and a touch outside cancel the dialog as the Cancel button does.
	 */
	@Override
	public void cancel() {
		listener.onCancelClicked();
		closeDialog();
	}

	/**
	 * Both dismissing and unregistering happen here so the host's record of open dialogs matches
	 * what is on screen.
	 */
	private void closeDialog() {
		dismiss();
		activity.unregisterDialog(CreateAlbumDialog.this);
	}

	/**
	 * Bind controls
	 */
	private void bindControls() {
		okButton = (Button) findViewById(R.id.album_create);
		cancelButton = (Button) findViewById(R.id.album_cancel);
		album = (EditText) findViewById(R.id.album);
	}

	/**
	 * Validate data
	 * 
	 * @return validation result status
	 */
	private boolean validate() {
		return ControlsHelper.isNotEmpty(activity.getActivity(), album);
	}

	/**
	 * Use for album creation
	 */
	private void createAlbum() {
		ServiceHelper.execute(activity, new ServiceHelper.IServiceExecutor() {

			@Override
			public void execute() {
				response = MotorsportApplication.get().getPhotoService().createAlbum(album.getText().toString());
			}
		}, new ServiceHelper.IExecuteCallback() {

			@Override
			public void onSuccess() {
				// Status false means the server refused; the dialog stays open so the user can
				// change the name.
				if (response.getStatus()) {
					// Closes and unregisters before the listener runs, so a listener reacting to
					// the new album works with the dialog already gone.
					closeDialog();
					listener.onOkClicked();
				} else {
					Toast.makeText(getContext(), R.string.addAlbum_failed, Toast.LENGTH_LONG).show();
				}
			}

			// Errors are ignored, so the dialog stays open with the name still entered.
			@Override
			public void onException(Exception e) {
			}
		}, true);
	}
}
