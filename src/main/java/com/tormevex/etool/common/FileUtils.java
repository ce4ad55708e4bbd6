/*
 * Static file helpers that delete files or whole folders, read text files whole or by first line,
 * compute MD5 hashes and read raw bytes, plus code that finds storage roots. Storage roots are
 * found by updateDataPath, which scans /mnt/ and stores the result in dataPath; getDataPaths reads
 * that list, so updateDataPath must run first. updateContext stores a Context that getDataPath and
 * the empty-list fallback in updateDataPath rely on. The text readers and the MD5 helper log or
 * swallow errors and return "" or null, while readByte passes IOException on to its caller.
 */
package com.tormevex.etool.common;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

public class FileUtils {

    /**
     * Primary external storage root, read once when the class loads; it also serves as the
     * fallback for getDataPath and for the /mnt/ scan.
     */
    private static final File defaultPath = Environment.getExternalStorageDirectory();

    /**
     * 删除文件或文件夹
     * @param file
     */
    public static void delete(File file) {
        if (file.exists()) { // 判断文件是否存在
            if (file.isFile()) { // 判断是否是文件
                file.delete(); // 删除文件
            } else if (file.isDirectory()) { // 否则如果它是一个目录
                File files[] = file.listFiles(); // 声明目录下所有的文件 files[];
                // listFiles gives null when the directory cannot be listed, so the folder is then
                // deleted directly without recursing.
                if (files == null || files.length == 0) {
                    file.delete(); // 删除文件夹
                } else {
                    // Children go first because File.delete only removes an empty directory;
                    // nested folders are emptied by the same recursion before their parent.
                    for (int i = 0; i < files.length; i++) { // 遍历目录下所有的文件
                        delete(files[i]); // 把每个文件用这个方法进行迭代
                    }
                    file.delete(); // 删除文件夹
                }
            }
        }
    }

    /**
     * 读文件
     * @param absolutePath
     * @param characterSet
     * @return
     */
    public static String readFromAbsoluteFilePath(String absolutePath, String characterSet)
    {
        File file = null;
        BufferedReader br = null;

        try
        {
            file = new File(absolutePath);
            br = new BufferedReader(new InputStreamReader(new FileInputStream(file), characterSet));
            StringBuilder sb = new StringBuilder();
            String s = null;

            while ((s = br.readLine()) != null)
            {
                // readLine strips line endings, so each line is rejoined with "\n": "a\r\nb"
                // becomes "a\nb\n", and any non-empty result ends with a newline.
                sb.append(s).append("\n");
            }

            return sb.toString();
        }
        catch (Exception e)
        {
            Log.w("fileutils", e);
        }
        finally
        {
            if (br != null)
            {
                try
                {
                    br.close();
                }
                catch (Exception e)
                {
                    Log.w("fileutils", e);
                }
            }
        }

        // Any failure lands here, including a missing file, an unknown charset name or a read
        // error, so it returns the same empty string as an empty file.
        return "";
    }

    public static String readFirstLineFromAbPath(String absolutePath){
        File file = null;
        BufferedReader br = null;

        try {
            file = new File(absolutePath);
            // Always decodes as UTF-8, unlike readFromAbsoluteFilePath, which takes the charset as
            // a parameter.
            br = new BufferedReader(new InputStreamReader(new FileInputStream(file), "utf-8"));
            // readLine gives null for an empty file, which the caller cannot tell apart from the
            // failure result below.
            String firstLine = br.readLine();
            return firstLine;
        }
        catch (Exception e)
        {
            Log.w("fileutils", e);
        }
        finally
        {
            if (br != null)
            {
                try
                {
                    br.close();
                }
                catch (Exception e)
                {
                    Log.w("fileutils", e);
                }
            }
        }

        return null;
    }

    /**
     * 获取文件md5值
     * @param filePath 文件路径
     * @return
     */
    public static String getFileMD5(String filePath)
    {
        // Stays null for a null path or for any error while opening or reading, since the catch
        // returns it unchanged.
        String fileMD5 = null;
        if (filePath != null)
        {
            File file = new File(filePath);
            MessageDigest messageDigest = null;
            byte[] buffer = new byte[1024];
            int len;
            try
            {
                messageDigest = MessageDigest.getInstance("MD5");
                FileInputStream in = new FileInputStream(file);

                // Reads in 1024-byte chunks, so the whole file never has to be held in memory.
                while ((len = in.read(buffer, 0, 1024)) != -1)
                {
                    messageDigest.update(buffer, 0, len);
                }

                in.close();
            }
            catch (Exception e)
            {
                return fileMD5;
            }

            // Signum 1 treats the digest as unsigned, so the hex string never has a minus sign; %032x
            // keeps its leading zeros.
            fileMD5 = String.format("%032x", new BigInteger(1, messageDigest.digest()));
        }

        return fileMD5;
    }

    /**
     * 读二进制文件
     * @param file
     * @return
     * @throws IOException
     */
    public static byte[] readByte(File file) throws IOException {
        // Unlike the text readers, errors here are thrown to the caller rather than logged.
        FileInputStream fis = new FileInputStream(file);
        try {
            byte[] bytes = new byte[fis.available()];
            fis.read(bytes);
            return bytes;
        } finally {
            fis.close();
        }
    }

    private static final String PHONE_DATA_PATH_NAME = "机身内存";

    private static List<File> dataPath;

    /**
     * Keeps each readable, writable entry under /mnt/ whose total space is at least 2,000,000,000
     * bytes; the returned list always contains defaultPath.
     */
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    private static List<File> getExternalStorageDirectoriesBeyondApi8() {
        ArrayList<File> ret = new ArrayList<File>();
        String externalPath = "/mnt/";
        File externalFile = new File(externalPath);
        File[] files = externalFile.listFiles();
        long dSpace = defaultPath.getTotalSpace();
        long dUsable = defaultPath.getUsableSpace();
        boolean isDefaultPathAdded = false;
        // /mnt/ may not be listable; then only the default path is used
        for (int i = 0; files != null && i < files.length; i++) {
            File file = files[i];
            long space = file.getTotalSpace();
            if (space >= 2000000000 && file.canRead() && file.canWrite()) {
                long usable = file.getUsableSpace();
                // An entry with the same total and usable space as defaultPath counts as the same
                // volume and is stored as defaultPath. For example, an entry reporting 8000000000
                // total and 3000000000 usable bytes, matching the primary storage exactly, is
                // added as defaultPath.
                if (dSpace == space && dUsable == usable) {
                    ret.add(defaultPath);
                    isDefaultPathAdded = true;
                } else {
                    ret.add(file);
                }
            }
        }

        // If no entry matched, defaultPath is appended last, so it is present even when /mnt/
        // cannot be listed or yields no candidates.
        if (ret.size() == 0 || !isDefaultPathAdded) {
            ret.add(defaultPath);
        }

        return ret;
    }

    private static List<File> getExternalStorageDirectories() {
        List<File> ret = null;
        // getTotalSpace and getUsableSpace exist only from API 9 (GINGERBREAD), so older devices
        // get just the primary storage.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
            ret = new ArrayList();
            ret.add(Environment.getExternalStorageDirectory());
        } else {
            ret = getExternalStorageDirectoriesBeyondApi8();
        }

        return ret;
    }

    /**
     * Null until updateContext runs; meanwhile getDataPath falls back to defaultPath, and the
     * empty-list branch of updateDataPath needs it set.
     */
    private static Context mainContext;

    public static void updateContext(Context context) {
        mainContext = context;
    }

    /**
     * Must run before getDataPaths, which reads dataPath and would fail on its initial null.
     */
    public static void updateDataPath() {
        dataPath = getExternalStorageDirectories();
        if (dataPath.size() == 0) {
            dataPath.add(mainContext.getDir("",Context.MODE_PRIVATE));
        }
    }

    public static String[] getDataPaths() {
        String[] ret = new String[dataPath.size()];
        for (int i = 0; i < dataPath.size(); i++) {
            ret[i] = dataPath.get(i).getAbsolutePath();
        }
        return ret;
    }

    public static File getDefaultPath() {
        return defaultPath;
    }

    public static File src;
    public static File destDir;

    public static MoveDataCallback moveDataCallback;

    public static File getDataPath() {
        // The parent of getFilesDir is the app's own data directory.
        return mainContext == null ? defaultPath : mainContext.getFilesDir().getParentFile();
    }

    public interface MoveDataCallback {
        public void moveDataDone();
    }

}
