/*
 * Opens an external truck navigator app, binds to its remote service and drives that service
 * through a fixed chain of Messenger requests to navigate to an address taken from this activity's
 * launch intent. Each request goes out through sendMessage with replyTo set to clientMessenger,
 * and IncomingHandler picks the next request from the type and status of each reply. The chain
 * runs stop navigation, go to main, delete all stations, geocode, add station and start
 * navigation, and it stops at the first error status, showing a toast. The address field and the
 * streetNotFound flag are the state shared between the outgoing requests and the reply handlers.
 */
package ch.dornevik.xmobile.navigation.ptv;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import ch.dornevik.xmobile.R;
import ch.dornevik.xmobile.helper.Helper;
import ch.dornevik.xmobile.navigation.PTVTruckNavigator;

public class PTVNavigation extends AppCompatActivity {

    /**
     * Holds the runtime class name, used as the log tag for every request and response line.
     */
    private final String TAG = this.getClass().getName();

    /**
     * Class name of the remote service; bindService pairs it with the package name returned by
     * PTVTruckNavigator.getPackageName to build an explicit intent.
     */
    private static final String SERVICE_NAME = "com.ptvag.navigation.ri.RIService";

    private ServiceConnection serviceConnection;
    /**
     * Receives the service's replies; it is passed as replyTo on every outgoing message and is
     * created only once the connection is up.
     */
    private Messenger clientMessenger;
    /**
     * Stays null until onServiceConnected and is set back to null on disconnect, so messages can
     * only be sent while connected.
     */
    private Messenger serviceMessenger;
    private boolean isBound = false;
    /**
     * True once bindService has returned true; onDestroy uses it to decide whether to unbind,
     * since a failed bind must not be unbound.
     */
    private boolean bindingRequested = false;

    /**
     * Starts as the address read from the intent extras and is replaced by the service's geocode
     * result, which carries the coordinates used for the station.
     */
    private Address address;
    /**
     * Set only when geocoding reports status 106; it makes the OK reply of the modal dialog
     * continue the chain with the add station request.
     */
    private boolean streetNotFound = false;

    /**
     * Reads the address before launching, because the geocode request later sends the address
     * field and that field has to be filled by then.
     */
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.ptv_navigation);

        getAddressFromIntent();

        launchPTV();
    }

    /**
     * Closes this activity when the user comes back to it, for example after leaving the navigator
     * app, so it does not sit on screen without content.
     */
    protected void onRestart(){
        super.onRestart();
        finish();
    }

    @Override
    protected void onDestroy() {
        // Binding was done on the application context, so unbinding must use the same context.
        // bindingRequested is set as soon as bindService succeeds and stays set after a disconnect.
        if (bindingRequested){
            getApplicationContext().unbindService(serviceConnection);
        }
        super.onDestroy();
    }

    /**
     * Fills the address field from the intent extras street, streetNr, zip, city and country;
     * coordinates stay 0 until a geocode reply arrives.
     */
    private Address getAddressFromIntent(){

        address = new Address();
        address.setStreet(getStringFromIntent("street"));
        address.setStreetNr(getStringFromIntent("streetNr"));
        address.setZipCode(getStringFromIntent("zip"));
        address.setCity(getStringFromIntent("city"));
        address.setCountryCode(getStringFromIntent("country"));

        return address;
    }

    /**
     * Turns a missing extra into an empty string, so an intent without streetNr gives "" rather
     * than null in the geocode bundle.
     */
    private String getStringFromIntent(String string){
        return getIntent().getStringExtra(string) == null ? "" : getIntent().getStringExtra(string);
    }

    /**
     * Starts the navigator app, then binds to its service; if the bind fails, the user sees a "not
     * found" toast and the activity finishes, and no message is ever sent.
     */
    private void launchPTV() {

        startPTVApp();
        startPTVService();

        bindingRequested = bindService();
        if (!bindingRequested){
            Helper.showToast(this, R.string.ptv_app_not_found);
            finish();
        }
    }

    private void startPTVApp() {
        PTVTruckNavigator.startPTVTruckNavigator(this);
    }

    private void startPTVService() {
        // The connection object has to exist before bindService runs, because bindService passes
        // this field and onDestroy unbinds with it.
        serviceConnection = new PTVServiceConnection();
    }

    /**
     * Binds through the application context with BIND_AUTO_CREATE, so the service is created if it
     * is not running; onDestroy unbinds through the same context.
     */
    private boolean bindService() {

        Intent ptvIntent = new Intent();
        ptvIntent.setClassName(PTVTruckNavigator.getPackageName(this), SERVICE_NAME);

        return getApplicationContext().bindService(ptvIntent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Opens the request chain; it is sent from onServiceConnected and sent again whenever the
     * service replies that it is still initializing.
     */
    private void sendStopNavigation() {
        Log.d(TAG, "Request: MSG_RI_STOP_NAVIGATION");
        sendMessage(305, null);
    }

    private void sendGoToMain() {
        Log.d(TAG, "Request: MSG_RI_GO_TO_MAIN");
        sendMessage(600, null);
    }

    private void sendDeleteAllStations() {
        Log.d(TAG, "Request: MSG_RI_DELETE_ALL_STATIONS");
        sendMessage(101, null);
    }

    /**
     * Sends the address parts under the keys CC, PostCode, TownName, StreetName and HNr, the same
     * keys that getAddress reads back from the geocode reply.
     */
    private void sendGeocodeAddress(Address address) {

        Bundle bundle = new Bundle();
        bundle.putString("CC", address.getCountryCode());
        bundle.putString("PostCode", address.getZipCode());
        bundle.putString("TownName", address.getCity());
        bundle.putString("StreetName", address.getStreet());
        bundle.putString("HNr", address.getStreetNr());

        Log.d(TAG, "Request: MSG_RI_GEOCODE");
        sendMessage(500, bundle);
    }

    /**
     * The station name is built by Helper.getAddress with a newline separator from street plus a
     * space plus number, zip code and city; the coordinates come from the last geocode result and
     * go out as MercPosX and MercPosY.
     */
    private void sendAddStation(Address address) {

        Bundle bundle = new Bundle();
        bundle.putString("Name", Helper.getAddress("\n",  "", "", "", "", address.getStreet() + " " +
                address.getStreetNr(), address.getZipCode(), address.getCity(), ""));

        bundle.putInt("MercPosX", address.getPosX());
        // If the chain ever reaches this point without a geocode result, posX and posY still hold
        // their constructor default of 0.
        bundle.putInt("MercPosY", address.getPosY());

        Log.d(TAG, "Request: MSG_RI_ADD_STATION");
        sendMessage(100, bundle);
    }

    private void startNavigation() {
        Log.d(TAG, "Request: MSG_RI_START_NAVIGATION");
        sendMessage(300, null);
    }

    /**
     * Asks the service to show a dialog with a single OK button; its reply comes back as type 123
     * and is handled by handleModalDialog.
     */
    private void sendModalDialog(String title, String message) {

        Bundle bundle = new Bundle();
        bundle.putString("Title", title);
        bundle.putString("Message", message);
        bundle.putString("PositiveText", "OK");

        Log.d(TAG, "Request: MSG_RI_SHOW_MODAL");
        sendMessage(123, bundle);
    }

    /**
     * Wraps a request type and an optional bundle in a pooled Message with both args 0, and sets
     * replyTo so the service answers into IncomingHandler.
     */
    private void sendMessage(int messageType, Bundle bundle) {

        Message msg = Message.obtain(null, messageType, 0, 0);
        msg.replyTo = clientMessenger;
        msg.setData(bundle);

        sendMessage(msg);
    }

    /**
     * A RemoteException only shows a toast and nothing is retried, so the chain stops at that
     * request.
     */
    private void sendMessage(Message msg) {
        try {
            serviceMessenger.send(msg);
        } catch (RemoteException e) {
            Helper.showToast(this, getString(R.string.send_failed));
        }
    }

    /**
     * Creates the two messengers once the service is up and then sends the first request of the
     * chain.
     */
    private class PTVServiceConnection implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {

            serviceMessenger = new Messenger(iBinder);
            // The Handler is built in the connection callback, which Android delivers on the main
            // thread, so replies are handled on the main looper and can show toasts.
            clientMessenger = new Messenger(new IncomingHandler());
            isBound = true;
            sendStopNavigation();
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // Clears serviceMessenger so later code can see that no connection exists; the binding
            // itself stays requested, so onDestroy still unbinds.
            isBound = false;
            serviceMessenger = null;
        }
    }

    /**
     * Dispatches each reply on msg.what, which repeats the request type, and then on msg.arg1, the
     * status; replies of unknown type go to the base Handler.
     */
    private class IncomingHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {

            // responses with status 4 are ignored
            if (msg.arg1 == 4) return;

            switch (msg.what) {

                case 305:
                    Log.d(TAG, "Response: MSG_RI_STOP_NAVIGATION");
                    handleStopNavigation(msg);
                    break;

                case 600:
                    Log.d(TAG, "Response: MSG_RI_GO_TO_MAIN");
                    handleGoToMain(msg);
                    break;

                case 101:
                    Log.d(TAG, "Response: MSG_RI_DELETE_ALL_STATIONS");
                    handleDeleteAllStations(msg);
                    break;

                case 500:
                    Log.d(TAG, "Response: MSG_RI_GEOCODE");
                    handleGeocode(msg);
                    break;

                case 100:
                    Log.d(TAG, "Response: MSG_RI_ADD_STATION");
                    handleAddStation(msg);
                    break;

                case 300:
                    Log.d(TAG, "Response: MSG_RI_START_NAVIGATION");
                    handleStartNavigation(msg);
                    break;

                case 123:
                    Log.d(TAG, "Response: MSG_RI_SHOW_MODAL");
                    handleModalDialog(msg);
                    break;

                default:
                    super.handleMessage(msg);
            }
        }

        /**
         * Status 0 moves on to go to main. Status 6 sends stop navigation again, which repeats
         * with no limit until the service reports some other status.
         */
        private void handleStopNavigation(Message msg) {

            switch (msg.arg1) {

                case 0:
                    Log.d(TAG, "Detailed Response: RI_ERROR_NONE");
                    sendGoToMain();
                    break;

                case 6:
                    Log.d(TAG, "Detailed Response: RI_ERROR_IS_INITIALIZING");
                    sendStopNavigation();
                    break;

                case 7:
                    Log.d(TAG, "Detailed Response: RI_ERROR_RI_DISABLED");
                    Helper.showToast(PTVNavigation.this, "Error: RI_ERROR_RI_DISABLED");
                    break;

                default:
                    super.handleMessage(msg);

            }
        }

        /**
         * Both success (0) and the already-in-main warning (100000) lead to deleting all stations;
         * every other listed status ends the chain with a toast.
         */
        private void handleGoToMain(Message msg) {

            switch (msg.arg1) {

                case 100000:
                    Log.d(TAG, "Detailed Response: RI_WARNING_ALREADY_IN_MAIN_ACTIVITY");
                    sendDeleteAllStations();
                    break;

                case 0:
                    Log.d(TAG, "Detailed Response: RI_ERROR_NONE");
                    sendDeleteAllStations();
                    break;

                case 3:
                    Log.d(TAG, "Detailed Response: RI_ERROR_FAILED");
                    Helper.showToast(PTVNavigation.this, "Error: RI_ERROR_FAILED");
                    break;

                case 6:
                    Log.d(TAG, "Detailed Response: RI_ERROR_IS_INITIALIZING");
                    Helper.showToast(PTVNavigation.this, "Error: RI_ERROR_IS_INITIALIZING");
                    break;

                case 7:
                    Log.d(TAG, "Detailed Response: RI_ERROR_RI_DISABLED");
                    Helper.showToast(PTVNavigation.this, "Error: RI_ERROR_RI_DISABLED");
                    break;

                default:
                    super.handleMessage(msg);
            }
        }

        /**
         * Only status 0 continues, by geocoding the stored address; the listed error statuses show
         * a toast and end the chain.
         */
        private void handleDeleteAllStations(Message msg) {

            switch (msg.arg1) {

                case 0:
                    Log.d(TAG, "Detailed Response: RI_ERROR_NONE");
                    sendGeocodeAddress(address);
                    break;

                case 109:
                    Log.d(TAG, "Detailed Response: RI_ERROR_NOT_DURING_NAVIGATION");
                    Helper.showToast(PTVNavigation.this, "Error: RI_ERROR_NOT_DURING_NAVIGATION");
                    break;

                case 110:
                    Log.d(TAG, "Detailed Response: RI_ERROR_NOT_IN_THIS_ACTIVITY");
                    Helper.showToast(PTVNavigation.this, "Error: RI_ERROR_NOT_IN_THIS_ACTIVITY");
                    break;

                case 6:
                    Log.d(TAG, "Detailed Response: RI_ERROR_IS_INITIALIZING");
                    Helper.showToast(PTVNavigation.this, "Error: RI_ERROR_IS_INITIALIZING");
                    break;

                case 7:
                    Log.d(TAG, "Detailed Response: RI_ERROR_RI_DISABLED");
                    Helper.showToast(PTVNavigation.this, "Error: RI_ERROR_RI_DISABLED");
                    break;

                default:
                    super.handleMessage(msg);
            }
        }

        /**
         * Status 0 continues with add station. Status 106 keeps the partial result and asks the
         * user through a dialog before going on. Status 103 shows a dialog and ends the chain.
         */
        private void handleGeocode(Message msg) {

            switch (msg.arg1) {

                case 0:
                    // Replacing the stored address with the geocode result means the coordinates
                    // and the station name come from the service and no longer from the intent
                    // extras.
                    address = getAddress(msg);
                    Log.d(TAG, "Detailed Response: RI_ERROR_NONE");
                    sendAddStation(address);
                    break;

                case 2:
                    Log.d(TAG, "Detailed Response: RI_ERROR_LONGTIME_OPERATION_IN_PROGRESS");
                    Helper.showToast(PTVNavigation.this, "Error: RI_ERROR_LONGTIME_OPERATION_IN_PROGRESS");
                    break;

                case 6:
                    Log.d(TAG, "Detailed Response: RI_ERROR_IS_INITIALIZING");
                    Helper.showToast(PTVNavigation.this, "Error: RI_ERROR_IS_INITIALIZING");
                    break;

                case 103:

                    Log.d(TAG, "Detailed Response: RI_ERROR_NO_RESULT_FOUND");

                    // Builds the message from the requested address, which is still the one from
                    // the intent because the field is only replaced on status 0 or 106; since
                    // streetNotFound stays false, the dialog's OK reply does not add a station.
                    sendModalDialog(PTVNavigation.this.getString(R.string.address_not_found),
                            PTVNavigation.this.getString(R.string.requested_address_not_found) + ": \n\n" + Helper.getAddress(", ",  "", "", "", "",
                                    address.getStreet() + " " + address.getStreetNr(), address.getZipCode(), address.getCity(), address.getCountryCode()));
                    break;

                case 106:

                    // Keeps the result the service returned despite the missing street, and sets
                    // the flag so that handleModalDialog sends it as the station once the user
                    // confirms.
                    address = getAddress(msg);
                    streetNotFound = true;

                    sendModalDialog(PTVNavigation.this.getString(R.string.street_not_found), PTVNavigation.this.getString(R.string.navigation_to_city_centre));
                    Log.d(TAG, "Detailed Response: RI_ERROR_NO_STREET_FOUND");
                    break;

                case 7:
                    Log.d(TAG, "Detailed Response: RI_ERROR_RI_DISABLED");
                    Helper.showToast(PTVNavigation.this, "Error: RI_ERROR_RI_DISABLED");
                    break;

                default:
                    super.handleMessage(msg);
            }
        }

        /**
         * Status 0 sends start navigation; the other listed statuses end the chain with a toast.
         */
        private void handleAddStation(Message msg) {

            switch (msg.arg1) {

                case 0:
                    Log.d(TAG, "Detailed Response: RI_ERROR_NONE");
                    startNavigation();
                    break;

                case 6:
                    Log.d(TAG, "Detailed Response: RI_ERROR_IS_INITIALIZING");
                    Helper.showToast(PTVNavigation.this, "Error: RI_ERROR_IS_INITIALIZING");
                    break;

                case 7:
                    Log.d(TAG, "Detailed Response: RI_ERROR_RI_DISABLED");
                    Helper.showToast(PTVNavigation.this, "Error: RI_ERROR_RI_DISABLED");
                    break;

                default:
                    super.handleMessage(msg);
            }
        }

        /**
         * Last step of the chain: every listed status is only logged and nothing further is sent,
         * so a route calculation error (105) does not reach the user from here.
         */
        private void handleStartNavigation(Message msg) {

            switch (msg.arg1) {

                case 0:
                    Log.d(TAG, "Detailed Response: RI_ERROR_NONE");
                    break;

                case 2:
                    Log.d(TAG, "Detailed Response: RI_ERROR_LONGTIME_OPERATION_IN_PROGRESS");
                    break;

                case 105:
                    Log.d(TAG, "Detailed Response: RI_ERROR_ROUTE_CALC");
                    break;

                case 6:
                    Log.d(TAG, "Detailed Response: RI_ERROR_IS_INITIALIZING");
                    break;

                case 7:
                    Log.d(TAG, "Detailed Response: RI_ERROR_RI_DISABLED");
                    break;

                default:
                    super.handleMessage(msg);
            }
        }

        /**
         * The dialog's OK reply goes on to add station only after a street-not-found geocode
         * result, so the 103 dialog ends the chain here.
         */
        private void handleModalDialog(Message msg) {

            switch (msg.arg1) {

                case 0:

                    Log.d(TAG, "Detailed Response: RI_ERROR_NONE");
                    if (streetNotFound) sendAddStation(address);
                    break;

                case 6:
                    Log.d(TAG, "Detailed Response: RI_ERROR_IS_INITIALIZING");
                    break;

                case 7:
                    Log.d(TAG, "Detailed Response: RI_ERROR_RI_DISABLED");
                    break;

                default:
                    super.handleMessage(msg);
            }
        }

        /**
         * Builds an address from a geocode response. The service uses the keys PosX and PosY,
         * while the add station request sends MercPosX and MercPosY. Missing ints read as 0 and
         * missing strings as empty strings.
         */
        private Address getAddress(Message msg){

            int posX;
            int posY;
            String street;
            String streetNr;
            String zipCode;
            String city;
            String countryCode;

            Bundle addressBundle = msg.getData();
            posX = addressBundle.getInt("PosX");
            posY = addressBundle.getInt("PosY");
            countryCode = addressBundle.getString("CC", "");
            zipCode = addressBundle.getString("PostCode", "");
            city = addressBundle.getString("TownName", "");
            street = addressBundle.getString("StreetName", "");
            streetNr = addressBundle.getString("HNr", "");

            return new Address(posX, posY, countryCode, zipCode, city, street, streetNr);
        }
    }

    /**
     * Mutable holder for one destination: the address parts as strings, plus the coordinates from
     * geocoding. Every field starts non-null and defaults to an empty string or 0.
     */
    private class Address {

        private int posX;
        private int posY;
        private String zipCode;
        private String city;
        private String countryCode;
        private String street;
        private String streetNr;

        /**
         * Used before any data is known; the setters then fill it from the intent extras.
         */
        public Address(){
            posX = 0;
            posY = 0;
            countryCode = "";
            zipCode = "";
            city = "";
            street = "";
            streetNr = "";
        }

        public Address(int posX, int posY, String countryCode, String zipCode, String city, String street, String streetNr){
            this.posX = posX;
            this.posY = posY;
            this.countryCode = countryCode;
            this.zipCode = zipCode;
            this.city = city;
            this.street = street;
            this.streetNr = streetNr;
        }

        /**
         * Leaves the coordinates at 0 for an address that has not been geocoded yet.
         */
        public Address(String countryCode, String zipCode, String city, String street, String streetNr){
            this(0, 0, countryCode, zipCode, city, street, streetNr);
        }

        public int getPosX() {
            return posX;
        }

        public void setPosX(int posX) {
            this.posX = posX;
        }

        public int getPosY() {
            return posY;
        }

        public void setPosY(int posY) {
            this.posY = posY;
        }

        public String getCountryCode() {
            return countryCode;
        }

        public void setCountryCode(String countryCode) {
            this.countryCode = countryCode;
        }

        public String getZipCode() {
            return zipCode;
        }

        public void setZipCode(String zipCode) {
            this.zipCode = zipCode;
        }

        public String getCity() {
            return city;
        }

        public void setCity(String city) {
            this.city = city;
        }

        public String getStreet() {
            return street;
        }

        public void setStreet(String street) {
            this.street = street;
        }

        public String getStreetNr() {
            return streetNr;
        }

        public void setStreetNr(String streetNr) {
            this.streetNr = streetNr;
        }
    }
}
