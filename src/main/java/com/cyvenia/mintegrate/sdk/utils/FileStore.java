/*
 * Resolves file names inside one app-private directory obtained from Context.getDir, either by
 * building a full path or by checking whether a name is already present there.
 */
package com.cyvenia.mintegrate.sdk.utils;

import android.content.Context;

import java.io.File;

public class FileStore {

    public static String getFilePath(Context context, String fileName) {
        File storageDir = context.getDir("MUIRA", Context.MODE_PRIVATE);
        storageDir.mkdir();
        // The name is joined unchanged, so a name holding "/" points into a subdirectory.
        String filePath = storageDir.getPath() + "/" + fileName;
        return filePath;
    }

    public static boolean fileExists(Context context, String fileName) {
        File storageDir = context.getDir("MUIRA", Context.MODE_PRIVATE);
        File[] files = storageDir.listFiles();
        boolean fileExists = false;

        for (File file : files) {
            // The match ignores case, so "Key.bin" counts as present when "key.bin" exists.
            if (file.getName().equalsIgnoreCase(fileName)) {
                fileExists = true;
                break;
            }
        }
        return fileExists;
    }

}
