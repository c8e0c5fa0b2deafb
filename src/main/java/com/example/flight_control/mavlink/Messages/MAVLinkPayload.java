package com.example.flight_control.mavlink.Messages;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * A message payload in MAVLink's little-endian byte order. Writes and reads share one index:
 * pack() writes from 0, unpack() calls resetIndex() before reading.
 */
public class MAVLinkPayload {

    public ByteBuffer payload;

    public MAVLinkPayload(int length) {
        payload = ByteBuffer.allocate(length).order(ByteOrder.LITTLE_ENDIAN);
    }

    public ByteBuffer getData() {
        return payload;
    }

    /**
     * Bytes written so far (the index), which is what a packet sends.
     */
    public int size() {
        return payload.position();
    }

    public void resetIndex() {
        payload.position(0);
    }

    public byte getByte() {
        return payload.get();
    }

    public short getUnsignedByte() {
        return (short) (payload.get() & 0xFF);
    }

    public short getShort() {
        return payload.getShort();
    }

    public int getUnsignedShort() {
        return payload.getShort() & 0xFFFF;
    }

    public int getInt() {
        return payload.getInt();
    }

    public long getUnsignedInt() {
        return payload.getInt() & 0xFFFFFFFFL;
    }

    public long getLong() {
        return payload.getLong();
    }

    public float getFloat() {
        return payload.getFloat();
    }

    public void putByte(byte data) {
        payload.put(data);
    }

    public void putUnsignedByte(short data) {
        payload.put((byte) data);
    }

    public void putShort(short data) {
        payload.putShort(data);
    }

    public void putUnsignedShort(int data) {
        payload.putShort((short) data);
    }

    public void putInt(int data) {
        payload.putInt(data);
    }

    public void putUnsignedInt(long data) {
        payload.putInt((int) data);
    }

    public void putLong(long data) {
        payload.putLong(data);
    }

    public void putFloat(float data) {
        payload.putFloat(data);
    }
}
