/*
 * Wraps java.io.File calls on paths formed by putting getSDPATH in front of a relative name.
 */
package com.lornetec.live800lib.live800sdk.util;

import android.os.Environment;

import java.io.File;
import java.io.IOException;

/**
 * SD 卡文件操作。除 getSDPATH 外，参数都是相对于外部存储根目录的路径，
 * 例如 getCachePath() + "liv_1.jpg"。
 */
public class FileUtils {

    /**
     * 外部存储根目录，以 "/" 结尾
     */
    public static String getSDPATH() {
        // The trailing "/" lets callers append a relative name directly.
        return Environment.getExternalStorageDirectory() + "/";
    }

    /**
     * 判断 SD 卡上的文件或目录是否存在
     */
    public static boolean isFileExist(String fileName) {
        File file = new File(getSDPATH() + fileName);
        return file.exists();
    }

    /**
     * 在 SD 卡上创建目录（包括不存在的上级目录）
     */
    public static File creatSDDir(String dirName) {
        File dir = new File(getSDPATH() + dirName);
        // mkdirs also creates missing parents. The File is returned whether or not the directory
        // already existed.
        dir.mkdirs();
        return dir;
    }

    /**
     * 在 SD 卡上创建文件，所在目录须已存在
     */
    public static File creatSDFile(String fileName) throws IOException {
        File file = new File(getSDPATH() + fileName);
        // createNewFile leaves an existing file alone and throws IOException when the directory is
        // missing.
        file.createNewFile();
        return file;
    }
}
