/*
 * Binds Photo entries to album rows. Each row has a thumbnail view and a text block built from the
 * photo's EXIF date and GPS fields. Unlike the other adapters, it caches its ViewHolder in each
 * row's tag, so view lookups happen only when a row is first inflated.
 */
package com.zenvazo.mountain_collector.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenvazo.mountain_collector.R;
import com.zenvazo.mountain_collector.customview.CheckableLayout;
import com.zenvazo.mountain_collector.customview.ThumbnailView;
import com.zenvazo.mountain_collector.model.Photo;

import java.util.List;

/**
 * ログアルバム画面に表示するログ一覧画面に表示する各項目を実際に割り当てる処理.<br><br>
 *
 * 各リストの内容は以下.<br>
 * ・ログ画像<br>
 * ・処理状態<br>
 * ・テキスト情報<br><br>
 * 
 */
public class LogAlbumAdapter extends BaseAdapter {

    final private Context mContext;

    private List<Photo> mPhotoList;         // 画像一覧

    private LayoutInflater mInflater;

    private int updateCounter;
    private static int UPDATECOUNT = 2;

    /**
     * コンストラクタ
     *
     * @param context : アプリケーションのコンテキスト
     * @param list : アルバムから取得した画像情報のリスト
     */
    public LogAlbumAdapter(Context context, List<Photo> list) {
        mPhotoList = list;
        mContext = context;
        mInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() { return mPhotoList.size(); }

    /**
     * Returns the photo's file path, so a getItem result is a String, not a Photo.
     */
    @Override
    public Object getItem(int position) { return mPhotoList.get(position).getFilePath(); }

    /**
     * Every row reports the same id, 0.
     */
    @Override
    public long getItemId(int position) { return 0; }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        View row = convertView;
        // A fresh builder is made per bind, so text from a recycled row never carries over.
        StringBuilder builder = new StringBuilder();

        // A holder is created and stored as the tag only for newly inflated rows. Recycled rows
        // get theirs back through getTag.
        if (null == row) {
            row = mInflater.inflate(R.layout.list_log_album_content, parent, false);
            holder = new ViewHolder(row);
            row.setTag(holder);
        } else {
            holder = (ViewHolder)row.getTag();
        }

        // サムネイル表示
        holder.thumbnail.setPhotoID(mPhotoList.get(position));

        // 撮影日の表示
        if (mPhotoList.get(position).getExifInterface().getAttribute("DateTime") != null) {
            // Each EXIF field is appended only when present, and longitude and latitude are
            // prefixed with a newline. So a photo with only a date and a latitude gives "<date
            // label><DateTime>\n<latitude label><GPSLatitude>", and a photo without a date starts
            // with a blank line.
            builder.append(mContext.getString(R.string.text_label_log_album_date) +
                    mPhotoList.get(position).getExifInterface().getAttribute("DateTime"));
        }

        // 経度の表示
        if (mPhotoList.get(position).getExifInterface().getAttribute("GPSLongitude") != null) {
            builder.append("\n" + mContext.getString(R.string.text_label_log_album_longitude) +
                    mPhotoList.get(position).getExifInterface().getAttribute("GPSLongitude"));
        }

        // 緯度の表示
        if (mPhotoList.get(position).getExifInterface().getAttribute("GPSLatitude") != null) {
            builder.append("\n" + mContext.getString(R.string.text_label_log_album_latitude) +
                    mPhotoList.get(position).getExifInterface().getAttribute("GPSLatitude"));
        }

        // The text is whatever the builder holds, which is empty when none of the three EXIF
        // fields is present.
        holder.textView.setText(builder);

        return row;
    }

    /**
     * UIスレッドで処理を実行する
     *
     * @param runnable : 実行する処理
     */
    public void runOnUiThread(Runnable runnable) {
        ((Activity)mContext).runOnUiThread(runnable);
    }

    /**
     * リスト一覧を取得する
     *
     * @return ログ画像一覧
     */
    public List<Photo> getList() {
        // Returns the same list this adapter reads from, not a copy.
        return mPhotoList;
    }

    /**
     * Declared static, so it holds no reference to the adapter. It is stored as the row's tag.
     */
    public static class ViewHolder {
        public CheckableLayout checkable;
        public ThumbnailView thumbnail;
        public TextView textView;
        public ViewHolder(View view) {
            checkable = (CheckableLayout)view.findViewById(R.id.checkbale);
            thumbnail = (ThumbnailView)view.findViewById(R.id.thumbnail);
            textView = (TextView)view.findViewById(R.id.textView);
        }
    }
}
