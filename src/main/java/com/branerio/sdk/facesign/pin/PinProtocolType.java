package com.branerio.sdk.facesign.pin;

/**
 * How the PIN of a signature is given: typed by the user, or the device id used automatically
 * (the server's protocolStatus 2).
 */
public enum PinProtocolType {
    HAND_PIN(1),
    AUTO_PIN(2);

    private final int type;

    PinProtocolType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
