/*
 * Names the supported printer kinds. Each constant carries a string equal to its own name, and
 * getPrinter maps such a string back to its constant.
 */
package ch.dornevik.xmobile.printer.enums;

public enum Printer {
    NO_PRINTER("NO_PRINTER"),
    DORNEVIK_PRINTSERVER("DORNEVIK_PRINTSERVER"),
    MIP_480("MIP_480"),
    PRINTERSHARE("PRINTERSHARE"),
    ZEBRA_IMZ320("ZEBRA_IMZ320"),
    ZEBRA_RW420("ZEBRA_RW420"),
    ZEBRA_ZQ320("ZEBRA_ZQ320"),
    SERIAL_PRINTER("SERIAL_PRINTER"),
    SAMSUNG_MOBILE_PRINTER("SAMSUNG_MOBILE_PRINTER");

    private String val;
    Printer(String s) {
        val = s;
    }

    public String getValue(){return val;}

    /**
     * The match is exact and case-sensitive; null or unknown text falls back to NO_PRINTER.
     */
    public static Printer getPrinter(String printer) {
        for (Printer p: Printer.values()) if(p.getValue().equals(printer)) return p;
        return Printer.NO_PRINTER;
    }
}
