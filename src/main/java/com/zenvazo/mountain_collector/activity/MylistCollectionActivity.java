/*
 * Form screen that either creates a new mylist collection or edits an existing one, chosen by an
 * int intent extra. onCreate reads the mode and the target id, then initView sets up the toolbar,
 * title and text fields, and in edit mode loads the existing name and memo from the application
 * database. The toolbar action button calls onButtonClick, which checks the name, writes an insert
 * or an update through the same database object and closes the screen. mViewMode and
 * mylistCollectionId are set in onCreate before initView runs and are read again when saving, so
 * that order must hold.
 */
package com.zenvazo.mountain_collector.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.zenvazo.mountain_collector.MountainCollector;
import com.zenvazo.mountain_collector.R;
import com.zenvazo.mountain_collector.model.MylistCollection;

public class MylistCollectionActivity extends AppCompatActivity implements View.OnClickListener,AdapterView.OnItemClickListener {

    // ビューモード
    private int mViewMode;

    // EditText
    private EditText editTextName, editTextMemo;


    /**
     * Row loaded in edit mode only; it stays null when creating, and on update its creation date
     * is passed back unchanged.
     */
    private MylistCollection mylistCollection;

    // 編集対象のマイリストコレクションID（登録時は Integer.MIN_VALUE）
    int mylistCollectionId;

    /**
     * Application context, used for the validation toast.
     */
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getApplicationContext();

        // レイアウトをセット
        setContentView(R.layout.activity_mylist_collection_form);

        // Intent Extra
        final Intent intent = getIntent();
        // 0, which is also the default when the extra is missing, selects edit and takes the id
        // from a second extra that defaults to 0; 1 selects create and uses the MIN_VALUE
        // placeholder id.
        mViewMode = intent.getIntExtra("SEMD_MYLISTFORM", 0);
        if(mViewMode == 0){
            mylistCollectionId = intent.getIntExtra("MYLISTCOLLECTIONFRAGMENT", 0);
        }else{
            mylistCollectionId = Integer.MIN_VALUE;
        }

        // ビューを初期化する
        initView();
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.mylist_form, menu);

        // Returning true shows the inflated menu, which holds the action button handled below.
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // ホームボタンのリスナー
        if (item.getItemId() == android.R.id.home)
            finish();

        // アクションバーの ＋ or 編集 ボタンのリスナー
        if(item.getItemId() == R.id.button)
            onButtonClick(getActivity());

        // Home and the action button are checked independently, and both still fall through to the
        // superclass handler.
        return super.onOptionsItemSelected(item);
    }

    /**
     * ウィンドウフォーカス時のハンドラ
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // The keyboard is requested only when the window gains focus while the name field holds
        // it, and the request is posted 10 ms later rather than made inside the focus callback.
        super.onWindowFocusChanged(hasFocus);

        // フォームにフォーカス時は、キーボードを出す
        EditText name = (EditText) findViewById(R.id.name);

        // テキストフォームにフォーカスされているならば
        if (hasFocus && name == getCurrentFocus()) {

            // 少し待ってからキーボードを出す
            new Handler().postDelayed(showKeyboardDelay, 10);
        }
    }


    /**
     * リスナー（未使用）
     */
    @Override
    public void onClick(View view) { }
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) { }

    /**
     * ビューを初期化する
     */
    private void initView() {
        // ツールバー
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The toolbar must be installed as the action bar before getSupportActionBar is used for
        // the up button and before setTitle.
        setSupportActionBar(toolbar);

        //  戻るボタンを有効化する
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // EditText
        editTextName = (EditText) findViewById(R.id.name);
        editTextMemo = (EditText) findViewById(R.id.memo);

        // タイトルをセット
        if(mViewMode == 1){
            setTitle(R.string.title_activity_mylist_create);
        }else{
            // Edit mode fetches the row by mylistCollectionId and copies its fields into the form.
            setTitle(R.string.title_activity_mylist_edit);

            // DBからアクセス対象となるマイリストコレクションのアイテムを取得
            mylistCollection = ((MountainCollector) getApplication()).getMountainCollectorDatabase().getMylistCollectionList(mylistCollectionId);

            // 編集対象のデータをエディットテキストにセットする
            editTextName.setText(mylistCollection.getName());
            editTextMemo.setText(mylistCollection.getMemo());
        }

        // Focusing the name field here lets onWindowFocusChanged find it as the current focus and
        // open the keyboard.
        editTextName.requestFocus();
    }


    /**
     * Looks the name field up again when it runs and asks the input method service to show the
     * soft keyboard for it with no flags.
     */
    private final Runnable showKeyboardDelay = new Runnable() {
        public void run() {
            // キーボードを出す
            EditText name = (EditText) findViewById(R.id.name);
            InputMethodManager inputMethodManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.showSoftInput(name, 0);
        }
    };

    /**
     * ボタン処理
     */
    private void onButtonClick(final Activity activity)  {

        // 入力チェック
        // 入力したテキストを取得
        String sName = ((EditText) findViewById(R.id.name)).getText().toString();
        // Values are read from the fields at click time, so what the user typed is saved, not the
        // values loaded in initView.
        String sMemo = ((EditText) findViewById(R.id.memo)).getText().toString();

        // An empty name shows a toast and returns without saving or closing. Menu callbacks run on
        // the UI thread, so runOnUiThread runs the toast right away.
        if (sName.equals("")) {
            // エラーメッセージを表示
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context,R.string.text_dialog_form_name,Toast.LENGTH_SHORT).show();
                }
            });
            return;
        }

        // An empty memo is stored as a single space, so this form never sends an empty memo to the
        // database.
        if (sMemo.equals("")) {
            sMemo = " ";
        }

        // Edit passes the loaded row's creation date so that the update keeps it.
        if (mViewMode == 1) {
            // 登録処理

            // マイリストコレクションを登録
            ((MountainCollector) getApplication()).getMountainCollectorDatabase().insertMylistCollection(sName,sMemo);

        } else {
            // 編集処理

            // マイリストコレクションを更新
            ((MountainCollector) getApplication()).getMountainCollectorDatabase().updateMylistCollection(mylistCollectionId,sName,mylistCollection.getCreate_Date(),sMemo);
        }

        // formを閉じる
        finish();
    }

    /**
     * このActivityの実体を返す
     * @return アクティビティ
     */
    public Activity getActivity() {
        // Lets the menu handler pass this activity to onButtonClick.
        return this;
    }

}
