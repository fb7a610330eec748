/*
 * Computes a file's MD5 as 32 lowercase hex characters by streaming the file through MessageDigest
 * in 1024-byte reads.
 */
package com.torbelia.lnzhongyixy.Tools;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5 {

    /********** 文件的MD5(小写十六进制)，读取失败时返回"" **********/
    public static String md5sum(String filePath) {
        try (InputStream ins = new FileInputStream(filePath)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[1024];
            int size;
            while ((size = ins.read(buffer)) != -1) {
                digest.update(buffer, 0, size);
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest()) {
                // %02x keeps two digits per byte and treats the byte as unsigned, so 0x0A becomes
                // 0a and the byte -1 becomes ff.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (IOException | NoSuchAlgorithmException e) {
            e.printStackTrace();
            return "";
        }
    }
}
