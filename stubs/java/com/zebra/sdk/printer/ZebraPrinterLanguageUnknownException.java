// Stand-in for the Zebra printer SDK: thrown when the printer's control language cannot be told.
package com.zebra.sdk.printer;

public class ZebraPrinterLanguageUnknownException extends Exception {
}
