/*
 * A login screen meant to be started for a result with an ActionData describing what the caller
 * wanted to do. The email and password are checked for being non-empty, then sent to the auth
 * service with the language. On success the activity finishes with RESULT_OK and hands the same
 * ActionData back, so the caller can resume that action. On refusal it shows the server's message
 * and stays open. Leaving any other way returns RESULT_CANCELED. The registration link opens a web
 * page in the browser.
 */
package com.valravel.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.valravel.MotorsportApplication;
import com.valravel.R;
import com.valravel.dto.LoginResponse;
import com.valravel.ui.tools.ControlsHelper;
import com.valravel.ui.tools.IntentHelper;
import com.valravel.ui.tools.ServiceHelper;

import java.io.Serializable;

public class LoginActivity extends MotorsportActivity {

	/**
	 * Page opened in the browser by the registration link.
	 */
	private static final String URL_REGISTER = "http://www.speedway-news.example/join/";
	private static final String PAYLOAD = "PAYLOAD";

	// Controls
	private TextView register;
	private EditText email;
	private EditText password;
	private Button submit;

	private LoginResponse response;

	/**
	 * Carried from the starting intent to the result intent unchanged.
	 */
	private ActionData payload;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		// Default result, so backing out or never logging in reports cancellation to the caller.
		setResult(RESULT_CANCELED);
		payload = (ActionData) getIntent().getSerializableExtra(PAYLOAD);
		bindControls();
		initControls();
	}

	private void bindControls() {
		email = (EditText) findViewById(R.id.Login_email);
		password = (EditText) findViewById(R.id.Login_password);
		submit = (Button) findViewById(R.id.Login_login);
		register = (TextView) findViewById(R.id.Login_register);
	}

	private void initControls() {
		// Submit button
		submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				tryLogin();
			}
		});
		// Registration link
		register.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				navigateRegister();
			}
		});
	}

	private void navigateRegister() {
		IntentHelper.runBrowser(this, URL_REGISTER);
	}

	private void tryLogin() {
		if (validateFields()) {
			login();
		}
	}

	/**
	 * Data validator
	 * 
	 * @return validation result status
	 */
	private boolean validateFields() {
		// The && means the password is checked only after the email passes, so at most one empty
		// field is reported at a time.
		return ControlsHelper.isNotEmpty(this, email, getString(R.string.Login_email))
			&& ControlsHelper.isNotEmpty(this, password, getString(R.string.Login_password));
	}

	private void login() {
		ServiceHelper.execute(this, new ServiceHelper.IServiceExecutor() {

			@Override
			public void execute() {
				response = MotorsportApplication
					.get()
					.getAuthService()
					.login(email.getText().toString(), password.getText().toString(),
						getString(R.string.lang));
			}
		}, new ServiceHelper.IExecuteCallback() {

			@Override
			public void onSuccess() {
				// A false status keeps the user here and shows the message from the server.
				if (!response.getStatus()) {
					Toast.makeText(LoginActivity.this, response.getMessage(), Toast.LENGTH_LONG).show();
				} else {
					Intent resultIntent = new Intent();
					resultIntent.putExtra(PAYLOAD, payload);
					// Returning the payload lets the caller's onActivityResult tell which action
					// to carry on with.
					setResult(RESULT_OK, resultIntent);
					LoginActivity.this.finish();
				}
			}

			// Errors are ignored, so the screen stays open and the result stays RESULT_CANCELED.
			@Override
			public void onException(Exception e) {
			}
		});
	}

	/**
	 * The requestId comes back in the caller's onActivityResult, where extractActionData reads the
	 * payload.
	 */
	public static void startLoginAndReturn(Activity context, int requestId, ActionData actionData) {
		Intent intent = new Intent(context, LoginActivity.class);
		intent.putExtra(PAYLOAD, actionData);
		context.startActivityForResult(intent, requestId);
	}

	public static ActionData extractActionData(Intent resultIntent) {
		// Expects the result intent of a RESULT_OK finish, the only one that carries this extra.
		return (ActionData) resultIntent.getSerializableExtra(PAYLOAD);
	}

	/**
	 * Serializable so it can travel in intent extras; actionId names the caller's pending action,
	 * and payload holds its optional data, which stays null when the one-argument constructor is
	 * used.
	 */
	public static class ActionData implements Serializable {

		private int actionId;
		private Serializable payload;

		public ActionData(int actionId) {
			setActionId(actionId);
		}

		public ActionData(int actionId, Serializable payload) {
			setActionId(actionId);
			setPayload(payload);
		}

		public int getActionId() {
			return actionId;
		}

		public void setActionId(int actionId) {
			this.actionId = actionId;
		}

		public Serializable getPayload() {
			return payload;
		}

		public void setPayload(Serializable payload) {
			this.payload = payload;
		}
	}
}
