/*
 * Reads and writes whole text files as UTF-8, printing I/O errors instead of throwing them.
 */
package com.ml.utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {

    // 读取文件内容, "" when the file is missing or unreadable
    public static String read(String path) {
        File file = new File(path);
        // A missing file gives the same "" as an unreadable one, so callers cannot tell the two
        // apart.
        if (!file.exists()) {
            return "";
        }
        try {
            InputStream in = new FileInputStream(file);
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
                // Decoding once, after all chunks are collected, keeps multi-byte UTF-8 characters
                // whole when they straddle a 1024-byte boundary.
                return out.toString("UTF-8");
            } finally {
                in.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }

    // 写入文件, appending or replacing
    public static void write(String content, String path, boolean append) {
        File file = new File(path);
        // A bare name such as "a.txt" has no parent, so no directory is made; the result of mkdirs
        // is not checked, and a failure surfaces as the IOException below.
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        try {
            OutputStream out = new FileOutputStream(file, append);
            try {
                out.write(content.getBytes("UTF-8"));
            } finally {
                out.close();
            }
        } catch (IOException e) {
            // The method returns normally after any failure.
            e.printStackTrace();
        }
    }
}
