/*
 * Lists the user's own my-list collections, reloading them from the app database on a background
 * thread when the view is created, on each resume and after a delete. A tap opens
 * MylistCollectionMountainListActivity for the entry. The floating button opens
 * MylistCollectionActivity in entry mode, and the context menu opens it in edit mode with the
 * entry's id or, after a confirmation dialog, deletes the entry. The long-pressed entry is kept in
 * a field between building the context menu and handling its selection, so those two callbacks
 * must run in that order.
 */
package com.zenvazo.mountain_collector.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.zenvazo.mountain_collector.MountainCollector;
import com.zenvazo.mountain_collector.MountainCollectorDatabase;
import com.zenvazo.mountain_collector.R;
import com.zenvazo.mountain_collector.activity.MylistCollectionActivity;
import com.zenvazo.mountain_collector.activity.MylistCollectionMountainListActivity;
import com.zenvazo.mountain_collector.adapter.MyCollectionListAdapter;
import com.zenvazo.mountain_collector.customview.ContextMenuHeader;
import com.zenvazo.mountain_collector.model.MylistCollection;
import com.zenvazo.mountain_collector.util.FlurryLogger;

import java.util.ArrayList;
import java.util.List;

public class MylistCollectionFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * Intent extra keys sent to MylistCollectionActivity: DATA_MYLISTFORM carries DATA_EDIT or
     * DATA_ENTRY, and MYLISTCOLLECTIONFRAGMENT_ID carries the entry id in edit mode.
     */
    public static final String MYLISTCOLLECTIONFRAGMENT_ID     = "MYLISTCOLLECTIONFRAGMENT";
    public static final String DATA_MYLISTFORM                 = "SEMD_MYLISTFORM";
    public static final int    DATA_EDIT   = 0;
    public static final int    DATA_ENTRY   = 1;
    /**
     * Context menu ids; 4 is also MENU_ITEM_ID_MYLIST in CollectionListFragment, so the list check
     * in onContextItemSelected keeps the two fragments from acting on each other's menus.
     */
    static final int MENU_ITEM_ID_EDIT = 4;
    static final int MENU_ITEM_ID_DELETE = 5;
    private Context mContext;
    private LinearLayout mRoot;
    /**
     * Overwritten by each background load; the adapter receives it through updateCollectionList.
     */
    private List<MylistCollection> collectionList;
    private ListView listView;
    /**
     * The entry whose context menu was opened last; set in onCreateContextMenu and read by the
     * edit and delete handlers.
     */
    private MylistCollection mylistCollection;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Contextの取得
        mContext = getActivity().getApplicationContext();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        return layoutInflater.inflate(R.layout.fragment_mylistcollection, viewGroup, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Also called directly by deleteMyCollection to rerun the load, and runs on return from
        // MylistCollectionActivity so added or edited entries appear.
        updateData(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mRoot = view.findViewById(R.id.root);

        listView = view.findViewById(R.id.list_collection);
        listView.setOnItemClickListener(this);
        listView.setOnCreateContextMenuListener(this);
        registerForContextMenu(listView);


        FloatingActionButton fab = view.findViewById(R.id.fab);
        // Unlike in CollectionListFragment, the button is active on every screen here.
        fab.setOnClickListener(this);

        updateData(getActivity());
    }

    /**
     * Loads all my-list entries off the UI thread and applies them on the UI thread; the first
     * completed load creates and attaches the adapter, and later loads reuse it.
     */
    private void updateData(final Activity activity) {
        collectionList = new ArrayList<MylistCollection>();
        // 時間のかかる処理をスレッドをつかって非同期で処理
        new Thread(new Runnable() {
            @Override
            public void run() {
                MountainCollectorDatabase db = ((MountainCollector) activity.getApplication()).getMountainCollectorDatabase();
                collectionList = db.getMylistCollectionList();
                // UIスレッドでAdapter更新する
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        MyCollectionListAdapter adapter = (MyCollectionListAdapter) listView.getAdapter();
                        if (adapter == null) {
                            adapter = new MyCollectionListAdapter(activity, collectionList);
                            listView.setAdapter(adapter);
                        }
                        adapter.updateCollectionList(collectionList);
                    }
                });
            }
        }).start();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.fab:
                onFabClick(getActivity());
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
        ListView listview = (ListView) parent;
        MyCollectionListAdapter adapter = (MyCollectionListAdapter) listview.getAdapter();
        MylistCollection collection = (MylistCollection) adapter.getItem(pos);
        FlurryLogger.logEvent(this.getClass().getSimpleName() + " onClickItem" + collection.getName());
        // The tapped entry is passed whole to the activity that lists its mountains.
        MylistCollectionMountainListActivity.start(getActivity(),collection);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        ListView listview = (ListView) view;
        MyCollectionListAdapter adapter = (MyCollectionListAdapter) listview.getAdapter();
        // Kept in a field because onContextItemSelected only gets the menu item, and the delete
        // dialog's listener runs later still.
        mylistCollection = (MylistCollection) adapter.getItem(info.position);
        FlurryLogger.logEvent(this.getClass().getSimpleName() + " onContextMenu" + mylistCollection.getName());

        ContextMenuHeader headerView = new ContextMenuHeader(getContext());
        menu.setHeaderView(headerView);
        // The author row is hidden and the publisher row is relabelled to show the memo, reusing
        // the header built for collections.
        headerView.goneAuthor();
        headerView.setTitle(mylistCollection.getName());
        headerView.setLabel_publisher(getString(R.string.label_Memo));
        headerView.setPublisher(mylistCollection.getMemo());

        // コンテキストメニューを追加します.
        menu.add(0, MENU_ITEM_ID_EDIT, 0,R.string.text_mylist_edit);
        menu.add(0, MENU_ITEM_ID_DELETE, 0,R.string.text_mylist_delete);
    }
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Every attached tab is asked; only the list that opened the menu answers.
        if (((AdapterView.AdapterContextMenuInfo) item.getMenuInfo()).targetView.getParent() != listView) return false;
        // Built before the switch for the edit case; the delete case does not use it.
        Intent intent = new  Intent(getContext(), MylistCollectionActivity.class);
        switch (item.getItemId()) {
            case MENU_ITEM_ID_EDIT:
                // Edit mode sends the id of the entry stored in onCreateContextMenu; the copy made
                // by new Intent(intent) carries the same extras.
                intent.putExtra(DATA_MYLISTFORM,DATA_EDIT);
                intent.putExtra(MYLISTCOLLECTIONFRAGMENT_ID, mylistCollection.getId());
                startActivity(new Intent(intent));
                return true;
            case MENU_ITEM_ID_DELETE:
                // Deletion waits for OK; Cancel has a null listener, so it only closes the dialog.
                new AlertDialog.Builder(getActivity())
                        .setTitle(R.string.text_mylistform_collection_clear)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            // ボタンがクリックされた時の処理
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // データを削除する処理
                                deleteMyCollection(getActivity(),mylistCollection.getId());
                            }
                        })
                        .setNegativeButton("Cancel", null)
                        .show();
                return true;
            default:
                return super.onContextItemSelected(item);
        }
    }

    /**
     * Entry mode sends only DATA_ENTRY under DATA_MYLISTFORM, with no entry id.
     */
    private void onFabClick(Activity activity) {
        FlurryLogger.logEvent(this.getClass().getSimpleName() + " onClick MylistCollection Add");
        Intent intent = new  Intent(getContext(), MylistCollectionActivity.class);
        intent.putExtra(DATA_MYLISTFORM,DATA_ENTRY);
        startActivity(intent);
    }
    /**
     * Deletes the entry by id on a background thread, then reloads the list on the UI thread. The
     * id is read when OK is pressed and captured as a final parameter, so a later long press on
     * another row does not change which entry is deleted.
     */
    private void deleteMyCollection(final Activity activity, final int id) {
        // 時間のかかる処理をスレッドをつかって非同期で処理
        new Thread(new Runnable() {
            @Override
            public void run() {
                MountainCollectorDatabase db = ((MountainCollector) activity.getApplication()).getMountainCollectorDatabase();
                db.deleteMylistCollection(id);
                // UIスレッドでAdapter更新する
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Calls onResume directly to rerun updateData, so the deleted row
                        // disappears from the list, unless the screen has been left meanwhile.
                        if (isAdded()) onResume();
                    }
                });
            }
        }).start();

    }



}
