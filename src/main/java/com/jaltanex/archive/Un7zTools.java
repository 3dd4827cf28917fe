/*
 * Extracts 7z archives on a background thread and reports start, progress and a result code to an
 * ExtractCallback on the main looper. extractAsync starts a thread that runs Un7zTask.execute.
 * doExtract sums the uncompressed size, checks free space and opens the archive, with a password
 * derived from the user id when one was derived. It then writes each entry under the target
 * directory, rejecting escaping paths, skipping listed or marker entries, hashing some file names
 * and diverting renamed entries to .tmp files that are copied into place after the loop.
 */
package com.jaltanex.archive;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import com.jaltanex.core.tools.CommonUtils;
import com.jaltanex.core.tools.FileUtils;
import com.jaltanex.core.tools.StorageUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.compress.PasswordRequiredException;
import org.apache.commons.compress.archivers.sevenz.SevenZArchiveEntry;
import org.apache.commons.compress.archivers.sevenz.SevenZFile;

public class Un7zTools {

    /**
     * 在后台线程解压7z到指定目录，结果通过回调返回
     *
     * @param source 待解压的7z路径
     * @param target 解压目标目录
     * @return 解压任务
     */
    public static Un7zTask extract(String source, String target, ExtractCallback callback) {
        // Same as extractWithRetain with no skip list; the task keeps the space check and the 1
        // GiB reserve.
        return extractWithRetain(source, target, null, callback);
    }

    /**
     * Prefix rule for shouldExtract: entries under parent are kept only if they also start with
     * one of the children.
     */
    public static class RetainDir {
        private String parent;
        private List<String> children;

        public String getParent() {
            return parent;
        }

        public List<String> getChildren() {
            return children;
        }

        @Override
        public String toString() {
            return "\n" +
                    "    RetainDir{\n" +
                    "        parent=\"" + parent + "\"\n" +
                    "        child=" + children + "\n" +
                    "    }RetainDir\n";
        }
    }

    /**
     * 在后台线程解压7z到指定目录，结果通过回调返回
     *
     * @param source 待解压的7z路径
     * @param target 解压目标目录
     * @param skipNames 解压时跳过的文件（小写的目标绝对路径），可为空
     * @return 解压任务
     */
    public static Un7zTask extractWithRetain(String source, String target, List<String> skipNames, ExtractCallback callback) {
        return extractAsync(source, target, skipNames, false, callback);
    }

    /**
     * Returns the task at once; the result arrives only through the callback, because execute's
     * return value is dropped on the worker thread.
     */
    public static Un7zTask extractAsync(String source, String targetDir, List<String> skipNames, boolean skipSpaceCheck, ExtractCallback callback) {
        final Un7zTask task = new Un7zTask(source, targetDir, skipNames, skipSpaceCheck, callback);
        new Thread() {
            @Override
            public void run() {
                task.execute();
            }
        }.start();
        return task;
    }

    /**
     * Calls reach these methods on the main thread through the task's Handler.
     */
    public interface ExtractCallback {
        void onStart();

        /**
         * @param result 0:解压成功，-1:解压失败，-2:磁盘空间不足
         */
        void onFinish(int result);

        void onProgress(long current, long count);

        void onCancel();
    }

    /**
     * onPrepare is posted once after the space check passes and before the archive is opened.
     */
    public interface ProgressListener extends ExtractCallback {
        void onSubProgress(long current, long count);

        /**
         * 磁盘空间检查通过、开始解压前调用
         */
        void onPrepare();
    }

    public static class Un7zTask {

        private String sourcePath;
        private String targetDir;
        private List<String> skipNames;
        private List<String> renameNames;
        private List<RetainDir> retainDirs;
        private ExtractCallback callback;

        private SevenZFile archive;
        /**
         * Checked while counting, between entries and between write buffers; when true, the run
         * stops with code -1 and posts no finish callback.
         */
        private boolean cancelled = false;
        private boolean finished = false;
        private Handler mainHandler = new Handler(Looper.getMainLooper());

        /**
         * Stays null if deriving the password fails; archives are then opened without a password.
         */
        byte[] passwordBytes = null;
        /**
         * Set by countBytes to record whether the archive needed the password to open.
         */
        boolean usePassword = false;
        private boolean skipSpaceCheck = false;
        private long reserveBytes = 0;

        private long totalBytes = 0;
        private long doneBytes = 0;
        /**
         * A value of zero forces the next addProgress to report.
         */
        private long lastReportTime = 0L;
        /**
         * Created only when renameNames is non-empty; it maps each .tmp path to its final path, in
         * archive order.
         */
        private LinkedHashMap<String, String> renameMap;
        /**
         * Cleared when the archive holds a noxname.txt marker; names are then written unchanged.
         */
        private boolean needHashName = true;


        /**
         * The derived password goes along whenever there is one: an archive whose names are not
         * encrypted opens without it in countBytes, but its content still needs it.
         */
        private SevenZFile openArchive(File archiveFile) throws IOException {
            SevenZFile zipFile;
            if (passwordBytes == null) {
                zipFile = new SevenZFile(archiveFile);
            } else {
                zipFile = new SevenZFile(archiveFile, passwordBytes);
            }
            return zipFile;
        }

        public Un7zTask(String sourcePath, String targetDir, List<String> skipNames, List<String> renameNames,
                        List<RetainDir> retainDirs, boolean skipSpaceCheck, long reserveBytes, ExtractCallback callback) {
            this.sourcePath = sourcePath;
            this.targetDir = targetDir;
            this.skipNames = skipNames;
            this.renameNames = renameNames;
            this.retainDirs = retainDirs;
            this.callback = callback;
            this.skipSpaceCheck = skipSpaceCheck;
            this.reserveBytes = reserveBytes;
            if (renameNames != null && !renameNames.isEmpty()) {
                renameMap = new LinkedHashMap<>();
            }
            try {
                // The md5Short digest of the user id, encoded as UTF-16LE, which is the form
                // SevenZFile expects for password bytes.
                passwordBytes = CommonUtils.md5Short(StorageUtils.getUserId()).getBytes("utf-16LE");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public Un7zTask(String sourcePath, String targetDir, List<String> skipNames, boolean skipSpaceCheck,
                        long reserveBytes, ExtractCallback callback) {
            this(sourcePath, targetDir, skipNames, null, null, skipSpaceCheck, reserveBytes, callback);
        }

        public Un7zTask(String sourcePath, String targetDir, List<String> skipNames,
                        boolean skipSpaceCheck, ExtractCallback callback) {
            // 1024 * 1024 * 1024 is a 1 GiB reserve and still fits in an int.
            this(sourcePath, targetDir, skipNames, skipSpaceCheck, 1024 * 1024 * 1024, callback);
        }

        /**
         * Flags are 0 for start, 1 for progress, 2 for finish with msg as the result code, and 3
         * for cancel; other flags are dropped, and nothing is posted without a callback. Each call
         * queues a Runnable on the main looper, so callbacks run after this returns, in the order
         * they were posted.
         */
        private void postProgress(final int flag, final ExtractCallback callback, final long msg, final long subMsg) {
            Log.d(this.getClass().getName(), "postInterface flag: "+flag+" msg:" + msg + " subMsg:"+subMsg);
            if (callback == null) {
                return;
            }
            if (flag < 0 || flag > 3) {
                return;
            }
            mainHandler.post(new Runnable() {

                @Override
                public void run() {
                    switch (flag) {
                        case 0:
                            callback.onStart();
                            break;
                        case 1:
                            callback.onProgress(msg, subMsg);
                            break;
                        case 2:
                            callback.onFinish((int)msg);
                            break;
                        case 3:
                            callback.onCancel();
                            break;
                        case 4:
                            if (callback instanceof ProgressListener) {
                                ((ProgressListener)callback).onSubProgress(msg, subMsg);
                            }
                            break;
                    }
                }
            });

        }

        /**
         * Accumulates bytes and reports only when more than a second has passed since the last
         * report. For example, calls at 0.3 s and 0.9 s after a report only add, and a call at 1.2
         * s reports the running total.
         */
        private void addProgress(long value) {
            doneBytes += value;
            long currTime = SystemClock.elapsedRealtime();
            if (currTime - lastReportTime > 1000L) {
                postProgress(1, callback, doneBytes, totalBytes);
                lastReportTime = currTime;
                Log.e("depress", "current:"+ doneBytes + " count:"+ totalBytes);
            }
        }

        private boolean extractEntry(File destFile, SevenZArchiveEntry entry) throws IOException {
            String destFileName = destFile.getName();
            // .so/.oml/.qml 文件名替换为与用户ID相关的哈希名
            if (needHashName && ((destFileName.endsWith(".so") && !destFileName.startsWith("libprogram"))
                    || destFileName.endsWith(".oml") || destFileName.endsWith(".qml"))) {
                // For example, "data.oml" with user id U becomes String.valueOf(("data" +
                // U).hashCode()) + ".oml", possibly with a minus sign. .so files whose names start
                // with libprogram keep their names.
                int lastDotIndex = destFileName.lastIndexOf(".");
                // A name whose only dot is its first character, such as ".so", is left as is.
                if(lastDotIndex > 0){
                    String ext = destFileName.substring(lastDotIndex, destFileName.length());
                    String fileNameWithoutExt = destFileName.substring(0, lastDotIndex) + StorageUtils.getUserId();

                    destFileName = String.valueOf(fileNameWithoutExt.hashCode()) + ext;

                    destFile = new File(destFile.getParentFile(), destFileName);
                }
            }

            // Checked after renaming; a directory entry is created, and nothing is read from the
            // archive for it.
            if (entry.isDirectory()) {
                FileUtils.ensureDir(destFile);
                return true;
            }

            boolean ret = false;
            FileUtils.ensureFile(destFile);
            if (entry.getSize() > 0L) {
                BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(destFile));
                int b;
                byte[] buffer = new byte[1024<<6];
                try {
                    // archive.read returns bytes of the entry last returned by getNextEntry, and
                    // -1 at that entry's end.
                    while ((b = archive.read(buffer)) > 0) {
                        if (cancelled) {
                            return false;
                        }
                        bos.write(buffer, 0, b);
                        bos.flush();
                        addProgress(b);
                    }
                } finally {
                    bos.close();
                }

                // Matched on the entry's original name, so an entry outside the retained children
                // is written in full and then deleted.
                if (!shouldExtract(entry.getName())) {
                    FileUtils.deleteTree(destFile);
                }

                ret = true;
            } else {
                Log.e("Un7zTools", "entry.getSize() <= 0: name:" + entry.getName() );
                ret = true;
            }

            return ret;
        }

        /**
         * Marker entries ending in noxname.txt are never written; skipNames must hold lowercased
         * absolute paths to match.
         */
        private boolean isSkipped(String name) {
            return name.endsWith("noxname.txt") || (skipNames != null && skipNames.contains(name));
        }

        /**
         * Returns 0 on success, -1 on failure or cancel, and -2 when space is short; every outcome
         * except a cancel also posts onFinish with that code.
         */
        private int doExtract() {
            CommonUtils.sleepQuietly(500L);
            postProgress(0, callback, 0L, 0L);
            int result = -1;
            // 先计算一下要解压等zip文件里文件的大小，以便判断外部存储空间足够用
            long zipTotalSize = totalBytes = countBytes(sourcePath);
            if (zipTotalSize <= 0) {
                postProgress(2, callback, -1l, 0L);
                return result;
            }

            File targetDirFile = new File(targetDir);
            if (!targetDirFile.exists()) {
                targetDirFile.mkdirs();
            }

            long freeSize = targetDirFile.getUsableSpace();
            long neededSize = skipSpaceCheck ? 0 : zipTotalSize;
            // For example, 200 MB to extract with the default 1 GiB reserve needs about 1.2 GiB
            // free. skipSpaceCheck drops only the archive size, not the reserve.
            if (freeSize < neededSize + reserveBytes) {
                // 磁盘空间不足
                postProgress(2, callback, -2l, 0L);
                return result;
            }

            if (callback instanceof ProgressListener) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        ((ProgressListener)callback).onPrepare();
                    }
                });
            }

            try {
                lastReportTime = 0;
                postProgress(1, callback, 0L, 0L);
                // 开始解压
                archive = openArchive(new File(sourcePath));

                doneBytes = 0;
                needHashName = true;
                long getTime = SystemClock.elapsedRealtime();
                // getEntries lists every entry from the header, so this scan leaves the
                // getNextEntry position at the start. One marker anywhere turns off name hashing
                // for the whole archive.
                Iterable<SevenZArchiveEntry> entries = archive.getEntries();
                if(entries != null){
                    Iterator<SevenZArchiveEntry> iterator = entries.iterator();
                    while(iterator.hasNext()){
                        SevenZArchiveEntry e = iterator.next();
                        if(e.getName().endsWith("noxname.txt")){
                            needHashName = false;
                            break;
                        }
                    }
                }
                Log.i("Un7zTools", "needHashName = " + needHashName + ", spend time = " + (SystemClock.elapsedRealtime() - getTime));

                SevenZArchiveEntry entry;
                while ((entry = archive.getNextEntry()) != null) {
                    if (cancelled) {
                        return result;
                    }
                    // Lowercased here, so every written path is lowercase and can match the
                    // lowercased skip and rename lists.
                    String entryName = entry.getName().toLowerCase();
                    File destFile = new File(targetDir, entryName);
                    // Rejects names such as "../x" that resolve outside targetDir; the IOException
                    // lands in the catch below and yields -1.
                    if (!isInsideDir(targetDirFile, destFile)) {
                        throw new IOException("Entry is outside of the target directory: " + entry.getName());
                    }
                    String lowerCaseName = destFile.getAbsolutePath().toLowerCase();
                    if (isSkipped(lowerCaseName)) {
                        // Skipped bytes still count, so the done bytes can reach the total.
                        addProgress(entry.getSize());
                        continue;
                    }

                    // 重命名的文件
                    if (isRenamed(lowerCaseName)) {
                        // A renamed target is first written beside its final path with a .tmp
                        // suffix; the map records where the file goes after the loop.
                        String destAbsolutePath = destFile.getAbsolutePath();
                        destFile = new File(destFile.getAbsolutePath() + ".tmp");
                        renameMap.put(destFile.getAbsolutePath(), destAbsolutePath);
                    }

                    if (!extractEntry(destFile, entry)) {
                        return result;
                    }
                }

                // Runs only after every entry was written; each .tmp file is copied to its final
                // name and then deleted.
                if (renameMap != null && !renameMap.isEmpty()) {
                    for (Map.Entry<String, String> renameEntry : renameMap.entrySet()) {
                        File source = new File(renameEntry.getKey());
                        FileUtils.startCopy(source, new File(renameEntry.getValue()), null);
                        source.delete();
                    }
                }

                postProgress(2, callback, 0L, 0L);

                result = 0;
            } catch (Exception e) {
                e.printStackTrace();
                postProgress(2, callback, -1l, 0L);
            } finally {
                CommonUtils.closeQuietly(archive);
            }

            return result;
        }

        /**
         * The first retainDir whose parent prefixes the name decides: the name is kept if a child
         * also prefixes it, and otherwise false is returned. With parent "a/" and children
         * ["a/b"], "a/b/c" is kept, "a/x" is not, and "z/y" matches no parent and is kept.
         */
        private boolean shouldExtract(String entryName) {
            if (retainDirs == null || retainDirs.isEmpty()) {
                return true;
            }

            for (RetainDir retainDir : retainDirs) {
                if (entryName.startsWith(retainDir.getParent())) {
                    List<String> children = retainDir.getChildren();
                    for (String child : children) {
                        if (entryName.startsWith(child)) {
                            return true;
                        }
                    }
                    return false;
                }
            }

            return true;
        }

        private boolean isRenamed(String name) {
            return renameNames != null && renameNames.contains(name);
        }

        private static boolean isInsideDir(File dir, File file) throws IOException {
            String dirPath = dir.getCanonicalPath();
            String filePath = file.getCanonicalPath();
            // The trailing separator stops "/out2/f" from passing as inside "/out"; the directory
            // itself also counts as inside.
            String prefix = dirPath.endsWith(File.separator) ? dirPath : dirPath + File.separator;
            return filePath.equals(dirPath) || filePath.startsWith(prefix);
        }

        /**
         * Opens without a password first and retries with the derived one on
         * PasswordRequiredException (encrypted names). The total is the sum
         * of uncompressed sizes, excluding directories. IOException gives 0.
         */
        private long countBytes(String zipPath) {
            SevenZFile sevenZFile = null;
            try {
                File archiveFile = new File(zipPath);
                try {
                    sevenZFile = new SevenZFile(archiveFile);
                    usePassword = false;
                } catch (PasswordRequiredException e) {
                    sevenZFile = new SevenZFile(archiveFile, passwordBytes);
                    usePassword = true;
                }

                long result = 0;
                SevenZArchiveEntry entry = sevenZFile.getNextEntry();
                // A cancel stops the sum early and returns what was counted so far.
                while (entry != null && !cancelled) {
                    if (!entry.isDirectory()) {
                        result += entry.getSize();
                    }
                    entry = sevenZFile.getNextEntry();
                }
                return result;
            } catch (IOException e) {
                e.printStackTrace();
                return 0;
            } finally {
                CommonUtils.closeQuietly(sevenZFile);
            }
        }

        /**
         * Runs the whole extraction on the calling thread and marks the task finished only
         * afterwards.
         */
        public int execute() {
            int code = doExtract();
            finished = true;
            return code;
        }
    }
}
