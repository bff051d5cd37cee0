/*
 * Turns text into Base64 of a one-entry ZIP archive and back again. json2ZipString compresses the
 * text and passes the bytes to EncodeUtil.base64Encode. zipString2Json decodes through
 * EncodeUtil.base64Decode and unpacks the first entry. Both directions use the platform default
 * charset, so the round trip matches only where that charset is the same.
 */
package com.talroto.sdk.msdk.utils;

import android.text.TextUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class ZipString {

    /**
     * 字符串转成压缩字符串
     *
     * @param str
     * @return
     */
    public static final String json2ZipString(String str) {
        // Null or empty input gives an empty string rather than an archive.
        if (TextUtils.isEmpty(str)) return "";
        return EncodeUtil.base64Encode(compress(str));
    }

    /**
     * 压缩字符串转成字符串
     *
     * @param str
     * @return
     */
    public static final String zipString2Json(String str) {
        // Unlike json2ZipString, this method has no empty-input check. The result is null when
        // decoding yields null or unpacking fails.
        return decompress(EncodeUtil.base64Decode(str));
    }

    /**
     * 字符串的压缩
     *
     * @param str 待压缩的字符串
     * @return byte[] 返回压缩后的字节数组
     */
    static final byte[] compress(String str) {
        // 判断字符串是否为空
        // str表示传入的字符串
        if (str == null) {
            return null;
        }
        ByteArrayOutputStream bos = null;
        ZipOutputStream zos = null;
        byte[] compressbytes = null;
        try {
            bos = new ByteArrayOutputStream();

            // 使用默认缓冲区大小创建新的输出流
            zos = new ZipOutputStream(bos);
            // 条目被存储或者重写
            zos.putNextEntry(new ZipEntry("0"));

            zos.write(str.getBytes());

            zos.closeEntry();
            compressbytes = bos.toByteArray();
            return compressbytes;
        } catch (IOException e) {
            // compressbytes is still null on failure, so the caller gets null.
            return compressbytes;
        } finally {
            try {
                if (zos != null) {
                    zos.close();
                }
            } catch (IOException e) {
            }
            try {
                if (bos != null) {
                    bos.close();
                }
            } catch (IOException e) {
            }
        }

    }

    /**
     * 字符串的解压
     *
     * @param str 待解压的字节数组
     * @return String 返回解压缩后的字符串
     */
    static final String decompress(byte[] str) {
        // 判断字节数组是否为空
        if (str == null) {
            return null;
        }
        ByteArrayInputStream bis = null;
        ByteArrayOutputStream bos = null;
        ZipInputStream zis = null;
        String string = null;
        try {
            bos = new ByteArrayOutputStream();
            // 对压缩文件进行解压
            bis = new ByteArrayInputStream(str);

            zis = new ZipInputStream(bis);
            // 条目被存储或者重写
            zis.getNextEntry();

            byte[] buf = new byte[1024];
            int readNum;


            // Copies the entry in 1024-byte chunks until read returns -1 at the end of the entry.
            while ((readNum = zis.read(buf)) != -1) {
                bos.write(buf, 0, readNum);
            }
            string = bos.toString();

            return string;
        } catch (IOException e) {
            // On IOException, string is still null, so null is returned. The finally block then
            // closes all three streams and ignores close errors.
            return string;
        } finally {
            if (zis != null) {
                try {
                    zis.close();
                } catch (IOException e) {
                }
            }
            if (bis != null) {
                try {
                    bis.close();
                } catch (IOException e) {
                }
            }
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException e) {
                }
            }

        }

    }

}
