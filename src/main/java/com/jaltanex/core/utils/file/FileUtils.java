/*
 * Static helpers for local file work: reading text, copying single files and whole directory
 * trees, creating and deleting entries, renaming and splitting path strings. The helpers build on
 * each other. copyDir copies each file through copyFile, and copyFile and createDir create missing
 * parents through mkdirRecursive. touchFile goes through createDir, and lowerCaseNames renames
 * through renameFile. Most helpers catch IOException and only print it, so a failure shows up as a
 * partial result, an empty string or null. copyFile and copyDir instead throw it to the caller.
 */
package com.jaltanex.core.utils.file;

import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class FileUtils {


    public static String readLineAt(String path, int line) {
        FileReader fileReader = null;
        BufferedReader bufferedReader = null;
        String resLine = "";

        File f = new File(path);
        try {
            fileReader = new FileReader(f);
            bufferedReader = new BufferedReader(fileReader);
            int cur = 1;
            while (cur != line) {
                String buf = bufferedReader.readLine();
                cur++;
            }
            resLine = bufferedReader.readLine();

        } catch (FileNotFoundException e1) {
            e1.printStackTrace();

        } catch (IOException e1) {
            e1.printStackTrace();
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return resLine;
    }

    public static void copyFile(File sourceFile, File destFile) throws IOException {
        FileInputStream inStream = new FileInputStream(sourceFile);
        BufferedInputStream inbuff = new BufferedInputStream(inStream);

        // An existing destination is deleted and recreated, and missing parent directories are
        // made first, so the copy always starts from an empty file.
        if (destFile.exists())
            destFile.delete();
        if (!destFile.getParentFile().exists())
            FileUtils.mkdirRecursive(destFile.getParentFile());
        destFile.createNewFile();

        FileOutputStream fStream = new FileOutputStream(destFile);
        BufferedOutputStream outbuff = new BufferedOutputStream(fStream);

        // Copies in 5 KB chunks, writing only the len bytes that were actually read on each pass.
        byte[] bBuffer = new byte[1024 * 5];
        int len;
        try {
            while ((len = inbuff.read(bBuffer)) != -1) {
                outbuff.write(bBuffer, 0, len);
            }

            outbuff.flush();
        } finally {
            inbuff.close();
            outbuff.close();
            fStream.close();
            inStream.close();
        }
    }

    /**
     * Type 0 creates an empty file and type 1 a single directory. Other values do nothing, and an
     * entry that already exists is left as it is.
     */
    public static void createEntry(File root, String title, int type) {
        File buf = new File(root, title);
        if (!buf.exists()) {
            switch (type) {
                case 0:
                    try {
                        buf.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    break;
                case 1:
                    buf.mkdir();
                    break;
            }
        }
    }

    /**
     * A null or empty path is ignored.
     */
    public static void createDir(String path) {
        if (!TextUtils.isEmpty(path)) {
            mkdirRecursive(new File(path));
        }
    }

    // 文件夹拷贝,要目标文件夹的路径
    public static void copyDir(String source, String target) throws IOException {
        (new File(target)).mkdirs();
        // A source that is not a readable directory gives null here, and then nothing is copied.
        File[] file = (new File(source)).listFiles();

        File temp = null;
        for (int i = 0; file != null && i < file.length; i++) {
            if (file[i].isFile()) {
                temp = file[i];
                File sourceFile = temp;
                File destFile = new File(((new File(target)).getAbsolutePath() + File.separator + file[i]
                        .getName()));
                Log.d("FileUtils", "copyDir file 1 " + sourceFile + " \nfile2 " + destFile);
                copyFile(sourceFile, destFile);
            }
            if (file[i].isDirectory()) {
                // Subdirectories are handled by recursion on joined path strings, so the whole
                // tree below source is mirrored under target.
                String sourceDir = source + "/" + file[i].getName();
                String targetDir = target + "/" + file[i].getName();
                copyDir(sourceDir, targetDir);
            }
        }
    }

    // 递归删除文件夹
    public static boolean deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory == null) {
            return false;
        }
        boolean isOk = false;
        // Children go first because File.delete removes a directory only when it is empty.
        if (fileOrDirectory.exists() && fileOrDirectory.isDirectory()) {
            File[] children = fileOrDirectory.listFiles();
            for (int i = 0; children != null && i < children.length; i++) {
                isOk = deleteRecursive(children[i]);
                // The first failure stops the walk and returns false, leaving the remaining
                // entries in place.
                if (!isOk) {
                    return isOk;
                }
            }
        }
        isOk = fileOrDirectory.delete();
        return isOk;
    }

    // 递归了建文件夹，方便复制文件夹
    public static void mkdirRecursive(File file) {
        // Walks up until it finds an existing ancestor, then creates each level as the recursion
        // unwinds. For /a/b/c with only /a present, /a/b is made before /a/b/c.
        if (file.getParentFile().exists())
            file.mkdir();
        else {
            mkdirRecursive(file.getParentFile());
            file.mkdir();
        }
    }

    /**
     * 文件不存在时创建该文件（必要时先创建父目录）
     *
     * @param path
     */
    public static void touchFile(String path) {
        if (!TextUtils.isEmpty(path)) {
            File file = new File(path);
            if (!file.exists()) {
                // A missing parent chain is created first, because createNewFile cannot create
                // intermediate directories.
                if (!file.getParentFile().exists()) {
                    createDir(file.getParent());
                }
                try {
                    file.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 复制文件如果同名则重命名
     *
     * @param srcPath
     * @param desPath
     */
    public static void copyFileVersioned(String srcPath, String desPath) {
        File sourceFile = new File(srcPath);
        if (!sourceFile.exists()) {
            return;
        }
        FileInputStream fStream = null;
        FileOutputStream destStream = null;
        File desFile = new File(desPath);
        if (!desFile.getParentFile().exists()) {
            desFile.getParentFile().mkdirs();
        }

        // When the name is taken, the copy goes to a sibling whose name is prefixed with year,
        // month, day, hour and minute digits. The original is kept, but two copies in the same
        // minute target the same prefixed name.
        if (desFile.exists()) {
            String prifix = "yyyyMMddHHmm";
            SimpleDateFormat dateFormat = new SimpleDateFormat(prifix);
            String time = dateFormat.format(Calendar.getInstance().getTime());
            desPath = desFile.getParent() + "/" + time + "_" + desFile.getName();

        }

        // Errors are only printed. A failed read can leave a partially written destination.
        try {
            fStream = new FileInputStream(sourceFile);
            destStream = new FileOutputStream(desPath);
            byte[] bBuffer = new byte[1024 * 5];
            int len;
            while ((len = fStream.read(bBuffer)) != -1) {
                destStream.write(bBuffer, 0, len);
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (destStream != null) {
                    destStream.flush();
                    destStream.close();
                }
                if (fStream != null) {
                    fStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * 获取某个目录下的所有文件路径
     */
    public static List<File> listFilesRecursive(@NonNull String sourceDir) {
        // Directories are flattened: the result holds only non-directory entries, depth first.
        // A path that is not a readable directory gives null.
        File[] files = new File(sourceDir).listFiles();
        if (files == null) {
            return null;
        }
        List<File> resultList = new ArrayList<>();
        for (File currFile : files) {
            if (currFile.isDirectory()) {
                List<File> lists = listFilesRecursive(currFile.getPath());
                // An empty subdirectory contributes nothing to the result.
                if (lists != null && !lists.isEmpty()) {
                    resultList.addAll(lists);
                }
            } else {
                resultList.add(currFile);
            }
        }
        return resultList;
    }


    /**
     * Rename the given file.
     *
     * @param fromPath the old name path
     * @param toPath   the new name path
     * @return true if the file has been successfully renamed; false
     * otherwise
     * @throws <tt>NullPointerException</tt> If parameter {@code fromPath} is
     *                                       {@code null} If parameter {@code toPath} is {@code null}
     */
    public static boolean renameFile(
            final String fromPath,
            final String toPath) {
        // Returns the File.renameTo result directly, so false covers every failure without telling
        // the cause.
        return new File(fromPath).renameTo(new File(toPath));
    }

    /**
     * 将目录下所有文件和文件夹的名称递归改为小写
     */
    public static void lowerCaseNames(String targetFilePath) {
        Log.e("DiagApp", "target dir is " + targetFilePath);
        File[] files = new File(targetFilePath).listFiles();
        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                // Each entry is renamed through an intermediate .tmp name. This makes the change
                // take effect even where the file system treats names that differ only in case as
                // the same entry.
                String tmpPath = files[i].getAbsolutePath() + ".tmp";
                String lowerPath = files[i].getParent() + File.separator + files[i].getName().toLowerCase();
                if (files[i].isFile()) {
                    renameFile(files[i].getAbsolutePath(), tmpPath);
                    renameFile(tmpPath, lowerPath);
                }
                if (files[i].isDirectory()) {
                    renameFile(files[i].getAbsolutePath(), tmpPath);
                    renameFile(tmpPath, lowerPath);
                    // Recursion uses the new lowercase path, because the old directory path no
                    // longer exists after the rename.
                    lowerCaseNames(lowerPath);
                }
            }
        }
    }

    /**
     * Returns null when the path is missing or is not a regular file. A read error returns
     * whatever text was gathered before it.
     */
    public static String readText(String path) {
        File file = new File(path);
        if (!(file.exists() && file.isFile())) {
            return null;
        }
        StringBuilder sBuilder = new StringBuilder();

        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(file));
            String line;
            while ((line = reader.readLine()) != null) {
                // Every line gets a trailing "\n", so "\r\n" endings are normalised and the result
                // ends with a newline even if the file does not.
                sBuilder.append(line).append("\n");
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
        }
        return sBuilder.toString();
    }

    /**
     * Returns the text after the last dot: "a.tar.gz" gives "gz", "a." gives "", and a path with
     * no dot gives null.
     */
    public static String getExtension(String path) {
        String ext;
        int index = path.lastIndexOf(".");
        if (index == -1) {
            return null;
        }
        // A path of length 1 here can only be ".", which gives null instead of an empty extension.
        if (path.length() > 1) {
            ext = path.substring(index + 1, path.length());
        } else {
            return null;
        }
        return ext;
    }

    /**
     * Returns the text after the last "/": "/sdcard/a.jpg" gives "a.jpg" and "dir/" gives "". A
     * path with no slash gives null, so a bare name like "a.jpg" is not treated as a file name.
     */
    public static String getFileName(String path) {
        String ext;
        int index = path.lastIndexOf("/");
        if (index == -1) {
            return null;
        }
        if (path.length() > 0) {
            ext = path.substring(index + 1, path.length());
        } else {
            return null;
        }
        return ext;
    }


}
