/*
 * Binds each Collection to a list row. A row shows the localized name, a "(reached/total)"
 * progress text and a medal chosen from the share of summits reached. Tapping the medal area shows
 * a toast that explains the medal. The list is held by reference and replaced through
 * updateCollectionList, which also tells the view to redraw.
 */
package com.zenvazo.mountain_collector.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvazo.mountain_collector.R;
import com.zenvazo.mountain_collector.model.Collection;

import java.util.List;
import java.util.Locale;

/**
 * コレクション画面の各リストに表示するコレクションリスト用アダプタクラス.<br>
 * 現在登録されているコレクションの一覧を表示する.<br><br>
 *
 * コレクションリストの各コンテンツの割り当てを行う.<br>
 * 制覇率に応じたメダルの表示も行う.<br><br>
 *
 */
public class CollectionListAdapter extends BaseAdapter {

    /**
     * Used to load medal bitmaps and hint strings, and to show the toast.
     */
    private Context context;
    private LayoutInflater layoutInflater;
    private List<Collection> collectionList;

    /**
     * コンストラクタ
     *
     * @param context : アプリケーションのコンテキスト
     * @param collectionList : 表示するコレクションの一覧
     */
    public CollectionListAdapter(Context context, List<Collection> collectionList) {
        this.context = context;
        layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.collectionList = collectionList;
    }

    @Override
    public int getCount() {
        return collectionList.size();
    }

    @Override
    public Object getItem(int position) {
        return collectionList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids come from each collection's own id, not from the list position.
        return collectionList.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (null == convertView) {
            convertView = layoutInflater.inflate(R.layout.list_collection, parent, false);
        }
        // A new holder is built on every bind, so recycled rows repeat all four findViewById
        // lookups.
        ViewHolder holder = new ViewHolder(convertView);

        Collection collection = collectionList.get(position);
        int currentCount = collection.getReachSummitCount();
        int maxCount = collection.getMountainCount();
        // Computed in float, so integer division does not truncate. Worked examples: 3 of 10 gives
        // 30.0 (bronze), 5 of 10 gives 50.0 (silver), and 10 of 10 gives 100.0 (gold).
        float per = (float) currentCount / maxCount * 100.0f;
        String progressStr = "(" + currentCount + "/" + maxCount + ")";

        Bitmap medal = null;
        final String medalHint;

        // メダルのイメージをセット
        if (currentCount == 0) {
            // Zero reached shows no medal whatever the total. This test comes first, so the ratio
            // is used only when at least one summit is reached.
            medal = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_medal_none_144dp);
            medalHint = context.getResources().getString(R.string.text_collection_medal_none_hint);
        } else {
            if (per < 50.0f) {
                medal = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_medal_bronze_144dp);
                medalHint = context.getResources().getString(R.string.text_collection_medal_bronze_hint);
            } else if (per < 100.0f) {
                medal = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_medal_silver_144dp);
                medalHint = context.getResources().getString(R.string.text_collection_medal_silver_hint);
            } else {
                medal = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_medal_gold_144dp);
                medalHint = context.getResources().getString(R.string.text_collection_medal_gold_hint);
            }
        }

        // Each bind decodes a fresh bitmap from resources, so every row gets a new bitmap.
        holder.medal.setImageBitmap(medal);

        // メダルのクリックリスナの設定
        holder.container.setOnClickListener(new View.OnClickListener() {
            // medalHint is final so this listener can capture it. Each bind replaces the listener
            // on a recycled container, so the toast always matches the current row.
            @Override
            public void onClick(View view) {
                Toast.makeText(context, medalHint, Toast.LENGTH_SHORT).show();
            }
        });

        // 言語情報の取得
        String language = Locale.getDefault().getLanguage();

        // 言語に応じたコレクション名の設定
        if (language != Locale.JAPANESE.getLanguage()) {
            holder.name.setText(collection.getEnglish());
        } else {
            // デフォルト (日本語)
            holder.name.setText(collection.getName());
        }
        // The progress text is built above, for example "(3/10)".
        holder.progress.setText(progressStr);

        return convertView;
    }

    /**
     * コレクションリストの設定
     *
     * @param collection : 表示するコレクションリスト
     */
    public void setCollectionList(List<Collection> collection) {
        // Only the reference is replaced; the list is not copied. The view does not refresh until
        // notifyDataSetChanged runs, which updateCollectionList does.
        collectionList = collection;
    }

    /**
     * コレクションリストの更新 (画面表示)
     *
     * @param collection : 表示するコレクションリスト
     */
    public void updateCollectionList(List<Collection> collection) {
        setCollectionList(collection);
        notifyDataSetChanged();
    }

    /**
     * Looks up the medal container, medal image, name and progress views of one row.
     */
    private class ViewHolder {
        TextView name;
        TextView progress;
        ImageView medal;
        FrameLayout container;

        public ViewHolder(View convertView) {
            container = (FrameLayout)convertView.findViewById(R.id.container_medal);
            medal = (ImageView)convertView.findViewById(R.id.medal);
            name = (TextView)convertView.findViewById(R.id.text_name);
            progress = (TextView)convertView.findViewById(R.id.text_progress);
        }
    }
}
