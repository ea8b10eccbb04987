/*
 * Callbacks that an HTTP upload uses to report its start, its success, or its failure with status
 * and return code, and to update the download UI state.
 */
package ch.dornevik.xmobile.remotedownload;

import ch.dornevik.xmobile.module.remotedownload.enums.RDLDetailState;

public interface HttpCommListener {
    void log(String message);
    void httpCommStarted(int HttpRunNum);
    void httpCommSucceeded();
    void httpCommFailed(byte status, int returnCode, int HttpRunNum);
    void ddiUI(RDLDetailState state);
    void ddBlueUI(RDLDetailState state);
    void httpErrorHandler(int errorCode);
}
