/*
 * Removes a tour together with everything stored for its stations, and builds the signature file
 * names keyed by station id. Deletion first loops over the tour's station rows to clear times,
 * orders used only by this tour, signature files and station file folders. Only then does it drop
 * the station rows and the tour row and post a change event. The station rows are deleted last
 * because the loop reads them first.
 */
package ch.dornevik.xmobile.module.dispo;

import android.content.Context;

import ch.dornevik.xmobile.broadcasts.events.DispoTourChangedEvent;
import ch.dornevik.xmobile.databasehandler.DispoGoodTable;
import ch.dornevik.xmobile.databasehandler.DispoOrderTable;
import ch.dornevik.xmobile.databasehandler.DispoTimesTable;
import ch.dornevik.xmobile.databasehandler.DispoTourStationTable;
import ch.dornevik.xmobile.databasehandler.DispoTourTable;
import ch.dornevik.xmobile.databasehandler.model.DispoTourModel;
import ch.dornevik.xmobile.databasehandler.model.DispoTourStationModel;
import ch.dornevik.xmobile.module.dispo.enums.Command;
import ch.dornevik.xmobile.transfer.FileHandler;

import java.io.File;
import java.util.List;

import org.apache.commons.io.FilenameUtils;
import org.greenrobot.eventbus.EventBus;

public class DispoTour {

    public static void deleteTour(Context context, DispoTourModel tourModel) {
        //First Delete all Stations
        List<DispoTourStationModel> stations = new DispoTourStationTable(context).getAllOfTour(tourModel);

        for(DispoTourStationModel stationModel : stations) {
            //delete times
            DispoTimesTable dispoTimesTable = new DispoTimesTable(context);
            dispoTimesTable.deleteAllOfTourStation(stationModel);

            //delete order if order is only in this tour
            boolean isInMultiTour = true;
            // The flag stays true only if every station row for this order belongs to the tour
            // being deleted. If the order also appears in tour 7 while tour 5 is deleted, that row
            // sets the flag to false and the order and its goods are kept.
            List<DispoTourStationModel> multiToursToTest = new DispoTourStationTable(context).getAllOfDispoOrder(stationModel.getDispoOrderServerId());
            for(DispoTourStationModel multiToursToTestModel : multiToursToTest) {
                if(multiToursToTestModel.getTourId() != tourModel.getTourId()) {
                    isInMultiTour = false;
                }
            }
            if(isInMultiTour) {
                DispoOrderTable dispoOrderTable = new DispoOrderTable(context);
                dispoOrderTable.delete(stationModel.getDispoOrderServerId());
                DispoGoodTable dispoGoodTable = new DispoGoodTable(context);
                dispoGoodTable.deleteAllFromDispoOrder(stationModel.getDispoOrderServerId());
            }

            //delete signature
            File signatureDirectory = FileHandler.getDispoSignaturesDir(context);
            for(File SignatureFile : signatureDirectory.listFiles()) {
                // Compares the file name with its extension removed against the station id.
                // Station 42 matches "42.png" but not the driver file "42_fahrer.png", whose base
                // name is "42_fahrer".
                if(FilenameUtils.removeExtension(SignatureFile.getName()).equals(String.valueOf(stationModel.getStationId()))) {
                    SignatureFile.delete();
                }
            }

            //delete local files and directory
            FileHandler.deleteDirectory(FileHandler.getDispoStationFilesDir(context, stationModel.getStationId()));
        }

        new DispoTourStationTable(context).deleteAllOfTour(tourModel.getTourId());
        new DispoTourTable(context).delete(tourModel);
        // The event carries no tour, only the DELETE command.
        EventBus.getDefault().post(new DispoTourChangedEvent(null, Command.DELETE));
    }

    public static File getSignature(Context context, DispoTourStationModel stationModel) {
        return new File(FileHandler.getDispoSignaturesDir(context), getSignatureFilename(stationModel));
    }

    public static File getSignatureDriver(Context context, DispoTourStationModel stationModel) {
        return new File(FileHandler.getDispoSignaturesDir(context), getSignatureDriverFilename(stationModel));
    }

    public static String getSignatureFilename(DispoTourStationModel stationModel) {
        return getSignatureFilename(stationModel, "png");
    }

    /**
     * Station 42 with postfix "png" gives "42.png". The driver variant below gives
     * "42_fahrer.png".
     */
    public static String getSignatureFilename(DispoTourStationModel stationModel, String postfix) {
        return stationModel.getStationId() + "." + postfix;
    }

    public static String getSignatureDriverFilename(DispoTourStationModel stationModel) {
        return getSignatureDriverFilename(stationModel, "png");
    }

    public static String getSignatureDriverFilename(DispoTourStationModel stationModel, String postfix) {
        return stationModel.getStationId() + "_fahrer." + postfix;
    }

    /**
     * Checks only the plain station signature file, never the driver one.
     */
    public static boolean isSignatureExists(Context context, DispoTourStationModel stationModel) {
        return getSignature(context, stationModel).exists();
    }

}
