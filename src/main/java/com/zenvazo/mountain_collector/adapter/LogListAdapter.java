/*
 * Binds Log entries (this project's Log model, not the Android logging class) to rows. A row shows
 * the mountain name in the default language, a date or date-time, and a TRACK or POINT type label.
 * The list is replaced by reference through updateLogList, which also tells the view to redraw.
 */
package com.zenvazo.mountain_collector.adapter;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenvazo.mountain_collector.R;
import com.zenvazo.mountain_collector.model.Log;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * ログリスト用アダプタクラス.<br>
 * 現在登録されているログの一覧を表示する.<br><br>
 *
 * ログリストの各コンテンツの割り当てを行う.<br><br>
 *
 */
public class LogListAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater layoutInflater;
    private List<Log> logList;

    /**
     * コンストラクタ
     *
     * @param context : アプリケーションのコンテキスト
     * @param logList : 表示するログの一覧
     */
    public LogListAdapter(Context context, List<Log> logList) {
        this.context = context;
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.logList = logList;
    }

    @Override
    public int getCount() {
        return logList.size();
    }

    @Override
    public Object getItem(int position) {
        return logList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids come from each log's own getId.
        return logList.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (null == convertView) {
            convertView = layoutInflater.inflate(R.layout.list_log, parent, false);
        }
        // A new holder is built on every bind, so recycled rows repeat all three view lookups.
        ViewHolder holder = new ViewHolder(convertView);

        Log log = logList.get(position);

        // 言語情報の取得
        String language = Locale.getDefault().getLanguage();

        // 言語に応じた山名の設定
        if (language != Locale.JAPANESE.getLanguage()) {
            holder.mountainName.setText(log.getMountainEnglish());
        } else {
            // デフォルト (日本語)
            holder.mountainName.setText(log.getMountainName());
        }

        // The calendar is filled from the log's stored millisecond time and is used only for
        // formatting.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(log.getDateTime());

        // 日時を設定
        if (log.getType() == Log.Type.manual.ordinal()) {
            // Only manual logs treat 0 as an unknown date, and they show the date without a time.
            // Other log types always use the date-time format, so a stored 0 formats as the epoch
            // start in the local time zone.
            if (log.getDateTime() == 0) {
                holder.dateTime.setText(context.getResources().getString(R.string.unit_unknown));
            } else {
                holder.dateTime.setText(DateFormat.format(context.getResources().getString(R.string.date_format), calendar));
            }
        } else {
            holder.dateTime.setText(DateFormat.format(context.getResources().getString(R.string.date_time_format), calendar));
        }

        // Gpxファイルに関しては種類を表示する
        if (log.getType() == Log.Type.gpx.ordinal()) {
            // Only the gpx type is labeled TRACK. Every other type, manual included, is labeled
            // POINT.
            holder.logType.setText(context.getResources().getString(R.string.label_log_type_TRACK));
        } else {
            holder.logType.setText(context.getResources().getString(R.string.label_log_type_POINT));
        }

        return convertView;
    }

    /**
     * ログリストの設定
     *
     * @param logList : 表示するログリスト
     */
    public void setLogList(List<Log> logList) {
        // Only the reference is replaced. Call updateLogList to also redraw the list.
        this.logList = logList;
    }

    /**
     * ログリストの更新 (画面表示)
     *
     * @param logList : 表示するログリスト
     */
    public void updateLogList(List<Log> logList) {
        setLogList(logList);
        notifyDataSetChanged();
    }

    private class ViewHolder {
        TextView mountainName;
        TextView dateTime;
        TextView logType;

        public ViewHolder(View convertView) {
            mountainName = (TextView)convertView.findViewById(R.id.text_mountain_name);
            dateTime = (TextView)convertView.findViewById(R.id.text_date_time);
            logType = (TextView)convertView.findViewById(R.id.label_log_type);
        }
    }
}
