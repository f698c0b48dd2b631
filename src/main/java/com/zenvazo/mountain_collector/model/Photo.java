/*
 * Pairs a file path with the ExifInterface supplied for it. Both are set only in the constructor,
 * and there are no setters.
 */
package com.zenvazo.mountain_collector.model;

import android.media.ExifInterface;

public class Photo {
    String filePath;
    ExifInterface exifInterface;

    public Photo(String filePath, ExifInterface exifInterface){
        this.filePath = filePath;
        this.exifInterface = exifInterface;
    }

    public String getFilePath(){ return filePath; }
    public ExifInterface getExifInterface(){ return exifInterface; }
}
