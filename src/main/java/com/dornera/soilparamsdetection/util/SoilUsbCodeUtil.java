/*
 * Builds the fixed 64-byte command frames sent to a soil sensor over USB, and decodes the frames
 * it sends back into beans and lists. Every outgoing frame starts with 0x55, then a length byte
 * and a command byte, is zero-padded, and ends with a CRC16 in its last two bytes, added by
 * getCmdByteArray or by equal inline code. Element queries go through neatenIDsCall, and their
 * replies are split by getDataMap into an id-to-bytes map, which getSetParams turns into a
 * DeviceSetConfigBean. Real-time replies are decoded by readRealTimeData and then converted by
 * getRealTimeData, while setParams encodes each parameter with getBytes.
 */
package com.dornera.soilparamsdetection.util;

import android.text.TextUtils;
import android.util.Log;

import com.dornera.soilparamsdetection.bean.DeviceInfo;
import com.dornera.soilparamsdetection.bean.DeviceSetConfigBean;
import com.dornera.soilparamsdetection.bean.ElementRealTimeDataBean;
import com.dornera.soilparamsdetection.bean.OneparanBean;
import com.dornera.soilparamsdetection.bean.RealTimeValue;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SoilUsbCodeUtil {

    /**
     * 命令供应商/设备标准编码
     */
    public static byte[] callDeviceInfo()
    {
        byte[] comm = new byte[64];
        comm[0] = 0x55;
        comm[1] = 0x01;
        comm[2] = 0x00;
        return getCmdByteArray(comm);
    }

    /**
     * 获取供应商/设备标准编码
     */
    public static DeviceInfo getDeviceInfo(byte[] data)
    {
        // 设备类型
        int deviceType = CodeUtils.getShortBigU(data, 2);
        // 固件版本
        String versiontemp = Integer.toHexString(data[5]) + "."  + Integer.toHexString(data[6]);
        String version = "V" + versiontemp;
        // 时间
        long cha = -28800;                       //设备时间与实际时间相差8小时
        // The device time is read as a count of seconds; removing 28800 s (8 h) and multiplying by
        // 1000 gives milliseconds, so a raw 28800 becomes 0.
        long timetemp = CodeUtils.getLongBig(data, 7);
        long time = (timetemp+cha)*1000;
        // 要素位
        byte elementBit = data[11];

        DeviceInfo deviceInfo = new DeviceInfo();
        deviceInfo.setDeviceType(deviceType);
        deviceInfo.setVersion(version);
        deviceInfo.setDateTime(time);
        deviceInfo.setElementBit(elementBit);
        return deviceInfo;
    }

    /**
     * 命令召测实时数据
     */
    public static byte[] callRealTimeData()
    {
        byte[] comm = new byte[64];
        comm[0] = 0x55;
        comm[1] = 0x01;
        comm[2] = 0x22;
        return getCmdByteArray(comm);
    }

    /**
     * 获取实时数据返回列表
     */
    public static List<ElementRealTimeDataBean> getRealTimeData(List<RealTimeValue> realTimeValues)
    {
        List<ElementRealTimeDataBean> dataBeans = new ArrayList<>();
        ElementRealTimeDataBean elementRealTimeDataBean = null;
        // Expects every value to be a plain number string: a null value, a version such as "1;2",
        // or location text makes Double.parseDouble throw and aborts the whole list.
        for (int i = 0; i < realTimeValues.size(); i++) {
            elementRealTimeDataBean = new ElementRealTimeDataBean();
            elementRealTimeDataBean.setType(realTimeValues.get(i).getId());
            elementRealTimeDataBean.setValue(Double.parseDouble(realTimeValues.get(i).getValue()));
            dataBeans.add(elementRealTimeDataBean);
        }

        return dataBeans;
    }

    /**
     * 命令召测参数设置
     */
    public static byte[] callSetParams()
    {
        // 命令字
        List<Short> shorts = new ArrayList<>();
        // The 14 ids below give a length byte of 2 + 2 * 14 = 30 in neatenIDsCall and fill frame
        // bytes 0 to 31; the rest stays zero up to the CRC.
        shorts.add((short) 0x0050); //80
        shorts.add((short) 0x0054); //84
        shorts.add((short) 0x0055); //85
        shorts.add((short) 0x0059); //89
        shorts.add((short) 0x005A); //90
        shorts.add((short) 0x005e); //94
        shorts.add((short) 0x005f); //95
        shorts.add((short) 0x0063); //99
        shorts.add((short) 0x0064); //100
        shorts.add((short) 0x0068); //104
        shorts.add((short) 0x012b); //299 质量体积系数
        shorts.add((short) 0x002c); //44 温度参数
        shorts.add((short) 0x0138); //312  浓度A
        shorts.add((short) 0x0139); //313  浓度B

        return neatenIDsCall(shorts);
    }

    /**
     * Reads a reply already split by getDataMap. Every id from callSetParams except 0x0138 and
     * 0x0139 is read without a presence check, so the reply must carry them; 0x002c in particular
     * is indexed directly. The two optional ids leave their bean fields untouched when they are
     * absent or empty. Signed values divided by 10.0F keep one decimal, so a raw -25 becomes -2.5.
     */
    public static DeviceSetConfigBean getSetParams(Map<Short, byte[]> map)
    {
        DeviceSetConfigBean deviceSetConfigBean = new DeviceSetConfigBean();
        //			氮含量NⅰB
        deviceSetConfigBean.setBackupRegisterN(CodeUtils.getShortBigU(map.get((short) 0x0050),0));
        //			磷含量PⅰB
        deviceSetConfigBean.setBackupRegisterP(CodeUtils.getShortBigU(map.get((short) 0x0054),0));
        //			钾含量KⅰB
        deviceSetConfigBean.setBackupRegisterK(CodeUtils.getShortBigU(map.get((short) 0x0055),0));
        //			空气温度校准值B
        float tempcab = CodeUtils.getShortBig(map.get((short) 0x0059),0)/10.0F;
        deviceSetConfigBean.setTempCalibrationValueB(tempcab);
        //			空气湿度校准值B
        float humcab = CodeUtils.getShortBig(map.get((short) 0x005A),0)/10.0F;
        deviceSetConfigBean.setHumCalibrationValueB(humcab);
        //			土壤电导率校准值B
        deviceSetConfigBean.setConductivityCalibrationValueB(CodeUtils.getShortBig(map.get((short) 0x005e),0));
        //			土壤pH值校准值B
        float phcab = CodeUtils.getShortBig(map.get((short) 0x005f),0)/10.0F;
        deviceSetConfigBean.setPhCalibrationValueB(phcab);
        //			氮含量校准值B
        deviceSetConfigBean.setnCalibrationValueB(CodeUtils.getShortBig(map.get((short) 0x0063),0));
        //			磷含量校准值B
        deviceSetConfigBean.setpCalibrationValueB(CodeUtils.getShortBig(map.get((short) 0x0064),0));
        //			钾含量校准值B
        deviceSetConfigBean.setkCalibrationValueB(CodeUtils.getShortBig(map.get((short) 0x0068),0));
        //			质量体积系数
        deviceSetConfigBean.setQualityToVolumeCoefficient(CodeUtils.getFloatBig(map.get((short) 0x012b), 0));
        //			温度表示方法
        deviceSetConfigBean.setTempTellTable(map.get((short) 0x002c)[0]);

        // Only these two ids are checked for presence and length; all earlier ones are assumed to
        // be in the map.
        if (map.containsKey((short) 0x0138) && map.get((short) 0x0138).length>0)
        {
            deviceSetConfigBean.setFertilityCalibrationValueA(CodeUtils.getFloatBig(map.get((short) 0x0138), 0));
        }
        if (map.containsKey((short) 0x0139) && map.get((short) 0x0139).length>0)
        {
            deviceSetConfigBean.setFertilityCalibrationValueB(CodeUtils.getFloatBig(map.get((short) 0x0139), 0));
        }

        return deviceSetConfigBean;
    }

    /**
     * 实时数据读取
     */
    public static List<RealTimeValue> readRealTimeData(byte[] data)
    {
        List<RealTimeValue> realTimeValues = new ArrayList<>();
        // Frames that do not start with 0xaa and carry 0x22 in byte 2 yield an empty list rather
        // than an error.
        if ((data[0] == (byte) 0xaa) && data[2] == (byte) 0x22)
        {

            // 要素类型值
            short curid;
            // 要素个数
            byte count = data[5];
            // 要素值长度
            short valueLength;
            // 要素值
            byte[] valueByte;
            // 要素数据类型
            short dataType;
            // 要素数据
            String value;

            // Byte 5 holds the element count and elements start at byte 6. Each element has a
            // 2-byte id, a 1-byte length, and that many value bytes, of which the first two are
            // the data-type code and the rest are the payload. For example, 00 01 04 00 03 01 2C
            // is id 1, type 3, unsigned 16-bit 0x012C, giving "300".
            int start = 6;
            //遍历每个要素
            for (int i = 0; i < count; i++)
            {
                curid = CodeUtils.getShortBig(data, start);
                // Masking with 0xFF reads the length as 0 to 255, so a length byte of 0x80 means
                // 128 and not -128.
                valueLength = (short) (data[start + 2] & 0xFF);
                valueByte = new byte[valueLength];
                System.arraycopy(data, start + 3, valueByte, 0, valueLength);
                // The cursor is advanced before decoding, so an element whose decoding fails still
                // lets the following elements line up correctly.
                start = start + 3 + valueLength;
                dataType = CodeUtils.getShortBig(valueByte, 0);

                // Only the type of element id 15000 is logged; this does not affect the result.
                if (curid == 15000)
                {
                    Log.i("datatype", "--->" +dataType);
                }

                try {
                    switch (dataType) {
                        // 8位 带符号整形
                        case 0:
                            value = valueByte[2] + "";
                            break;
                        // 8位 无符号整形
                        case 1:
                            // Adding 256 turns a negative signed byte back into its unsigned
                            // value, so 0xC8 (-56) becomes "200".
                            if (valueByte[2] < 0) {
                                value = (valueByte[2] + 256) + "";
                            } else {
                                value = valueByte[2] + "";
                            }
                            break;

                        // 16位 带符号整形
                        case 2:
                            value = CodeUtils.getShortBig(valueByte, 2) + "";
                            break;
                        // 16位 无符号整形
                        case 3:
                            value = CodeUtils.getShortBigU(valueByte, 2) + "";
                            break;

                        // 32位 带符号整形
                        case 4:
                            value = CodeUtils.getIntBig(valueByte, 2) + "";
                            break;
                        // 32位 无符号整形
                        case 5:
                            value = CodeUtils.getIntBigU(valueByte, 2) + "";
                            break;
                        // 浮点类型
                        case 6:
                            value = CodeUtils.getFloatBig(valueByte, 2)+"";
                            break;
                        // 双精度浮点类型
                        case 7:
                            value = CodeUtils.getDoubleBig(valueByte, 2) + "";
                            break;
                        // 逻辑类型
                        case 8:
                            // Only the raw values 0, 1 and 2 are accepted; any other byte yields a
                            // null value.
                            if (valueByte[2] == (byte) 0x00)
                            {
                                value = "0";
                            } else if (valueByte[2] == (byte) 0x01)
                            {
                                value = "1";
                            } else if (valueByte[2] == (byte) 0x02)
                            {
                                value = "2";
                            } else {
                                value = null;
                            }
                            break;
                        // 版本，主版本号与次版本号
                        case 9:
                            // The major and minor parts are joined with ';', for example "1;2".
                            value = CodeUtils.getShortBig(valueByte, 2) + ";" + CodeUtils.getShortBig(valueByte, 4);
                            break;
                        // 字符串类型
                        case 10:
                            // After the two type bytes are removed, the last 13 of the remaining
                            // bytes are left out of the copy. This takes valueLength - 15 payload
                            // bytes, decoded as GBK.
                            valueLength =(short) (valueLength - 2);
                            byte[] by = new byte[valueLength - 13];
                            System.arraycopy(valueByte, 2, by, 0, by.length);
                            value = new String(by, "GBK");
                            break;
                        // 定位类型
                        case 11:
                            // The byte at offset 10, after the two 4-byte coordinates, chooses the
                            // format: 0 means floats, 1 or 2 means signed ints, and anything else
                            // gives null.
                            short flag = valueByte[10];
                            if (flag == 0) {
                                // 浮点型
                                value = "经度：" + CodeUtils.getFloatBig(valueByte, 2) + "\n纬度：" + CodeUtils.getFloatBig(valueByte, 6);
                            } else if (flag == 1 || flag == 2) {
                                // 整形
                                value = "经度：" + CodeUtils.getIntBig(valueByte, 2) + "\n纬度：" + CodeUtils.getIntBig(valueByte, 6);
                            } else {
                                value = null;
                            }
                            break;
                        // Unknown type codes are still added to the list, with a null value.
                        default:
                            value = null;
                            break;
                    }
                    // Only the GBK decode in case 10 declares this exception. If it fails, the
                    // element is printed and left out of the list, but parsing continues.
                    realTimeValues.add(new RealTimeValue(curid, dataType, value));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }

        return realTimeValues;
    }

    /**
     * 命令下发参数设置
     */
    public static byte[] setParams(List<OneparanBean> oneparanBeans)
    {
        List<Byte> bytes = new ArrayList<>();

        // 命令字量
        bytes.add((byte) 0x55);
        // 长度
        bytes.add((byte) 0x00);
        // 命令标识
        bytes.add((byte) 0x21);
        // 命令中的参数数量
        bytes.add((byte) oneparanBeans.size());

        // Each encoded parameter is appended as id, length and value; a null bean adds nothing.
        for (int i = 0; i < oneparanBeans.size(); i++) {
            byte[] temps = getBytes(oneparanBeans.get(i));
            if (temps != null) {
                for (int j = 0; j < temps.length; j++) {
                    bytes.add(temps[j]);
                }
            }
        }

        // 总数据长度
        bytes.set(1, (byte) (bytes.size() - 2));

        // The encoded parameters must fit in the 62 bytes that come before the CRC.
        byte[] frame = new byte[64];
        for (int i = 0; i < bytes.size(); i++) {
            frame[i] = bytes.get(i);
        }
        return getCmdByteArray(frame);
    }


    /**
     * 获取升级版本
     */
    public static byte[] callFirmwareVersion()
    {
        byte[] comm=new byte[64];
        comm[0] = 0x55;
        comm[1] = 0x02;
        comm[2] = 0x25;
        comm[3] = (byte) 0xE4;
        return getCmdByteArray(comm);
    }


    /**
     * 发送升级固件的数据包
     * @param address 每个数据包的开始位置
     * @param data 每个数据包的数据
     */
    public static byte[] sendFirmwareSlice(long address, byte[] data)
    {
        // The length byte counts the 2 command bytes, the 4 address bytes and the slice. Data
        // copied from offset 8 stays clear of the CRC only if the slice is at most 54 bytes.
        byte[] comm = new byte[64];
        comm[0] = 0x55;
        comm[1] = (byte) (data.length + 6);
        comm[2] = 0x25;
        comm[3] = (byte) 0xE3;
        byte[] addressTemp = CodeUtils.getBytesIntBigU(address);
        comm[4] = addressTemp[0];
        comm[5] = addressTemp[1];
        comm[6] = addressTemp[2];
        comm[7] = addressTemp[3];

        System.arraycopy(data, 0, comm, 8, data.length);

        // Same steps as getCmdByteArray: a CRC over bytes 0 to 61, stored in bytes 62 and 63.
        short crcResult = CRC16.getCRC(comm, comm.length-2);
        comm[comm.length - 2] = CRC16.getlo(crcResult);
        comm[comm.length - 1] = CRC16.gethi(crcResult);

        return comm;
    }

    /**
     * 发送升级固件的大小
     * @param size 固件的大小
     */
    public static byte[] sendFirmwareSize(long size)
    {
        byte[] comm = new byte[64];
        comm[0] = 0x55;
        // A length of 10 covers the 2 command bytes, the 4 zero bytes that follow, and the 4 size
        // bytes.
        comm[1] = 10;
        comm[2] = 0x25;
        comm[3] = (byte) 0xE1;
        comm[4] = 0x00;
        comm[5] = 0x00;
        comm[6] = 0x00;
        comm[7] = 0x00;

        // Size is written as 4 bytes by CodeUtils.getBytesIntBigU, in bytes 8 to 11.
        byte[] sizeTemp = CodeUtils.getBytesIntBigU(size);
        comm[8] = sizeTemp[0];
        comm[9] = sizeTemp[1];
        comm[10] = sizeTemp[2];
        comm[11] = sizeTemp[3];

        short crcResult = CRC16.getCRC(comm, comm.length-2);

        comm[comm.length - 2] = CRC16.getlo(crcResult);
        comm[comm.length - 1] = CRC16.gethi(crcResult);

        return comm;
    }

    /**
     * 固件升级完成
     */
    public static byte[] updateFirmware()
    {
        byte[] comm = new byte[64];
        comm[0] = 0x55;
        comm[1] = 0x02;
        comm[2] = 0x25;
        comm[3] = (byte) 0xE2;
        return getCmdByteArray(comm);
    }

    /**
     * 拼接要素ID为多个要素的数据
     * @param ids 要素ID集合
     */
    public static byte[] neatenIDsCall(List<Short> ids) {

        // 要素个数
        short count = (short)ids.size();

        // Builds a query for several element ids: the start byte, a length of 2 + 2 * count,
        // command 0x20, the count, then each id as two bytes from CodeUtils.getBytesBig. Count and
        // length are single bytes, so the list must stay short enough to fit in the 62 bytes
        // before the CRC.
        List<Byte> bytes = new ArrayList<>();
        // 命令字量
        bytes.add((byte) 0x55);
        // 长度
        bytes.add((byte) (2 + 2 * count));
        // 命令标识
        bytes.add((byte) 0x20);
        // 要素个数
        bytes.add((byte) count);
        byte[] eleByte;
        for (Short short1 : ids) {
            eleByte = CodeUtils.getBytesBig(short1.shortValue());
            bytes.add(eleByte[0]);
            bytes.add(eleByte[1]);
        }

        byte[] frame = new byte[64];
        for (int i = 0; i < bytes.size(); i++) {
            frame[i] = bytes.get(i);
        }

        return getCmdByteArray(frame);
    }

    /**
     * 解析多个要素照测的结果
     */
    public static Map<Short, byte[]> getDataMap(byte[] data) {
        // Splits a reply whose byte 1 gives the length of the body that starts at byte 3. The
        // body's first byte is the element count, followed by elements laid out as 2-byte id,
        // 1-byte length and value. The value bytes are stored as they are, and a repeated id keeps
        // the last value seen.
        Map<Short, byte[]> shortMap = new HashMap<Short, byte[]>();

        // 数据长度
        byte countlen = data[1];
        // 对数据进行截取
        byte[] datatemp = new byte[countlen];
        System.arraycopy(data, 3, datatemp, 0, countlen);

        // 数据中包含的要素个数
        int eletemp = datatemp[0];
        // 要素类型值
        short eleids;
        // 要素值长度
        short valueLength;
        // 要素值
        byte[] valueByte;

        // The cursor starts at 1 because body byte 0 is the element count.
        int start = 1;
        for (int i = 0; i < eletemp; i++) {
            //遍历每个要素
            eleids = CodeUtils.getShortBig(datatemp, start);
            valueLength = (short) (datatemp[start + 2] & 0xff);
            valueByte = new byte[valueLength];
            System.arraycopy(datatemp, start + 3, valueByte, 0, valueLength);
            start = start + 3 + valueLength;
            shortMap.put(eleids, valueByte);
        }
        return shortMap;
    }

    /**
     * 根据设置的参数获取byte数组
     */
    public static byte[] getBytes(OneparanBean ob) {

        // Returns null for a null bean. Otherwise it returns the id (2 bytes), a length byte and
        // the value bytes. A dataType that matches none of the branches produces only the 2-byte
        // id.
        if (ob != null)
        {
            List<Byte> bytes = new ArrayList<>();

            byte[] intemp = CodeUtils.getBytesBig(ob.id);
            bytes.add(intemp[0]);
            bytes.add(intemp[1]);

            String intype = ob.dataType.trim();
            if (intype.equalsIgnoreCase("INT8U") || intype.equalsIgnoreCase("INT8S"))
            {
                // A value that cannot be parsed or is out of range for its type is rejected
                // with its NumberFormatException. The same applies to the numeric branches below.
                short shortTemp = Short.parseShort(ob.value);
                // Both 8-bit types are parsed as short and then cut to one byte, so "200" becomes
                // 0xC8 and "-1" becomes 0xFF.
                bytes.add((byte) 1);
                bytes.add((byte) shortTemp);
            } else if (intype.equalsIgnoreCase("INT16S"))
            {
                short shortTemp = Short.parseShort(ob.value);
                intemp = CodeUtils.getBytesBig(shortTemp);
                bytes.add((byte) intemp.length);
                for (byte aintemp : intemp) {
                    bytes.add(aintemp);
                }
            } else if (intype.equalsIgnoreCase("INT16U"))
            {
                // Parsed as int so that unsigned values up to 65535 can be passed to
                // CodeUtils.getBytesBigShortU.
                int shortTemp = Integer.parseInt(ob.value);
                intemp = CodeUtils.getBytesBigShortU(shortTemp);
                bytes.add((byte) intemp.length);
                for (byte aintemp : intemp) {
                    bytes.add(aintemp);
                }
            } else if (intype.equalsIgnoreCase("INT16VERSION"))
            {
                // Only a zero length is written; the bean's value is not used.
                bytes.add((byte) 0);
            } else if (intype.equalsIgnoreCase("INT32S"))
            {
                int intTemp = Integer.parseInt(ob.value);
                intemp = CodeUtils.getBytesBig(intTemp);
                bytes.add((byte) intemp.length);
                for (byte aintemp : intemp) {
                    bytes.add(aintemp);
                }
            } else if (intype.equalsIgnoreCase("INT32U"))
            {
                // Parsed as long so that unsigned 32-bit values above Integer.MAX_VALUE can be
                // represented before encoding.
                long intTemp = Long.parseLong(ob.value);
                intemp = CodeUtils.getBytesIntBigU(intTemp);
                bytes.add((byte) intemp.length);
                for (byte aintemp : intemp) {
                    bytes.add(aintemp);
                }
            } else if (intype.equalsIgnoreCase("FLOAT"))
            {
                float floatTemp = Float.parseFloat(ob.value);
                intemp = CodeUtils.getBytesBig(floatTemp);
                bytes.add((byte) intemp.length);
                for (byte aintemp : intemp) {
                    bytes.add(aintemp);
                }
            } else if (intype.equalsIgnoreCase("CHAR"))
            {
                // Only the first character is sent, so an empty value makes charAt throw.
                byte bytetemp = CodeUtils.getByte(ob.value.charAt(0));
                bytes.add((byte) 1);
                bytes.add(bytetemp);
            } else if (intype.equalsIgnoreCase("STRING"))
            {
                byte[] bytetemp;
                try {
                    // The length byte holds the GBK byte count, so text longer than 255 bytes
                    // wraps around in that byte. A failed encoding prints the error and leaves
                    // only the id.
                    bytetemp = ob.value.getBytes("GBK");
                    bytes.add((byte) bytetemp.length);
                    for (byte aBytetemp : bytetemp) {
                        bytes.add(aBytetemp);
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

            }
            else if (intype.equalsIgnoreCase("HEXSTRING"))
            {
                byte[] bytetemp = CodeUtils.getBytes(ob.value);
                bytes.add((byte) bytetemp.length);
                for (byte aBytetemp : bytetemp) {
                    bytes.add(aBytetemp);
                }
            } else if (intype.equalsIgnoreCase("IP"))
            {
                String stringTemp = ob.value.trim();
                if(TextUtils.isEmpty(stringTemp)){
                    stringTemp = "0.0.0.0";
                }
                String[] ips = stringTemp.split("\\.");
                bytes.add((byte) ips.length);
                for (String ip : ips) {
                    bytes.add((byte) Short.parseShort(ip));
                }
            }
            byte[] result = new byte[bytes.size()];
            for (int i = 0; i < bytes.size(); i++) {
                result[i] = bytes.get(i);
            }
            return result;
        }
        return null;
    }

    private static byte[] getCmdByteArray(byte[] comm)
    {
        // Writes the CRC of bytes 0 to length-3 into the same array that was passed in, using the
        // bytes from CRC16.getlo and then CRC16.gethi, and returns that array rather than a copy.
        short crcResult = CRC16.getCRC(comm, comm.length-2);
        comm[comm.length - 2] = CRC16.getlo(crcResult);
        comm[comm.length - 1] = CRC16.gethi(crcResult);

        return comm;
    }

}
