/*
 * Writes a byte array to a path in one call, creating missing parent directories and reporting
 * success as a boolean instead of throwing.
 */
package cn.com.torromex.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 文件工具
 */
public class FileUtil {

    /**
     * 将数据写入文件(覆盖)，父目录不存在时创建。
     *
     * @return 写入成功返回true
     */
    public static boolean save2File(String path, byte[] data) {
        if (path == null || data == null) {
            return false;
        }
        File file = new File(path);
        File parent = file.getParentFile();
        // Returns false when a missing parent cannot be created; an existing file at the path is
        // truncated by FileOutputStream.
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            return false;
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
            out.flush();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
