/*
 * Guards the settings screen with a password. If Settings reports the password as disabled,
 * onCreate opens SettingsActivity at once and finishes. Otherwise the entered text must equal the
 * stored settings password before the same forward happens. A second button empties the input.
 */
package ch.dornevik.xmobile.activities.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import ch.dornevik.xmobile.R;
import ch.dornevik.xmobile.helper.Helper;
import ch.dornevik.xmobile.transfer.Settings;

public class SettingsPasswordActivity extends AppCompatActivity
{
	private Toolbar									toolbar								= null;

	private EditText								password							= null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.settings_password);

		refViews();
		initToolbar();
		// Runs after the views and toolbar are set up, so the screen is complete even when it
		// closes immediately.
		checkForwarding();
	}

	private void refViews()
	{
		toolbar = findViewById(R.id.settings_password_toolbar);
		password = findViewById(R.id.settings_password);
	}

	////////////////////////////////////////////////
	// INITS
	////////////////////////////////////////////////

	private void initToolbar()
	{
		setSupportActionBar(toolbar);
	}

	//////////////////////////////////////////////////////
	// ACTIONS
	//////////////////////////////////////////////////////

	private void checkForwarding()
	{
		if (!Settings.isSettingsPasswordEnabled(this))
		{
			launchSettingsActivity();
			// Finishing takes this screen off the back stack, so going back from the settings does
			// not return to the password prompt.
			finish();
		}
	}

	////////////////////////////////////////////////
	// FUNCTIONS
	////////////////////////////////////////////////

	private void launchSettingsActivity()
	{
		Intent intent = new Intent(this, SettingsActivity.class);
		startActivity(intent);
	}

	/**
	 * One handler serves both buttons, told apart by view id. Any other id is ignored.
	 */
	public void buttonClicked(View _v)
	{
		switch (_v.getId())
		{
			case R.id.settings_password_check:
			{
				checkClicked();
				break;
			}

			case R.id.settings_password_erase:
			{
				erasePassword();
				break;
			}
		}
	}

	private void erasePassword()
	{
		setPassword("");
	}

	private void checkClicked()
	{
		if (isPasswordValid(getPassword()))
		{
			launchSettingsActivity();
			finish();
		}
		else
		{
			Helper.showToast(this, R.string.password_incorrect);
		}
	}

	private boolean isPasswordValid(String _input)
	{
		String definedPassword = Settings.getSettingsPassword(this);

		// Exact, case-sensitive match: "Abc" does not equal "abc". A wrong entry only shows a
		// toast, so the user can retry.
		return _input.equals(definedPassword);
	}

	//////////////////////////////////////////////
	// GETTER
	//////////////////////////////////////////////

	private String getPassword()
	{
		return password.getText().toString();
	}

	//////////////////////////////////////////////
	// SETTER
	//////////////////////////////////////////////

	private void setPassword(String _password)
	{
		password.setText(_password);
	}
}
