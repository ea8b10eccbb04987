/*
 * Preference screen built from an XML resource, showing server, device, printer and navigation
 * settings. On resume, initPrefs writes every summary by hand and the fragment starts listening
 * for preference changes. On pause it stops listening, so onSharedPreferenceChanged only runs
 * while the screen is visible. Each change refreshes the matching summary and, for some keys,
 * copies or trims the value through Settings or HttpHelper. It then re-evaluates which printer
 * entries are enabled. The printer options entry opens the settings screen that fits the stored
 * printer type, and for three models it passes a model number to a shared screen.
 */
package ch.dornevik.xmobile.activities.settings;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;

import ch.dornevik.xmobile.R;
import ch.dornevik.xmobile.helper.Helper;
import ch.dornevik.xmobile.helper.HttpHelper;
import ch.dornevik.xmobile.navigation.GoogleNavigation;
import ch.dornevik.xmobile.navigation.Navigon;
import ch.dornevik.xmobile.navigation.PTVTruckNavigator;
import ch.dornevik.xmobile.navigation.Sygic;
import ch.dornevik.xmobile.navigation.SygicFleet;
import ch.dornevik.xmobile.navigation.SygicTruck;
import ch.dornevik.xmobile.navigation.TomTom;
import ch.dornevik.xmobile.printer.enums.Printer;
import ch.dornevik.xmobile.transfer.Settings;

public class SettingsFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener, Preference.OnPreferenceClickListener
{
	/**
	 * These keys must match the keys in the preferences XML, since findPreference and the change
	 * listener look entries up by them.
	 */
	private static final String						KEY_PRINTER							= "printer";
	private static final String						KEY_PRINTER_WRAPPER					= "printer_wrapper";
	private static final String						KEY_SERVER_IP_1						= "serverip1";
	private static final String						KEY_SERVER_IP_2						= "serverip2";
	private static final String						KEY_SERVER_PORT						= "serverport";

	private static final String						KEY_SERVER_USER						= "serveruser";
	private static final String						KEY_SERVER_PASS						= "serverpass";
	private static final String						KEY_DEVICE_IMEI						= "imei_nummer";

	private static final String						KEY_NAVIGATION_APP_LIST				= "navigation_app_list";
	private static final String						KEY_SHOW_TEAMVIEWER					= "show_teamviewer";

	private static final String						KEY_PRINTER_OPTIONS					= "printer_options";

	private ListPreference							naviPreference						= null;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		addPreferencesFromResource(R.xml.settings_preferences);

		// Kept in a field because the change listener and initPrefs both read its value and label.
		naviPreference = (ListPreference) findPreference(KEY_NAVIGATION_APP_LIST);
		// Copies the list's current value into Settings on creation, so the stored navigation
		// choice matches the list before the user changes anything.
		Settings.setNavigationApp(getActivity(), naviPreference.getValue());

		setListeners();
	}

	@Override
	public void onResume()
	{
		super.onResume();

		initPrefs();

		getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	public void onPause()
	{
		super.onPause();

		getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
	}

	////////////////////////////////////////////////
	// INITS
	////////////////////////////////////////////////

	// Always set summary manually
	private void initPrefs()
	{
		String serAdr = Settings.getServerIP1(getActivity());
		// Trimmed only for display here. The stored value is trimmed when it changes, in
		// onSharedPreferenceChanged.
		serAdr = serAdr.trim();
		findPreference(KEY_SERVER_IP_1).setSummary(serAdr);

		String ipAddress1 = Settings.getServerIP2(getActivity());
		findPreference(KEY_SERVER_IP_2).setSummary(ipAddress1);

		String port = Settings.getServerPort(getActivity());
		findPreference(KEY_SERVER_PORT).setSummary(port);

		// Credentials are never shown. A fixed mask replaces the summary whatever the stored value
		// is.
		findPreference(KEY_SERVER_USER).setSummary("********");

		findPreference(KEY_SERVER_PASS).setSummary("********");

		String imei = Settings.getIMEI(getActivity());
		findPreference(KEY_DEVICE_IMEI).setSummary(imei);

		CheckBoxPreference checkBoxPreferenceShowTeamViewerButton = (CheckBoxPreference) (findPreference(KEY_SHOW_TEAMVIEWER));
		boolean showTeamViewerButton = Settings.getShowTeamViewerButton(getActivity());
		checkBoxPreferenceShowTeamViewerButton.setChecked(showTeamViewerButton);

		ListPreference printerPreference = (ListPreference) findPreference(KEY_PRINTER);
		// getEntry gives the display label of the selected item, not the stored value.
		findPreference(KEY_PRINTER).setSummary(printerPreference.getEntry());

		findPreference(KEY_NAVIGATION_APP_LIST).setSummary(naviPreference.getEntry());

		setVisibilityPrinter();
	}

	private void setListeners()
	{
		findPreference(KEY_PRINTER_OPTIONS).setOnPreferenceClickListener(this);
	}

	////////////////////////////////////////////////
	// FUNCTIONS
	////////////////////////////////////////////////

	private void setVisibilityPrinter()
	{
		// The whole printer group is disabled when order printing is off. The options entry is
		// then enabled or disabled on its own by the call below.
		findPreference(KEY_PRINTER_WRAPPER).setEnabled(Settings.isOrderPrintEnabled(getActivity()));

		setVisibilityPrinterOptions();
	}

	private void setVisibilityPrinterOptions()
	{
		boolean enabled = false;

		Printer printer = Printer.getPrinter(Settings.getPrinter(getActivity()));

		// Only these six printer types have an options screen. Any other type leaves the options
		// entry disabled.
		switch (printer)
		{
			case DORNEVIK_PRINTSERVER:
			case MIP_480:
			case ZEBRA_IMZ320:
			case ZEBRA_RW420:
			case ZEBRA_ZQ320:
			case SAMSUNG_MOBILE_PRINTER:
				enabled = true;

				break;
		}

		findPreference(KEY_PRINTER_OPTIONS).setEnabled(enabled);
	}

	@Override
	public boolean onPreferenceClick(Preference _p)
	{
		if (KEY_PRINTER_OPTIONS.equals(_p.getKey()))
		{
			launchPrinterOptionsActivity();
		}

		// Returns false, leaving the click unconsumed after the options screen has been started.
		return false;
	}

	private void launchPrinterOptionsActivity()
	{
		Intent intent = null;

		Printer printer = Printer.getPrinter(Settings.getPrinter(getActivity()));

		// Three models share one screen through launchZebraPrinterIntent, which starts it itself
		// and leaves intent null. The other three set intent, which is started below.
		switch (printer)
		{
			case DORNEVIK_PRINTSERVER:
			{
				intent = new Intent(getActivity(), PrinterDornevikPrintServerSettingsActivity.class);

				break;
			}

			case MIP_480:
			{
				intent = new Intent(getActivity(), PrinterMIP480SettingsActivity.class);

				break;
			}

			case ZEBRA_IMZ320:
			{
				launchZebraPrinterIntent(PrinterZebraSettingsActivity.ZebraPrinter.IMZ320);
				break;
			}

			case ZEBRA_RW420:
			{
				launchZebraPrinterIntent(PrinterZebraSettingsActivity.ZebraPrinter.RW420);
				break;
			}

			case ZEBRA_ZQ320:
			{
				launchZebraPrinterIntent(PrinterZebraSettingsActivity.ZebraPrinter.ZQ320);
				break;
			}

			case SAMSUNG_MOBILE_PRINTER:
			{
				intent = new Intent(getActivity(), PrinterSamsungMobilePrinterSettingsActivity.class);

				break;
			}
		}

		if (intent != null)
		{
			startActivity(intent);
		}
	}

	private void launchZebraPrinterIntent(PrinterZebraSettingsActivity.ZebraPrinter _zebraPrinter)
	{
		Intent intent = new Intent(getActivity(), PrinterZebraSettingsActivity.class);
		// The extra carries the enum's int, which PrinterZebraSettingsActivity turns back into a
		// constant with getZebraPrinter.
		intent.putExtra("zebraPrinter", _zebraPrinter.getValue());
		startActivity(intent);
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences _sharedPreferences, String _key)
	{
		// A null key skips all summary updates but still reaches the visibility refresh below.
		if (_key != null)
		{
			Preference preference;

			switch (_key)
			{
				case KEY_PRINTER:

					preference = findPreference(_key);
					preference.setSummary(((ListPreference) findPreference(KEY_PRINTER)).getEntry());

					break;

				case KEY_SHOW_TEAMVIEWER:

					CheckBoxPreference checkBoxPreferenceShowTeamViewerButton = (CheckBoxPreference) (findPreference(KEY_SHOW_TEAMVIEWER));
					Settings.setShowTeamViewerButton(getActivity(), checkBoxPreferenceShowTeamViewerButton.isChecked());

					break;

				case KEY_SERVER_IP_1:

					String ipAddress1 = Settings.getServerIP1(getActivity());
					// Leading and trailing blanks are removed before the value is stored and
					// shown, so " x " becomes "x".
					ipAddress1 = ipAddress1.trim();
					Settings.setServerIP1(getActivity(), ipAddress1);
					findPreference(_key).setSummary(ipAddress1);

					break;

				case KEY_SERVER_IP_2:

					preference = findPreference(_key);
					preference.setSummary(Settings.getServerIP2(getActivity()));

					break;

				case KEY_SERVER_PORT:

					preference = findPreference(_key);
					preference.setSummary(Settings.getServerPort(getActivity()));

					break;

				case KEY_SERVER_USER:

					preference = findPreference(_key);
					preference.setSummary("********");
					// Besides masking the summary, the new user name is handed to
					// HttpHelper.setServerAutUser; the password case below does the same with
					// setServerAutPass.
					HttpHelper.setServerAutUser(Settings.getServerUser(getActivity()));

					break;

				case KEY_SERVER_PASS:

					preference = findPreference(_key);
					preference.setSummary("********");
					HttpHelper.setServerAutPass(Settings.getServerPass(getActivity()));

					break;

				case KEY_DEVICE_IMEI:

					preference = findPreference(_key);
					preference.setSummary(Settings.getIMEI(getActivity()));

					break;

				case KEY_NAVIGATION_APP_LIST:

					String naviValue = naviPreference.getValue();
					// Only warns with a toast. The choice is stored even when the selected app is
					// not installed.
					checkIfInstalled(naviValue);
					Settings.setNavigationApp(getActivity(), naviValue);
					findPreference(_key).setSummary(naviPreference.getEntry());

					break;
			}
		}

		// Runs after every change, whatever the key, so the printer entries follow order-print and
		// printer changes straight away.
		setVisibilityPrinter();
	}

	private void checkIfInstalled(String _value)
	{
		// Matches the list's stored values. Any value not named here falls to the default branch
		// and shows the automatic-selection toast.
		switch (_value)
		{
			case "Sygic":

				if (Sygic.isSygicInstalled(getActivity()))
				{
					Helper.showToast(getActivity(), "Sygic " + getString(R.string.selected));
				}
				else
				{
					Helper.showToast(getActivity(), getString(R.string.no_navigation_software_found));
				}

				break;

			case "Google Maps":

				if (new GoogleNavigation(getActivity()).isGoogleNavigationInstalled())
				{
					Helper.showToast(getActivity(), "Google Maps " + getString(R.string.selected));
				}
				else
				{
					Helper.showToast(getActivity(), getString(R.string.no_navigation_software_found));
				}

				break;

			case "Tom Tom":

				if (TomTom.isTomTomInstalled(getActivity()))
				{
					Helper.showToast(getActivity(), "Tom Tom " + getString(R.string.selected));
				}
				else
				{
					Helper.showToast(getActivity(), getString(R.string.no_navigation_software_found));
				}

				break;

			case "Navigon":

				if (Navigon.isNavigonInstalled(getActivity()))
				{
					Helper.showToast(getActivity(), "Navigon " + getString(R.string.selected));
				}
				else
				{
					Helper.showToast(getActivity(), getString(R.string.no_navigation_software_found));
				}

				break;

			case "PTVTruck":

				if (PTVTruckNavigator.isPTVInstalled(getActivity()))
				{
					Helper.showToast(getActivity(), "PTVTruck " + getString(R.string.selected));
				}
				else
				{
					Helper.showToast(getActivity(), getString(R.string.no_navigation_software_found));
				}

				break;

			case "SygicTruck":

				if (SygicTruck.isSygicInstalled(getActivity()))
				{
					Helper.showToast(getActivity(), "SygicTruck " + getString(R.string.selected));
				}
				else
				{
					Helper.showToast(getActivity(), getString(R.string.no_navigation_software_found));
				}

				break;

			case "SygicFleet":

				if (SygicFleet.isSygicInstalled(getActivity()))
				{
					Helper.showToast(getActivity(), "SygicFleet " + getString(R.string.selected));
				}
				else
				{
					Helper.showToast(getActivity(), getString(R.string.no_navigation_software_found));
				}

				break;

			default:

				Helper.showToast(getActivity(), getString(R.string.automatic_selection) + " " + getString(R.string.selected));

				break;
		}
	}
}
