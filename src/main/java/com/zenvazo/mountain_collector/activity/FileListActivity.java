/*
 * Searches all of external storage for files whose names end with a given extension, and returns
 * the tapped file's full path to the caller. updateData shows a cancellable spinner, walks the
 * folder tree breadth-first on a background thread, and then fills the list on the UI thread. If
 * nothing matched, it shows a toast and closes. Cancelling the spinner sets the volatile mCancel
 * flag, which the walk checks after each entry; the walk then returns null and the activity
 * finishes without a result. The title and extension come from the launching intent's extras.
 */
package com.zenvazo.mountain_collector.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.zenvazo.mountain_collector.R;
import com.zenvazo.mountain_collector.adapter.FileListAdapter;
import com.zenvazo.mountain_collector.model.FileInfo;
import com.zenvazo.mountain_collector.util.FlurryLogger;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 *
 * ファイルリスト表示Activity
 *
 */
public class FileListActivity extends AppCompatActivity implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
    /**
     * Optional toolbar title read by getTitleName.
     */
    public static final String EXTRA_TITLE = "title";
    /**
     * Suffix the search matches, compared without regard to case.
     */
    public static final String EXTRA_FILE_EXT = "ext";
    /**
     * Result extra carrying the selected file's directory and name joined with "/".
     */
    public static final String EXTRA_FILE_PATH = "path";

    private Context context;

    /** キャンセルを意味するフラグ */
    private volatile boolean mCancel;

    /*------------------------------------------------------------------------*/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_file_list);

        context = this;
        // A new activity starts uncancelled before its search thread is started.
        mCancel = false;

        initView();
        updateData(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        FlurryLogger.logEvent(getClass().getSimpleName() + " onResume");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home: {
                this.finish();
                break;
            }
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        final FileListAdapter adapter = (FileListAdapter)((ListView)parent).getAdapter();

        final FileInfo fileInfo = (FileInfo)adapter.getItem(position);

        final Intent data = new Intent();
        // dirName holds the containing folder, so the full path is rebuilt here; for example,
        // dirName "dir" and name "a.txt" give "dir/a.txt".
        String filePath = fileInfo.getDirName() + "/" + fileInfo.getFileName();
        FlurryLogger.logEvent(getClass().getSimpleName() + " onClickItem " + filePath);
        data.putExtra(EXTRA_FILE_PATH, filePath);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Returning false leaves long presses unconsumed.
        return false;
    }

    /*------------------------------------------------------------------------*/
    private void initView() {
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        final ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        // title
        String title = getTitleName();
        if (title != null) {
            actionBar.setTitle(title);
        }

        ListView listView = (ListView)findViewById(R.id.list_file);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
    }

    private void updateData(final Activity activity) {
        // The dialog is shown before the thread starts, so the user can cancel while the search
        // runs.
        final ProgressDialog dialog = showProgressDialog();

        // 別スレッド
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<FileInfo> fileList = getFileList(getFileExt());
                // Null means the user cancelled. The activity closes without setting a result, and
                // the dialog has already been cancelled.
                if (fileList == null) {
                    // キャンセル
                    finish();
                    return;
                }
                // メインスレッド
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        final ListView listView = (ListView) findViewById(R.id.list_file);
                        FileListAdapter adapter = (FileListAdapter) listView.getAdapter();
                        if (adapter == null) {
                            adapter = new FileListAdapter(activity, fileList);
                            listView.setAdapter(adapter);
                        }

                        adapter.updateFileList(fileList);

                        // The dialog stays up until the list has been filled.
                        dialog.dismiss();

                        // ファイルが１ファイルも無った場合
                        if (adapter.getCount() == 0) {
                            Toast.makeText(FileListActivity.this, getResources().getString(R.string.text_dialog_no_file), Toast.LENGTH_SHORT).show();
                            finish();
                            return;
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * タイトルを取得
     * @return タイトル
     */
    private String getTitleName() {
        final Bundle bundle = getIntent().getExtras();
        return (String) bundle.get(EXTRA_TITLE);
    }

    /**
     * ファイル拡張子を取得
     * @return ファイル拡張子
     */
    private String getFileExt() {
        final Bundle bundle = getIntent().getExtras();
        return (String) bundle.get(EXTRA_FILE_EXT);
    }

    /**
     * ファイルを探す
     */
    private List<FileInfo> getFileList(String ext) {
        final List<FileInfo> resultList = new ArrayList<>();
        ArrayList<String> folders = new ArrayList<>();

        final File sdCard = Environment.getExternalStorageDirectory();
        // folders works as a queue: the loop below appends subfolders as it walks, so its size
        // grows until every reachable folder has been visited.
        folders.add(sdCard.getPath());

        for (int i = 0; i < folders.size(); i ++) {
            File f = new File(folders.get(i));
            String[] list = f.list();
            // 隠しファイルは探さない
            if (f.getName().startsWith(".")) {
                continue;
            }
            try {
                // If list is null because the folder cannot be listed, the loop throws, the
                // exception is printed, and the walk moves on to the next queued folder.
                for (int j = 0; j < list.length; j++) {
                    File file = new File(f.getPath() + "/" + list[j]);

                    // ディレクトリ
                    if (file.isDirectory()) {
                        folders.add(f.getPath() + "/" + list[j]);
                    }
                    // ファイル
                    else if(file.getName().toLowerCase().endsWith(ext.toLowerCase())) {
                        FileInfo fileInfo = new FileInfo();
                        fileInfo.setFileName(file.getName());
                        // Stores the containing folder, not the file's own path; onItemClick joins
                        // the two.
                        fileInfo.setDirName(f.getPath());
                        resultList.add(fileInfo);
                    }

                    // Checked once per entry, so a cancel takes effect at the next file or folder
                    // examined and discards everything found so far.
                    if (mCancel == true) {
                        return null;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // ソート
        List<FileInfo> sortResultList = sortFileList(resultList);

        return sortResultList;
    }

    /**
     * ファイルリストを名前で降順ソート
     * @param fileInfo ファイルリスト
     * @return ソート後
     */
    private List<FileInfo> sortFileList(List<FileInfo> fileInfo) {
        Comparator<FileInfo> comparator = new Comparator<FileInfo>() {
            @Override
            public int compare(FileInfo fileInfo1, FileInfo fileInfo2) {
                final String name1 = fileInfo1.getFileName();
                final String name2 = fileInfo2.getFileName();

                if (name1 != null && name2 != null) {
                    // The reversed arguments give descending order, so "b.txt" comes before
                    // "a.txt". A null name makes the two rows compare as equal.
                    return name2.compareTo(name1);
                }
                return 0;
            }
        };

        Collections.sort(fileInfo, comparator);

        return fileInfo;
    }

    /**
     * ダイアログ表示
     */
    private ProgressDialog showProgressDialog() {
        final ProgressDialog dialog = new ProgressDialog(this);
        dialog.setMessage(getResources().getString(R.string.text_dialog_file_search));
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setCanceledOnTouchOutside(false);
        // A back press cancels the dialog and triggers the listener below, while touches outside
        // the dialog do not.
        dialog.setCancelable(true);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                mCancel = true;
            }
        });

        dialog.show();
        return dialog;
    }
}
