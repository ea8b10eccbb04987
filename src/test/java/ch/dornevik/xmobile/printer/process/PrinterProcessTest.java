/*
 * Drives the print path end to end for each printer setting. A helper stores an order, opens its
 * detail screen, taps the invoice item, waits for the started viewer intent, builds the viewer
 * from it and taps print. Each test then checks the output where its stub lands it: a file in the
 * temporary folder named by the system property set before each test, the received map of a stub
 * OBEX print server, the intent started for an external print app, or a copy in a spool folder.
 * The order detail activity stays in a field so that later checks can read the activities it
 * started.
 */
package ch.dornevik.xmobile.printer.process;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.pdf.PdfRenderer;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ch.dornevik.stub.devices.ObexDevice;
import ch.dornevik.xmobile.R;
import ch.dornevik.xmobile.StandIns;
import ch.dornevik.xmobile.activities.general.PDFViewer;
import ch.dornevik.xmobile.activities.orders.OrderDetailActivity;
import ch.dornevik.xmobile.activities.settings.PrinterDornevikPrintServerSettingsActivity;
import ch.dornevik.xmobile.activities.settings.PrinterMIP480SettingsActivity;
import ch.dornevik.xmobile.databasehandler.OrderTable;
import ch.dornevik.xmobile.databasehandler.model.OrderModel;
import ch.dornevik.xmobile.module.general.enums.Project;
import ch.dornevik.xmobile.printer.enums.Printer;
import ch.dornevik.xmobile.transfer.Settings;

import net.rdrei.android.dirchooser.DirectoryChooserActivity;

/**
 * Printing from the screens that print: the order's invoice item builds the delivery note and opens it in PDFViewer,
 * whose print item hands it to the printer chosen in the settings.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = PrinterProcessTest.ShadowPdfRendererWithoutPdfium.class)
public class PrinterProcessTest {

    @Rule
    public final TestRule database = StandIns.ownDatabase();

    /** The host has no PDFium: PDFViewer gets the IOException it handles and shows no page. */
    @Implements(PdfRenderer.class)
    public static class ShadowPdfRendererWithoutPdfium {
        /**
         * Robolectric runs this in place of the real constructor, so every PdfRenderer created
         * during these tests fails at once with this exception.
         */
        @Implementation
        protected void __constructor__(ParcelFileDescriptor input) throws IOException {
            throw new IOException("no PDF renderer in the host");
        }
    }

    @Rule
    public TemporaryFolder printerDir = new TemporaryFolder();

    private Context context;
    /**
     * Set by printFromTheViewer and read by startedByTheOrder, so a test must print before it
     * looks for the started print app.
     */
    private Activity detail;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // The stub printers write their output under the folder this property names; it is
        // JVM-wide, so tearDown clears it and no later test writes into a temporary folder the
        // rule has already removed.
        System.setProperty("xmobile.stub.printer.dir", printerDir.getRoot().getAbsolutePath());
        // Granted up front so that permission checks on the Bluetooth printer paths pass.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.BLUETOOTH_SCAN);
    }

    @After
    public void tearDown() {
        System.clearProperty("xmobile.stub.printer.dir");
    }

    /**
     * Opens the order, taps its invoice item, opens the delivery note in the viewer as the app started it and taps
     * print there. Returns the delivery note.
     */
    private File printFromTheViewer(int orderNr) {
        return printFromTheViewer(order(orderNr));
    }

    private File printFromTheViewer(OrderModel order) {
        // The row id returned by the insert is what the detail screen is given in its orderId
        // extra.
        long id = new OrderTable(context).insert(order);
        detail = Robolectric.buildActivity(OrderDetailActivity.class,
                new Intent(context, OrderDetailActivity.class).putExtra("orderId", id)).setup().get();
        // The viewer starts only after the note is built, so the next started activity is polled
        // for up to 30 s. The one-element array lets the lambda hand the intent out, since a
        // lambda may capture only effectively final locals. Taking the intent also removes it from
        // the queue, so startedByTheOrder later sees only activities started after it.
        shadowOf(detail).clickMenuItem(R.id.order_detail_optionsmenu_invoice);
        Intent[] viewerIntent = new Intent[1];
        StandIns.waitFor("the delivery note in the viewer", 30,
                () -> (viewerIntent[0] = shadowOf(detail).getNextStartedActivity()) != null);
        assertEquals(PDFViewer.class.getName(), viewerIntent[0].getComponent().getClassName());
        // The viewer is built from the very intent the app started, so it opens the same filePath
        // extra that this method returns.
        PDFViewer viewer = Robolectric.buildActivity(PDFViewer.class, viewerIntent[0]).setup().get();
        shadowOf(viewer).clickMenuItem(R.id.pdfviewer_optionsmenu_print);
        return new File(viewerIntent[0].getStringExtra("filePath"));
    }

    /**
     * Only number, customer name and empty execution times are set; the receipt checks look for
     * the number and the customer name.
     */
    private static OrderModel order(int orderNr) {
        OrderModel order = new OrderModel();
        order.setNr(orderNr);
        order.setCustomerName1("Muster AG");
        order.setExecutionStartTimeString("");
        order.setExecutionEndTimeString("");
        return order;
    }

    /**
     * Polls for up to 30 s until the printer file contains until, then returns the text last read.
     * ISO-8859-1 maps each byte to exactly one char, so binary parts of the output keep one char
     * per byte. A missing file or a failed read counts as empty text and the wait simply goes on,
     * which also covers a file that is still being written.
     */
    private String printed(String name, String until) {
        File file = new File(printerDir.getRoot(), name);
        String[] text = new String[1];
        StandIns.waitFor(name, 30, () -> {
            try {
                text[0] = file.exists() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1) : "";
            } catch (IOException e) {
                text[0] = "";
            }
            return text[0].contains(until);
        });
        return text[0];
    }

    @Test
    public void zebraImz320PrintsTheCpclReceiptWithTheLogoAsGraphics() {
        Settings.setPrinter(context, Printer.ZEBRA_IMZ320.getValue());
        Settings.setPrinterMacAddrZebraImz320(context, "00:11:22:33:44:55");

        printFromTheViewer(4711);

        String cpcl = printed("zebra-00-11-22-33-44-55.prn", "Unterschrift Kunde");
        // The logo, 295 x 112 dots: 37 bytes a row, as hex, in a label 10 dots taller, then the receipt's text.
        Matcher logo = Pattern.compile("^! 0 200 200 122 1\r\nEG 37 112 0 0 ([0-9A-F]*)\r\nPRINT\r\n").matcher(cpcl);
        // The anchored pattern requires the logo label to come first in the output, and group 1
        // holds its hex data; on failure the message shows the first 200 chars.
        assertTrue(cpcl.substring(0, Math.min(200, cpcl.length())), logo.find());
        // Two hex digits per byte: 37 × 112 × 2 = 8288 characters, where 37 is 295 dots rounded up
        // to whole bytes (295 / 8 = 36.875).
        assertEquals(37 * 112 * 2, logo.group(1).length());
        // Together with the next check this shows that the bitmap is neither blank (some non-zero
        // digit) nor solid (some 00 pair).
        assertTrue("the logo prints black dots", logo.group(1).matches(".*[1-9A-F].*"));
        assertTrue("the logo is not all black", logo.group(1).contains("00"));
        // Each label is followed by a bold-off command and then by its value on its own CRLF line;
        // the padding after the label is part of the expected text.
        assertTrue(cpcl, cpcl.contains("Auftrag:      ! U1 SETBOLD 0\r\n4711\r\n"));
        assertTrue(cpcl, cpcl.contains("Kunde:        ! U1 SETBOLD 0\r\nMuster AG\r\n"));
    }

    @Test
    public void zebraRw420AndZq320PrintToTheirOwnAddresses() {
        // Both addresses are stored before either print, so each check shows that the chosen
        // printer, not the address set last, picks the output file.
        Settings.setPrinterMacAddrZebraRw420(context, "00:11:22:33:44:42");
        Settings.setPrinterMacAddrZebraZq320(context, "00:11:22:33:44:32");

        Settings.setPrinter(context, Printer.ZEBRA_RW420.getValue());
        printFromTheViewer(4712);
        assertTrue(printed("zebra-00-11-22-33-44-42.prn", "Unterschrift Kunde").contains("! U1 SETBOLD 0\r\n4712\r\n"));

        Settings.setPrinter(context, Printer.ZEBRA_ZQ320.getValue());
        printFromTheViewer(4713);
        assertTrue(printed("zebra-00-11-22-33-44-32.prn", "Unterschrift Kunde").contains("! U1 SETBOLD 0\r\n4713\r\n"));
    }

    @Test
    public void zebraZq320OfGeigesPrintsAfterTheDocumentIsChosen() {
        Settings.setProject(context, Project.GEIGES);
        Settings.setPrinter(context, Printer.ZEBRA_ZQ320.getValue());
        Settings.setPrinterMacAddrZebraZq320(context, "00:11:22:33:44:32");

        printFromTheViewer(4714);

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("the dialog that asks which document", dialog);
        // Nothing is printed until the dialog is answered; the file name is the address with its
        // colons turned into dashes.
        assertFalse(new File(printerDir.getRoot(), "zebra-00-11-22-33-44-32.prn").exists());
        dialog.findViewById(R.id.dialog_standard_positive).performClick();
        // Once the document is confirmed, the output opens with a CPCL label header and contains
        // the order number.
        assertTrue(printed("zebra-00-11-22-33-44-32.prn", "4714").startsWith("! 0 200 200 "));
    }

    @Test
    public void printServerGetsTheDeliveryNoteOverObex() throws Exception {
        ObexDevice printServer = ObexDevice.installPrintServer("00:11:22:33:44:66");
        Settings.setPrinter(context, Printer.DORNEVIK_PRINTSERVER.getValue());
        Settings.setPrinterMacAddrDornevikPrintserver(context, "00:11:22:33:44:66");
        // The driver's long note makes the delivery note span several PUT packets.
        OrderModel order = order(4715);
        StringBuilder note = new StringBuilder();
        // A fixed seed makes the note the same on every run: 8000 chars of random lowercase
        // letters, with a newline at every 40th position (i = 39, 79, …), which gives 200 lines.
        Random random = new Random(1);
        for (int i = 0; i < 8000; i++) {
            note.append(i % 40 == 39 ? "\n" : String.valueOf((char) ('a' + random.nextInt(26))));
        }
        order.setDriverNote(note.toString());

        File pdf = printFromTheViewer(order);

        // The stub keys what it receives by file name, so waiting for that key gives the transfer
        // up to 30 s.
        StandIns.waitFor("the PDF at the print server", 30, () -> printServer.received.containsKey(pdf.getName()));
        byte[] sent = Files.readAllBytes(pdf.toPath());
        // Guards the premise: a PDF of 4096 bytes or less would not prove a transfer spread over
        // several packets.
        assertTrue("more than one PUT packet", sent.length > 2 * 2048);
        assertArrayEquals(sent, printServer.received.get(pdf.getName()));
    }

    @Test
    public void printServerSettingsSendTheRebootCommand() throws Exception {
        ObexDevice printServer = ObexDevice.installPrintServer("00:11:22:33:44:66");
        // The address is typed into the screen's field instead of being stored in Settings, and
        // the reboot button is found anywhere in the window by its label text.
        Activity settings = Robolectric.buildActivity(PrinterDornevikPrintServerSettingsActivity.class).setup().get();

        ((EditText) settings.findViewById(R.id.printer_dornevik_print_server_settings_mac_addr_value))
                .setText("00:11:22:33:44:66");
        button(settings.getWindow().getDecorView(), settings.getString(R.string.reboot)).performClick();

        // The stub records the command under the key reboot; reaching that key within 10 s is the
        // whole check.
        StandIns.waitFor("the reboot command", 10, () -> printServer.received.containsKey("reboot"));
    }

    @Test
    public void printerShareAndSamsungGetTheDeliveryNotesContentUri() {
        Settings.setPrinter(context, Printer.PRINTERSHARE.getValue());
        // The external print app is read from the order screen's queue after the viewer intent was
        // already taken, and it gets the note as a content URI with read permission instead of a
        // file path.
        File note = printFromTheViewer(4716);
        Intent share = startedByTheOrder();
        assertEquals(Intent.ACTION_VIEW, share.getAction());
        assertEquals("com.dynamixsoftware.printershare", share.getPackage());
        assertEquals("application/pdf", share.getType());
        assertTrue(share.getFlags() + "", (share.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertTheNote(note, share.getData());

        // The same flow with the other print app, which receives the printer address as an extra
        // and the note's URI as a parcelable extra.
        Settings.setPrinter(context, Printer.SAMSUNG_MOBILE_PRINTER.getValue());
        Settings.setPrinterMacAddrSamsungMobilePrinter(context, "00:11:22:33:44:77");
        note = printFromTheViewer(4717);
        Intent samsung = startedByTheOrder();
        assertEquals("com.sec.print.mobileprint.action.PRINT", samsung.getAction());
        assertEquals("00:11:22:33:44:77", samsung.getStringExtra("com.sec.print.mobileprint.extra.CONNECT_MAC"));
        assertTheNote(note, samsung.getParcelableExtra("com.sec.print.mobileprint.extra.CONTENT"));
    }

    private Intent startedByTheOrder() {
        Intent[] started = new Intent[1];
        StandIns.waitFor("the print app started", 30, () -> (started[0] = shadowOf(detail).getNextStartedActivity()) != null);
        return started[0];
    }

    /**
     * The expected path is the files root, then the note's parent folder name and its file name,
     * as in /files/<folder>/<name>; only the last folder level is checked.
     */
    private void assertTheNote(File note, Uri uri) {
        assertEquals("content", uri.getScheme());
        assertEquals("ch.dornevik.xmobile.xmatikfileprovider", uri.getAuthority());
        assertEquals("/files/" + note.getParentFile().getName() + "/" + note.getName(), uri.getPath());
    }

    @Test
    public void mip480CopiesIntoTheSpoolFolderChosenInTheSettings() throws Exception {
        // The chooser lists the folders under "/": the spool folder is the top one of the temporary files.
        File spool = new File(System.getProperty("java.io.tmpdir")).getAbsoluteFile();
        // Climbs until the parent is the root: for a temporary folder /a/b/c it stops at /a, and a
        // folder directly under the root is kept as it is.
        while (spool.getParentFile() != null && spool.getParentFile().getParentFile() != null) {
            spool = spool.getParentFile();
        }
        Activity settings = Robolectric.buildActivity(PrinterMIP480SettingsActivity.class).setup().get();
        settings.findViewById(R.id.printer_mip480_settings_path_value).performClick();
        // The path field starts the folder chooser; the test builds that activity from the
        // captured intent and later passes its result back to the settings screen by hand with
        // receiveResult.
        Intent chooserIntent = shadowOf(settings).getNextStartedActivity();
        Activity chooser = Robolectric.buildActivity(DirectoryChooserActivity.class, chooserIntent).setup().get();
        // The chooser's list is the first child of the content view; the loop scans its items for
        // the spool path, so that path must be among them.
        ListView folders = (ListView) ((ViewGroup) chooser.findViewById(android.R.id.content)).getChildAt(0);
        int position = 0;
        while (!spool.getPath().equals(folders.getItemAtPosition(position))) {
            position++;
        }
        folders.performItemClick(null, position, position);
        shadowOf(settings).receiveResult(chooserIntent, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        // Saving stores the chosen folder, which the check reads back from Settings.
        settings.findViewById(R.id.printer_mip480_settings_save).performClick();
        assertEquals(spool.getPath(), Settings.getPrinterPathMip480(context));

        Settings.setPrinter(context, Printer.MIP_480.getValue());
        // Whole seconds, to match the numeric prefix the copy's name is checked against.
        long start = System.currentTimeMillis() / 1000;
        File note = printFromTheViewer(917018);

        File folder = spool;
        File[] copy = new File[1];
        // The copy is named <seconds>_<note name>; the prefix up to the first underscore must be
        // at least the start second, which skips copies left from earlier runs.
        StandIns.waitFor("the copy in the spool folder", 30, () -> {
            File[] files = folder.listFiles((dir, name) -> name.endsWith("_" + note.getName())
                    && Long.parseLong(name.substring(0, name.indexOf('_'))) >= start);
            copy[0] = files != null && files.length > 0 ? files[0] : null;
            return copy[0] != null;
        });
        try {
            assertArrayEquals(Files.readAllBytes(note.toPath()), Files.readAllBytes(copy[0].toPath()));
        } finally {
            // The spool folder lies outside the temporary folder rule, so the copy is removed here
            // even when the comparison fails.
            copy[0].delete();
        }
    }

    @Test
    public void serialPrinterPrintsTheReceiptWithItsLineWidths() throws Exception {
        Settings.setProject(context, Project.DUERING);
        Settings.setPrinter(context, Printer.SERIAL_PRINTER.getValue());

        printFromTheViewer(4719);

        // Read without waiting, so the file must be complete when printFromTheViewer returns.
        byte[] printed = Files.readAllBytes(new File(printerDir.getRoot(), "ftdi-0.prn").toPath());
        // The receipt text is encoded as UTF-16LE, so the order line is searched for in that
        // encoding.
        assertTrue(contains(printed, "Auftrags-Nr. 4719".getBytes(StandardCharsets.UTF_16LE)));
        assertEquals("the receipt ends with a form feed", 0x0C, printed[printed.length - 1]);
        // From 80 back to 40 (0x12), then 40 to 20 (0x0E) characters per line, and the separator line of 20.
        String dashes = "--------------------";
        // The byte sequence ties both width changes to the spot right before the 20-dash line.
        assertTrue(contains(printed, concat(new byte[]{0x0A, 0x12, 0x0E}, dashes.getBytes(StandardCharsets.UTF_16LE))));
        assertFalse("20 characters per line must not go on to 80", contains(printed, new byte[]{0x0E, 0x0F}));
    }

    /**
     * Returns a followed by b in a new array; neither input is changed.
     */
    private static byte[] concat(byte[] a, byte[] b) {
        byte[] all = new byte[a.length + b.length];
        System.arraycopy(a, 0, all, 0, a.length);
        System.arraycopy(b, 0, all, a.length, b.length);
        return all;
    }

    /**
     * Brute-force search: every start i at which part still fits is compared byte by byte, and the
     * labelled continue moves on to the next start at the first mismatch. For data {1,2,3} and
     * part {2,3}, i = 0 fails at once and i = 1 matches. An empty part matches at i = 0; a part
     * longer than data never enters the loop and gives false.
     */
    private static boolean contains(byte[] data, byte[] part) {
        outer:
        for (int i = 0; i + part.length <= data.length; i++) {
            for (int j = 0; j < part.length; j++) {
                if (data[i + j] != part[j]) continue outer;
            }
            return true;
        }
        return false;
    }

    /**
     * Depth-first search of the view tree that returns the first Button, in child order, whose
     * text equals text, or null; contentEquals accepts any CharSequence, so styled button text
     * still matches.
     */
    private static Button button(View view, String text) {
        if (view instanceof Button && text.contentEquals(((Button) view).getText())) {
            return (Button) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button found = button(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
