/*
 * Event that carries one RDLDetailState. The constructor parameter named state is stored in
 * detailState, which getState returns.
 */
package ch.dornevik.xmobile.broadcasts.events;

import ch.dornevik.xmobile.module.remotedownload.enums.RDLDetailState;

public class RemotedownloadStateChangedEvent {
    private RDLDetailState detailState;

    public RemotedownloadStateChangedEvent(RDLDetailState state) {
        this.detailState = state;
    }

    public RDLDetailState getState() {
        return this.detailState;
    }
}
