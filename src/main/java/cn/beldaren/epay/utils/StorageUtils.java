/*
 * Stores objects with Java serialization in the app's private files directory, one file per class,
 * named by the class's simple name. loadObject and saveObject meet through that name: saving an
 * object of class Foo writes the file "Foo", and loading with Foo.class reads it back. Each save
 * of the same class replaces the earlier file. Errors are printed and swallowed, so a failed load
 * returns null. saveBitmap writes a timestamped JPEG into a saved_images folder on external
 * storage, adds it to MediaStore and requests a media scan.
 */
package cn.beldaren.epay.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class StorageUtils {

    /**
     * 从文件读取对象，文件名为类名
     */
    public static <T> T loadObject(Context application, Class<T> szKey) {
        // Only the simple name is used, so classes with the same simple name in different packages
        // share one file.
        File file = new File(application.getFilesDir(), szKey.getSimpleName());
        Object obj = null;
        try (FileInputStream fis = new FileInputStream(file);
             ObjectInputStream ois = new ObjectInputStream(fis)) {
            obj = ois.readObject();
            System.out.println("read object success!");
        } catch (IOException e) {
            System.out.println("read object failed");
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        // obj stays null after any read failure. The cast is unchecked, so a file holding another
        // type only fails when the caller assigns the result.
        return (T) obj;
    }

    /**
     * 把对象写到文件，文件名为类名
     */
    public static void saveObject(Context context, Object object) {
        // The object and everything it references must be Serializable. Otherwise writeObject
        // throws NotSerializableException, which is an IOException and is caught below.
        File file = new File(context.getFilesDir(), object.getClass().getSimpleName());
        try (FileOutputStream fos = new FileOutputStream(file);
             ObjectOutputStream oos = new ObjectOutputStream(fos)) {
            oos.writeObject(object);
            oos.flush();
            System.out.println("write object success!");
        } catch (IOException e) {
            System.out.println("write object failed");
            e.printStackTrace();
        }
    }

    public static boolean saveBitmap(Context context, Bitmap bitmap) {
        String path = Environment.getExternalStorageDirectory()
                .getAbsolutePath() + File.separator + "saved_images";
        File filedir = new File(path);
        if (!filedir.exists()) {
            // mkdir creates only the final directory, inside the external storage root.
            filedir.mkdir();
        }
        // The current time in milliseconds becomes the file name, for example "1234567890123.jpg".
        String fileName = System.currentTimeMillis() + ".jpg";
        File currentFile = new File(filedir, fileName);
        try (FileOutputStream fileOutputStream = new FileOutputStream(currentFile)) {
            // Quality 60 is on the 0–100 JPEG scale. The boolean returned by compress becomes the
            // method's result.
            boolean result = bitmap.compress(Bitmap.CompressFormat.JPEG, 60, fileOutputStream);
            fileOutputStream.flush();
            // The file is closed before MediaStore reads it. The automatic close at the end of the
            // try block then has no further effect.
            fileOutputStream.close();
            /** 保存图片后发送广播通知更新数据库 **/
            Uri uri = Uri.fromFile(currentFile);
            // Adds the saved JPEG to the MediaStore image collection, with the file name as its
            // title.
            MediaStore.Images.Media.insertImage(context.getContentResolver(), currentFile.getAbsolutePath(), fileName, null);
            // The scan broadcast asks the media scanner to index the new file so that gallery apps
            // list it.
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
            return result;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

}
