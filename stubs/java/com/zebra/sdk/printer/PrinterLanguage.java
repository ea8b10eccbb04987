// Stand-in for the Zebra printer SDK: the control languages a printer can speak, those the app compares.
package com.zebra.sdk.printer;

public enum PrinterLanguage {
    CPCL,
    LINE_PRINT
}
