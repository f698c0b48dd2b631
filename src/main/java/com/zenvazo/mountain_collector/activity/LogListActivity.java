/*
 * Lists mountain logs from MountainCollectorDatabase; it shows one mountain's logs when a Mountain
 * arrives under EXTRA_MOUNTAIN, and every log otherwise. The list is reloaded on a worker thread
 * in each onResume and after every change, and the ListView's adapter is created on the first load
 * and then reused. A tap opens LogActivity. A long press offers deletion for any log, and also a
 * date edit for manual logs. Each change shows a Snackbar whose undo action writes the previous
 * values back and reloads the list.
 */
package com.zenvazo.mountain_collector.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;
import com.zenvazo.mountain_collector.MountainCollector;
import com.zenvazo.mountain_collector.MountainCollectorDatabase;
import com.zenvazo.mountain_collector.R;
import com.zenvazo.mountain_collector.adapter.LogListAdapter;
import com.zenvazo.mountain_collector.model.Log;
import com.zenvazo.mountain_collector.model.Mountain;
import com.zenvazo.mountain_collector.util.FlurryLogger;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class LogListActivity extends AppCompatActivity implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    /**
     * start writes this key and getMountain reads it; when it is missing, the list falls back to
     * all logs.
     */
    public static final String EXTRA_MOUNTAIN = "mountain";   // 選択されたMountainオブジェクト

    private Context context;

    /**
     * The intent is launched with a scene-transition animation built from the calling activity.
     */
    public static void start(final Activity activity, final Mountain mountain) {
        Intent intent = new Intent(activity, LogListActivity.class);
        intent.putExtra(EXTRA_MOUNTAIN, mountain);
        ActivityCompat.startActivity(activity, intent,
                ActivityOptionsCompat.makeSceneTransitionAnimation(activity).toBundle());
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_log_list);
        // The activity itself is stored, not the application context, because the long-press
        // handler casts this field to Activity to find views and build dialogs.
        context = this;
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();

        FlurryLogger.logEvent(getClass().getSimpleName() + " onResume");

        // Reloading here means changes made in LogActivity show up when the user comes back.
        updateData(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        // The adapter is taken from the clicked parent so that the position resolves to that row's
        // Log.
        LogListAdapter adapter = (LogListAdapter) ((ListView) parent).getAdapter();
        Log log = (Log) adapter.getItem(position);
        FlurryLogger.logEvent(getClass().getSimpleName() + " onClickItem " + log.getMountainName());

        LogActivity.start(this, log);
    }


    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
        // 長押しした場所がどのItemであるか判断したいのでListViewのAdapterを取得する必要がある
        final LogListAdapter adapter = (LogListAdapter) ((ListView) parent).getAdapter();
        final Log log = (Log) adapter.getItem(position);

        FlurryLogger.logEvent(getClass().getSimpleName() + " onClickItemLong " + log.getMountainName());

        final Activity activity = (Activity)context;
        // The mountain is looked up by the log's mountain id only to build the Snackbar text in
        // the user's language.
        final MountainCollectorDatabase db         = ((MountainCollector) getApplication()).getMountainCollectorDatabase();
        final Mountain mountain = db.getMountain(log.getMountainId());

        // ログの削除
        DialogInterface.OnClickListener listener1 = new DialogInterface.OnClickListener(){
            @Override
            public void onClick(final DialogInterface dialog,final int which) {
                FlurryLogger.logEvent(getClass().getSimpleName() + " onClickDialog DeleteLog Ok " + log.getMountainName());

                // The memo is kept for undo. As in deleteLogMemo, a log with a GPX name has its
                // memo under that name; getMemoLog answers NOT_MEMO_LOG when there is none.
                final String memo = log.getGpxName() != null ? db.getMemoLog(log.getGpxName()) : db.getMemoLog(log.getId());
                // memo and hadMemo are captured before anything is deleted, because the undo
                // listener runs after the rows are gone and needs the old text.
                final boolean hadMemo = memo != LogMemoActivity.NOT_MEMO_LOG;

                // mountainLogの削除
                db.deleteLog(log.getId());

                // logMemeの削除
                db.deleteLogMemo(log);

                // 画面上からも削除しなくてはいけない
                // スナックバー表示
                String str;
                if (Locale.getDefault().getLanguage() != Locale.JAPANESE.getLanguage()) {
                    str = getResources().getString(R.string.text_snackbar_log_delete) + mountain.getEnglish();
                }else{
                    str = mountain.getName1() + getResources().getString(R.string.text_snackbar_log_delete);
                }

                // The Snackbar is anchored to the R.id.root view of the layout.
                final Snackbar snackbar = Snackbar.make(activity.findViewById(R.id.root), str, Snackbar.LENGTH_LONG);
                snackbar.setAction(getResources().getString(R.string.text_snackbar_undo), new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        FlurryLogger.logEvent(getClass().getSimpleName() + " onClickSnackbar DeleteLog Cancel " + log.getMountainName());

                        ((MountainCollector) getApplication()).getMountainCollectorDatabase().insertLog(log.getId(),log.getMountainId(),log.getDateTime(),log.getLatitude(),log.getLongitude()
                                ,log.getType(),log.getStartTime(),log.getTime(),log.getDistance(),log.getHighestElevation(), log.getLowestElevation(), log.getGpxName());
                        // A GPX memo that other logs still share was not deleted.
                        if (hadMemo && !db.checkMemoLog(log.getId(), log.getGpxName())) {
                            // The memo is restored under the same key it was read from: the GPX
                            // name when the log has one, and the log id otherwise. The log is
                            // re-inserted with its original id, so an id-keyed memo matches it
                            // again.
                            if (log.getGpxName() != null) db.insertMemoLog(log.getGpxName(), memo);
                            else db.insertMemoLog(log.getId(), memo);
                        }
                        // After undo, the list is reloaded so the restored row reappears.
                        updateData(activity);
                    }
                });
                snackbar.setActionTextColor(ContextCompat.getColor(activity, R.color.colorAccent));
                snackbar.getView().setBackgroundColor(ContextCompat.getColor(activity, R.color.colorSubWindow));
                snackbar.show();

                // This reload runs right away, so the deleted row disappears while the Snackbar is
                // still offering undo.
                updateData(activity);
            }
        };

        // Only manual logs get the neutral Edit button; other types get a delete-only dialog.
        if(log.getType() == Log.Type.manual.ordinal()) {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.text_dialog_title_edit_log)
                    .setPositiveButton(R.string.text_dialog_button_delete_log, listener1)
                    .setNegativeButton(R.string.text_dialog_button_negative, null)

                    .setNeutralButton(R.string.text_dialog_button_edit_log, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // 登頂日の修正

                            FlurryLogger.logEvent(getClass().getSimpleName() + " onClickDialog DeleteLog Edit " + log.getMountainName());

                            // 年月日
                            DialogInterface.OnClickListener listenerDate;
                            listenerDate = new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog2, int which2) {
                                    // which2は選択されたButtonのIDが格納されている

                                    if ((which2 == DialogInterface.BUTTON_POSITIVE)
                                            || (which2 == DialogInterface.BUTTON_NEGATIVE)) {

                                        // Both the positive (OK) and negative (unknown) buttons
                                        // write a date. The neutral button also reaches this
                                        // listener, but it is skipped and acts as cancel.
                                        FlurryLogger.logEvent(getClass().getSimpleName() + " onClickDialog Calendar Ok " + log.getMountainName());

                                        long date = 0;
                                        // OK stores local midnight of the picked day. cal.set does
                                        // not clear milliseconds left from getInstance, so they
                                        // are subtracted: a set time of 00:00:00.437 minus 437
                                        // gives 00:00:00.000.
                                        if (which2 == DialogInterface.BUTTON_POSITIVE) {
                                            DatePickerDialog pickerDialog = (DatePickerDialog) dialog2;
                                            DatePicker picker = pickerDialog.getDatePicker();
                                            Calendar cal = Calendar.getInstance();
                                            cal.set(picker.getYear(), picker.getMonth(), picker.getDayOfMonth(), 0, 0, 0);
                                            date = (cal.getTimeInMillis() - cal.get(Calendar.MILLISECOND));
                                        } else {
                                            date = 0;    // 不明に設定
                                        }

                                        // oDate is captured before editLogDate so that the undo
                                        // action can write the old value back.
                                        long oDate = log.getDateTime();

                                        ((MountainCollector) getApplication()).getMountainCollectorDatabase().editLogDate(log.getId(), date);

                                        // スナックバー表示
                                        String str;
                                        if (Locale.getDefault().getLanguage() != Locale.JAPANESE.getLanguage()) {
                                            str = getResources().getString(R.string.text_snackbar_log_edit) + mountain.getEnglish();
                                        }else{
                                            str = mountain.getName1() + getResources().getString(R.string.text_snackbar_log_edit);
                                        }

                                        final Snackbar snackbar = Snackbar.make(activity.findViewById(R.id.root), str, Snackbar.LENGTH_LONG);
                                        snackbar.setAction(getResources().getString(R.string.text_snackbar_undo), new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                FlurryLogger.logEvent(getClass().getSimpleName() + " onClickSnackbar EditLog Cancel " + log.getMountainName());

                                                // 元の値に戻す
                                                ((MountainCollector) getApplication()).getMountainCollectorDatabase().editLogDate(log.getId(), oDate);
                                                // After undo, the list is reloaded so the row shows
                                                // the restored date.
                                                updateData(activity);
                                            }
                                        });
                                        snackbar.setActionTextColor(ContextCompat.getColor(activity, R.color.colorAccent));
                                        snackbar.getView().setBackgroundColor(ContextCompat.getColor(activity, R.color.colorSubWindow));
                                        snackbar.show();

                                        // This reload shows the new date while the Snackbar is
                                        // visible.
                                        updateData(activity);
                                    }
                                }
                            };

                            Calendar calendar = Calendar.getInstance();
                            calendar.setTimeInMillis(log.getDateTime());

                            // The picker starts on the log's current date; a log stored as unknown
                            // (0) starts at the epoch's date in the local zone. The picker's own
                            // listener is null because all three buttons are routed explicitly
                            // below.
                            DatePickerDialog datePickerDialog = new DatePickerDialog(activity,null,calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH),calendar.get(Calendar.DATE));
                            // All three buttons share listenerDate, which tells them apart by the
                            // button id it receives.
                            datePickerDialog.setButton(DialogInterface.BUTTON_POSITIVE,"OK", listenerDate);
                            datePickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE,getResources().getString(R.string.unit_unknown), listenerDate);
                            datePickerDialog.setButton(DialogInterface.BUTTON_NEUTRAL,getResources().getString(R.string.text_dialog_button_negative), listenerDate);
                            datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());    // 今日までに制限
                            datePickerDialog.show();
                        }
                    })

                    .show();
        }else{
            new AlertDialog.Builder(this)
                    .setTitle(R.string.text_dialog_title_delete_log)
                    .setPositiveButton(R.string.text_dialog_button_delete_log, listener1)
                    .setNegativeButton(R.string.text_dialog_button_negative, null)
                    .show();
        }
        // Returning true consumes the long press, so the item click does not also open
        // LogActivity.
        return true;
    }

    /**
     * The activity registers itself as both the click and the long-click listener of the list.
     */
    private void initView() {
        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        ListView listLog = (ListView) findViewById(R.id.list_log);
        listLog.setOnItemClickListener(this);
        listLog.setOnItemLongClickListener(this);
    }

    /**
     * The database query runs off the main thread, and only the ListView update runs on the UI
     * thread. It is called from onResume and from every delete, edit and undo handler.
     */
    private void updateData(final Activity activity) {
        // ログの更新
        new Thread(new Runnable() {
            @Override
            public void run() {
                Mountain mountain = getMountain();
                final List<Log> logList;
                if(mountain == null) {
                    logList = ((MountainCollector) getApplication()).getMountainCollectorDatabase().getLogList();
                }else {
                    logList = ((MountainCollector) getApplication()).getMountainCollectorDatabase().getLogList(mountain.getId());
                }

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ListView listView = (ListView) findViewById(R.id.list_log);
                        LogListAdapter adapter = (LogListAdapter) listView.getAdapter();
                        // The first load creates and sets the adapter; later loads reuse it and
                        // only hand it the new list through updateLogList.
                        if (adapter == null) {
                            adapter = new LogListAdapter(activity, logList);
                            listView.setAdapter(adapter);
                        }
                        adapter.updateLogList(logList);
                    }
                });
            }
        }).start();
    }

    /**
     * Returns null when the intent has no extras or no EXTRA_MOUNTAIN entry, and updateData then
     * loads every log.
     */
    private Mountain getMountain() {
        if (getIntent().getExtras() != null) {
            return (Mountain) getIntent().getExtras().get(EXTRA_MOUNTAIN);
        }
        return null;
    }
}
