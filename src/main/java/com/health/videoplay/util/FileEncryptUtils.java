/*
 * Decodes files that were stored with a per-byte additive key. The whole file is read into memory,
 * each byte has a key character subtracted from it, cycling through the key, and the last bytes
 * are dropped, as many as the suffix string encodes to. The key is the decimal text of a
 * BigDecimal division rounded up at 1024 fractional digits, so it must match the encoder exactly.
 */
package com.health.videoplay.util;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.math.BigDecimal;

/**
 * 文件操作相关的方法
 */
public class FileEncryptUtils {
    //采样点偏移量，要和加密文件一致
    private static char[] ENCRYPT_OFFSET = (BigDecimal.valueOf(853).divide(BigDecimal.valueOf(134), 1024, BigDecimal.ROUND_UP)+"").toCharArray();
    /**
     * This is the length of the key cycle: byte i is paired with key character i modulo this
     * length.
     */
    private static int ENCRYPT_OFFSET_LENGTH = ENCRYPT_OFFSET.length;

    /**
     * 将文件转换成字节数组
     */
    public static byte[] readFileToByteArray(File file) {
        // The buffer is sized from file.length() cast to int, so the whole file is held in memory
        // at once.
        byte[] fileArray = new byte[(int) (file.length())];
        try {
            BufferedInputStream bis = new BufferedInputStream(new FileInputStream(file));
            // Only one read call is made; if the file is missing or unreadable, the error is
            // printed and a zero-filled array of the file's length is still returned.
            bis.read(fileArray, 0, fileArray.length);
            bis.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return fileArray;
    }

    /**
     * 解密文件
     *
     * @param suffix 重置的后缀
     */
    public static byte[] decrypt(File file, String suffix) throws IOException {
        byte[] fileArray = readFileToByteArray(file);
        // Any suffix length is cut from the end of the file, using the platform default charset; a
        // suffix longer than the data gives a negative size and throws NegativeArraySizeException.
        byte[] resetFileArray = new byte[fileArray.length - suffix.getBytes().length];
        for (int i = 0; i < resetFileArray.length; i++) {
            //解密
            resetFileArray[i] = fileArray[i];
            // The subtraction wraps in byte range: for example, 0x10 minus a key char '5' (0x35)
            // is -0x25, which is stored as 0xDB.
            resetFileArray[i] -= ENCRYPT_OFFSET[i % ENCRYPT_OFFSET_LENGTH];
        }
        return resetFileArray;
    }


    /**
     * Does the same work on bytes already in memory; the input array is only read, and a new
     * shorter array is returned.
     */
    public static byte[] decrypt(byte[] fileArray, String suffix) throws IOException {
        byte[] resetFileArray = new byte[fileArray.length - suffix.getBytes().length];
        for (int i = 0; i < resetFileArray.length; i++) {
            //解密
            resetFileArray[i] = fileArray[i];
            resetFileArray[i] -= ENCRYPT_OFFSET[i % ENCRYPT_OFFSET_LENGTH];
        }
        return resetFileArray;
    }




}
