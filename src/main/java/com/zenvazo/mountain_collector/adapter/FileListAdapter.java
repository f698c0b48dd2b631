/*
 * Binds FileInfo entries to the rows of a file selection list. Each row shows the file name, the
 * directory name and a folder or file icon. The list is swapped by reference through
 * updateFileList, which then tells the view to redraw.
 */
package com.zenvazo.mountain_collector.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvazo.mountain_collector.R;
import com.zenvazo.mountain_collector.model.FileInfo;

import java.util.List;

/**
 * ファイル選択画面に表示するファイルに関する処理.<br><br>
 *
 * リストの各コンテンツの割り当てを行う.<br><br>
 * 
 */
public class FileListAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater layoutInflater;
    private List<FileInfo> fileList;

    /**
     * コンストラクタ
     *
     * @param context : アプリケーションのコンテキスト
     * @param fileList : 表示するファイル一覧
     */
    public FileListAdapter(Context context, List<FileInfo> fileList) {
        this.context = context;
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.fileList = fileList;
    }

    @Override
    public int getCount() {
        return fileList.size();
    }

    @Override
    public Object getItem(int position) {
        return fileList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids come from each FileInfo's own getId, not from the list position.
        return fileList.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (null == convertView) {
            convertView = layoutInflater.inflate(R.layout.list_file, parent, false);
        }
        // A new holder is built on every bind, so recycled rows repeat all three view lookups.
        ViewHolder holder = new ViewHolder(convertView);

        FileInfo fileInfo = fileList.get(position);

        // Both texts are set on every bind so that a recycled row never keeps old names. A file
        // type of 1 selects the folder icon, and any other value selects the file icon.
        holder.fileName.setText(fileInfo.getFileName());
        holder.dirName.setText(fileInfo.getDirName());

        // ファイルの種類に応じてファイルの種類のアイコンを変更する
        if (fileInfo.getFileType() == 1) {
            // 種類がディレクトリの場合
            holder.imageFile.setImageResource(R.drawable.icon_folder);
        } else {
            // A recycled row may still show the folder icon.
            holder.imageFile.setImageResource(R.drawable.icon_file);
        }

        return convertView;
    }

    /**
     * ファイルリストの設定
     *
     * @param fileList : 表示するファイルリスト
     */
    public void setFileList(List<FileInfo> fileList) {
        // Only the reference is replaced. Call updateFileList instead to also redraw the list.
        this.fileList = fileList;
    }

    /**
     * ファイルリストの更新 (画面表示)
     *
     * @param fileList : 表示するファイルリスト
     */
    public void updateFileList(List<FileInfo> fileList) {
        setFileList(fileList);
        notifyDataSetChanged();
    }

    private class ViewHolder {
        TextView fileName;
        TextView dirName;
        ImageView imageFile;

        public ViewHolder(View convertView) {
            fileName = (TextView)convertView.findViewById(R.id.text_file_name);
            dirName = (TextView)convertView.findViewById(R.id.text_dir_name);
            imageFile = (ImageView)convertView.findViewById(R.id.imageFile);
        }
    }
}
