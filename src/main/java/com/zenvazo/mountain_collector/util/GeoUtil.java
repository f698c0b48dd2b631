/*
 * Converts between map coordinates and six-digit secondary mesh codes, and steps from one mesh to
 * its neighbour. A code is made of four digits from the primary cell (latitude × 1.5 and longitude
 * − 100, both truncated), followed by a row digit and a column digit. Each cell is 1/12° of
 * latitude by 1/8° of longitude. The private convertMeshToLatLng turns codes back into corner
 * coordinates for both directions of conversion.
 */
package com.zenvazo.mountain_collector.util;

import com.google.android.gms.maps.model.LatLng;

public class GeoUtil {
	
	public static final int NORTH = 0;
	public static final int SOUTH = 1;
	public static final int EAST = 2;
	public static final int WEST = 3;
	
	public static int convertLatLngToSecondaryMeshCode(LatLng latLng) {
		int fstMeshCode = 0;
		int secMeshCode = 0;
		double lat = latLng.latitude;
		double lng = latLng.longitude;
		
		// Points outside the bounds, including points on them, give -1 instead of a code.
		if (lat <= 20 || lat >= 46) {
			return -1;
		}
		if (lng <= 122 || lng >= 154) {
			return -1;
		}
		
		// Worked example at 35.7, 139.7: 35.7 × 1.5 = 53.55 truncates to 53, and 39.7 truncates to
		// 39, so the primary part is 533900. The cell's southern edge is 35.333, so the row is
		// 0.367 / (1/12) = 4. The column is 0.7 / (1/8) = 5. The result is 533945.
		fstMeshCode = (int) (lat * 1.5) * 10000;
		fstMeshCode += (int) (lng - 100) * 100;
		
		int mainLat = (int) (lat * 1.5) * 100;
		int mainLng = (int) (lng - 100);
		double subLat = lat - convertMeshToLatLng(1, mainLat + mainLng).latitude;
		subLat %= 1;
		subLat /= 1F / 12F;
		int min = (int) (subLat); // 2次メッシュのY座標(0-7?)
		double subLng = lng - 100;
		subLng %= 1;
		subLng /= 1F / 8F;
		int max = (int) (subLng); // 2次メッシュのX座標(0-9?)
		
		secMeshCode += min * 10;
		secMeshCode += max;
		
		return fstMeshCode + secMeshCode;
	}
	
	public static LatLng[] convertSecondaryMeshCodeToLatLng(long meshCode) {
		LatLng[] corner = new LatLng[2];
		double southLat = 1F / 12F;
		double eastLong = 1F / 8F;
		corner[0] = convertMeshToLatLng(2, meshCode);
		// corner[0] is the cell's minimum latitude and longitude; corner[1] adds one cell in each
		// axis. For 533945 this gives 35.667, 139.625 and 35.75, 139.75.
		corner[1] = new LatLng(corner[0].latitude + southLat, corner[0].longitude + eastLong);
		return corner;
	}
	
	/**
	 * Crossing a primary-cell edge wraps the row or column digit and changes the primary part.
	 * Going north from row 7 subtracts 70 and adds 10000, which is +9930, so 533975 becomes
	 * 543905. East from column 7 is −7 + 100 = +93. West and south mirror these. An unknown
	 * direction returns 0.
	 */
	public static long getAdjacentSecondaryMeshCode(long meshCode, int direction) {
		long neighborCode = 0;
		switch (direction) {
			case NORTH:
				if (meshCode % 100 / 10 >= 7) {
					neighborCode = meshCode + 9930;
				} else {
					neighborCode = meshCode + 10;
				}
				break;
			case EAST:
				if (meshCode % 10 >= 7) {
					neighborCode = meshCode + 93;
				} else {
					neighborCode = meshCode + 1;
				}
				break;
			case WEST:
				if (meshCode % 10 == 0) {
					neighborCode = meshCode - 93;
				} else {
					neighborCode = meshCode - 1;
				}
				break;
			case SOUTH:
				if (meshCode % 100 / 10 == 0) {
					neighborCode = meshCode - 9930;
				} else {
					neighborCode = meshCode - 10;
				}
				break;
		}
		return neighborCode;
	}
	
	private static LatLng convertMeshToLatLng(int lv, long meshCode) {
		double lat = 0;
		double lng = 0;
		if (lv == 1) {
			// Integer division runs before the float division, so meshCode / 100 keeps only the
			// latitude part. For 5339, that is 53 / 1.5 = 35.333.
			lat = meshCode / 100 / 1.5F;
			lng = meshCode % 100 + 100;
		} else {
			lat = meshCode / 10000 / 1.5F;
			lat += meshCode % 100 / 10 * (1F / 12F);
			lng = meshCode % 10000 / 100;
			lng += meshCode % 10 * (1F / 8F);
			lng += 100;
		}
		return new LatLng(lat, lng);
	}
}
