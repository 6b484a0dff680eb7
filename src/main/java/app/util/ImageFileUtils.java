/*
 * Builds file paths for images and temporary files under app-private and shared external storage,
 * and copies a finished image into the device gallery. Path builders create missing directories,
 * replace '/' in the caller's name with '-', and append a Hasher hash; a final clean-up turns
 * spaces into '-', drops commas and turns ':' into '_' across the whole path. Names built from
 * timestamp change every second, while the temp names repeat for the same input.
 */
package app.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import app.network.Hasher;
import app.session.AppContext;
import app.support.Logger;

public abstract class ImageFileUtils {
    public static String timestamp(){
        // Day, month, hour, minute, second, then year: 14 digits with one-second resolution, so
        // two calls within the same second return the same text.
        String strDateFormat = "ddMMHHmmssyyyy";
        SimpleDateFormat sdf = new SimpleDateFormat(strDateFormat);
        Date current = new java.util.Date();
        return sdf.format(current);
    }

    public static String getTempPath(String filename) {
        String tempFolder = AppContext.application.getExternalFilesDir(null).getPath() + "/temp/";
        File dir = new File(tempFolder);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // No timestamp is mixed in here, so the same filename always maps to the same path.
        return (tempFolder + filename.replace("/", "-") + Hasher.hash(filename.replace("/", "-") + "history")).replace(" ","-").replace(",", "").replace(":", "_");
    }

    public static String getJpgName(String filename) {
        return filename.replace("/", "-") +
                Hasher.hash(timestamp()) + ".jpg";
    }

    public static String getZalrozaDir(String subPath) {
        // verify sdcard is mounted
        boolean sdCardExist = Environment.getExternalStorageState().equalsIgnoreCase(
                Environment.MEDIA_MOUNTED);
        String dir = null;
        // When external storage is not mounted, a fixed legacy path is used instead of asking the
        // platform.
        if (sdCardExist) {
            dir = Environment.getExternalStorageDirectory()
                    .getAbsolutePath() + "/zalroza/";
        } else {
            dir = "/mnt/sdcard" + "/zalroza/";
        }

        // subPath is appended exactly as given, so callers pass a trailing slash, as getImagePath
        // and getTmpPath do.
        if (subPath != null) {
            dir = dir + subPath;
        }

        File f = new File(dir);
        if (!f.exists()) {
            f.mkdirs();
        }

        return dir;
    }

    public static String getCachePath() {
        String cacheFolder = AppContext.application.getExternalFilesDir(null).getPath() + "/capture/";
        File folder = new File(cacheFolder);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        // Every call returns the same cache.jpg, so each capture written there replaces the
        // previous one.
        return cacheFolder + "cache.jpg";
    }

    public static String getImagePath(String filename) {
        // The visible timestamp plus a hash of the timestamp and name give a new file name each
        // second for a given input name.
        return (getZalrozaDir("d_images/") + filename.replace("/", "-") +
                timestamp() +
                Hasher.hash(timestamp() + filename.replace("/", "-") + "history") +
                ".jpg")
                .replace(" ","-")
                .replace(",", "")
                .replace(":", "_");
    }

    public static String getTmpPath(String filename) {
        return (getZalrozaDir("tmp/") + filename.replace("/", "-") +
                Hasher.hash(filename.replace("/", "-") + "history"))
                .replace(" ","-")
                .replace(",", "")
                .replace(":", "_");
    }

    public static void saveImageToGallery(String sourcePath, String fileName){
        InputStream fis=null;
        OutputStream os=null;
        // Only from API level Q onward does anything happen; on older devices the method returns
        // without writing a gallery copy.
        if (Build.VERSION.SDK_INT>= Build.VERSION_CODES.Q) {
            ContentResolver resolver = AppContext.application.getContentResolver();
            ContentValues values = new ContentValues();
            String jpgName = getJpgName(fileName);
            if(jpgName!=null && !jpgName.toLowerCase().endsWith("jpg")) {
                jpgName += ".JPG";
            }
            values.put(MediaStore.Images.Media.DISPLAY_NAME, jpgName);
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            // IS_PENDING hides the new entry from other apps until the copy ends and the flag is
            // cleared below.
            values.put(MediaStore.Images.Media.IS_PENDING, 1);
            values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_DCIM+"/ZalroZa/Image");
            Uri external = MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);
            Uri insertUri = resolver.insert(external, values);
            try (ParcelFileDescriptor pfd = resolver.openFileDescriptor(insertUri, "w", null)) {
                int dataIn;
                os = new ParcelFileDescriptor.AutoCloseOutputStream(pfd);
                fis=new FileInputStream(sourcePath);
                // Copies one byte per read until read returns -1 at end of file.
                while ((dataIn = fis.read()) >= 0) {
                    os.write(dataIn);
                }
                fis.close();
                os.flush();

            } catch (IOException e) {
                e.printStackTrace();
                Logger.e("ImageSaveUtil","saveImageBlum_Q error="+e.getMessage());
            }finally {
                if(os!=null){
                    try {
                        os.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if(fis!=null){
                    try {
                        fis.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            // Clearing IS_PENDING runs even when the copy threw, so the entry becomes visible
            // either way.
            values.clear();
            values.put(MediaStore.Images.Media.IS_PENDING, 0);
            resolver.update(insertUri,values,null,null);
        }
    }
}
