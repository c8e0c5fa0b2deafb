/*
 * Cross-checks this project's MAVLink Parser and message classes against io.dronefleet.mavlink.
 * For each listed dronefleet type, randomMessage fills every annotated field with a random value
 * sized to its wire type, and frame encodes it with dronefleet as v1 and as v2. parse feeds the
 * bytes through Parser one at a time. values flattens each side into a name-sorted map of
 * normalised numbers that assertEquals can compare. The second test mixes corrupt, truncated,
 * signed and unknown-id frames, checks which ones come through, and checks our re-encoded lengths
 * in both framings.
 */
package com.example.flight_control.mavlink;

import com.example.flight_control.mavlink.Messages.MAVLinkMessage;
import com.example.flight_control.mavlink.common.msg_attitude;
import com.example.flight_control.mavlink.common.msg_autopilot_version;
import com.example.flight_control.mavlink.common.msg_global_position_int;
import com.example.flight_control.mavlink.common.msg_set_sys_cmp_id;
import io.dronefleet.mavlink.MavlinkConnection;
import io.dronefleet.mavlink.annotations.MavlinkFieldInfo;
import io.dronefleet.mavlink.annotations.MavlinkMessageInfo;
import io.dronefleet.mavlink.common.*;
import io.dronefleet.mavlink.minimal.Heartbeat;
import io.dronefleet.mavlink.util.EnumValue;
import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.util.*;

import static org.junit.Assert.*;

/**
 * Checks the library against io.dronefleet.mavlink, an independent MAVLink implementation.
 */
public class MAVLinkCodecTest {

    /**
     * Each type is tried in both framings, except that any id above 255 is tried only as v2,
     * because a v1 header has a single byte for the message id.
     */
    private static final Class<?>[] MESSAGES = {Heartbeat.class, SysStatus.class, GpsRawInt.class,
            GpsStatus.class, ScaledImu.class, ScaledPressure.class, Attitude.class, GlobalPositionInt.class,
            MissionRequest.class, MissionCurrent.class, MissionCount.class, MissionAck.class,
            MissionItemInt.class, VfrHud.class, CommandAck.class, Gps2Raw.class, BatteryStatus.class,
            AutopilotVersion.class, FenceStatus.class, HomePosition.class, ExtendedSysState.class,
            Statustext.class, CameraImageCaptured.class, CommandLong.class, CommandInt.class,
            ManualControl.class, HygrometerSensor.class, Tunnel.class};

    /**
     * Their frames parse to the same values, field by field; our re-encoding reads back equal;
     * SET_SYS_CMP_ID (not in dronefleet) reads back the values set.
     */
    @Test
    public void everyMessageParsesAndReencodes() throws Exception {
        // A fixed seed generates the same messages on every run, so a failure reproduces.
        Random r = new Random(7);
        for (boolean v2 : new boolean[]{false, true}) {
            for (Class<?> c : MESSAGES) {
                int id = c.getAnnotation(MavlinkMessageInfo.class).id();
                if (!v2 && id > 255) continue;
                Object sent = randomMessage(c, r);
                List<MAVLinkPacket> got = parse(new Parser(), frame(sent, v2));
                // Exactly one packet per frame: the parser must emit the message and nothing
                // extra.
                assertEquals(c.getSimpleName(), 1, got.size());
                MAVLinkMessage ours = got.get(0).unpack();
                assertEquals(id, ours.msgid);
                // 7 is the system id that frame passes to send1 and send2.
                assertEquals(7, ours.sysid);
                assertEquals(v2, ours.isMavlink2);
                String what = c.getSimpleName() + (v2 ? " v2" : " v1");
                // The first comparison is dronefleet's values against ours after parsing; the
                // second is our re-encoded frame, read back by dronefleet, against the values
                // sent.
                assertEquals(what, values(sent, null, v2), values(sent, ours, v2));
                assertEquals(what, values(sent, null, v2), values(read(ours.pack().encodePacket()), null, v2));
            }
        }
        // This message goes through our own pack and parse only, checking that sysid and the three
        // fields survive a v2 round trip.
        msg_set_sys_cmp_id set = new msg_set_sys_cmp_id();
        set.new_system_id = 5;
        set.new_component_id = 6;
        set.do_reboot = 1;
        set.sysid = 9;
        set.isMavlink2 = true;
        List<MAVLinkPacket> got = parse(new Parser(), set.pack().encodePacket());
        assertEquals(1, got.size());
        msg_set_sys_cmp_id back = (msg_set_sys_cmp_id) got.get(0).unpack();
        assertEquals(Arrays.asList(9, 5, 6, 1), Arrays.asList(back.sysid, back.new_system_id, back.new_component_id, back.do_reboot));
    }

    /**
     * A v2 payload cut of its trailing zeros (dronefleet's packet layer frames one; its message
     * layer sends whole payloads) is padded back; a signature is skipped; a flipped
     * byte (in the payload or the length) drops only that frame; ids without a class still give a
     * packet; our own v2 frames are truncated too.
     */
    @Test
    public void truncationSignatureCorruptionAndResync() throws Exception {
        byte[] uid2 = Arrays.copyOf("SN-0042".getBytes(), 18);
        byte[] full = frame(AutopilotVersion.builder().flightSwVersion(0x040300FFL).uid2(uid2).build(), true);
        // full[1] is the v2 payload length and the payload starts after the 10-byte header, so
        // full[9 + len] is its last byte; the loop steps back over zeros, leaving len as the
        // trimmed length.
        int len = full[1];
        while (full[9 + len] == 0) len--;
        // Rebuilds the frame from the trimmed payload with dronefleet's packet layer, using the
        // same sequence, system and component ids and message id 148.
        byte[] truncated = io.dronefleet.mavlink.protocol.MavlinkPacket.createUnsignedMavlink2Packet(
                0, 7, 1, 148, 178, Arrays.copyOfRange(full, 10, 10 + len)).getRawBytes();
        assertTrue(len < msg_autopilot_version.MAVLINK_MSG_LENGTH);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // send2 with a link id, timestamp and key produces a signed frame; the parser has to get
        // past the signature bytes and still yield the attitude.
        MavlinkConnection.create(null, out).send2(7, 1, Attitude.builder().roll(0.5f).build(), 1, 99, new byte[32]);
        byte[] signed = out.toByteArray();
        byte[] good = frame(GlobalPositionInt.builder().lat(301234567).lon(1201234567).alt(-5).build(), false);
        byte[] flippedPayload = good.clone();
        // A flipped payload bit breaks the checksum, so this copy must yield nothing.
        flippedPayload[9] ^= 0x10;
        byte[] flippedLength = good.clone();
        // With the length raised by 20, the parser takes 20 bytes of the next frame, the signed
        // one, as this frame's tail; the checksum fails, and the signed frame must still be found
        // afterwards.
        flippedLength[1] += 20;
        byte[] unclassed = frame(RcChannels.builder().chan1Raw(1500).build(), true);

        // A corrupt frame comes first and another sits between good ones, so valid frames must be
        // picked up right after garbage.
        List<MAVLinkPacket> got = parse(new Parser(), flippedPayload, truncated, flippedLength, signed,
                unclassed, flippedPayload, good);
        // Four packets: the truncated version, the signed attitude, the unclassed RC frame and the
        // final good position; both flipped copies and the long-length frame give none.
        assertEquals(4, got.size());
        msg_autopilot_version version = (msg_autopilot_version) got.get(0).unpack();
        assertEquals(0x040300FFL, version.flight_sw_version);
        for (int i = 0; i < 18; i++) assertEquals(uid2[i], version.uid2[i]);
        assertEquals(0.5f, ((msg_attitude) got.get(1).unpack()).roll, 0);
        MAVLinkPacket rc = got.get(2);
        assertEquals(65, rc.msgid);
        assertNull(rc.unpack());
        // chan1_raw sits at payload offset 4, right after the 4-byte time_boot_ms.
        assertEquals(1500, rc.payload.getData().getShort(4));
        msg_global_position_int position = (msg_global_position_int) got.get(3).unpack();
        assertEquals(301234567, position.lat);
        assertEquals(-5, position.alt);

        byte[] ours = position.pack().encodePacket();
        position.isMavlink2 = true;
        byte[] ours2 = position.pack().encodePacket();
        // GLOBAL_POSITION_INT is 28 bytes in v1. Only lat, lon and alt are set, with alt ending at
        // byte 16, so v2 cuts the 12 zero bytes after it and leaves 16.
        assertEquals(28, ours[1]);
        assertEquals(16, ours2[1]);
        assertEquals(read(good), read(ours));
        assertEquals(read(good), read(ours2));
    }

    /**
     * One Parser serves all frames, so its state carries from one frame into the next as on a
     * stream; bytes are masked to 0..255 before being fed.
     */
    private static List<MAVLinkPacket> parse(Parser parser, byte[]... frames) {
        List<MAVLinkPacket> out = new ArrayList<>();
        for (byte[] frame : frames) {
            for (byte b : frame) {
                MAVLinkPacket packet = parser.mavlink_parse_char(b & 0xFF);
                if (packet != null) out.add(packet);
            }
        }
        return out;
    }

    private static byte[] frame(Object message, boolean v2) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The null input stream is never touched, because this connection is only written to.
        MavlinkConnection connection = MavlinkConnection.create(null, out);
        if (v2) connection.send2(7, 1, message);
        else connection.send1(7, 1, message);
        return out.toByteArray();
    }

    private static Object read(byte[] frame) throws IOException {
        // Reads only the first frame in the bytes and returns its payload object.
        return MavlinkConnection.create(new ByteArrayInputStream(frame), null).next().getPayload();
    }

    private static Object randomMessage(Class<?> c, Random r) throws Exception {
        Object builder = c.getMethod("builder").invoke(null);
        for (Method getter : c.getDeclaredMethods()) {
            MavlinkFieldInfo f = getter.getAnnotation(MavlinkFieldInfo.class);
            if (f == null) continue;
            Class<?> t = getter.getReturnType();
            // Shifting a random 64-bit value right by bits keeps unitSize bytes. For example, a
            // 2-byte field shifts by 48, giving -32768..32767 when signed (arithmetic shift) or
            // 0..65535 when unsigned.
            int bits = 64 - 8 * f.unitSize();
            long v = f.signed() ? r.nextLong() >> bits : r.nextLong() >>> bits;
            Object value;
            if (t == float.class) value = r.nextFloat();
            else if (t == int.class) value = (int) v;
            else if (t == long.class) value = v;
            else if (t == BigInteger.class) value = BigInteger.valueOf(v & Long.MAX_VALUE);
            else if (t == EnumValue.class) value = EnumValue.create((int) (v & Integer.MAX_VALUE));
            else if (t == String.class) value = "text " + r.nextInt(1000);
            else if (t == byte[].class) {
                byte[] bytes = new byte[f.arraySize()];
                r.nextBytes(bytes);
                value = bytes;
            } else {
                List<Object> list = new ArrayList<>();
                // Array fields other than byte[] get floats for 4-byte units and ints in 0..65535
                // otherwise.
                for (int i = 0; i < f.arraySize(); i++) list.add(f.unitSize() == 4 ? (Object) r.nextFloat() : r.nextInt(65536));
                value = list;
            }
            // Each builder setter has the getter's name and takes its return type.
            builder.getClass().getMethod(getter.getName(), t).invoke(builder, value);
        }
        return builder.getClass().getMethod("build").invoke(builder);
    }

    /** Field values by MAVLink name, of the dronefleet message or (when given) of ours. */
    private static Map<String, Object> values(Object message, MAVLinkMessage ours, boolean v2) throws Exception {
        Map<String, Object> out = new TreeMap<>();
        for (Method getter : message.getClass().getDeclaredMethods()) {
            MavlinkFieldInfo f = getter.getAnnotation(MavlinkFieldInfo.class);
            // Extension fields are carried only in v2 framing, so they are left out of v1
            // comparisons.
            if (f == null || f.extension() && !v2) continue;
            // Turns the camelCase getter name into the snake_case public field name our classes
            // use; for example, flightSwVersion becomes flight_sw_version.
            String name = getter.getName().replaceAll("([a-z0-9])([A-Z])", "$1_$2").toLowerCase();
            Object v = ours == null ? getter.invoke(message) : ours.getClass().getField(name).get(ours);
            // Strings are compared as their bytes zero-padded to the field's array size.
            if (v instanceof String) v = Arrays.copyOf(((String) v).getBytes(), f.arraySize());
            // dronefleet holds uint8 arrays as signed bytes, ours as shorts 0..255
            out.put(name, normalise(v, ours == null && getter.getReturnType() == byte[].class));
        }
        return out;
    }

    private static Object normalise(Object x, boolean unsignedBytes) {
        // Lists and arrays become lists of normalised elements, enums become their numeric value
        // and floats pass through; other numbers widen to long so byte, short, int and long from
        // either side compare equal.
        if (x instanceof List) x = ((List<?>) x).toArray();
        if (x.getClass().isArray()) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < Array.getLength(x); i++) list.add(normalise(Array.get(x, i), unsignedBytes));
            return list;
        }
        if (x instanceof EnumValue) return (long) ((EnumValue<?>) x).value();
        if (x instanceof Float) return x;
        long v = ((Number) x).longValue();
        // The mask applies only to dronefleet's byte[] elements; for example, (byte) -1 becomes
        // 255 to match our short.
        return unsignedBytes ? v & 0xFF : v;
    }
}
