/*
 * Checks the BRMessageCommands helpers that turn a uid2 array into a serial, turn a packed version
 * number into dotted text, and map a socket back to the serial it is registered under in
 * BRMainManager.map.
 */
package com.example.flight_control.brUavManager;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.net.Socket;

public class BRMessageCommandsTest {
    /**
     * Builds an 18-element uid2 with one char per element and zeros after; text longer than 18
     * chars would overflow the array.
     */
    private static short[] uid2(String text) {
        short[] uid2 = new short[18];
        for (int i = 0; i < text.length(); i++) uid2[i] = (short) text.charAt(i);
        return uid2;
    }

    @Test
    public void serialIsTheUid2TextUpToTheFirstZeroTrimmed() {
        assertEquals("SIMDRONE0001", BRMessageCommands.extractSerialNumberFromUid2(uid2(" SIMDRONE0001 ")));
        assertEquals("AB", BRMessageCommands.extractSerialNumberFromUid2(uid2("AB\0CD")));
        assertEquals("", BRMessageCommands.extractSerialNumberFromUid2(new short[18]));
        assertEquals("ERROR_SN", BRMessageCommands.extractSerialNumberFromUid2(null));
        // The top three bytes of the packed value give 1, 14 and 3; the low byte, 255 here, does
        // not appear in the text.
        assertEquals("1.14.3", BRMessageCommands.extractFirmwareVersionCorrect((1L << 24) | (14L << 16) | (3L << 8) | 255));
    }

    @Test
    public void socketWithoutDeviceIsUnknown() {
        Socket known = new Socket();
        BRMainManager.map.put("SN1", known);
        assertEquals("SN1", BRMessageCommands.getSocketSN(known));
        // A socket missing from the map and a null socket both map to "Unknown".
        assertEquals("Unknown", BRMessageCommands.getSocketSN(new Socket()));
        assertEquals("Unknown", BRMessageCommands.getSocketSN(null));
    }
}
