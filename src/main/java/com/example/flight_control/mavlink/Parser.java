package com.example.flight_control.mavlink;

/**
 * Reads MAVLink v1 and v2 frames one byte at a time. Bytes before a start byte are skipped. A
 * frame with a bad checksum, or with an id whose CRC_EXTRA is unknown, gives no packet and only
 * its start byte is dropped: reading resumes at the next start byte, even one inside that frame,
 * so a corrupted length cannot swallow the frame after it. A v2 signature is read past, not
 * checked.
 */
public class Parser {

    // Longest frame: 10 header bytes, 255 payload bytes, 2 checksum bytes, 13 signature bytes.
    private final byte[] buf = new byte[280];
    private int n;

    /**
     * Takes one byte (0..255); returns the packet once a whole frame with a good checksum is in,
     * else null. The payload is zero-padded to the message's full length, so a v2 payload cut
     * short by its sender unpacks with zeros in the dropped fields.
     */
    public MAVLinkPacket mavlink_parse_char(int c) {
        buf[n++] = (byte) c;
        while (n > 0) {
            int stx = buf[0] & 0xFF;
            if (stx != MAVLinkPacket.MAVLINK_STX_MAVLINK1 && stx != MAVLinkPacket.MAVLINK_STX_MAVLINK2) {
                drop(1);
                continue;
            }
            boolean v2 = stx == MAVLinkPacket.MAVLINK_STX_MAVLINK2;
            int h = v2 ? 10 : 6;
            if (n < h) {
                return null;
            }
            int len = buf[1] & 0xFF;
            int total = h + len + 2 + (v2 && (buf[2] & 1) != 0 ? 13 : 0);
            if (n < total) {
                return null;
            }
            MAVLinkPacket packet = check(v2, h, len);
            drop(packet == null ? 1 : total);
            if (packet != null) {
                return packet;
            }
        }
        return null;
    }

    private MAVLinkPacket check(boolean v2, int h, int len) {
        int msgid = v2 ? (buf[7] & 0xFF) | (buf[8] & 0xFF) << 8 | (buf[9] & 0xFF) << 16 : buf[5] & 0xFF;
        int crcExtra = MAVLinkPacket.crcExtra(msgid);
        int crc = (buf[h + len] & 0xFF) | (buf[h + len + 1] & 0xFF) << 8;
        if (crcExtra < 0 || crc != MAVLinkPacket.checksum(buf, h + len, crcExtra)) {
            return null;
        }
        MAVLinkPacket packet = new MAVLinkPacket(Math.max(len, MAVLinkPacket.payloadLength(msgid)), v2);
        packet.len = len;
        int i = v2 ? 4 : 2;
        packet.seq = buf[i] & 0xFF;
        packet.sysid = buf[i + 1] & 0xFF;
        packet.compid = buf[i + 2] & 0xFF;
        packet.msgid = msgid;
        packet.payload.getData().put(buf, h, len);
        return packet;
    }

    private void drop(int count) {
        n -= count;
        System.arraycopy(buf, count, buf, 0, n);
    }
}
