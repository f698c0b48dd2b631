/*
 * Keeps GPX track files in a "gpx" folder under the app's private files directory and turns them
 * into lists of TrackPoint through GpxParser. Each save copies a local File or a content Uri to a
 * new file with a random UUID name and returns that bare name. load, delete(String) and
 * getTrackPointList(String) take such a bare name and prefix rootPath to it. getFileList gives
 * full paths, which delete() then removes one by one, while getNameList gives bare names.
 */
package com.zenvazo.mountain_collector;

import android.content.Context;
import android.net.Uri;

import com.zenvazo.mountain_collector.model.TrackPoint;
import com.zenvazo.mountain_collector.util.GpxParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class GpxFileManager {
    private final String DIR_GPX = "gpx";
    private final String EXTENSION_GPX = ".gpx";
    private String rootPath;
    private String cachePath;

    /**
     * Creates both the files-dir and cache-dir "gpx" folders up front, so later writes can assume
     * the storage folder exists; the result of mkdirs is not checked.
     */
    GpxFileManager(Context context){
        File gpxDir =  new File(context.getFilesDir(), DIR_GPX);
        if (!gpxDir.exists())
            gpxDir.mkdirs();

        rootPath = context.getFilesDir().toString() + "/" + DIR_GPX;

        gpxDir =  new File(context.getCacheDir(), DIR_GPX);
        if (!gpxDir.exists())
            gpxDir.mkdirs();

        cachePath = context.getCacheDir().toString() + "/" + DIR_GPX;
    }

    // files functions
    public String save(File source) {
        // Copies in 1 MiB chunks, and the loop ends once read returns 0 or -1.
        byte[] buffer = new byte[1024*1024];
        int bytesRead;
        OutputStream output = null;
        InputStream input = null;

        // The returned value is only the name, such as "<uuid>.gpx", not the full path, so callers
        // must pass it back to this class to reach the file.
        String name = UUID.randomUUID().toString() + EXTENSION_GPX;
        String fileName = rootPath + "/" + name;

        try {
            input = new FileInputStream(source);
            output = new FileOutputStream(fileName);
            while ((bytesRead = input.read(buffer)) > 0) {
                output.write(buffer, 0, bytesRead);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            // Setting name to null marks the failure, which both leads to deleting the partial
            // copy below and makes the method return null.
            name = null;
        } catch (IOException e) {
            e.printStackTrace();
            name = null;
        } finally {
            try {
                if (output != null)
                    output.close();
                if (input != null)
                    input.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // A copy that could not be opened or finished is removed, and null is returned for it.
        if (name == null)
            new File(fileName).delete();
        return name;
    }

    /**
     * Works like save(File) but reads through the ContentResolver, for URIs such as those from a
     * document picker.
     */
    public String save(Uri source, Context context) {
        byte[] buffer = new byte[1024*1024];
        int bytesRead;
        OutputStream output = null;
        InputStream input = null;

        String name = UUID.randomUUID().toString() + EXTENSION_GPX;
        String fileName = rootPath + "/" + name;

        try {
            input  = context.getContentResolver().openInputStream(source);
            // A null stream returns null at once, before any output file is created, so nothing
            // needs deleting.
            if (input != null) {
                output = new FileOutputStream(fileName);
                while ((bytesRead = input.read(buffer)) > 0) {
                    output.write(buffer, 0, bytesRead);
                }
            }
            else
                return null;

        } catch (FileNotFoundException e) {
            e.printStackTrace();
            name = null;
        } catch (IOException e) {
            e.printStackTrace();
            name = null;
        } finally {
            try {
                if (output != null)
                    output.close();
                if (input != null)
                    input.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if (name == null)
            new File(fileName).delete();
        return name;
    }

    public boolean delete(String name) {
        return new File(rootPath + "/" + name).delete();
    }

    /**
     * Stops at the first file that cannot be deleted and returns false; with no .gpx files it also
     * returns false, since result keeps its initial value.
     */
    public boolean delete() {
        boolean result = false;

        for (String name : getFileList()) {
            result = new File(name).delete();
            if (!result)
                break;
        }

        return  result;
    }

    public List<TrackPoint> getTrackPointList(String name) {
        return  getTrackPointList(load(name));
    }

    /**
     * If opening the file throws an IOException, the empty list created above is returned.
     */
    public List<TrackPoint> getTrackPointList(File file) {
        GpxParser parser = new GpxParser();
        List<TrackPoint> result = new ArrayList<TrackPoint>();
        InputStream is;

        try {
            is = new FileInputStream(file);
            result = parser.parseGpx(is);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Only builds the path, so the returned File may not exist.
     */
    public File load(String name) {
        return new File(rootPath + "/" + name);
    }

    public String getCachePath() {
        return this.cachePath;
    }

    public List<String> getFileList() {
        List<String> result = new ArrayList<String>();

        for (File file : new File(rootPath).listFiles()) {
            // Matches only the ".gpx" or ".GPX" suffix, so a mixed-case name such as "a.Gpx" is
            // left out.
            if (file.getName().endsWith(EXTENSION_GPX.toLowerCase()) || file.getName().endsWith(EXTENSION_GPX.toUpperCase())){
                result.add(rootPath + "/" + file.getName());
            }
        }

        return result;
    }

    public List<String> getNameList() {
        List<String> result = new ArrayList<String>();

        for (File file : new File(rootPath).listFiles()) {
            if (file.getName().endsWith(EXTENSION_GPX.toLowerCase()) || file.getName().endsWith(EXTENSION_GPX.toUpperCase())){
                result.add(file.getName());
            }
        }

        return result;
    }
}
