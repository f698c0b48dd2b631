/*
 * Extracts one zip archive from the app's assets into the app's internal files directory, reading
 * the asset twice. unzipFile first calls checkToCopyFile, which reads the archive once and records
 * the names of its file entries in the shared zipFileList. Only if that list is non-empty does it
 * call copyFiles, which reopens the asset and writes each listed entry. copyFiles depends on that
 * list, so it must not run before the check.
 */
package com.zenvazo.mountain_collector.util;

import android.content.Context;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * アセットのzipファイルを展開する
 */
public class UnzipAssetsFile {
    private Context context;
    /**
     * Names of the non-directory entries found by the last checkToCopyFile. The field is null
     * until that method runs, and copyFiles writes only entries named here.
     */
    private ArrayList<String> zipFileList;

    public UnzipAssetsFile(Context context) {
        this.context = context;
    }

    /**
     * Returns whether the first pass found any file entry. An IOException is printed rather than
     * thrown, and one raised while copying leaves the return value true.
     */
    public boolean unzipFile(String zipFileName) {
        boolean unzip = false;
        Log.d("unzip", "start time=" + System.currentTimeMillis());
        try {
            File targetDir = context.getFilesDir();
            unzip = checkToCopyFile(zipFileName, targetDir);
            if (unzip) {
                copyFiles(zipFileName, targetDir);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        Log.d("unzip", "end   time=" + System.currentTimeMillis());
        return unzip;
    }

    private ZipInputStream getAssetsZipInputStream(String zipFileName) throws IOException {
        InputStream in = context.getAssets().open(zipFileName);
        return new ZipInputStream(new BufferedInputStream(in));
    }

    private boolean checkToCopyFile(String zipFileName, File targetDir) throws IOException {
        // アセット内のファイルを確認
        zipFileList = new ArrayList<>();
        ZipInputStream zipIn = null;
        try {
            zipIn = getAssetsZipInputStream(zipFileName);
            ZipEntry zipEntry;
            // Directory entries are not recorded; folders are made later from each file's parent
            // path.
            while ((zipEntry = zipIn.getNextEntry()) != null) {
                if (!zipEntry.isDirectory()) {
                    long fileSize = zipEntry.getSize();
                    String fileName = zipEntry.getName();
                    File file = new File(targetDir, fileName);
                    zipFileList.add(fileName);
                    zipIn.closeEntry();
                } else {
                    zipIn.closeEntry();
                }
            }
        } finally {
            if (zipIn != null) {
                zipIn.close();
            }
        }
        //zipリストが空ではないときtrue
        return !zipFileList.isEmpty();
    }

    private void copyFiles(String zipFileName, File targetDir) throws IOException {
        ZipInputStream zipIn = null;
        try {
            zipIn = getAssetsZipInputStream(zipFileName);
            ZipEntry zipEntry;
            while ((zipEntry = zipIn.getNextEntry()) != null) {
                if (!zipEntry.isDirectory()) {
                    String fileName = zipEntry.getName();
                    if (!zipFileList.contains(fileName)) {
                        // リストに無いファイルはスキップする
                        zipIn.closeEntry();
                        continue;
                    }
                    // データを展開する
                    File file = new File(targetDir, fileName);
                    // Entry names may hold subfolders, so the parent directories are created
                    // before the file is opened.
                    if (!file.getParentFile().exists()) {
                        file.getParentFile().mkdirs();
                    }
                    // Any earlier copy of the file is removed so that the entry fully replaces it.
                    if (file.exists()) {
                        file.delete();
                    }
                    // ファイルを書き出す
                    BufferedOutputStream out = null;
                    try {
                        out = new BufferedOutputStream(new FileOutputStream(file));
                        final int BUFFER_SIZE = 1024 * 1024;
                        int count;
                        byte[] buf = new byte[BUFFER_SIZE];
                        // read on a ZipInputStream returns -1 at the end of the current entry, not
                        // of the whole archive, so this loop copies exactly one file.
                        while ((count = zipIn.read(buf, 0, BUFFER_SIZE)) != -1) {
                            out.write(buf, 0, count);
                        }
                        out.flush();
                    } finally {
                        if (out != null) {
                            out.close();
                        }
                    }
                    // アクセス権を与える
                    file.setReadable(true, false);
                    file.setWritable(true, false);
                    zipIn.closeEntry();
                } else {
                    zipIn.closeEntry();
                }
            }
        } finally {
            if (zipIn != null) {
                zipIn.close();
            }
        }
    }

}
