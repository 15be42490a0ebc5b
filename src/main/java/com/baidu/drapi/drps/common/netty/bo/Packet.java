package com.baidu.drapi.drps.common.netty.bo;

/**
 * One frame of the DRPS protocol: the five header bytes and the JSON body. The Encoder writes
 * it and the Decoder reads it back.
 */
public class Packet {
    private int encryptionType;
    private int encryptionVersion;
    private int reservedByte1;
    private int reservedByte2;
    private int opcode;
    private String messageJson;

    public Packet(int encryptionType, int encryptionVersion, int reservedByte1, int reservedByte2,
            int opcode, String messageJson) {
        this.encryptionType = encryptionType;
        this.encryptionVersion = encryptionVersion;
        this.reservedByte1 = reservedByte1;
        this.reservedByte2 = reservedByte2;
        this.opcode = opcode;
        this.messageJson = messageJson;
    }

    public int getEncryptionType() {
        return encryptionType;
    }

    public int getEncryptionVersion() {
        return encryptionVersion;
    }

    public int getReservedByte1() {
        return reservedByte1;
    }

    public int getReservedByte2() {
        return reservedByte2;
    }

    public int getOpcode() {
        return opcode;
    }

    public String getMessageJson() {
        return messageJson;
    }
}
