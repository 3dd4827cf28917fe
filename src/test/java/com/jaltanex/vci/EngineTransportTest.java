package com.jaltanex.vci;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.os.IBinder;
import android.os.Parcel;

import com.jaltanex.core.jni.SDLjni;
import com.jaltanex.core.vcimanager.service.LinkManager;
import com.jaltanex.core.vcimanager.service.LinkService;
import com.jaltanex.core.vcimanager.service.UsbSerialLink;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;

import stub.vci.VciDevice;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/**
 * V6: the engine's byte transport, SDLjni and the LinkService binder, over Bluetooth and USB; the
 * link's frame reader skips noise and frames with a bad checksum.
 */
public class EngineTransportTest extends VciTestBase {
    private static final String DESCRIPTOR = "com.jaltanex.x86frameworks.LinkAIDL";
    private static final byte[] ASK_VERSION = {(byte) 0xA5, (byte) 0xA5, 0x00, 0x01, (byte) 0xF0, 0x0E};
    private static final byte[] ACTIVATE = {(byte) 0xA5, (byte) 0xA5, 0x00, 0x02, (byte) 0xFF, 0x00, (byte) 0xFE};

    @Test
    public void engineExchangesFramesOverBothLinks() throws Exception {
        LinkService service = Robolectric.buildService(LinkService.class, new Intent(app, LinkService.class)).create().get();
        IBinder binder = service.onBind(new Intent(app, LinkService.class));

        BluetoothDevice paired = pairedDevice("00:1B:35:00:00:01", "VCI F6");
        VciDevice f6 = vci(new VciDevice(VciDevice.F6).version("V2.07")).attach(paired);
        connectBluetooth(paired);
        waitActivated("MACHINE_FCARBIN");
        exchange(f6, binder, VciDevice.frame((byte) 0xF0, (byte) 'V', (byte) '2', (byte) '.', (byte) '0', (byte) '7', (byte) 0, (byte) 0x60));

        UsbDevice device = VciDevice.usbDevice(0x0403, 0x6001);
        UsbSerialLink link = connectUsb(device);
        VciDevice mini = vci(new VciDevice(VciDevice.MINI)).attach(connection(link), device);
        waitActivated("MACHINE_MINIBIN");
        exchange(mini, binder, VciDevice.frame((byte) 0xF0, (byte) 'V', (byte) '1', (byte) '.', (byte) '2', (byte) '0', (byte) 0, (byte) 0x02));
    }

    private static void exchange(VciDevice vci, IBinder binder, byte[] version) throws Exception {
        byte[] buffer = new byte[64];
        assertEquals(1, SDLjni.getConnectedState());
        assertEquals(0, SDLjni.getActiveDevice());
        assertEquals(ASK_VERSION.length, SDLjni.writeService(ASK_VERSION));
        // The second argument is taken as the buffer size by the link.
        assertEquals(version.length, SDLjni.readService(buffer, buffer.length, 500));
        assertArrayEquals(version, Arrays.copyOf(buffer, version.length));

        int asked = vci.count(0xF0);
        SDLjni.writeService(ASK_VERSION);
        waitFor("answer", 2000, () -> vci.count(0xF0) == asked + 1);
        Thread.sleep(200);
        assertEquals(0, SDLjni.clearInput());
        assertEquals(0, SDLjni.readService(buffer, buffer.length, 100));

        // Noise, a frame with a bad checksum and a stray A5 come before the frame.
        byte[] bad = VciDevice.frame((byte) 0xFF, (byte) 0x01);
        bad[bad.length - 1]++;
        vci.inject(concat(new byte[]{0x13, (byte) 0xA5, 0x00}, bad, new byte[]{(byte) 0xA5}, version));
        assertEquals(version.length, SDLjni.readService(buffer, buffer.length, 1000));
        assertArrayEquals(version, Arrays.copyOf(buffer, version.length));

        // The binder: 4 connected, 1 send, 3 transfer, 5 reset, 2 processBuffer, 6 open, 7 close.
        assertEquals(1, transact(binder, 4, null).readInt());
        transact(binder, 1, ACTIVATE);
        Parcel reply = transact(binder, 3, new byte[64], 64, 1000);
        assertEquals(7, reply.readInt());
        assertArrayEquals(VciDevice.frame((byte) 0xFF, (byte) 0x01), Arrays.copyOf(reply.createByteArray(), 7));

        transact(binder, 1, ASK_VERSION);
        waitFor("answer", 2000, () -> vci.count(0xF0) == asked + 2);
        Thread.sleep(200);
        transact(binder, 5, null);
        assertEquals(0, transact(binder, 2, new byte[64]).readInt());
        transact(binder, 1, ASK_VERSION);
        Thread.sleep(300);
        reply = transact(binder, 2, new byte[64]);
        assertEquals(version.length, reply.readInt());
        assertArrayEquals(version, Arrays.copyOf(reply.createByteArray(), version.length));

        transact(binder, 6, null);
        transact(binder, 7, null);
        assertEquals(0, transact(binder, 4, null).readInt());
        assertFalse(LinkManager.isConnected());
        assertEquals(0, SDLjni.getConnectedState());
    }

    /** Calls the binder with the descriptor, an optional array and ints; returns the reply after the exception header. */
    private static Parcel transact(IBinder binder, int code, byte[] array, int... ints) throws Exception {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        data.writeInterfaceToken(DESCRIPTOR);
        if (array != null) {
            data.writeByteArray(array);
        }
        for (int i : ints) {
            data.writeInt(i);
        }
        data.setDataPosition(0);
        binder.transact(code, data, reply, 0);
        reply.setDataPosition(0);
        reply.readException();
        return reply;
    }

    private static byte[] concat(byte[]... parts) {
        byte[] all = new byte[0];
        for (byte[] part : parts) {
            int at = all.length;
            all = Arrays.copyOf(all, at + part.length);
            System.arraycopy(part, 0, all, at, part.length);
        }
        return all;
    }
}
