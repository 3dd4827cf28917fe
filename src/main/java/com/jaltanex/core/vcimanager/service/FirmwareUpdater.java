/*
 * Pushes firmware to the device on the active link channel. runUpdate reads two images from the
 * streams given to the fluent setters, cuts sections out of them by header offsets, swaps the
 * first two 16-byte blocks of each section, then handshakes and uploads whichever section the
 * device's reply byte asks for. Both setters must be called before runUpdate. It returns 0 on
 * success, 3 when there is no connected channel, 1 for a malformed image and 6 when the retries
 * run out.
 */
package com.jaltanex.core.vcimanager.service;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

import org.xutils.common.util.IOUtil;

public class FirmwareUpdater {
    /**
     * Source of the image that holds both the loader section and the application section;
     * bootStream's image holds one section.
     */
    private InputStream appStream;
    private InputStream bootStream;

    /**
     * If isConnected throws, the error is only printed and the update carries on as if connected.
     */
    public int runUpdate() throws IOException {
        Channel channel = LinkManager.getActive();
        if (channel == null) return 3;
        try {
            if (!channel.isConnected()) return 3;
        } catch (Exception e) { e.printStackTrace(); }

        byte[] appBin = IOUtil.readBytes(appStream);
        // A size of 0x400 bytes covers every header offset read below, the highest being 0x50.
        if (appBin == null || appBin.length == 0 || appBin.length < 0x400) return 1;

        // The header words at 0x34/0x38 locate the loader section, and those at 0x4c/0x50 locate
        // the application section.
        int appBinDataStartAddr = MachineProtocol.readLeInt(appBin, 0x34);
        int appBinDataLen = MachineProtocol.readLeInt(appBin, 0x38);
        if (!isSectionInRange(appBin, appBinDataStartAddr, appBinDataLen)) return 1;
        byte[] loaderData = new byte[appBinDataLen];
        System.arraycopy(appBin, appBinDataStartAddr, loaderData, 0, appBinDataLen);

        int appBinLen = MachineProtocol.readLeInt(appBin, 0x50);
        int appBinStartAddr = MachineProtocol.readLeInt(appBin, 0x4c);
        if (!isSectionInRange(appBin, appBinStartAddr, appBinLen)) return 1;
        byte[] binData = new byte[appBinLen];
        System.arraycopy(appBin, appBinStartAddr, binData, 0, appBinLen);

        // The boot image uses only its 0x34/0x38 section.
        byte[] bootBin = IOUtil.readBytes(bootStream);
        if (bootBin == null || bootBin.length == 0 || bootBin.length < 0x400) return 1;
        int bootBinDataStartAddr = MachineProtocol.readLeInt(bootBin, 0x34);
        int bootBinDataLen = MachineProtocol.readLeInt(bootBin, 0x38);
        if (!isSectionInRange(bootBin, bootBinDataStartAddr, bootBinDataLen)) return 1;
        byte[] bootLoaderData = new byte[bootBinDataLen];
        System.arraycopy(bootBin, bootBinDataStartAddr, bootLoaderData, 0, bootBinDataLen);

        // Swap the two 16-byte halves at the start of each image
        byte[] dataTemp = new byte[0x10];
        // isSectionInRange guarantees each section is at least 0x20 bytes, so these copies stay in
        // bounds. dataTemp is reused for all three swaps.
        System.arraycopy(loaderData, 0, dataTemp, 0, 0x10);
        System.arraycopy(loaderData, 0x10, loaderData, 0, 0x10);
        System.arraycopy(dataTemp, 0, loaderData, 0x10, 0x10);

        System.arraycopy(binData, 0, dataTemp, 0, 0x10);
        System.arraycopy(binData, 0x10, binData, 0, 0x10);
        System.arraycopy(dataTemp, 0, binData, 0x10, 0x10);

        System.arraycopy(bootLoaderData, 0, dataTemp, 0, 0x10);
        System.arraycopy(bootLoaderData, 0x10, bootLoaderData, 0, 0x10);
        System.arraycopy(dataTemp, 0, bootLoaderData, 0x10, 0x10);

        byte[] data = HexUtils.parseHex("0xff, 0xff, 0xaa, 0x55, 0x00");
        // baudFlag makes the first pass skip the speed command. retryTime caps the loop at three
        // passes.
        int baudFlag = 0;
        int retryTime = 3;
        boolean loaderOk = false;
        boolean binOk = false;
        boolean miniOk = false;

        do {
            if (baudFlag != 0) MachineProtocol.sendSpeedCommand(3000);
            baudFlag = 1;
            byte[] result = MachineProtocol.sendAndReceive(data, 1000);
            int resultLen = (result != null) ? result.length : 0;
            if (resultLen > 0) {
                byte cmd = result[0];
                // On 0xaa the loader goes first, then after a 4 s pause a fresh query must answer
                // 0xab before the application is sent. On 0xab only the application is sent, and
                // on 0xa5 only the boot section.
                if (cmd == (byte) 0xaa) {
                    if (MachineProtocol.uploadFirmwareBlocks(loaderData)) {
                        loaderOk = true;
                        Log.i("MachineMethod", "updateLoadOK ");
                        try {
                            Thread.sleep(4000);
                        } catch (InterruptedException e) { e.printStackTrace(); }
                        result = MachineProtocol.sendAndReceive(data, 1000);
                        if (result != null && result.length > 0 && result[0] == (byte) 0xab) {
                            if (MachineProtocol.uploadFirmwareBlocks(binData)) {
                                binOk = true;
                                Log.i("MachineMethod", "updateBinOK ");
                            }
                        }
                    }
                } else if (cmd == (byte) 0xab) {
                    if (MachineProtocol.uploadFirmwareBlocks(binData)) {
                        binOk = true;
                        Log.i("MachineMethod", "updateBinOK ");
                    }
                } else if (cmd == (byte) 0xa5) {
                    if (MachineProtocol.uploadFirmwareBlocks(bootLoaderData)) {
                        miniOk = true;
                        Log.i("MachineMethod", "updateMiniOk ");
                    }
                }
            }
            retryTime--;
            // Success can build up across passes. For example, a device that answers 0xab on every
            // pass sets binOk, but loaderOk stays false, so the loop runs until retryTime reaches
            // 0 after the third pass.
            if ((loaderOk && binOk) || miniOk || retryTime <= 0) break;
        } while (true);

        // Returns 6 unless loader plus application, or the boot section, were uploaded.
        if (!((loaderOk && binOk) || miniOk)) return 6;

        try {
            Thread.sleep(5000);
        } catch (InterruptedException e) { e.printStackTrace(); }
        // The device is activated only after a 5 s pause. An interrupt during that pause is
        // printed and ignored.
        MachineProtocol.activateDevice();
        return 0;
    }

    /**
     * Comparing start with image.length - len instead of start + len with length cannot overflow.
     * For example, a 0x400-byte image accepts start 0x3e0 with len 0x20 but rejects 0x3e1.
     */
    private static boolean isSectionInRange(byte[] image, int start, int len) {
        // each section must hold at least the two 16-byte halves swapped below
        return start >= 0 && len >= 0x20 && start <= image.length - len;
    }

    /**
     * Returns this so the setters can be chained before runUpdate.
     */
    public FirmwareUpdater setAppStream(InputStream appStream) {
        this.appStream = appStream;
        return this;
    }

    public FirmwareUpdater setBootStream(InputStream bootStream) {
        this.bootStream = bootStream;
        return this;
    }
}
