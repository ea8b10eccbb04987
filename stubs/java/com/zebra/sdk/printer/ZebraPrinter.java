// Stand-in for the Zebra printer SDK: the printer behind a connection; this one speaks CPCL.
package com.zebra.sdk.printer;

public class ZebraPrinter {

    public PrinterLanguage getPrinterControlLanguage() {
        return PrinterLanguage.CPCL;
    }
}
