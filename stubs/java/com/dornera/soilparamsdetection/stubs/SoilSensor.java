package com.dornera.soilparamsdetection.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import com.dornera.soilparamsdetection.util.CRC16;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Stand-in for the USB soil sensor (vendor 1159, product 7), which can't be had here. It is shown
 * to the app through Robolectric's UsbManager and answers the app's 64-byte frames the way
 * util/SoilUsbCodeUtil writes and reads them: each OUT frame with a good CRC is answered on the
 * next IN transfers. Its readings and first parameters come from a properties file; a reading
 * or parameter left out of it is left out of the replies.
 */
public class SoilSensor {
    private static final int VENDOR_ID = 1159;
    private static final int PRODUCT_ID = 7;
    private static final String[] READINGS = {"temperature", "humidity", "conductivity", "ph", "n", "p", "k"};
    /** The most a parameter reply packet carries after its command byte, to stay clear of the CRC. */
    private static final int PACKET_PAYLOAD = 59;

    /** The sensor that is plugged in now; SensorConnectionShadow hands transfers to it. */
    static SoilSensor plugged;

    private final Map<Integer, Short> readings = new HashMap<>();
    private final byte[] version = new byte[2];
    private final Map<Short, byte[]> params = new HashMap<>();
    private final Deque<byte[]> replies = new ArrayDeque<>();
    private final UsbDevice device;
    private byte[] firmware = new byte[0];
    private int firmwareSize;
    private boolean upgraded;

    public SoilSensor(Properties props) {
        for (int i = 0; i < READINGS.length; i++) {
            if (props.containsKey(READINGS[i])) {
                readings.put(i, Short.parseShort(props.getProperty(READINGS[i]).trim()));
            }
        }
        String[] v = props.getProperty("version").trim().split("\\.");
        version[0] = Byte.parseByte(v[0]);
        version[1] = Byte.parseByte(v[1]);
        for (String name : props.stringPropertyNames()) {
            if (name.startsWith("param.")) {
                String[] typeAndValue = props.getProperty(name).trim().split("\\s+");
                params.put(Short.parseShort(name.substring(6)), encode(typeAndValue[0], typeAndValue[1]));
            }
        }
        device = buildDevice();
    }

    public static SoilSensor fromFile(String path) throws IOException {
        Properties props = new Properties();
        try (InputStream in = new FileInputStream(path)) {
            props.load(in);
        }
        return new SoilSensor(props);
    }

    private static byte[] encode(String type, String value) {
        switch (type) {
            case "INT8U":
                return new byte[]{(byte) Integer.parseInt(value)};
            case "INT16U":
            case "INT16S":
                return ByteBuffer.allocate(2).putShort((short) Integer.parseInt(value)).array();
            case "FLOAT":
                return ByteBuffer.allocate(4).putFloat(Float.parseFloat(value)).array();
            default:
                throw new IllegalArgumentException("unknown data type " + type);
        }
    }

    private static UsbDevice buildDevice() {
        UsbEndpoint out = new UsbEndpoint(0x01, UsbConstants.USB_ENDPOINT_XFER_INT, 64, 1);
        UsbEndpoint in = new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_INT, 64, 1);
        UsbInterface usbInterface = new UsbInterface(0, 0, "soil sensor", UsbConstants.USB_CLASS_HID, 0, 0);
        usbInterface.setEndpoints(new UsbEndpoint[]{out, in});
        UsbConfiguration configuration = new UsbConfiguration(1, "soil sensor", 0, 50);
        configuration.setInterfaces(new UsbInterface[]{usbInterface});
        return new UsbDevice.Builder("/dev/bus/usb/001/002", VENDOR_ID, PRODUCT_ID, 0, 0, 0, "stand-in",
                "Soil sensor", "1.0", new UsbConfiguration[]{configuration}, null,
                false, false, false, false, false).build(new IUsbSerialReader.Stub() {
                    @Override
                    public String getSerial(String packageName) {
                        return "0001";
                    }
                });
    }

    /** Lists the sensor in the UsbManager, as present at start, with or without the app's permission. */
    public void connect(Context context, boolean permission) {
        plugged = this;
        shadowOf(context.getSystemService(UsbManager.class)).addOrUpdateUsbDevice(device, permission);
    }

    /** Plugs the sensor in while the app runs: Android lists it and broadcasts the attach. */
    public void plugIn(Context context, boolean permission) {
        connect(context, permission);
        context.sendBroadcast(attachIntent(UsbManager.ACTION_USB_DEVICE_ATTACHED));
    }

    /** The intent that Android hands to the activity whose filter names this device. */
    public Intent attachIntent(String action) {
        return new Intent(action).putExtra(UsbManager.EXTRA_DEVICE, device);
    }

    public void unplug(Context context) {
        shadowOf(context.getSystemService(UsbManager.class)).removeUsbDevice(device);
        plugged = null;
        context.sendBroadcast(attachIntent(UsbManager.ACTION_USB_DEVICE_DETACHED));
    }

    /** The user's answer to the app's permission request, sent as Android sends it. */
    public void answerPermission(Context context, boolean granted) throws PendingIntent.CanceledException {
        PendingIntent request = SensorUsbManagerShadow.takeRequest();
        shadowOf(context.getSystemService(UsbManager.class)).addOrUpdateUsbDevice(device, granted);
        request.send(context, 0, attachIntent(null).putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, granted));
    }

    /** One bulk transfer from the app: an OUT frame is taken, an IN one gets the next reply or -1. */
    synchronized int transfer(UsbEndpoint endpoint, byte[] buffer, int length) {
        if (endpoint.getDirection() == UsbConstants.USB_DIR_IN) {
            byte[] reply = replies.poll();
            if (reply == null) {
                return -1;
            }
            int n = Math.min(length, reply.length);
            System.arraycopy(reply, 0, buffer, 0, n);
            return n;
        }
        byte[] frame = Arrays.copyOf(buffer, 64);
        short crc = CRC16.getCRC(frame, 62);
        if (frame[0] != 0x55 || frame[62] != CRC16.getlo(crc) || frame[63] != CRC16.gethi(crc)) {
            return -1;
        }
        replies.clear();
        answer(frame);
        return length;
    }

    private void answer(byte[] frame) {
        switch (frame[2]) {
            case 0x00:
                // device type at 3, version at 5 and 6, the element bits (7 readings) at 11
                reply(0x00, 0x01, 0x00, version[0], version[1], 0, 0, 0, 0, 0x7F);
                break;
            case 0x22:
                ByteBuffer values = ByteBuffer.allocate(3 + readings.size() * 7).put(new byte[2]).put((byte) readings.size());
                for (Map.Entry<Integer, Short> reading : readings.entrySet()) {
                    // id, length 4, data type 2 (INT16 signed), value
                    values.putShort(reading.getKey().shortValue()).put((byte) 4).putShort((short) 2).putShort(reading.getValue());
                }
                reply(0x22, values.array());
                break;
            case 0x20:
                replyParams(frame);
                break;
            case 0x21:
                for (int i = 0, at = 4; i < frame[3]; i++) {
                    int size = frame[at + 2] & 0xFF;
                    params.put(ByteBuffer.wrap(frame, at, 2).getShort(), Arrays.copyOfRange(frame, at + 3, at + 3 + size));
                    at += 3 + size;
                }
                reply(0x21);
                break;
            case 0x25:
                answerFirmware(frame);
                break;
            default:
                break;
        }
    }

    /** Values of the asked ids that it holds, split into as many packets as they need. */
    private void replyParams(byte[] frame) {
        ByteBuffer packet = ByteBuffer.allocate(PACKET_PAYLOAD).put((byte) 0);
        for (int i = 0; i < frame[3]; i++) {
            short id = ByteBuffer.wrap(frame, 4 + 2 * i, 2).getShort();
            byte[] value = params.get(id);
            if (value == null) {
                continue;
            }
            if (packet.remaining() < 3 + value.length) {
                replyPacket(packet);
                packet = ByteBuffer.allocate(PACKET_PAYLOAD).put((byte) 0);
            }
            packet.putShort(id).put((byte) value.length).put(value);
            packet.put(0, (byte) (packet.get(0) + 1));
        }
        replyPacket(packet);
    }

    private void replyPacket(ByteBuffer packet) {
        reply(0x20, Arrays.copyOf(packet.array(), packet.position()));
    }

    private void answerFirmware(byte[] frame) {
        ByteBuffer in = ByteBuffer.wrap(frame);
        switch (frame[3]) {
            case (byte) 0xE4:
                reply(0x25, 0xE4, 0, 0, version[0], version[1]);
                break;
            case (byte) 0xE3:
                int address = in.getInt(4);
                int size = (frame[1] & 0xFF) - 6;
                if (firmware.length < address + size) {
                    firmware = Arrays.copyOf(firmware, address + size);
                }
                System.arraycopy(frame, 8, firmware, address, size);
                reply(0x25, 0xE3);
                break;
            case (byte) 0xE1:
                firmwareSize = in.getInt(8);
                short crc = CRC16.getCRC(firmware, firmwareSize);
                reply(0x25, 0xE1, CRC16.gethi(crc), CRC16.getlo(crc));
                break;
            case (byte) 0xE2:
                upgraded = true;
                break;
            default:
                break;
        }
    }

    private void reply(int command, int... payload) {
        byte[] bytes = new byte[payload.length];
        for (int i = 0; i < payload.length; i++) {
            bytes[i] = (byte) payload[i];
        }
        reply(command, bytes);
    }

    /** A reply frame: 0xAA, the length of what follows it, the command, its payload, the CRC. */
    private void reply(int command, byte[] payload) {
        byte[] frame = new byte[64];
        frame[0] = (byte) 0xAA;
        frame[1] = (byte) (1 + payload.length);
        frame[2] = (byte) command;
        System.arraycopy(payload, 0, frame, 3, payload.length);
        short crc = CRC16.getCRC(frame, 62);
        frame[62] = CRC16.getlo(crc);
        frame[63] = CRC16.gethi(crc);
        replies.add(frame);
    }

    /** The parameter values it holds now, by id. */
    public synchronized Map<Short, byte[]> getParams() {
        return new HashMap<>(params);
    }

    /** The firmware it was sent, as long as the last size frame said. */
    public synchronized byte[] getFirmware() {
        return Arrays.copyOf(firmware, firmwareSize);
    }

    public synchronized boolean isUpgraded() {
        return upgraded;
    }
}
