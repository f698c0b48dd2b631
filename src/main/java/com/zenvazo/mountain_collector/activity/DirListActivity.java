/*
 * Lets the user browse folders on external storage and return the chosen one to the caller.
 * Browsing starts at the storage root. Each tap on a row moves mCurrentDirectory to that row's
 * path and calls updateData, which lists the subfolders on a background thread and then refreshes
 * the shared FileListAdapter on the UI thread. The listing puts a ".." entry for the parent first,
 * followed by the subfolders sorted by name. Pressing the floating button sends the current path
 * back as EXTRA_DIR_PATH with RESULT_OK.
 */
package com.zenvazo.mountain_collector.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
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
 * ディレクトリリスト表示Activity
 *
 */
public class DirListActivity extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * Intent extra read by getTitleName; when present it replaces the toolbar title.
     */
    public static final String EXTRA_TITLE = "title";
    /**
     * Result extra holding the absolute path of the folder shown when the button was pressed.
     */
    public static final String EXTRA_DIR_PATH = "path";

    /**
     * Folder being shown. onCreate and onItemClick write it on the UI thread, and both the
     * background listing and its UI-thread check read it.
     */
    private String mCurrentDirectory;

    private Context context;

    /*------------------------------------------------------------------------*/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_dir_list);

        context = this;

        final File sdCard = Environment.getExternalStorageDirectory();
        // Browsing starts at the external storage root, which also becomes the first subtitle.
        mCurrentDirectory = sdCard.getPath();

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
        // Rows store the full path in dirName, so tapping ".." moves to the parent and tapping any
        // other row moves into that subfolder.
        mCurrentDirectory = fileInfo.getDirName();
        updateData(this);
    }

    /*------------------------------------------------------------------------*/
    @Override
    public void onClick(View v) {
        // ViewのIDを取得する
        int id = v.getId();

        // Only the floating button is registered with this listener, in initView.
        if (id == R.id.fab) {
            onOkClick();
        }
    }

    /*------------------------------------------------------------------------*/
    private void initView() {
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        final ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        // FloatingActionButton
        final FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(this);

        // Dir title
        String title = getTitleName();
        if (title != null) {
            actionBar.setTitle(title);
        }

        // FileList
        final ListView listView = (ListView) findViewById(R.id.list_file);
        listView.setOnItemClickListener(this);
    }

    private void onOkClick() {
        final Intent data = new Intent();
        // Returns whatever folder is currently shown, even if its listing has not finished
        // loading.
        data.putExtra(EXTRA_DIR_PATH, mCurrentDirectory);

        FlurryLogger.logEvent(getClass().getSimpleName() + " onClick Ok " + mCurrentDirectory);

        setResult(Activity.RESULT_OK, data);
        finish();
    }

    private String getTitleName() {
        final Bundle bundle = getIntent().getExtras();
        // A missing title extra gives null, which leaves the default toolbar title in place.
        return (String) bundle.get(EXTRA_TITLE);
    }

    private void updateData(final Activity activity) {
        // The subtitle changes at once, before the listing arrives.
        getSupportActionBar().setSubtitle(mCurrentDirectory);

        // 別スレッド
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Captures the folder this run lists, so the UI-thread step can tell whether the
                // user has moved on.
                final String directory = mCurrentDirectory;
                final List<FileInfo> fileList = getDirList(directory);
                // メインスレッド
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A listing of a folder left meanwhile is dropped.
                        if (!directory.equals(mCurrentDirectory)) return;
                        final ListView listView = (ListView) findViewById(R.id.list_file);
                        FileListAdapter adapter = (FileListAdapter) listView.getAdapter();
                        // The first listing creates the adapter; later listings reuse it and only
                        // swap its data.
                        if (adapter == null) {
                            adapter = new FileListAdapter(activity, fileList);
                            listView.setAdapter(adapter);
                        }

                        adapter.updateFileList(fileList);
                    }
                });
            }
        }).start();
    }

    /**
     * 選択したディレクトリを元にディレクトリ設定を取得
     * @param dirPath 選択中のディレクトリパス
     * @return ディレクトリ情報
     */
    private List<FileInfo> getDirList(String dirPath) {
        final List<FileInfo> resultList = new ArrayList<>();
        ArrayList<String> folders = new ArrayList<>();

        File f = new File(dirPath);
        // list is null when the path cannot be listed. The loop then throws, the exception is
        // printed, and the result holds only the ".." row.
        String[] list = f.list();

        try {
            for (int i = 0; i < list.length; i++) {
                File file = new File(f.getPath() + "/" + list[i]);

                // ディレクトリ
                if (file.isDirectory()) {
                    final FileInfo fileInfo = new FileInfo();
                    fileInfo.setFileName(file.getName());
                    fileInfo.setDirName(file.getPath());
                    fileInfo.setFileType(1);
                    resultList.add(fileInfo);

                    folders.add(f.getPath() + "/" + list[i]);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // ソート
        final List<FileInfo> sortResultList = sortFileList(resultList);
        // 親ディレクトリ
        if(f.getParent() != null) {
            final FileInfo fileInfo = new FileInfo();
            fileInfo.setFileName("..");
            fileInfo.setDirName(f.getParent());
            fileInfo.setFileType(1);
            // 先頭に追加
            sortResultList.add(0, fileInfo);
        }

        return sortResultList;
    }

    /**
     * ファイルリストを名前で昇順ソート
     * @param fileInfo ファイルリスト
     * @return ソート後
     */
    private List<FileInfo> sortFileList(List<FileInfo> fileInfo) {
        Comparator<FileInfo> comparator = new Comparator<FileInfo>() {
            @Override
            public int compare(FileInfo fileInfo1, FileInfo fileInfo2) {
                final String name1 = fileInfo1.getFileName();
                final String name2 = fileInfo2.getFileName();

                // A null name makes the two rows compare as equal.
                if (name1 != null && name2 != null) {
                    // Case-sensitive ascending order, so "Zoo" sorts before "apple" because
                    // uppercase letters come first.
                    return name1.compareTo(name2);
                }
                return 0;
            }
        };

        Collections.sort(fileInfo, comparator);

        return fileInfo;
    }
}
