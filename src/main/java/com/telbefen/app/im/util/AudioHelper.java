/*
 * Estimates the playing time of a voice file in whole seconds by stepping through its frames from
 * byte offset 6. Each frame's first byte selects a payload size from packedSize, and every counted
 * frame adds 20 milliseconds.
 */
package com.telbefen.app.im.util;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public class AudioHelper {
    
    public static int getAmrDuration(File file) throws IOException {
        long duration = -1;
        int[] packedSize = {12, 13, 15, 17, 19, 20, 26, 31, 5, 0, 0, 0, 0, 0, 0, 0};
        RandomAccessFile randomAccessFile = null;
        try {
            randomAccessFile = new RandomAccessFile(file, "rw");
            long length = file.length();//文件的长度
            int pos = 6;//设置初始位置
            int frameCount = 0;//初始帧数
            int packedPos = -1;
            byte[] datas = new byte[1];//初始数据值
            while (pos <= length) {
                randomAccessFile.seek(pos);
                if (randomAccessFile.read(datas, 0, 1) != 1) {
                    // Reached when a read lands exactly on the end of the file; the byte-based
                    // estimate then starts the total in place of the initial -1.
                    duration = length > 0 ? ((length - 6) / 650) : 0;
                    break;
                }
                packedPos = (datas[0] >> 3) & 0x0F;
                pos += packedSize[packedPos] + 1;
                frameCount++;
            }

            duration += frameCount * 20;
        } finally {
            if (randomAccessFile != null) {
                randomAccessFile.close();
            }
        }
        return (int) (duration / 1000 + 1);
    }

}
