/*
 * Decides whether coordinates may be set for an address: the feature must be enabled in Settings,
 * and storage locations and storage areas are always excluded.
 */
package ch.dornevik.xmobile.module.general;

import android.content.Context;

import ch.dornevik.xmobile.module.general.enums.AddressType;
import ch.dornevik.xmobile.transfer.Settings;

public class AddressCoordinates {
    public static boolean isAddressCoordinatesSettable(Context context, AddressType addressType){

        if(!Settings.isAddressCoordinatesSettable(context)){
            return false;
        }

        if(addressType == AddressType.STORAGE_LOCATION){
            return false;
        }

        if(addressType == AddressType.STORAGE_AREA){
            return false;
        }

        // Every other type passes, UNDEFINED included.
        return true;
    }
}
