package com.example.flight_control.mavlink.common;

import com.example.flight_control.mavlink.MAVLinkPacket;
import com.example.flight_control.mavlink.Messages.Description;
import com.example.flight_control.mavlink.Messages.MAVLinkMessage;
import com.example.flight_control.mavlink.Messages.MAVLinkPayload;
import com.example.flight_control.mavlink.Messages.Units;

/**
 * One TUNNEL message, 133 bytes when encoded: a 16-bit payload_type, three single bytes, then 128
 * payload bytes. Each field uses a wider Java type (int for the 16-bit code, short for bytes) so
 * that unsigned values never show up as negative.
 */
public class msg_tunnel extends MAVLinkMessage{

    private static final long serialVersionUID = 385;

    public static final int MAVLINK_MSG_ID_TUNNEL = 385;
    /**
     * 133 = 2 (payload_type) + 1 + 1 + 1 (target_system, target_component, payload_length) + 128
     * (payload).
     */
    public static final int MAVLINK_MSG_LENGTH = 133;


    /**
    * Variable length payload. The payload length is defined by payload_length. The entire content of this block is opaque unless you understand the encoding specified by payload_type.
    */
    @Description("Variable length payload. The payload length is defined by payload_length. The entire content of this block is opaque unless you understand the encoding specified by payload_type.")
    @Units("")
    public short[] payload = new short[128];

    /**
    * A code that identifies the content of the payload (0 for unknown, which is the default). If this code is less than 32768, it is a 'registered' payload type and the corresponding code should be added to the MAV_TUNNEL_PAYLOAD_TYPE enum. Software creators can register blocks of types as needed. Codes greater than 32767 are considered local experiments and should not be checked in to any widely distributed codebase.
    */
    @Description("A code that identifies the content of the payload (0 for unknown, which is the default). If this code is less than 32768, it is a 'registered' payload type and the corresponding code should be added to the MAV_TUNNEL_PAYLOAD_TYPE enum. Software creators can register blocks of types as needed. Codes greater than 32767 are considered local experiments and should not be checked in to any widely distributed codebase.")
    @Units("")
    public int payload_type;

    /**
    * System ID (can be 0 for broadcast, but this is discouraged)
    */
    @Description("System ID (can be 0 for broadcast, but this is discouraged)")
    @Units("")
    public short target_system;

    /**
    * Component ID (can be 0 for broadcast, but this is discouraged)
    */
    @Description("Component ID (can be 0 for broadcast, but this is discouraged)")
    @Units("")
    public short target_component;

    /**
    * Length of the data transported in payload
    */
    @Description("Length of the data transported in payload")
    @Units("")
    public short payload_length;

    /**
    * Generates the payload for a mavlink message for a message of this type
    */

    @Override

    public MAVLinkPacket pack(){
        MAVLinkPacket packet = new MAVLinkPacket(MAVLINK_MSG_LENGTH,isMavlink2);
        packet.sysid = sysid;
        packet.compid = compid;
        packet.msgid = MAVLINK_MSG_ID_TUNNEL;
        
        // The wire order follows field size, not declaration order. The 16-bit payload_type goes
        // first, then the single bytes and the byte array. unpack reads in the same order, so the
        // two methods must change together.
        packet.payload.putUnsignedShort(payload_type);
        
        packet.payload.putUnsignedByte(target_system);
        
        packet.payload.putUnsignedByte(target_component);
        
        packet.payload.putUnsignedByte(payload_length);
        
        // Every entry of the array is written, whatever payload_length holds. The receiver relies
        // on payload_length to know how many bytes carry data. An array that does not hold 128
        // entries moves the encoded size away from MAVLINK_MSG_LENGTH.
        for (int i = 0; i < payload.length; i++) {
            packet.payload.putUnsignedByte(payload[i]);
        }
        
        if (isMavlink2) {
             
        }
        return packet;
    }

    /**
    * Decode a tunnel message into this class fields
    *
    * @param {payload} The message to decode
    */
    @Override
    public void unpack(MAVLinkPayload payload) {
        // Rewinds so that decoding always starts at byte 0, even if this payload was read before.
        payload.resetIndex();
        
        this.payload_type = payload.getUnsignedShort(); 
        
        this.target_system = payload.getUnsignedByte(); 
        
        this.target_component = payload.getUnsignedByte(); 
        
        this.payload_length = payload.getUnsignedByte(); 
        
        // Fills the existing array in place. Its length (128 by default) sets how many bytes are
        // consumed, regardless of payload_length.
        for (int i = 0; i < this.payload.length; i++) {
            this.payload[i] = payload.getUnsignedByte(); 
        }
        
        if (isMavlink2) {
             
        }
    }

    /**
     * Constructor for a new message, just initializes the msgid
     */
    public msg_tunnel(){
        msgid = MAVLINK_MSG_ID_TUNNEL;
    }

    /**
     * Constructor for a new message, initializes the message with the payload
     * from a mavlink packet
     *
     */
    public msg_tunnel(MAVLinkPacket mavLinkPacket){
        // Copies the header identity from the packet so a later pack reproduces the same sysid,
        // compid and protocol version. isMavlink2 is set before unpack runs.
        this.msgid = MAVLINK_MSG_ID_TUNNEL;
        this.sysid = mavLinkPacket.sysid;
        this.compid = mavLinkPacket.compid;
        this.isMavlink2 = mavLinkPacket.isMavlink2;
        unpack(mavLinkPacket.payload);        
    }

        
    /**
     * Constructor for a new message, initializes every field
     */
    public msg_tunnel(int payload_type,short target_system,short target_component,short payload_length,short[] payload){
        msgid = MAVLINK_MSG_ID_TUNNEL;
        
        this.payload_type = payload_type;
        
        this.target_system = target_system;
        
        this.target_component = target_component;
        
        this.payload_length = payload_length;
        
        // The array is kept by reference, not copied. Later changes made by the caller appear in
        // the next pack.
        this.payload = payload;
        
    }

        
    /**
     * Constructor for a new message, initializes every field
     */
    public msg_tunnel(int payload_type,short target_system,short target_component,short payload_length,short[] payload,int sysid,int compid,boolean isMavlink2){
        msgid = MAVLINK_MSG_ID_TUNNEL;
        
        this.sysid = sysid;
        this.compid = compid;
        this.isMavlink2 = isMavlink2;
        
        this.payload_type = payload_type;
        
        this.target_system = target_system;
        
        this.target_component = target_component;
        
        this.payload_length = payload_length;
        
        this.payload = payload;
        
    }
        

    /**
     * Returns a string with the MSG name and data
     */
    
    @Override
    public String toString(){
        return "MAVLINK_MSG_ID_TUNNEL - sysid:"+sysid+" compid:"+compid+" payload_type:"+payload_type+" target_system:"+target_system+" target_component:"+target_component+" payload_length:"+payload_length+" payload:"+payload;
    }
    
    @Override
    public String name(){
        return "MAVLINK_MSG_ID_TUNNEL";
    }
    
}
