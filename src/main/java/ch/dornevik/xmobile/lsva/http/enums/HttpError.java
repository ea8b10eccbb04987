/*
 * Lists the HTTP failure kinds of a declaration run, each storing its own name as its value, with
 * a German description for log and broadcast.
 */
package ch.dornevik.xmobile.lsva.http.enums;

public enum HttpError {
    NO_RESPONSE("NO_RESPONSE"),
    NO_EMPTY_IMAGE_FOUND("NO_EMPTY_IMAGE_FOUND");

    private final String value;

    HttpError(String value) {
        this.value = value;
    }

    public String getValue() {
        return this.value;
    }

    /**
     * Unmatched constants give an empty string; a null argument throws NullPointerException.
     */
    public static String getDescription(HttpError err) {
        switch (err) {
            case NO_RESPONSE:
                return "Die Serverseite antwortet nicht.";
            case NO_EMPTY_IMAGE_FOUND:
                return "Das leere Image konnte nicht gefunden werden.";
            default:
                return "";
        }
    }
}
