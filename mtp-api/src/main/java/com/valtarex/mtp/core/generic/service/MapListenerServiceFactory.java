/*
 * Marker type with no members of its own; it only extends the Hazelcast MapListener interface.
 */
package com.valtarex.mtp.core.generic.service;

import com.hazelcast.map.listener.MapListener;

public interface MapListenerServiceFactory extends MapListener {
}
