/*
 * Callback receiving the station state chosen through a button click.
 */
package ch.dornevik.xmobile.module.dispo.listeners;

import ch.dornevik.xmobile.module.dispo.enums.StationState;

public interface StationStateButtonClickListener {
    void onClick(StationState newState);
}
