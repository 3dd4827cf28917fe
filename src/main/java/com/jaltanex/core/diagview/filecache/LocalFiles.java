/*
 * Manages cached per-car files under TMP_DIR: builds their paths, creates, lists and deletes them,
 * and stamps or checks a checksum header inside each file. writeMd5Header hashes everything from
 * byte 1024 onward and stores that digest in bytes 256 to 511. isFileValid recomputes the same
 * hash and compares it with what readHeader returns from there. Because the hash skips the first
 * 1024 bytes, writing the header never changes it. Paths are TMP_DIR + carName + fileName with no
 * separator added, so fileName must carry its own leading separator.
 */
package com.jaltanex.core.diagview.filecache;

import android.os.Environment;

import com.jaltanex.core.tools.FileLogger;
import com.jaltanex.core.vcimanager.service.HexUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

public class LocalFiles {

    public static final String TMP_DIR = Environment.getExternalStorageDirectory() +  "/flash/online/tmp/";

    /**
     * Removes children first because a directory can only be deleted once it is empty. listFiles
     * gives null for a path that is not a readable directory, and then only the final delete is
     * tried.
     */
    public static void deleteRecursively(File dir) {
        if (dir.isFile()) {
            dir.delete();
        } else {
            File[] files = dir.listFiles();
            if (files != null) {
                for(File f : files) {
                    deleteRecursively(f);
                }
            }
            dir.delete();
        }
    }

    public static void deleteFile(String carName, String fileName) {
        deleteRecursively(new File(TMP_DIR + carName + fileName));
    }

    /**
     * Returns the 256 bytes at offset 256 as a string, trailing zero padding included. Returns
     * null for files under 1024 bytes or on a read error.
     */
    public static String readHeader(File file) {
        String md5 = null;
        FileInputStream fis = null;
        byte[] header = null;
        try {
            fis = new FileInputStream(file);
            if (fis.available() < 1024) {
                return null;
            }
            header = new byte[256];
            fis.skip(256);
            int len = fis.read(header);
            md5 = new String(header, 0, len);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (fis != null) fis.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return md5;
    }

    public static boolean isFileValid(String carName, String fileName) {
        File file = new File(TMP_DIR + carName + fileName);
        String md5 = computeMd5(file);

        boolean isValid = false;
        if (md5 != null) {
            String md5F = readHeader(file);
            if (md5F != null) {
                FileLogger.error("isFileAvalid", "md5 = " + md5 + "\n" + "md5F = " + md5F);
                // The stored header is zero-padded to 256 bytes, so only its first md5.length()
                // characters are compared.
                isValid = md5.equals(md5F.substring(0, md5.length()));
            }
        }
        return isValid;
    }

    public static String getModifiedTime(String carName, String fileName) {
        File file = new File(TMP_DIR + carName + fileName);
        // A missing file has lastModified 0, so it is formatted as the epoch in the default time
        // zone.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date(file.lastModified()));
    }

    /**
     * Overwrites bytes 256 to 511 in place. Arrays.copyOf pads or cuts the digest bytes to exactly
     * 256 with zeros.
     */
    public static void writeMd5Header(File file) {
        FileLogger.error("writeMd5ExitHeadToFile", file.getAbsolutePath());
        RandomAccessFile raf = null;
        try {
            raf = new RandomAccessFile(file.getAbsolutePath(), "rw");
            String md5 = computeMd5(file);
            if (md5 != null) {
                byte[] md5FileHeader = Arrays.copyOf(md5.getBytes(), 256);
                raf.seek(256);
                raf.write(md5FileHeader);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (raf != null) raf.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Unlike FileDownloader's hash, this keeps the HexUtils.toHex output unchanged and adds no
     * length. It can be compared only with headers written by writeMd5Header, not with the server
     * checksum.
     */
    private static String computeMd5(File file) {
        MessageDigest md = null;
        InputStream fis = null;
        String md5 = null;
        try {
            md = MessageDigest.getInstance("MD5");
            fis = new FileInputStream(file);
            byte[] dataBytes = new byte[1024];
            // 跳过前1024字节（其中含MD5头）
            fis.skip(1024);
            int nread = 0;
            while ((nread = fis.read(dataBytes)) > 0) {
                md.update(dataBytes, 0, nread);
            }
            fis.close();
            byte[] mdDigest = md.digest();
            md5 = HexUtils.toHex(mdDigest);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } finally {
            if (fis != null) try {
                fis.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return md5;
    }

    /**
     * Returns the entry names in that directory, or null when the path is not a directory.
     */
    public static String[] listFiles(String carName, String fileName) {
        String path = TMP_DIR + carName + fileName;
        FileLogger.error("getLocalFile", "path = " + path);
        return new File(path).list();
    }

    /**
     * Recreates the file empty, making any missing parent folders. Returns its absolute path, or
     * null if creation throws.
     */
    public static String createFile(String carName, String fileName) {
        File file = new File(TMP_DIR + carName + fileName);
        if (file.exists()) {
            file.delete();
        }
        file.getParentFile().mkdirs();
        try {
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return file.getAbsolutePath();
    }

    public static String getFilePath(String carName, String fileName) {
        return TMP_DIR + carName + fileName;
    }

}
