/*
 * Unchecked exception type for the usbserial driver package. Its four constructors pass a message,
 * a cause, both or neither straight to RuntimeException.
 */
package com.jaltanex.core.vcimanager.usbserial.driver;

public class UsbSerialRuntimeException extends RuntimeException {

    public UsbSerialRuntimeException() {
        super();
    }

    public UsbSerialRuntimeException(String detailMessage) {
        super(detailMessage);
    }

    public UsbSerialRuntimeException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public UsbSerialRuntimeException(Throwable throwable) {
        super(throwable);
    }

}
