/*
 * Helpers for file messages. getExtension takes the suffix after the last dot of the name part,
 * and getType and openFile both build on it. convertFileSize formats byte counts for display.
 */
package com.lornetec.live800lib.live800sdk.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.lornetec.live800lib.live800sdk.data.LIVChaterData;

import java.io.File;
import java.text.DecimalFormat;

/**
 * 文件类型、大小显示与打开文件
 */
public class FileTypeUitl {

    /**
     * 文件类型码，FileMessageLayout 据此选择图标
     */
    public static final int TYPE_PDF = 24;
    /**
     * Each code is a distinct value, so the results of getType can be told apart with ==.
     */
    public static final int TYPE_EXCEL = 991;
    public static final int TYPE_TXT = 227;
    public static final int TYPE_WORD = 469;
    public static final int TYPE_PPT = 11;
    public static final int TYPE_ZIP = 620;
    public static final int TYPE_UNKNOWN = 493;

    /**
     * 文件扩展名，包含点，例如 "a.pdf" 得到 ".pdf"；没有扩展名时返回 ""
     */
    public static String getExtension(String fileName) {
        // Only the part after the last '/' is searched, so a dot in a directory name is ignored:
        // "dir.v2/readme" gives "".
        String name = fileName.substring(fileName.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        if (dot < 0) {
            return "";
        }
        return name.substring(dot);
    }

    /**
     * 根据扩展名得到文件类型码
     */
    public static int getType(String path) {
        // Lower-casing lets "REPORT.PDF" match ".pdf". Names without a dot give "" and fall
        // through to TYPE_UNKNOWN.
        String extension = getExtension(path).toLowerCase();
        if (extension.equals(".pdf")) {
            return TYPE_PDF;
        } else if (extension.equals(".xls") || extension.equals(".xlsx")) {
            return TYPE_EXCEL;
        } else if (extension.equals(".txt")) {
            return TYPE_TXT;
        } else if (extension.equals(".doc") || extension.equals(".docx")) {
            return TYPE_WORD;
        } else if (extension.equals(".ppt") || extension.equals(".pptx")) {
            return TYPE_PPT;
        } else if (extension.equals(".zip") || extension.equals(".rar") || extension.equals(".7z")) {
            return TYPE_ZIP;
        }
        return TYPE_UNKNOWN;
    }

    /**
     * 字节数转成显示用的大小，例如 1234 得到 "1.21KB"
     */
    public static String convertFileSize(long size) {
        long kb = 1024;
        long mb = kb * 1024;
        long gb = mb * 1024;
        DecimalFormat format = new DecimalFormat("0.##");
        // Checked from the largest unit down. 1234 / 1024 = 1.205..., which "0.##" shows as
        // "1.21". 2048 gives "2KB" because trailing zeros are dropped, and sizes under 1024 keep
        // the raw count, e.g. "512B".
        if (size >= gb) {
            return format.format((double) size / gb) + "GB";
        } else if (size >= mb) {
            return format.format((double) size / mb) + "MB";
        } else if (size >= kb) {
            return format.format((double) size / kb) + "KB";
        }
        return size + "B";
    }

    /**
     * 用系统中能处理该类型的应用打开文件。配置了 FileProvider 的 authorities 时用 content:// 地址，
     * 否则用 file:// 地址。
     */
    public static void openFile(String path, Context context) {
        File file = new File(path);
        Uri uri;
        String authorities = LIVChaterData.getInstance().getAuthorities();
        if (TextUtils.isEmpty(authorities)) {
            uri = Uri.fromFile(file);
        } else {
            uri = FileProvider.getUriForFile(context, authorities, file);
        }
        String extension = getExtension(path);
        String mimeType = null;
        // Skips the lookup when the extension is empty or just ".". It strips the leading dot and
        // lower-cases the rest, since MimeTypeMap takes e.g. "pdf".
        if (extension.length() > 1) {
            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.substring(1).toLowerCase());
        }
        if (mimeType == null) {
            mimeType = "*/*";
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, mimeType);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, "没有可以打开该文件的应用", Toast.LENGTH_SHORT).show();
        }
    }
}
