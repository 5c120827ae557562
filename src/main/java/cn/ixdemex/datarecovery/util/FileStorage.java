/*
 * Static helper that creates a directory on external storage only while that storage is mounted.
 */
package cn.ixdemex.datarecovery.util;

import android.os.Environment;

import java.io.File;
import java.io.IOException;

/**
 * 外部存储工具
 */
public class FileStorage {

    /**
     * 新建文件夹；外部存储未挂载或创建失败时返回 false
     */
    public static boolean createDirectory(String path) throws IOException {
        if (!isExternalStorageMounted()) {
            return false;
        }
        File file = new File(path);
        // An existing path counts as success even when it is a plain file, and mkdirs also creates
        // any missing parent folders.
        if (!file.exists()) {
            return file.mkdirs();
        }
        return true;
    }

    public static boolean isExternalStorageMounted() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

}
