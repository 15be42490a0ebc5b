package com.baidu.drapi.drps.common.netty.bo;

/**
 * The arguments are encryption type, encryption version, two reserved bytes, opcode and body.
 */
public class PacketFactory {

    /**
     * GetCommandPacket("You message");.
     *
     * @param message   参数1
     * @return Packet
     */
    public static Packet getCommandPacket(String message) {
        // Opcode 0 is handled by slot 0 of PacketHandler.
        return new Packet(1, 1, 0, 0, 0, message);
    }

    /**
     * GetMessagePacket("You message")
     *
     * @param message   参数1
     * @return Packet
     */
    public static Packet getMessagePacket(String message) {
        // Opcode 1 is the message slot.
        return new Packet(1, 1, 0, 0, 1, message);
    }

    /**
     * GetHeartBeatPacket("You message");
     *
     * @param deviceToken  参数1
     * @return Packet
     */
    public static Packet getHeartBeatPacket(String deviceToken) {
        // Opcode 2 is the heartbeat. The device token is sent as the body.
        return new Packet(1, 1, 0, 0, 2, deviceToken);
    }
    /**
     * GetMessageACKPacket();
     * 当Client收到消息时，通过这个方法，向DRPS回推ACK消息
     *
     * @param jsonString   参数1
     * @return Packet
     */
    public static Packet getMessageACKPacket(String jsonString) {
        // Opcode 3 is the acknowledgement for a received message.
        return new Packet(1, 1, 0, 0, 3, jsonString);
    }
}
