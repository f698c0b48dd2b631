package com.zenvazo.mountain_collector.model;

/**
 * A map tile to download, by column x, row y and zoom z.
 */
public class TileInfo {
    private int x;
    private int y;
    private int z;
    private boolean download;

    public int getX(){ return x; }
    public int getY(){ return y; }
    public int getZ(){ return z; }
    public boolean getDownload(){ return download; }

    public void setX(int x){ this.x = x; }
    public void setY(int y){ this.y = y; }
    public void setZ(int z){ this.z = z; }
    public void setDownload(boolean download){ this.download = download; }
}
