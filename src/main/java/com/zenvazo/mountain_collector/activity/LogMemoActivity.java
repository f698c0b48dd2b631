/*
 * Shows and edits the memo of the Log passed in the launching intent's "log" extra. The toolbar
 * title and subtitle are built from the log type. The memo text is loaded on a worker thread and
 * put into the field on the UI thread. The toolbar button switches the field between read-only and
 * editing, and saves when editing ends. Up navigation saves and closes. Memos for gps and manual
 * logs are keyed by log id; all other types are keyed by GPX name.
 */
package com.zenvazo.mountain_collector.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateFormat;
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
import com.zenvazo.mountain_collector.MountainCollectorDatabase;
import com.zenvazo.mountain_collector.R;
import com.zenvazo.mountain_collector.model.Log;
import com.zenvazo.mountain_collector.util.FlurryLogger;

import java.util.Calendar;
import java.util.Locale;

public class LogMemoActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {

	/**
	 * Result of getMemoLog that means no memo exists; when it is returned, the field is left empty
	 * instead.
	 */
	public final static String NOT_MEMO_LOG = "ERROR";

	private EditText editTextMemo;
	private Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Application context, used only to show toasts.
		context = getApplicationContext();

		setContentView(R.layout.activity_log_memo);

		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		FlurryLogger.logEvent(this.getClass().getSimpleName() + " onResume");
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		if (item.getItemId() == android.R.id.home) {
			// Saves whatever the field holds even if editing was never started; the save thread
			// keeps running while finish closes the screen.
			saveMemoText(((EditText)findViewById(R.id.memo)).getText().toString());

			finish();
		} else if (item.getItemId() == R.id.button) {
			onButtonClick();
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		getMenuInflater().inflate(R.menu.log, menu);
		return true;
	}

	private void initView() {

		// The launching intent must carry a "log" extra, or this cast and the calls after it fail.
		Log log = (Log) getIntent().getExtras().get("log");

		Toolbar toolbar = (Toolbar) this.findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		editTextMemo = (EditText) findViewById(R.id.memo);
		// The field starts read-only; only onButtonClick makes it editable.
		editTextMemo.setFocusable(false);

		// Only gps and manual logs have a mountain; the English name is shown unless the default
		// language is Japanese.
		if (log.getType() == Log.Type.gps.ordinal() ||
				log.getType() == Log.Type.manual.ordinal()) {
			if (Locale.getDefault().getLanguage() != Locale.JAPANESE.getLanguage()) {
				getSupportActionBar().setTitle(log.getMountainEnglish());
			} else {
				getSupportActionBar().setTitle(log.getMountainName());
			}
		} else {
			getSupportActionBar().setTitle(R.string.title_activity_log);
		}

		// File logs get no subtitle. GPX logs use the start time plus a trailing range mark, gps
		// logs use date and time, and the remaining types, such as manual, use the date only.
		if (log.getType() != Log.Type.file.ordinal()) {
			Calendar c = Calendar.getInstance();
			c.setTimeInMillis(log.getDateTime());

			if (log.getType() == Log.Type.gpx.ordinal()) {
				c.setTimeInMillis(log.getStartTime());
				getSupportActionBar().setSubtitle(DateFormat.format(getResources().getString(R.string.date_time_format), c) + " \uff5e");
			} else if (log.getType() == Log.Type.gps.ordinal()) {
				getSupportActionBar().setSubtitle(DateFormat.format(getResources().getString(R.string.date_time_format), c));
			} else {
				getSupportActionBar().setSubtitle(DateFormat.format(getResources().getString(R.string.date_format), c));
			}
		}

		Toast.makeText(context, getString(R.string.text_toast_log_memo_edit), Toast.LENGTH_SHORT).show();

		// The database read runs off the main thread; the result is handed back through
		// runOnUiThread because views may only be touched on the UI thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				MountainCollectorDatabase mountainCollectorDatabase = ((MountainCollector)getApplication()).getMountainCollectorDatabase();

				String text = null;
				// Reads the log again from the intent so the thread needs nothing from the outer
				// scope.
				Log log = (Log) getIntent().getExtras().get("log");
				if(log.getType() == Log.Type.gps.ordinal() ||
						log.getType() == Log.Type.manual.ordinal()) {
					text = mountainCollectorDatabase.getMemoLog(log.getId());
					if (text == NOT_MEMO_LOG) {
						text = null;
					}
				} else {
					text = mountainCollectorDatabase.getMemoLog(log.getGpxName());
					if (text == NOT_MEMO_LOG) {
						text = null;
					}
				}
				final String memoText = text;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						editTextMemo.setText(memoText);
					}
				});
			}
		}).start();
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

	}

	private void onButtonClick() {
		// Focus before the toggle tells the mode: with focus, editing ends and the field is
		// disabled; without focus, it is enabled and focused.
		changeEditText(editTextMemo.hasFocus());

		// Focus is read again after the toggle, so true now means editing has just begun. The
		// keyboard is then shown through a posted runnable once focus is applied. Otherwise the
		// text is saved.
		if (editTextMemo.hasFocus()) {
			Handler handler = new Handler();
			handler.postDelayed(showKeyboardDelay, 1);
		} else {
			saveMemoText(((EditText)findViewById(R.id.memo)).getText().toString());
		}
	}

	/**
	 * True leaves edit mode and shows the save toast; false enters edit mode.
	 */
	private void changeEditText(boolean flag) {

		if (flag) {
			editTextMemo.setFocusable(false);
			editTextMemo.setFocusableInTouchMode(false);
			editTextMemo.setEnabled(false);

			Toast.makeText(context, getString(R.string.text_toast_log_memo_save), Toast.LENGTH_SHORT).show();
		} else {
			editTextMemo.setFocusable(true);
			editTextMemo.setFocusableInTouchMode(true);
			editTextMemo.setEnabled(true);
			editTextMemo.requestFocus();
		}
	}

	/**
	 * Asks the input method to show the soft keyboard for the memo field.
	 */
	private final Runnable showKeyboardDelay = new Runnable() {
		public void run() {
			EditText editText = (EditText) findViewById(R.id.memo);
			InputMethodManager inputMethodManager =
					(InputMethodManager) LogMemoActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
			inputMethodManager.showSoftInput(editText, 0);
		}
	};
	/**
	 * Upsert on a worker thread: checkMemoLog decides whether an existing memo is updated or a new
	 * one is inserted.
	 */
	private void saveMemoText(final String text) {

		new Thread(new Runnable() {
			@Override
			public void run() {
				MountainCollectorDatabase mountainCollectorDatabase = ((MountainCollector)getApplication()).getMountainCollectorDatabase();

				Log log = (Log) getIntent().getExtras().get("log");
				if(log.getType() == Log.Type.gps.ordinal() ||
						log.getType() == Log.Type.manual.ordinal()) {
					// For gps and manual logs the lookup uses the log id and no file name.
					if (mountainCollectorDatabase.checkMemoLog(log.getId(), null)) {
						mountainCollectorDatabase.updateMemoLog(log.getId(), text);
					} else {
						mountainCollectorDatabase.insertMemoLog(log.getId(), text);
					}
				} else {
					// GPX/file logs are keyed by file name, not by id
					if (mountainCollectorDatabase.checkMemoLog(Integer.MIN_VALUE, log.getGpxName())) {
						mountainCollectorDatabase.updateMemoLog(log.getGpxName(), text);
					} else {
						mountainCollectorDatabase.insertMemoLog(log.getGpxName(), text);
					}
				}
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
					}
				});
			}
		}).start();
	}
}
