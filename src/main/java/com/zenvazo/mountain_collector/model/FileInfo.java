/*
 * Holds an id, a file name, a directory name and a type flag for one entry that may be a file or a
 * folder, read and written through plain getters and setters.
 */
package com.zenvazo.mountain_collector.model;

/**
 * ファイル情報を格納するクラス.
 *
 * フォルダ、ファイル共通.
 */
public class FileInfo {

    /** ファイルタイプ：ファイル */
    public static final int TYPE_FILE = 0;
    /** ファイルタイプ：フォルダ */
    public static final int TYPE_FOLDER = 1;

    // 各フィールド変数
    private int id;                 //ID
    private String file;            //ファイル名
    private String dir;             //ディレクトリ名
    /**
     * Meant to hold TYPE_FILE or TYPE_FOLDER, but any int is accepted; when never set it stays 0,
     * which reads as TYPE_FILE.
     */
    private int type;               //ファイルタイプ

    /**
     * コンストラクタ.
     */
    public FileInfo() {
    }

    /**
     * Sets only id; the two names stay null and the type stays 0 until their setters run.
     */
    public FileInfo( int id ) { this.id = id; }

    /*
     * 各種データ取得用メソッド
     */
    public int getId(){  return id; }
    public String getFileName() {  return  file;  }
    public String getDirName(){ return dir; }
    public int getFileType(){ return type; }

    /*
     * 各種設定用メソッド
     */
    public void setFileName(String file) { this.file = file; }
    public void setDirName(String dir){ this.dir = dir; }
    public void setFileType(int type){ this.type = type; }
}
