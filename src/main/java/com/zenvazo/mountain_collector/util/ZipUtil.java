/*
 * Builds and unpacks zip archives, either on plain file paths or through an Android content Uri.
 * The two compress overloads share one loop that writes every listed file as an entry named by its
 * path minus a common prefix. The two expand overloads share one loop that writes each file entry
 * under a destination directory and stops at the first entry that would land outside it. Each
 * public method reports success as a boolean, prints IOExceptions rather than throwing them, and
 * closes its archive stream through close.
 */
package com.zenvazo.mountain_collector.util;

import android.content.Context;
import android.net.Uri;

import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * ZIP の圧縮、展開を行います。
 */
public class ZipUtil {
    private Context context;
    /**
     * インスタンスを作成します。
     */
    public ZipUtil(Context context) {
        this.context= context;
    }

    /**
     * 圧縮を行います。
     *
     * @param fileList 圧縮対象ファイルパスのリスト
     * @param directoryPath 圧縮保存ファイルパス
     * @param saveFilePath エントリから除外するパス
     */
    public boolean compress(List fileList, String directoryPath, String saveFilePath) {
        // One 1 MiB buffer is allocated per call and reused for every file in the list.
        final int BUFFER_SIZE = 1024 * 1024;
        ZipOutputStream zos = null;
        byte[] buffer = new byte[BUFFER_SIZE];
        try {
            // directoryPath names the zip file itself. If it can't be opened, zos stays null and
            // the method returns false without reading any input.
            zos = new ZipOutputStream(new FileOutputStream(directoryPath));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        if (null != zos) {
            boolean result = false;
            try {
                // The raw List is expected to hold only Strings; any other element throws a
                // ClassCastException, which is not caught here.
                for (final Object entry : fileList) {
                    final String path = (String) entry ;
                    // Entry names drop the first saveFilePath.length() characters: with
                    // saveFilePath "/data/files/" and path "/data/files/db/a.db", the entry is
                    // "db/a.db". A path shorter than the prefix throws a
                    // StringIndexOutOfBoundsException, which leaves this method after the finally
                    // block runs.
                    ZipEntry ze = new ZipEntry(path.substring(saveFilePath.length()));
                    zos.putNextEntry(ze);
                    InputStream in = new FileInputStream(path);
                    int count;
                    //バッファサイズ分読み込んで書き込み。
                    while ((count = in.read(buffer, 0, BUFFER_SIZE)) != -1) {
                        zos.write(buffer, 0, count);
                    }
                    in.close();
                    zos.closeEntry();
                }
                // Closing here writes the end of the archive, so result turns true only if that
                // succeeds; the close in finally covers the exception paths.
                zos.close();
                result = true;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                close(zos);
            }
            return result;
        } else {
            return false;
        }
    }

    /**
     * 展開を行います。
     *
     * @param zipFilePath 圧縮ファイルパス
     * @param destPath 展開保存ディレクトリパス
     */
    public boolean expand(String zipFilePath, String destPath) {
        FileInputStream fis = null;
        ZipInputStream zis = null;
        try {
            // Closing zis in finally also closes fis, since ZipInputStream closes the stream it
            // wraps.
            fis = new FileInputStream(zipFilePath);
            zis = new ZipInputStream(fis);
            ZipEntry ze;
            while ((ze = zis.getNextEntry()) != null) {
                // Directory entries are skipped; each file's folders are made from its parent path
                // instead.
                if (false == ze.isDirectory()) {
                    final String canonicalDestDir = new File(destPath)
                        .getCanonicalPath();
                    final String zipEntryName = ze.getName();
                    final File file = new File(destPath, zipEntryName);
                    // The separator is appended so that a sibling such as "/a/out2" doesn't count
                    // as inside "/a/out". With destPath "/a/out", an entry "../x" resolves to
                    // "/a/x" and fails this test.
                    if (file.getCanonicalPath().startsWith(canonicalDestDir + File.separator)) {
                        if (!file.getParentFile().exists()) {
                            file.getParentFile().mkdirs();
                        }
                        if (file.exists()) {
                            file.delete();
                        }
                        BufferedOutputStream bos = null;
                        try {
                            bos = new BufferedOutputStream(new FileOutputStream(file));
                            final int BUFFER_SIZE1 = 1024 * 1024;
                            int count;
                            byte[] buf = new byte[BUFFER_SIZE1];
                            while ((count = zis.read(buf, 0, BUFFER_SIZE1)) != -1) {
                                bos.write(buf, 0, count);
                            }
                            bos.flush();
                        } finally {
                            if (bos != null) {
                                bos.close();
                            }
                        }
                        file.setReadable(true, false);
                        file.setWritable(true, false);
                        zis.closeEntry();
                    } else {
                        // 展開先ディレクトリの外を指すエントリ
                        return false;
                    }
                } else {
                    zis.closeEntry();
                }
            }
            // This is reached only when every entry was written. An early false leaves any files
            // already extracted in place.
            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            close(zis);
        }
        return false;
    }

    /**
     * Works the same as the path-based compress, except the archive is written to a stream that
     * the content resolver opens for the Uri, using the context passed in rather than the field.
     * saveFilePath is still cut from each file path to form the entry names.
     */
    public boolean compress(List fileList, Context context, Uri directoryPath, String saveFilePath) {
        final int BUFFER_SIZE = 1024 * 1024;
        ZipOutputStream zos = null;
        byte[] buffer = new byte[BUFFER_SIZE];
        try {
            // A FileNotFoundException from the resolver leaves zos null, and the method returns
            // false.
            zos = new ZipOutputStream(context.getContentResolver().openOutputStream(directoryPath));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        if (null != zos) {
            boolean result = false;
            try {
                for (final Object entry : fileList) {
                    final String path = (String) entry ;
                    ZipEntry ze = new ZipEntry(path.substring(saveFilePath.length()));
                    zos.putNextEntry(ze);
                    InputStream in = new FileInputStream(path);
                    int count;
                    //バッファサイズ分読み込んで書き込み。
                    while ((count = in.read(buffer, 0, BUFFER_SIZE)) != -1) {
                        zos.write(buffer, 0, count);
                    }
                    in.close();
                    zos.closeEntry();
                }
                zos.close();
                result = true;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                close(zos);
            }
            return result;
        } else {
            return false;
        }
    }


    /**
     * Runs the same loop as the path-based expand, but the archive comes from the content resolver
     * for the Uri through the context argument. destPath must still be a real directory path,
     * since each entry is resolved and canonicalised against it.
     */
    public boolean expand(Context context, Uri params, String destPath) {
        ZipInputStream zis = null;
        try {
            zis = new ZipInputStream(context.getContentResolver().openInputStream(params));
            ZipEntry ze;
            while ((ze = zis.getNextEntry()) != null) {
                if (false == ze.isDirectory()) {
                    final String canonicalDestDir = new File(destPath)
                            .getCanonicalPath();
                    final String zipEntryName = ze.getName();
                    final File file = new File(destPath, zipEntryName);
                    if (file.getCanonicalPath().startsWith(canonicalDestDir + File.separator)) {
                        if (!file.getParentFile().exists()) {
                            file.getParentFile().mkdirs();
                        }
                        if (file.exists()) {
                            file.delete();
                        }
                        BufferedOutputStream bos = null;
                        try {
                            bos = new BufferedOutputStream(new FileOutputStream(file));
                            final int BUFFER_SIZE1 = 1024 * 1024;
                            int count;
                            byte[] buf = new byte[BUFFER_SIZE1];
                            while ((count = zis.read(buf, 0, BUFFER_SIZE1)) != -1) {
                                bos.write(buf, 0, count);
                            }
                            bos.flush();
                        } finally {
                            if (bos != null) {
                                bos.close();
                            }
                        }
                        file.setReadable(true, false);
                        file.setWritable(true, false);
                        zis.closeEntry();
                    } else {
                        // 展開先ディレクトリの外を指すエントリ
                        return false;
                    }
                } else {
                    zis.closeEntry();
                }
            }
            // This returns true only when the loop ends. The containment check above returns false
            // at the first outside entry and doesn't delete files written before it.
            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            close(zis);
        }
        return false;
    }

    /**
     * Closes the stream, if there is one. The archive methods call it on every path, so a stream
     * left open by an exception is closed too; a failure to close is only printed.
     */
    private static void close(Closeable stream) {
        try {
            if (stream != null) {
                stream.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
