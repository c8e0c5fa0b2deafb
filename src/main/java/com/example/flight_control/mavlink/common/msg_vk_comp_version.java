/*
 * Turns a component-version report into a 98-byte MAVLink payload and back. pack writes comp_id
 * and then six 16-entry byte arrays in a fixed order, and unpack reads them back in that same
 * order, so the two must change together. The packet constructor copies the sender's header fields
 * and then calls unpack. The field constructors store the caller's arrays directly instead of
 * copying them.
 */
package com.example.flight_control.mavlink.common;

import com.example.flight_control.mavlink.MAVLinkPacket;
import com.example.flight_control.mavlink.Messages.Description;
import com.example.flight_control.mavlink.Messages.MAVLinkMessage;
import com.example.flight_control.mavlink.Messages.MAVLinkPayload;
import com.example.flight_control.mavlink.Messages.Units;

public class msg_vk_comp_version extends MAVLinkMessage{

    private static final long serialVersionUID = 53006;

    public static final int MAVLINK_MSG_ID_VK_COMP_VERSION = 53006;
    /**
     * 98 = 2 bytes for comp_id + 6 arrays × 16 bytes.
     */
    public static final int MAVLINK_MSG_LENGTH = 98;


    /**
    * hardware version
    */
    @Description("hardware version")
    @Units("")
    public short[] hw_ver = new short[16];

    /**
    * firmware version
    */
    @Description("firmware version")
    @Units("")
    public short[] fw_ver = new short[16];

    /**
    * SN number
    */
    @Description("SN number")
    @Units("")
    public short[] SN = new short[16];

    /**
    * manufactory
    */
    @Description("manufactory")
    @Units("")
    public short[] manufactory = new short[16];

    /**
    * model
    */
    @Description("model")
    @Units("")
    public short[] model = new short[16];

    /**
    * gnss configuration
    */
    @Description("gnss configuration")
    @Units("")
    public short[] priv_data = new short[16];

    /**
    * component id
    */
    @Description("component id")
    @Units("")
    public int comp_id;

    /**
    * Generates the payload for a mavlink message for a message of this type
    */

    @Override

    public MAVLinkPacket pack(){
        // The buffer is sized from MAVLINK_MSG_LENGTH. isMavlink2 is passed through so the packet
        // knows which framing to use.
        MAVLinkPacket packet = new MAVLinkPacket(MAVLINK_MSG_LENGTH,isMavlink2);
        packet.sysid = sysid;
        packet.compid = compid;
        packet.msgid = MAVLINK_MSG_ID_VK_COMP_VERSION;
        
        // comp_id goes first as a 16-bit value, and unpack reads it first. For example, 513 is
        // written as two bytes.
        packet.payload.putUnsignedShort(comp_id);
        
        // Each loop writes array.length bytes, so the 98-byte total holds only while every array
        // has exactly 16 entries.
        for (int i = 0; i < hw_ver.length; i++) {
            packet.payload.putUnsignedByte(hw_ver[i]);
        }
        
        for (int i = 0; i < fw_ver.length; i++) {
            packet.payload.putUnsignedByte(fw_ver[i]);
        }
        
        for (int i = 0; i < SN.length; i++) {
            packet.payload.putUnsignedByte(SN[i]);
        }
        
        for (int i = 0; i < manufactory.length; i++) {
            packet.payload.putUnsignedByte(manufactory[i]);
        }
        
        for (int i = 0; i < model.length; i++) {
            packet.payload.putUnsignedByte(model[i]);
        }
        
        for (int i = 0; i < priv_data.length; i++) {
            packet.payload.putUnsignedByte(priv_data[i]);
        }
        return packet;
    }

    /**
    * Decode a vk_comp_version message into this class fields
    *
    * @param {payload} The message to decode
    */
    @Override
    public void unpack(MAVLinkPayload payload) {
        // Rewinds the read position so that decoding starts at byte 0, even if this payload was
        // read before.
        payload.resetIndex();
        
        // Returns 0..65535 in an int, because Java has no unsigned short.
        this.comp_id = payload.getUnsignedShort(); 
        
        for (int i = 0; i < this.hw_ver.length; i++) {
            // Each unsigned byte (0..255) is kept in a short, because a Java byte would turn 200
            // into -56.
            this.hw_ver[i] = payload.getUnsignedByte(); 
        }
        
        for (int i = 0; i < this.fw_ver.length; i++) {
            this.fw_ver[i] = payload.getUnsignedByte(); 
        }
        
        // The array order here must match pack: hw_ver, fw_ver, SN, manufactory, model, then
        // priv_data.
        for (int i = 0; i < this.SN.length; i++) {
            this.SN[i] = payload.getUnsignedByte(); 
        }
        
        for (int i = 0; i < this.manufactory.length; i++) {
            this.manufactory[i] = payload.getUnsignedByte(); 
        }
        
        for (int i = 0; i < this.model.length; i++) {
            this.model[i] = payload.getUnsignedByte(); 
        }
        
        for (int i = 0; i < this.priv_data.length; i++) {
            this.priv_data[i] = payload.getUnsignedByte(); 
        }
    }

    /**
     * Constructor for a new message, just initializes the msgid
     */
    public msg_vk_comp_version(){
        msgid = MAVLINK_MSG_ID_VK_COMP_VERSION;
    }

    /**
     * Constructor for a new message, initializes the message with the payload
     * from a mavlink packet
     *
     */
    public msg_vk_comp_version(MAVLinkPacket mavLinkPacket){
        this.msgid = MAVLINK_MSG_ID_VK_COMP_VERSION;
        this.sysid = mavLinkPacket.sysid;
        this.compid = mavLinkPacket.compid;
        this.isMavlink2 = mavLinkPacket.isMavlink2;
        // Header fields are set first. Then unpack fills the 16-element arrays created by the
        // field initialisers.
        unpack(mavLinkPacket.payload);        
    }

        
    /**
     * Constructor for a new message, initializes every field
     */
    public msg_vk_comp_version(int comp_id,short[] hw_ver,short[] fw_ver,short[] SN,short[] manufactory,short[] model,short[] priv_data){
        msgid = MAVLINK_MSG_ID_VK_COMP_VERSION;
        
        this.comp_id = comp_id;
        
        // The reference is kept, not copied, so later changes by the caller show up in this
        // message and in what pack sends.
        this.hw_ver = hw_ver;
        
        this.fw_ver = fw_ver;
        
        this.SN = SN;
        
        this.manufactory = manufactory;
        
        this.model = model;
        
        this.priv_data = priv_data;
        
    }

        
    /**
     * Constructor for a new message, initializes every field
     */
    public msg_vk_comp_version(int comp_id,short[] hw_ver,short[] fw_ver,short[] SN,short[] manufactory,short[] model,short[] priv_data,int sysid,int compid,boolean isMavlink2){
        // Unlike the shorter constructor, this one also sets sysid, compid and isMavlink2. pack
        // copies these into the packet header.
        msgid = MAVLINK_MSG_ID_VK_COMP_VERSION;
        
        this.sysid = sysid;
        this.compid = compid;
        this.isMavlink2 = isMavlink2;
        
        this.comp_id = comp_id;
        
        this.hw_ver = hw_ver;
        
        this.fw_ver = fw_ver;
        
        this.SN = SN;
        
        this.manufactory = manufactory;
        
        this.model = model;
        
        this.priv_data = priv_data;
        
    }
        

    /**
     * Returns a string with the MSG name and data
     */
    
    @Override
    public String toString(){
        return "MAVLINK_MSG_ID_VK_COMP_VERSION - sysid:"+sysid+" compid:"+compid+" comp_id:"+comp_id+" hw_ver:"+hw_ver+" fw_ver:"+fw_ver+" SN:"+SN+" manufactory:"+manufactory+" model:"+model+" priv_data:"+priv_data;
    }
    
    @Override
    public String name(){
        // Returns the same label that toString puts at the front of its output.
        return "MAVLINK_MSG_ID_VK_COMP_VERSION";
    }
    
}
