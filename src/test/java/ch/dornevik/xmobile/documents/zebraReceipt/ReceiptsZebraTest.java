/*
 * Builds the Zebra receipt of each project in PROJECTS for one order and checks it as CPCL text.
 * Each receipt must contain the order number, and every line starting with "EG " must be a whole
 * graphic command: six space-separated fields whose last holds exactly two uppercase hex digits
 * for each byte the size fields promise. Faults are collected across all projects and reported
 * together.
 */
package ch.dornevik.xmobile.documents.zebraReceipt;

import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

import ch.dornevik.xmobile.StandIns;
import ch.dornevik.xmobile.databasehandler.model.OrderModel;
import ch.dornevik.xmobile.module.general.enums.Project;
import ch.dornevik.xmobile.transfer.Settings;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReceiptsZebraTest {

    @Rule
    public final TestRule database = StandIns.ownDatabase();

    /** The projects with a Zebra receipt of their own, and one without, which gets the default receipt. */
    private static final Project[] PROJECTS = {Project.MUELLERKIES, Project.RUEDI_ZUERCHER, Project.BETSCHARTS,
            Project.BAENZIGER, Project.GEIGES, Project.JOSEFFREY, Project.JAKOB_GSCHWEND, Project.WERMELINGER,
            Project.FLUECKIGER, Project.NYFFENEGGER, Project.UNDEFINED};

    /** Every project's receipt is CPCL with the order number, and its graphics are whole EG commands. */
    @Test
    public void everyProjectsReceiptIsCpclWithWholeGraphics() {
        Context context = RuntimeEnvironment.getApplication();
        OrderModel order = new OrderModel();
        order.setNr(4711);
        order.setCustomerName1("Muster AG");
        List<String> faults = new ArrayList<>();

        for (Project project : PROJECTS) {
            Settings.setProject(context, project);
            String cpcl = new ReceiptsZebra(context).getReceipt(order);
            if (!cpcl.contains("4711")) faults.add(project + ": no order number");
            // CPCL lines are split on CRLF.
            for (String line : cpcl.split("\r\n")) {
                if (line.startsWith("EG ")) {
                    String[] eg = line.split(" ");
                    // The second and third fields multiply to the byte count: for EG 2 3 the data
                    // must hold 6 bytes, that is 12 hex characters.
                    int bytes = Integer.parseInt(eg[1]) * Integer.parseInt(eg[2]);
                    // The data must be uppercase hex of exactly twice the byte count, with six
                    // fields in all.
                    if (eg.length != 6 || eg[5].length() != 2 * bytes || !eg[5].matches("[0-9A-F]*")) {
                        // Only the first 40 characters are kept so a long hex run does not flood
                        // the report.
                        faults.add(project + ": " + line.substring(0, Math.min(40, line.length())));
                    }
                }
            }
        }
        assertTrue(String.join("\n", faults), faults.isEmpty());
    }
}
