/*
 * Converts longitude and latitude to Web Mercator tile indices and back, and serves 256-pixel map
 * tiles from a cache on external storage, falling back to a remote tile URL. getTilePath is the
 * lookup path: it tries the cached file first, then at zoom 17 a tile cut from the cached zoom-16
 * parent, and otherwise returns the network URL. downloadTile fills the cache through
 * downloadStream. getTileDir, getTileFile and getTileUrl apply the same locale rule, so the
 * directory created, the file written and the file looked up agree. Size and removal work on the
 * whole cache root.
 */
package com.zenvazo.mountain_collector;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Environment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

public class MapTileManager {
    private static final String TILE_URL =
            "https://cyberjapandata.gsi.go.jp/xyz/std/";
    private static final String TILE_URL_ENGLISH =
            "https://cyberjapandata.gsi.go.jp/xyz/english/";

    /**
     * TILE_ROOT_PATH is the parent of both style directories, so size and removal cover standard
     * and English tiles together.
     */
    private static final String TILE_ROOT_PATH = "/com.zenvazo/cyberjapandata.gsi.go.jp/";
    private static final String TILE_PATH = "/com.zenvazo/cyberjapandata.gsi.go.jp/xyz/std/";
    private static final String TILE_PATH_ENGLISH = "/com.zenvazo/cyberjapandata.gsi.go.jp/xyz/english/";

    /**
     * d is half the world width in pixels at zoom z (256 * 2^z / 2). lon is mapped linearly onto
     * 0..2d, rounded by +0.5 and divided by 256 to get the tile column. Example z=1: d=256, so
     * lon=0 gives 256.5/256, column 1, and lon=-180 gives 0.5/256, column 0.
     */
    public int LonToX(double lon, int z) {
        double d = Math.pow(2, z + 7);
        return (int) ((d + lon * (2 * d / 360) + 0.5) / 256);
    }

    public int LatToY(double lat, int z) {
        double d = Math.pow(2, z + 7);
        lat = lat * Math.PI / 180;
        // Mercator y grows without bound at the poles, so sin(lat) is clamped to ±0.9999 to keep
        // the log finite.
        double d2 = Math.min(Math.max(Math.sin(lat), -0.9999), 0.9999);
        // The half-log term is the Mercator y in radians. It is scaled by d/π pixels per radian
        // and subtracted from the equator row d. At lat=0 the term is 0, so z=1 gives 256.5/256,
        // row 1.
        return (int)((d - 0.5 * Math.log((1 + d2) / (1 - d2)) * (2 * d / (2 * Math.PI)) + 0.5) / 256);
    }

    /**
     * Returns the longitude of the tile's west edge, without LonToX's rounding. Example x=1, z=1:
     * 0.5*360-180 = 0.
     */
    public double XToLon(int x, int z) {
        return x / Math.pow(2, z) * 360 - 180;
    }

    /**
     * Returns the latitude of the tile's north edge by inverting the Mercator formula: the tile's
     * fraction from the top becomes e^(2y), and (d-1)/(d+1) recovers sin(lat). Example y=1, z=1:
     * d=1, so the latitude is 0.
     */
    public double YToLat(int y, int z) {
        double d = Math.pow(Math.E, ((0.5 - y / Math.pow(2, z)) * 4 * Math.PI));
        return Math.asin((d - 1) / (d + 1)) * 180 / Math.PI;
    }

    /**
     * dist is multiplied by a fixed factor and added to lon as degrees before the column lookup,
     * so negative dist moves west.
     */
    public int LonDistanceToX(double lon, int dist, int z) {
        double d = dist * 0.010966404f;
        return LonToX(lon + d, z);
    }

    /**
     * Same scheme as LonDistanceToX with its own factor, added to lat, so positive dist moves
     * north.
     */
    public int LatDistanceToY(double lat, int dist, int z) {
        double d = dist * 0.009013373f;
        return LatToY(lat + d, z);
    }

    public String getTilePath(final int x, final int y, final int z) {
        String url = this.getTileUrl(x, y, z);
        if (this.checkTileFile(x, y, z)) {
            url = "file://" + this.getTileFile(x, y, z);
        } else if (z == 17 && this.checkTileFile(x / 2, y / 2, z - 1)) {
            if (this.createTileStoL(x, y, z)) {
                url = "file://" + this.getTileFile(x, y, z);
            }
        }
        return url;
    }

    /**
     * Only existence is checked, so a file of any length counts as cached. This is why
     * downloadTile deletes failed downloads.
     */
    public boolean checkTileFile(final int x, final int y, final int z) {
        boolean retval = true;
        final File file = new File(this.getTileFile(x, y, z));
        if (!file.exists()) {
            retval = false;
        }
        return retval;
    }

    public boolean removeTileData() {
        boolean removed = true;
        String filePath = Environment.getExternalStorageDirectory() + MapTileManager.TILE_ROOT_PATH;
        Runtime runtime = Runtime.getRuntime();
        String cmd = "rm -R " + filePath;
        try {
            // exec starts the shell command without waiting for it, so true only means the process
            // could be launched.
            runtime.exec(cmd);
        } catch (IOException e) {
            e.printStackTrace();
            removed = false;
        }
        return removed;
    }

    public long getTileDataSize() {
        long result = 0;
        String filePath = Environment.getExternalStorageDirectory() + MapTileManager.TILE_ROOT_PATH;
        try {
            // Any exception leaves the result at 0, as does a missing root.
            result = getFileSize(new File(filePath));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * A missing path is neither a directory nor sized, so it yields 0. A null from listFiles, such
     * as for an unreadable directory, also adds 0.
     */
    private long getFileSize(File f) throws IOException {
        long size = 0;
        if (f == null) {
            return 0;
        }
        if (f.isDirectory()) {
            File[] flist = f.listFiles();
            if (flist != null) {
                for (int i = 0; i < flist.length; i++) {
                    size += getFileSize(flist[i]);
                }
            }
        } else {
            size = f.length();
        }
        return size;
    }

    /**
     * Must match the directory part of getTileFile, because downloadTile and createTileStoL create
     * this directory before writing the file into it.
     */
    private String getTileDir(final int x, final int y, final int z) {
        final Locale locale = Locale.getDefault();
        String dir = Environment.getExternalStorageDirectory()
                + MapTileManager.TILE_PATH
                + z;
        // Outside the Japan default locale, zoom levels 5 to 11 use the English style under its
        // own directory. All other zooms use the standard style.
        if (!Locale.JAPAN.equals(locale)) {
            if (z >= 5 && z <= 11) {
                dir = Environment.getExternalStorageDirectory()
                        + TILE_PATH_ENGLISH
                        + z;
            }
        }
        return dir;
    }

    private String getTileFile(final int x, final int y, final int z) {
        final Locale locale = Locale.getDefault();
        // Cache files sit flat in each zoom directory as x_y.png, unlike the z/x/y.png layout of
        // the URL.
        String file = Environment.getExternalStorageDirectory()
                + MapTileManager.TILE_PATH
                + z + "/" + x + "_" + y + ".png";
        if (!Locale.JAPAN.equals(locale)) {
            if (z >= 5 && z <= 11) {
                file = Environment.getExternalStorageDirectory()
                        + TILE_PATH_ENGLISH
                        + z + "/" + x + "_" + y + ".png";
            }
        }
        return file;
    }

    private String getTileUrl(final int x, final int y, final int z) {
        final Locale locale = Locale.getDefault();
        String url = MapTileManager.TILE_URL + z + "/" + x + "/" + y + ".png";
        if (!Locale.JAPAN.equals(locale)) {
            if (z >= 5 && z <= 11) {
                url = MapTileManager.TILE_URL_ENGLISH + z + "/" + x + "/" + y + ".png";
            }
        }
        return url;
    }

    // 上位タイル作成(ズーム17/14/11/8のタイルを結合・縮小して作成)
    private boolean createTileLtoS(final int x, final int y, final int z) {
        // Builds a lower-zoom tile by drawing a tile_cnt×tile_cnt block of cached tiles from zoom
        // 17, 14, 11 or 8 onto one canvas, then shrinking it to 256 pixels. Example z=15: source
        // zoom 17, tiles 4x..4x+3 by 4y..4y+3, giving a 1024-pixel canvas shrunk by 4. For zooms
        // 17, 14, 11 and 8, and any zoom outside 5..17, tile_cnt stays 1 and the same tile is
        // redrawn.
        final int tile_size = 256;
        int sx = x;
        int sy = y;
        int sz = z;
        int tile_cnt = 1;
        switch (z) {
            case 17:
                break;
            case 16:
                tile_cnt = 2;
                sx = 2 * x;
                sy = 2 * y;
                sz = 17;
                break;
            case 15:
                tile_cnt = 4;
                sx = 4 * x;
                sy = 4 * y;
                sz = 17;
                break;
            case 14:
                break;
            case 13:
                tile_cnt = 2;
                sx = 2 * x;
                sy = 2 * y;
                sz = 14;
                break;
            case 12:
                tile_cnt = 4;
                sx = 4 * x;
                sy = 4 * y;
                sz = 14;
                break;
            case 11:
                break;
            case 10:
                tile_cnt = 2;
                sx = 2 * x;
                sy = 2 * y;
                sz = 11;
                break;
            case 9:
                tile_cnt = 4;
                sx = 4 * x;
                sy = 4 * y;
                sz = 11;
                break;
            case 8:
                break;
            case 7:
                tile_cnt = 2;
                sx = 2 * x;
                sy = 2 * y;
                sz = 8;
                break;
            case 6:
                tile_cnt = 4;
                sx = 4 * x;
                sy = 4 * y;
                sz = 8;
                break;
            case 5:
                tile_cnt = 8;
                sx = 8 * x;
                sy = 8 * y;
                sz = 8;
                break;
            default:
                break;
        }

        int size = tile_cnt * tile_size;
        Bitmap dst = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas cv = new Canvas(dst);
        for (int i = 0; i < tile_cnt; i++) {
            for (int j = 0; j < tile_cnt; j++) {
                final String file = this.getTileFile(sx + j, sy + i, sz);
                Bitmap src = BitmapFactory.decodeFile(file);
                // One missing source tile aborts the merge, so no partly blank tile is written.
                if (src == null) {
                    return false;
                }
                cv.drawBitmap(src, j * tile_size, i * tile_size, null);
            }
        }

        // filter=false scales without bilinear smoothing.
        dst = Bitmap.createScaledBitmap(dst, tile_size, tile_size, false);

        return this.createTileMakeFile(this.getTileFile(x, y, z), dst);
    }

    // 下位タイル作成(ズーム17(16-2), ズーム16(15-2))
    private boolean createTileStoL(final int x, final int y, final int z) {
        // Builds a higher-zoom tile by cropping one quarter of its cached parent and stretching it
        // to 256 pixels. Example z=17, x=5, y=8: the parent is (2, 4) at zoom 16 and ofs_x=1,
        // ofs_y=0, so the 128-pixel square (128,0)-(256,128) is enlarged. For other zooms
        // tile_scale stays 1 and the tile at the same coordinates is redrawn whole.
        final int tile_size = 256;
        int sx = x;
        int sy = y;
        int sz = z;
        int tile_scale = 1;
        int ofs_x = 0;
        int ofs_y = 0;
        // The target zoom directory may not exist when only the parent was cached, so it is
        // created before anything is drawn.
        final File file = new File(this.getTileDir(x, y, z));
        if (!file.exists() && !file.mkdirs()) {
            return false;
        }

        if (z == 17) {
            sx = x / 2;
            sy = y / 2;
            sz = 16;
            tile_scale = 2;
            ofs_x = x % 2;
            ofs_y = y % 2;
        } else if (z == 16) {
            sx = x / 2;
            sy = y / 2;
            sz = 15;
            tile_scale = 2;
            ofs_x = x % 2;
            ofs_y = y % 2;
        }
        final String sourceFile = this.getTileFile(sx, sy, sz);
        Bitmap src = BitmapFactory.decodeFile(sourceFile);
        if (src == null) {
            return false;
        }

        int part_size = tile_size / tile_scale;
        Rect srect = new Rect(ofs_x * part_size,
                ofs_y * part_size,
                (ofs_x + 1) * part_size,
                (ofs_y + 1) * part_size);
        Rect drect = new Rect(0, 0, tile_size, tile_size);
        Bitmap dst = Bitmap.createBitmap(tile_size, tile_size, Bitmap.Config.ARGB_8888);
        Canvas cv = new Canvas(dst);
        cv.drawBitmap(src, srect, drect, null);

        return this.createTileMakeFile(this.getTileFile(x, y, z), dst);
    }

    /**
     * Writes the bitmap as PNG to path. Returns false if the file can't be opened or closed, and
     * callers then keep the remote URL.
     */
    private boolean createTileMakeFile(final String path, final Bitmap dst) {
        try {
            final FileOutputStream fos = new FileOutputStream(new File(path));
            dst.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    // ダウンロード
    public boolean downloadTile(final int x, final int y, final int z) {
        final File file = new File(this.getTileDir(x, y, z));
        if (!file.exists()) {
            if (!file.mkdirs()) {
                return false;
            }
        }

        // The timeout is in milliseconds and applies separately to connecting and to reading.
        int size = this.downloadStream(this.getTileUrl(x, y, z), this.getTileFile(x, y, z), 100000);
        // A failed or empty download may leave a partial file. Deleting it stops checkTileFile
        // from treating it as a cached tile.
        if (size <= 0) {
            final File tileFile = new File(this.getTileFile(x, y, z));
            if (tileFile.exists()) {
                tileFile.delete();
            }
            return false;
        }
        return true;
    }

    /**
     * Streams the response body to path in 1 MiB chunks and returns the byte count. It returns 0
     * on any failure, including an error while closing. getInputStream throws for HTTP error
     * statuses, so those end in 0 before any output file is created.
     */
    private int downloadStream(final String uri, final String path, final int timeout) {
        int size = 0;
        URL url = null;
        HttpURLConnection http = null;
        InputStream is = null;
        FileOutputStream fos = null;
        byte[] buff = new byte[1048576];

        // ダウンロード
        try {
            url = new URL(uri);
            http = (HttpURLConnection) url.openConnection();
            http.setConnectTimeout(timeout);
            http.setReadTimeout(timeout);
            http.setDoInput(true);
            http.connect();
            is = http.getInputStream();
            if (is == null) {
                // Returning here still runs the finally blocks, which disconnect.
                return 0;
            }
            fos = new FileOutputStream(path);
            int n;
            while ((n = is.read(buff)) > 0) {
                fos.write(buff, 0, n);
                size += n;
            }
        } catch (IOException e) {
            e.printStackTrace();
            size = 0;
        } catch (OutOfMemoryError e) {
            // Running out of memory is reported as 0, like an I/O error, after garbage collection
            // is requested.
            e.printStackTrace();
            System.gc();
            size = 0;
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                size = 0;
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                System.gc();
                size = 0;
            } finally {
                if (http != null) {
                    http.disconnect();
                }
            }
        }

        return size;
    }
}
