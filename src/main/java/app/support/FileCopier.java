/*
 * Copies one file's bytes to another path through a fixed buffer, returning 0 on success and -1
 * after any IOException, with both streams closed on every path.
 */
package app.support;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class FileCopier {
    public static int copyFile(File src, File target) {

        InputStream fileReader = null;
        OutputStream fileOutputStream = null;
        try {
            fileReader = new FileInputStream(src);
            // Opening the target truncates an existing file or creates a new one.
            fileOutputStream = new FileOutputStream(target);
            byte[] buffer = new byte[1024];
            int bytesNum;
            // Read returns -1 at end of file, which ends the loop; a 2500-byte source is written
            // as chunks of 1024, 1024 and 452.
            while ((bytesNum = fileReader.read(buffer)) > 0) {
                fileOutputStream.write(buffer, 0, bytesNum);
            }
            return 0;
        } catch (IOException e) {
            e.printStackTrace();
            return -1;
        } finally {
            try {
                if (fileReader != null) {
                    fileReader.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Each close has its own try, so a failing input close still lets the output stream
            // close.
            try {
                if (fileOutputStream != null) {
                    fileOutputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
    }
}
