package com.jaltanex.vci;

import android.app.PendingIntent;
import android.content.Intent;

import com.jaltanex.core.prefs.SharedPrefs;
import com.jaltanex.core.vcimanager.service.BluetoothLink;
import com.jaltanex.core.vcimanager.service.Channel;
import com.jaltanex.core.vcimanager.service.LinkManager;
import com.jaltanex.core.vcimanager.service.MachineProtocol;
import com.jaltanex.core.vcimanager.service.UsbSerialLink;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;

import stub.vci.VciDevice;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

/**
 * The protocol rules on their own: checksum, version and model parsing, self-test id decoding.
 * (Frame resync is checked on both links in EngineTransportTest.) The parsing tests hand the
 * replies to MachineProtocol through a channel that returns them in order.
 */
public class ProtocolRulesTest extends VciTestBase {

    @Test
    public void checksumIsTheInvertedByteSumAfterTheHeader() {
        BluetoothLink bluetooth = BluetoothLink.getInstance(app);
        UsbSerialLink usb = UsbSerialLink.getInstance(PendingIntent.getBroadcast(app, 0, new Intent(USB_PERMISSION), 0), app);
        // The app's own requests carry their checksum as the last byte.
        String[] requests = {
                "A5 A5 00 02 FF 00 FE", "A5 A5 00 01 F0 0E", "A5 A5 00 05 F2 52 64 69 73 76", "A5 A5 00 02 FC 01 00",
                "A5 A5 00 02 FC 00 01", "A5 A5 00 01 C7 37", "A5 A5 00 01 F9 05", "A5 A5 00 01 FA 04", "A5 A5 00 01 10 EE",
        };
        for (String request : requests) {
            byte[] frame = bytes(request);
            assertEquals(request, frame[frame.length - 1], bluetooth.checksum(frame, frame.length));
            assertEquals(request, frame[frame.length - 1], usb.checksum(frame, frame.length));
        }
        byte[] frame = bytes("A5 A5 00 03 01 02 03 00");
        assertEquals((byte) 0xF6, usb.checksum(frame, frame.length));
    }

    @Test
    public void versionAndModelAreParsedFromTheVersionReply() {
        Object[][] cases = {
                {0x60, "MACHINE_FCARBIN"}, {0x83, "MACHINE_F8"}, {0x05, "MACHINE_IOBD"}, {0x06, "MACHINE_IOBD"},
                {0x02, "MACHINE_MINIBIN"}, {0x03, "MACHINE_MINIBIN"}, {0x11, ""},
        };
        for (Object[] c : cases) {
            replies(VciDevice.frame((byte) 0xF0, (byte) 'V', (byte) '3', (byte) '.', (byte) '1', (byte) 0, (byte) (int) (Integer) c[0]));
            assertEquals("V3.1", MachineProtocol.readHardwareVersion());
            assertEquals("V3.1", SharedPrefs.get(app, "hard_version", ""));
            assertEquals(c[1], SharedPrefs.get(app, "machine_mode", "?"));
        }
        // Without the 'V' the version falls back to V1.0.
        replies(VciDevice.frame((byte) 0xF0, (byte) '3', (byte) '.', (byte) '1', (byte) 0, (byte) 0x60));
        assertEquals("V1.0", MachineProtocol.readHardwareVersion());
    }

    @Test
    public void selfTestRepliesDecodeToLineIds() {
        // Open test: a line reaching itself is taken, lines 4 and 5 never as heads; a head reaching
        // 1..10 lines gives those lines, one reaching more than 10 gives itself.
        byte[] open = VciDevice.frame(bytes("FC 01 12 07 09 13 01 02 04 05 06 07 08 09 0A 0B 0C 14 04 16 06"));
        replies(open, open, open, open);
        byte[] ids = new byte[16];
        assertEquals(4, MachineProtocol.collectActiveIds(ids));
        assertArrayEquals(new byte[]{3, 6, 7, 9}, Arrays.copyOf(ids, 4));
        // A missing reply fails the test.
        replies(open, open, open);
        assertEquals(-1, MachineProtocol.collectActiveIds(ids));

        // Short test: each pair once, lower line first, packed as two nibbles.
        byte[] shorts = VciDevice.frame(bytes("FC 00 12 07 17 02 13 03 1F 01"));
        replies(shorts, shorts, shorts, shorts);
        byte[] pairs = new byte[136];
        assertEquals(2, MachineProtocol.collectDeviceIds(pairs));
        assertArrayEquals(new byte[]{0x27, 0x33}, Arrays.copyOf(pairs, 2));
    }

    /** Makes the active channel one that answers each read with the next of these replies. */
    private static void replies(byte[]... replies) {
        final Deque<byte[]> queue = new ArrayDeque<>(Arrays.asList(replies));
        ReflectionHelpers.setStaticField(LinkManager.class, "active", new Channel() {
            public boolean isConnected() { return true; }
            public int readAvailable(byte[] buffer) { return read(buffer, buffer.length, 0); }
            public void write(byte[] buffer) { }
            public int read(byte[] buffer, int size, int timeout) {
                byte[] reply = queue.poll();
                if (reply == null) {
                    return 0;
                }
                System.arraycopy(reply, 0, buffer, 0, reply.length);
                return reply.length;
            }
            public void clear() { }
            public void flush() { }
            public void disconnect() { }
        });
    }

    private static byte[] bytes(String hex) {
        String[] parts = hex.split(" ");
        byte[] bytes = new byte[parts.length];
        for (int i = 0; i < parts.length; i++) {
            bytes[i] = (byte) Integer.parseInt(parts[i], 16);
        }
        return bytes;
    }
}
