/*
 * Writes a bitmap as PNG data into a file named a.bmp at the root of external storage, replacing
 * any earlier one, and reports whether compress succeeded.
 */
package cn.ixdemex.datarecovery.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;

public class ImageFileManager {


    private Context context;

    public ImageFileManager(Context context) {
        this.context = context;
    }

    public boolean saveBitmapAsPng(Bitmap bitmap) {
        boolean bSave = false;
        try {
            String storePath = Environment
                    .getExternalStorageDirectory().toString();
            //设置图片名字
            File file = new File(storePath, "a.bmp");
            FileOutputStream fos = new FileOutputStream(file);
            // Quality 90 has no effect for lossless PNG; the result is compress's return value,
            // and any exception, such as missing storage access, turns it into false.
            bSave = bitmap.compress(Bitmap.CompressFormat.PNG, 90, fos);
            fos.flush();
            fos.close();
        } catch (Exception e) {
            Log.e("imageFileManager", e.getMessage());
            bSave = false;
        }
        return bSave;
    }


}
