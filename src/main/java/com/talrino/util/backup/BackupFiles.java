/*
 * Copies an app-private file into an Easypad_Backup folder on external storage. It also supplies a
 * filter for listing backup files and folders.
 */
package com.talrino.util.backup;

import android.app.Activity;
import android.os.Environment;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;

public class BackupFiles {

    /**
     * Any failure is printed and swallowed, so the caller cannot tell whether the copy worked. An
     * existing file of the same name is overwritten.
     */
    public static void copyToBackup(Activity activity, String fileName) {
        InputStream is = null;
        BufferedOutputStream bos = null;
        try {
            is = activity.openFileInput(fileName);
            File dir = new File(Environment.getExternalStorageDirectory() + "/Easypad_Backup/");
            if (!dir.exists())
                dir.mkdirs();
            File file = new File(dir.getAbsolutePath() + "/" + fileName);
            bos = new BufferedOutputStream(new FileOutputStream(file));
            byte[] buffer = new byte[1024];
            // Copies 1024-byte chunks until read returns -1 at end of stream.
            while (true) {
                int len = is.read(buffer);
                if (len <= 0) break;
                bos.write(buffer, 0, len);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Keeps directories, and files whose whole name matches the pattern, such as backup_1.epb but
     * not backup_1.epb.old. Hidden entries are dropped either way.
     */
    public static final FilenameFilter backupFilter = new FilenameFilter() {
        public boolean accept(File dir, String name) {
            File file = new File(dir, name);
            boolean accept = file.isDirectory();
            if (!accept) {
                accept = name.matches("backup_(.)*.epb");
            }
            return accept && !file.isHidden();
        }
    };
}
