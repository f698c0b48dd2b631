/*
 * Turns the EXIF orientation tag of a photo into a Matrix that makes its pixels upright when
 * applied. A missing tag, ORIENTATION_NORMAL or any unlisted value leaves the identity matrix.
 */
package com.zenvazo.mountain_collector.util;

import android.graphics.Matrix;
import android.media.ExifInterface;

public class PhotoRotatedMatrix {
	public static Matrix getRotatedMatrix(ExifInterface exifInterface) {
		Matrix matrix = new Matrix();
		int orientation = exifInterface.getAttributeInt(
				ExifInterface.TAG_ORIENTATION,
				ExifInterface.ORIENTATION_UNDEFINED
		);
		switch (orientation) {
			case ExifInterface.ORIENTATION_NORMAL:
				break;
			case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
				matrix.postScale(-1, 1);
				break;
			case ExifInterface.ORIENTATION_FLIP_VERTICAL:
				matrix.postScale(1, -1);
				break;
			case ExifInterface.ORIENTATION_ROTATE_90:
				matrix.postRotate(90);
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				matrix.postRotate(180);
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				// Rotating by −90 degrees is the same as rotating 270 degrees clockwise.
				matrix.postRotate(-90);
				break;
			case ExifInterface.ORIENTATION_TRANSPOSE:
				// post operations apply in call order, so the image is rotated first and then
				// flipped vertically.
				matrix.postRotate(-90);
				matrix.postScale(1, -1);
				break;
			case ExifInterface.ORIENTATION_TRANSVERSE:
				matrix.postRotate(90);
				matrix.postScale(1, -1);
				break;
		}
		return matrix;
	}
}
