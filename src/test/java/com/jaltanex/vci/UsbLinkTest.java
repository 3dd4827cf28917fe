package com.jaltanex.vci;

import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Looper;

import com.jaltanex.core.prefs.SharedPrefs;
import com.jaltanex.core.vcimanager.service.LinkManager;
import com.jaltanex.core.vcimanager.service.LinkService;
import com.jaltanex.core.vcimanager.service.UsbSerialLink;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import stub.vci.VciDevice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** V2: a USB VCI attached, permitted, used and detached, with each of the app's drivers. */
public class UsbLinkTest extends VciTestBase {

    @Test
    public void attachedDeviceBecomesTheActiveLinkUntilDetached() throws Exception {
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(LinkService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(LinkService.class, started).create();
        UsbManager usbManager = (UsbManager) app.getSystemService(Context.USB_SERVICE);

        Object[][] cases = {
                {0x2341, 0x0043, VciDevice.MINI, "CdcAcmSerialPort", "MACHINE_MINIBIN"},
                {0x0403, 0x6001, VciDevice.F6, "FtdiSerialPort", "MACHINE_FCARBIN"},
        };
        for (Object[] c : cases) {
            SharedPrefs.put(app, "machine_mode", "?");
            UsbDevice device = VciDevice.usbDevice((Integer) c[0], (Integer) c[1]);
            shadowOf(usbManager).addOrUpdateUsbDevice(device, false);
            app.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED).putExtra(UsbManager.EXTRA_DEVICE, device));
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(LinkManager.isConnected());

            // The user grants the permission the app asked for.
            shadowOf(usbManager).addOrUpdateUsbDevice(device, true);
            app.sendBroadcast(new Intent(USB_PERMISSION).putExtra(UsbManager.EXTRA_DEVICE, device)
                    .putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, true));
            waitFor("USB link", 2000, () -> LinkManager.getActive() instanceof UsbSerialLink && LinkManager.isConnected());
            UsbSerialLink link = (UsbSerialLink) LinkManager.getActive();
            assertEquals(c[3], ReflectionHelpers.getField(link, "serialPort").getClass().getSimpleName());
            VciDevice vci = vci(new VciDevice((Integer) c[2])).attach(connection(link), device);

            // Activation and the version query go out through the driver, the answers come back.
            waitActivated((String) c[4]);
            assertEquals(1, vci.count(0xFF));
            assertEquals("V1.20", SharedPrefs.get(app, "hard_version", ""));

            shadowOf(usbManager).removeUsbDevice(device);
            app.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED).putExtra(UsbManager.EXTRA_DEVICE, device));
            waitFor("link closed", 2000, () -> !link.isConnected());
            assertNull(ReflectionHelpers.getField(link, "serialPort"));
            assertFalse(LinkManager.isConnected());
        }
    }
}
