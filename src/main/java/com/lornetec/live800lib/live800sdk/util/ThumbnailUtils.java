/*
 * Makes a downscaled JPEG copy of an image. A bounds-only decode gives the size, and a
 * power-of-two factor is picked to fit the limits. The image is decoded at that factor and saved
 * at quality 90 under a random name in the cache directory.
 */
package com.lornetec.live800lib.live800sdk.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.lornetec.live800lib.live800sdk.config.LIVConstant;
import com.lornetec.live800lib.ui.entily.ThumbnailInfo;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

/**
 * 生成图片的缩略图（与 android.media.ThumbnailUtils 不是同一个类）
 */
public class ThumbnailUtils {

    /**
     * 把图片按 2 的幂缩小到不超过 maxWith x maxHight，保存到缓存目录。
     *
     * @return 缩略图的路径和宽高；图片无法读取或保存失败时返回 null
     */
    public static ThumbnailInfo getThumbnailInfo(String srcPath, int maxWith, int maxHight, Context context) {
        // 先只读尺寸
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(srcPath, options);
        int width = options.outWidth;
        int height = options.outHeight;
        // A bounds decode of a missing or non-image file leaves the sizes at -1 or 0, so it is
        // rejected before any pixels are read.
        if (width <= 0 || height <= 0) {
            return null;
        }

        // 缩小倍数，与 ChatImagetMessageHandler 相同
        int be = 1;
        // Doubles until both sides fit. 4000x3000 with limits 1080x1920 goes from 1 (3000 > 1920)
        // to 2 (2000 > 1080) to 4, giving 1000x750.
        while (height / be > maxHight || width / be > maxWith) {
            be *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = be;
        Bitmap bitmap = BitmapFactory.decodeFile(srcPath, options);
        if (bitmap == null) {
            return null;
        }

        String dirPath = LIVConstant.getCachePath(context);
        // dirPath is relative to the storage root, as FileUtils expects; the same root is added
        // for the output path below.
        if (!FileUtils.isFileExist(dirPath)) {
            FileUtils.creatSDDir(dirPath);
        }
        // A random UUID keeps repeated calls from overwriting each other's thumbnails.
        String path = FileUtils.getSDPATH() + dirPath + "liv_" + UUID.randomUUID().toString() + ".jpg";

        BufferedOutputStream bos = null;
        try {
            bos = new BufferedOutputStream(new FileOutputStream(path));
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, bos);
            bos.flush();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        ThumbnailInfo info = new ThumbnailInfo();
        info.setThumbnailFilePath(path);
        // Taken from the decoded bitmap, not from the sample arithmetic, and read before recycle
        // frees its pixels.
        info.setWith(bitmap.getWidth());
        info.setHight(bitmap.getHeight());
        bitmap.recycle();
        return info;
    }
}
