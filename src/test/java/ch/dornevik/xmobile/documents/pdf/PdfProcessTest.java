/*
 * Renders the delivery note of each project in PROJECTS through PdfProcess and reads every PDF
 * back with iText. Each pass sets the project, deletes the expected file, starts the process,
 * waits for its listener and compares the file, the document title and the page text; text faults
 * are gathered so one run lists every failing project. A second test fills one order with 50
 * efforts and builds the DeliveryNoteAbderhalden1724 note directly to show the table running onto
 * a second page.
 */
package ch.dornevik.xmobile.documents.pdf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import ch.dornevik.xmobile.StandIns;
import ch.dornevik.xmobile.databasehandler.OrderEffortTable;
import ch.dornevik.xmobile.databasehandler.model.OrderEffortModel;
import ch.dornevik.xmobile.databasehandler.model.OrderModel;
import ch.dornevik.xmobile.module.general.enums.Project;
import ch.dornevik.xmobile.transfer.FileHandler;
import ch.dornevik.xmobile.transfer.Settings;

@RunWith(RobolectricTestRunner.class)
public class PdfProcessTest {

    @Rule
    public final TestRule database = StandIns.ownDatabase();

    /** The projects with a delivery note of their own, and one without, which gets the default note. */
    private static final Project[] PROJECTS = {Project.MINDER, Project.ZUERCHER, Project.ZIMMERMANN, Project.ECKERT,
            Project.RUEDI_ZUERCHER, Project.JOSEFFREY, Project.TITIMHOF, Project.ISS_KANAL, Project.BETSCHARTS,
            Project.STIFFLER, Project.RISCH, Project.JAKOB_GSCHWEND, Project.BAENZIGER, Project.FLUECKIGER,
            Project.ABDERHALDEN, Project.DORNEVIK_MESSE, Project.MUEHLE, Project.WERMELINGER, Project.NYFFENEGGER,
            Project.NEUNESCHWANDER, Project.MAXMUELLER, Project.MANGOLD, Project.OTTO_KELLER, Project.UNDEFINED};

    /**
     * Every project's note is the order's PDF "<order nr>.pdf" in the delivery receipt folder, handed to the listener,
     * titled "Auftrag <nr>" and readable with the order's texts.
     */
    @Test
    public void everyProjectsDeliveryNoteIsTheOrdersReadablePdf() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        OrderModel order = new OrderModel();
        order.setNr(4711);
        order.setCustomerName1("Muster AG");
        File expected = new File(FileHandler.getDeliveryreceiptDir(context), "4711.pdf");
        // Text and title faults are collected instead of asserted, so a single run reports all
        // failing projects at once.
        List<String> faults = new ArrayList<>();

        for (Project project : PROJECTS) {
            Settings.setProject(context, project);
            // Deleting the file first keeps the previous project's note from being mistaken for
            // this one.
            expected.delete();
            // A one-element array lets the listener lambda hand back the created file.
            File[] created = new File[1];
            PdfProcess process = new PdfProcess(context, order, false);
            process.setOnPdfCreatedListener(file -> created[0] = file);
            process.execute();
            // The process runs asynchronously, so the listener's file is awaited for up to 30.
            StandIns.waitFor(project + "'s delivery note", 30, () -> created[0] != null);

            // A wrong path stops the run at once, unlike the text checks, which only collect.
            assertEquals(project.name(), expected, created[0]);
            PdfReader reader = new PdfReader(created[0].getAbsolutePath());
            String text = PdfTextExtractor.getTextFromPage(reader, 1);
            // The title comes from the PDF's info dictionary, not from the page text.
            if (!"Auftrag 4711".equals(reader.getInfo().get("Title"))) faults.add(project + ": title " + reader.getInfo().get("Title"));
            if (!text.contains("4711")) faults.add(project + ": no order number in " + text);
            if (!text.contains("Muster AG")) faults.add(project + ": no customer in " + text);
            reader.close();
        }
        assertTrue(String.join("\n", faults), faults.isEmpty());
    }

    /** Efforts that do not fit above the remark area go on to a second page instead of running off the first. */
    @Test
    public void longEffortTableContinuesOnTheNextPage() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Settings.setProject(context, Project.ABDERHALDEN);
        OrderModel order = new OrderModel();
        order.setNr(4712);
        // 50 efforts for order 4712 are more than fit above the remark area of one page.
        for (int i = 1; i <= 50; i++) {
            OrderEffortModel effort = new OrderEffortModel();
            effort.setOrderNr(4712);
            effort.setTitle("Leistung " + i);
            new OrderEffortTable(context).insert(effort);
        }

        // The note class is called directly and synchronously, bypassing PdfProcess.
        File pdf = new DeliveryNoteAbderhalden1724(context).createPdf(order);

        PdfReader reader = new PdfReader(pdf.getAbsolutePath());
        assertEquals(2, reader.getNumberOfPages());
        // The last effort is expected on page 2, so none were cut off at the first page's end.
        assertTrue(PdfTextExtractor.getTextFromPage(reader, 2).contains("Leistung 50"));
        reader.close();
    }
}
