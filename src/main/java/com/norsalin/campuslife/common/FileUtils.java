/*
 * Reads a whole file into a byte array, 8 KB at a time, through an in-memory buffer.
 */
package com.norsalin.campuslife.common;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileUtils {
    // 读取文件的全部内容
    public static byte[] getFileContent(String path) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        InputStream in = new FileInputStream(path);
        try {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0)
                out.write(buffer, 0, n);
        } finally {
            // Closed in finally so a failed read still releases the file; the IOException still
            // reaches the caller.
            in.close();
        }
        return out.toByteArray();
    }
}
