package ch.dornevik.xmobile.activities.login;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import ch.dornevik.xmobile.R;
import ch.dornevik.xmobile.databasehandler.LoginTable;
import ch.dornevik.xmobile.helper.Helper;
import ch.dornevik.xmobile.module.Login;
import ch.dornevik.xmobile.transfer.Settings;

public class LoginActivity extends AppCompatActivity {

	private Toolbar toolbar;
	TextView introduction;
	LinearLayout vehicleWrapper;
	EditText vehicleNr;
	Button login;

    /**
     * Creates the LoginActivity
     * @param savedInstanceState Bundle
     */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);

		// This must run before the lines below, which use these fields.
		refViewElements();
		initToolbar();

		introduction.setText(getIntroductionText());
		setVehicleLogin();
	}

    /**
     * If Activity is not in
     * the foreground
     */
    @Override
    protected void onStop(){
        super.onStop();
        // Finishing on every stop means this screen never resumes from the background. Coming back
        // always runs onCreate again, so the text and the prefilled number are rebuilt from the
        // current Login state.
        this.finish();
    }


    /**
     * Binds UI elements to variables
     */
	private void refViewElements(){
		toolbar = findViewById(R.id.login_toolbar);
		introduction = findViewById(R.id.login_introduction);
		vehicleWrapper = findViewById(R.id.login_vehicle_wrapper);
		vehicleNr = findViewById(R.id.login_vehicle_nr);
		login = findViewById(R.id.login_login);
	}

    /**
     * Initializes toolbar
     */
	private void initToolbar(){
		setSupportActionBar(toolbar);
	}

    /**
     * Generates introduction text
     * @return String intro text
     */
	private String getIntroductionText(){
		// Only a vehicle number above 0 counts as logged in.
		if (Login.getVehicleNr() > 0){
			return getString(R.string.current_login);
		}
		return getErrorIntroductionText();
	}

    /**
     * Generates error string
     * @return String error
     */
	private String getErrorIntroductionText(){
		String last_sign_in_attempt = getString(R.string.last_sign_in_attempt) + "\n" + Helper.getMillisAsFormattedString(Login.getLastLoginAttempt(), "dd.MM.yyyy HH:mm:ss");
		// 1: vehicle inactive, 2: vehicle invalid
		switch (Login.getLastResult()){
			case 1:
				return last_sign_in_attempt + "\n\n" + getString(R.string.vehicle_is_inactive);
			case 2:
				return last_sign_in_attempt + "\n\n" + getString(R.string.vehicle_is_invalid);
			default: return getString(R.string.to_use_xmobile_you_have_to_log_in);
		}
	}

    /**
     * Shows the vehicle number input
     * if a vehicle login is needed
     */
	private void setVehicleLogin(){
		if (isVehicleLoginNeeded()){
			vehicleWrapper.setVisibility(View.VISIBLE);
			// A result of 0 means no rejected attempt, so the stored last login number is offered.
			// Otherwise the number that was just rejected is shown again.
			if (Login.getLastResult() == 0){
				vehicleNr.setText(String.valueOf(Settings.getLastLoginFahrzeugNr(this)));
			}else{
				vehicleNr.setText(String.valueOf(Login.getLastAttemptVehicleNr()));
			}

		}
	}

    /**
     * Checks if a login is needed
     * @return boolean
     */
	private boolean isVehicleLoginNeeded(){
		// The input is shown only when vehicle login is on and the fixed vehicle setting is 0.
		return Settings.isLoginVehicle(this) && Settings.getLoginVehicleFix(this) == 0;
	}

    /**
     * Gets the entered vehicle number
     * @return int Nr, 0 if not a number
     */
	private int getVehicleNr(){
		try{
			// An empty field or a value outside the int range also throws here. That input is then
			// saved as vehicle number 0.
			return Integer.parseInt(vehicleNr.getText().toString());
		}catch (NumberFormatException e){
			return 0;
		}
	}


    /**
     * Save button handler
     * @param v View
     */
	public void saveClicked(View v){
        new LoginTable(this).insertLoginPackage(getVehicleNr(), 0);
        finish();
	}
}
