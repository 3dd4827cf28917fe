/*
 * Flashes firmware to a mini VCI device over the active link and records the new version.
 * installFile calls updateHardMachine. That method checks the link, reads and validates the file,
 * and retries a reset command until the device answers ready. It then extracts the code image,
 * sends it in blocks and activates the device. Only a result of 0 stores hard_service_version as
 * hard_version; any other code deletes the file and throws.
 */
package com.jaltanex.core.updatatask;

import android.text.TextUtils;
import android.util.Log;

import com.jaltanex.core.prefs.SharedPrefs;
import com.jaltanex.core.vcimanager.service.Channel;
import com.jaltanex.core.vcimanager.service.HexUtils;
import com.jaltanex.core.vcimanager.service.LinkManager;
import com.jaltanex.core.vcimanager.service.MachineProtocol;

import java.io.File;
import java.nio.charset.Charset;

import org.xutils.x;

public class MiniVciInstaller {

    /**
     * The first 16 bytes, spaces removed, must start with MINIBIN. Then each byte from offset 24
     * up to the first zero byte, minus 0x2e, must equal the matching byte of the last 16 bytes:
     * byte 24 against buffer[length-16], byte 25 against buffer[length-15], and so on.
     */
    private static boolean checkBinHeader(byte[] buffer) {
        //项目名称
        String prjName = new String(buffer, 0, 16, Charset.forName("UTF-8")).replaceAll(" ", "");
        if (TextUtils.isEmpty(prjName) || !prjName.startsWith("MINIBIN")) {
            Log.e("InstallMiniVCI", "mini checkHardbinEX file head format is incorrent! str = " + prjName);
            return false;
        }
        //验证BIN文件正常性，适用于MINI
        int packLen = buffer.length;
        int i = 24;
        while (i < packLen && buffer[i] != 0) {
            if (buffer[i] - 0x2e != buffer[(i - 24) + packLen - 16]) {
                Log.e("InstallMiniVCI", "file content format is incorrent!");
                return false;
            }
            i++;
        }
        return true;
    }

    /**
     * 更新函数
     * 成功返回  op0
     * 读取文件失败返回  op1
     * 机器没连接op3
     * 文件头不对op2
     * 重启失败  op4
     * 发送数据失败op5
     *
     * @param source 固件文件路径
     */
    public int updateHardMachine(String source) {
        Log.d("InstallMiniVCI", "updateHardMachine: " + source);
        //机器没连接
        Channel channel = LinkManager.getActive();
        if (channel == null || !channel.isConnected()) {
            return 3;
        }
        byte[] buf = MachineProtocol.readFileBytes(source);
        if (buf == null || buf.length == 0) {
            return 1;
        }
        if (!checkBinHeader(buf)) {
            return 2;
        }

        //是否为第一次尝试
        int firstAttempt = 1;
        //重启命令
        byte[] cmd = HexUtils.parseHex("0xff, 0xff, 0xaa, 0x55, 0x00");
        //重试进入烧写模式
        int servicecount = 10;
        // Tries the reset up to 11 times, because servicecount is tested at 10, 9 and so on down
        // to 0. The post-decrement leaves it at -1 only when every try failed, which the check
        // after the loop relies on. Every try after the first sends a speed command first.
        while (true) {
            channel.clear();
            channel.flush();
            if (firstAttempt != 1) {
                MachineProtocol.sendSpeedCommand(1000);
            }
            byte[] vRecCmdData = MachineProtocol.sendAndReceive(cmd, 1000);
            System.out.println("updateHardMachine-->" + HexUtils.toHex(vRecCmdData));
            if (vRecCmdData != null && vRecCmdData.length > 0) {
                // A ready answer is 0xA5 in the first byte. It is also accepted as a leading 0 or
                // 0x11 followed by a further read whose first byte is 0xA5 or 0xAA respectively.
                if ((byte) 0xA5 == vRecCmdData[0]) {
                    //进入烧写模式成功
                    break;
                } else if (vRecCmdData[0] == 0 && channel.read(vRecCmdData, 1, 1000) > 0) {
                    if ((byte) 0xA5 == vRecCmdData[0]) {
                        break;
                    }
                } else if (0x11 == vRecCmdData[0] && channel.read(vRecCmdData, 1, 1000) > 0) {
                    if ((byte) 0xAA == vRecCmdData[0]) {
                        break;
                    }
                }
            }
            if(servicecount-- <=0){
                break;
            }
            firstAttempt = 0;
        }
        //进入烧写模式失败
        if (servicecount < 0) {
            Log.i("InstallMiniVCI", "load machine reset failed!");
            return 4;
        }
        Log.d("InstallMiniVCI", "ok\nSending data .");
        // Header fields at bytes 52 and 56, read little-endian, give the offset and length of the
        // code image copied out of the file.
        int index = MachineProtocol.readLeInt(buf, 0 + 52);
        int length = MachineProtocol.readLeInt(buf, 0 + 56);
        System.out.println("updateHardMachine offset:" + index + " len:" + length);
        byte[] code_buf = new byte[length];
        System.arraycopy(buf, index, code_buf, 0, length);
        System.out.println("updateHardMachine buf:" + buf.length);
        //交换前两个16字节块
        byte[] firstBlock = new byte[16];
        // Swaps bytes 0-15 with bytes 16-31 through a temporary copy, so the image must be at
        // least 32 bytes long.
        System.arraycopy(code_buf, 0, firstBlock, 0, 16);
        System.arraycopy(code_buf, 16, code_buf, 0, 16);
        System.arraycopy(firstBlock, 0, code_buf, 16, 16);
        //烧写升级程序到设备
        if (!MachineProtocol.uploadFirmwareBlocks(code_buf)) {
            System.out.println("InstallMiniVCI updateHardMachine sendDateToMachine error");
            return 5;
        }

        //睡眠1s等待设备完成烧写
        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        MachineProtocol.sendSpeedCommand(1000);
        System.out.println("updateHardMachine update ok");
        //升级成功后,激活设备
        MachineProtocol.activateDevice();
        return 0;
    }

    public void installFile(File file) throws Exception {
        String destFile = file.getAbsolutePath();
        // Read before flashing: this is the version checkVciUpdate saved from the server,
        // defaulting to v1.0. It is written as hard_version only after a zero result.
        String hard_version = (String) SharedPrefs.get(x.app(), "hard_service_version", "v1.0");
        int errorcode = updateHardMachine(destFile);
        if (errorcode != 0) {
            file.delete();
            throw new Exception("update fail");
        }
        SharedPrefs.put(x.app(), "hard_version", hard_version);
    }
}
