/*
 * Abstract base for a USB serial port. It holds the device, its connection, the endpoints,
 * separate read and write locks, and two 64-byte buffers. Subclasses implement open, close, read
 * and write on top of these.
 */
package com.jaltanex.core.vcimanager.usbserial.driver;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;

import java.io.IOException;

public abstract class UsbSerialPort {
    protected final UsbDevice device;
    public final UsbDeviceConnection connection;
    /**
     * The endpoints are not set by the constructor and stay null until a subclass or caller
     * assigns them.
     */
    public UsbEndpoint readEndpoint;
    public UsbEndpoint writeEndpoint;
    protected final Object readLock = new Object();
    protected final Object writeLock = new Object();
    protected byte[] readBuffer;
    protected byte[] writeBuffer;

    public UsbSerialPort(UsbDevice device, UsbDeviceConnection connection) {
        this.device = device;
        this.connection = connection;
        this.readBuffer = new byte[64];
        this.writeBuffer = new byte[64];
    }

    public abstract void open() throws IOException;

    public abstract void close();

    public abstract int read(byte[] buffer, int timeout);

    public abstract int write(byte[] buffer, int timeout) throws IOException;
}
