/*
 * Checks whether paths exist and empties folders with java.io.File.
 */
package brameza.commerce.views.offlineqrcode;

import java.io.File;

/**
 * File helpers of the offline-code data.
 */
public class FileUtils {

    public static boolean exists(String path) {
        return new File(path).exists();
    }

    /**
     * Deletes everything inside the folder; the folder itself stays.
     */
    public static void deleteFiles(String folder) {
        File[] files = new File(folder).listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    // Children are removed first because File.delete fails on a folder that is not
                    // empty. For a missing path or a plain file, listFiles gives null and nothing
                    // is deleted.
                    deleteFiles(file.getPath());
                }
                file.delete();
            }
        }
    }
}
