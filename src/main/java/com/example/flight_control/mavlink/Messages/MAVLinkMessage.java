package com.example.flight_control.mavlink.Messages;

import com.example.flight_control.mavlink.MAVLinkPacket;

import java.io.Serializable;

/**
 * Base of every message class: the header identity (sender sysid/compid, msgid, protocol
 * version) plus encoding to and decoding from a payload.
 */
public abstract class MAVLinkMessage implements Serializable {

    private static final long serialVersionUID = 1L;

    public int sysid;
    public int compid;
    public int msgid;
    public boolean isMavlink2;

    public abstract MAVLinkPacket pack();

    public abstract void unpack(MAVLinkPayload payload);

    public abstract String name();
}
