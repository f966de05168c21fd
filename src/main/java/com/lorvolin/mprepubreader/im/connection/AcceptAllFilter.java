package com.lorvolin.mprepubreader.im.connection;

import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.packet.Packet;

/**
 * Filter that lets every packet through; use it when a listener needs all traffic.
 */
final class AcceptAllFilter implements PacketFilter {

    /**
     * This method always returns true.
     *
     * @param packet packet.
     * @return true.
     */
    @Override
    public boolean accept(Packet packet) {
        return true;
    }
}
