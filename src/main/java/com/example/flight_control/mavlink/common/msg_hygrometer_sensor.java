package com.example.flight_control.mavlink.common;

import com.example.flight_control.mavlink.MAVLinkPacket;
import com.example.flight_control.mavlink.Messages.Description;
import com.example.flight_control.mavlink.Messages.MAVLinkMessage;
import com.example.flight_control.mavlink.Messages.MAVLinkPayload;
import com.example.flight_control.mavlink.Messages.Units;

/**
* Temperature and humidity from hygrometer.
*/
public class msg_hygrometer_sensor extends MAVLinkMessage{
      
    public static final int MAVLINK_MSG_ID_HYGROMETER_SENSOR = 12920;
    /**
     * Payload size in bytes: 2 for temperature, 2 for humidity and 1 for id, in the order pack()
     * writes them.
     */
    public static final int MAVLINK_MSG_LENGTH = 5;
    /**
     * Ties the serialized form to this message id.
     */
    private static final long serialVersionUID = MAVLINK_MSG_ID_HYGROMETER_SENSOR;


      
    /**
    * Temperature
    */
    @Description("Temperature")
    @Units("cdegC")
    public short temperature;

    /**
    * Humidity
    */
    @Description("Humidity")
    @Units("c%")
    public int humidity;

    /**
    * Hygrometer ID
    */
    @Description("Hygrometer ID")
    @Units("")
    public short id;

    
    /**
     * Generates the payload for a mavlink message for a message of this type
     */
    public MAVLinkPacket pack(){
        MAVLinkPacket packet = new MAVLinkPacket(MAVLINK_MSG_LENGTH,isMavlink2);
        packet.sysid = sysid;
        packet.compid = compid;
        packet.msgid = MAVLINK_MSG_ID_HYGROMETER_SENSOR;
            // This write order sets the wire layout and must match the read order in unpack().
            // Temperature is signed and in hundredths of a degree, so 2150 means 21.50 degC.
            packet.payload.putShort(temperature);    
            // Humidity is sent as unsigned 16 bits in hundredths of a percent, so 5000 means
            // 50.00%. An int field holds the full 0..65535 range.
            packet.payload.putUnsignedShort(humidity);    
            // The id goes out as one unsigned byte (0..255), so a short field holds it.
            packet.payload.putUnsignedByte(id);    
        
        if (isMavlink2) {
             
        }
        return packet;
    }

    
    /**
    * Decode a hygrometer_sensor message into this class fields
    *
    * @param payload The message to decode
    */
    public void unpack(MAVLinkPayload payload) {
        // Rewind so decoding starts at byte 0 even if this payload was read before.
        payload.resetIndex();
        
        this.temperature = payload.getShort();  
        this.humidity = payload.getUnsignedShort();  
        this.id = payload.getUnsignedByte();  
        
        if (isMavlink2) {
             
        }
    }

    /**
    * Constructor for a new message, just initializes the msgid
    */
    public msg_hygrometer_sensor(){
        msgid = MAVLINK_MSG_ID_HYGROMETER_SENSOR;
    }

    /**
    * Constructor for a new message, initializes the message with the payload
    * from a mavlink packet
    *
    */
    public msg_hygrometer_sensor(MAVLinkPacket mavLinkPacket){
        this.msgid = MAVLINK_MSG_ID_HYGROMETER_SENSOR;
        this.sysid = mavLinkPacket.sysid;
        this.compid = mavLinkPacket.compid;
        // Must be set before unpack(), which checks isMavlink2.
        this.isMavlink2 = mavLinkPacket.isMavlink2;
        unpack(mavLinkPacket.payload);        
    }

                    
    /**
    * Constructor for a new message, initializes every field
    *
    */
    public msg_hygrometer_sensor(short temperature, int humidity, short id){
        msgid = MAVLINK_MSG_ID_HYGROMETER_SENSOR;
        
        this.temperature = temperature;
        this.humidity = humidity;
        this.id = id;
        
    }

    /**
    * Constructor for a new message, initializes every field
    *
    */
    public msg_hygrometer_sensor(short temperature, int humidity, short id,int sysid,int compid,boolean isMavlink2){
        msgid = MAVLINK_MSG_ID_HYGROMETER_SENSOR;
        
        this.sysid = sysid;
        this.compid = compid;
        this.isMavlink2 = isMavlink2;
        this.temperature = temperature;
        this.humidity = humidity;
        this.id = id;
        
    }
    
    /**
    * Returns a string with the MSG name and data
    */
    public String toString(){
        return "MAVLINK_MSG_ID_HYGROMETER_SENSOR - sysid:"+sysid+" compid:"+compid+" temperature:"+temperature+" humidity:"+humidity+" id:"+id+"";
    }
    
    /**
    * Returns the MSG name
    */
    public String name(){
        return "MAVLINK_MSG_ID_HYGROMETER_SENSOR";
    }
}
