/*
 * Shows one tab's collections in a list. They are loaded from the app database on a background
 * thread when the view is created and again on each resume, then handed to a CollectionListAdapter
 * on the UI thread. The tab comes from the fragment arguments under "tab" and drives both the
 * query and whether the floating button is shown. A tap on a row opens MountainListActivity for
 * that collection. A long press builds a context menu whose items either open one of the
 * collection's links or copy the collection and its mountains into a new my-list entry, and the
 * floating button opens the tab's URL in a dialog.
 */
package com.zenvazo.mountain_collector.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.zenvazo.mountain_collector.MountainCollector;
import com.zenvazo.mountain_collector.MountainCollectorDatabase;
import com.zenvazo.mountain_collector.R;
import com.zenvazo.mountain_collector.activity.MountainListActivity;
import com.zenvazo.mountain_collector.adapter.CollectionListAdapter;
import com.zenvazo.mountain_collector.customview.ContextMenuHeader;
import com.zenvazo.mountain_collector.model.Collection;
import com.zenvazo.mountain_collector.model.Mountain;
import com.zenvazo.mountain_collector.model.Tab;
import com.zenvazo.mountain_collector.util.FlurryLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Acts as its own click, item-click and context-menu listener, so onViewCreated must have run
 * before any of those callbacks can use listView or tab.
 */
public class CollectionListFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * Menu item ids added in onCreateContextMenu and matched in onContextItemSelected; the value 4
     * is also MENU_ITEM_ID_EDIT in MylistCollectionFragment, which is why onContextItemSelected
     * first checks that the pressed row belongs to this fragment's list.
     */
    static final int MENU_ITEM_ID_WIKIPEDIA = 1;
    static final int MENU_ITEM_ID_OFFICIAL = 2;
    static final int MENU_ITEM_ID_AMAZON = 3;
    static final int MENU_ITEM_ID_MYLIST = 4;
    /**
     * Set in onAttach; used for the floating-button dialog, its WebView and the toast.
     */
    private Context mContext;
    private LinearLayout mRoot;
    /**
     * Replaced with an empty list at the start of each updateData, then overwritten by the
     * background thread with the database result.
     */
    private List<Collection> collectionList;
    /**
     * Read from the arguments in onViewCreated and null until then, so updateData and onFabClick
     * depend on that having run.
     */
    private Tab tab;
    private ListView listView;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return layoutInflater.inflate(R.layout.fragment_collection, viewGroup, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume so changes made in other screens show when the user comes back;
        // on first display this runs in addition to the load in onViewCreated.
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

        Bundle bundle = getArguments();
        // The arguments must hold a Tab under "tab"; without it tab is null and the getnum() calls
        // below fail.
        tab = bundle.getParcelable("tab");


        FloatingActionButton fab = view.findViewById(R.id.fab);
        // The button is wired only for tab numbers 5 and 6 and only when the default language is
        // not Japanese; in every other case it is hidden.
        if ((tab.getnum() == 5 || tab.getnum() == 6)
                        && (Locale.getDefault().getLanguage() != Locale.JAPANESE.getLanguage())
        ){
            fab.setOnClickListener(this);
        }else{
            fab.hide();
            // The word beside it goes with it: both stand in one row.
            ((View) fab.getParent()).setVisibility(View.GONE);
        }


        // First load for this view; onResume starts another one once the fragment resumes.
        updateData(getActivity());
    }

    /**
     * Queries the collections for the current tab off the UI thread, then posts the result to the
     * UI thread because the ListView and its adapter may only be touched there. The first
     * completed load creates and attaches the adapter; later loads reuse the one already on
     * listView and pass it the new list.
     */
    private void updateData(final Activity activity) {
        collectionList = new ArrayList<Collection>();
        // 時間のかかる処理をスレッドをつかって非同期で処理
        new Thread(new Runnable() {
            @Override
            public void run() {
                MountainCollectorDatabase db = ((MountainCollector) activity.getApplication()).getMountainCollectorDatabase();
                collectionList = db.getCollectionList(tab);
                // UIスレッドでAdapter更新する
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A null adapter means this is the first completed load for this view.
                        CollectionListAdapter adapter = (CollectionListAdapter) listView.getAdapter();
                        if (adapter == null) {
                            adapter = new CollectionListAdapter(activity, collectionList);
                            listView.setAdapter(adapter);
                        }
                        // Also runs right after creating the adapter, so a new adapter gets its
                        // data through the same update path as later loads.
                        adapter.updateCollectionList(collectionList);
                    }
                });
            }
        }).start();
    }

    @Override
    public void onClick(View view) {
        // Only the floating button is registered with this listener, and only on the tabs where it
        // is shown.
        switch (view.getId()) {
            case R.id.fab:
                onFabClick();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
        ListView listview = (ListView) parent;
        CollectionListAdapter adapter = (CollectionListAdapter) listview.getAdapter();
        Collection collection = (Collection) adapter.getItem(pos);
        FlurryLogger.logEvent(this.getClass().getSimpleName() + " onClickItem" + collection.getName());
        MountainListActivity.start(getActivity(), collection);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        // info.position is the pressed row's position in the adapter; the header and menu items
        // are built from that row's Collection.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        ListView listview = (ListView) view;
        CollectionListAdapter adapter = (CollectionListAdapter) listview.getAdapter();
        Collection collection = (Collection) adapter.getItem(info.position);
        FlurryLogger.logEvent(this.getClass().getSimpleName() + " onContextMenu" + collection.getName());

        ContextMenuHeader headerView = new ContextMenuHeader(getContext());
        menu.setHeaderView(headerView);
        // Outside Japanese locales the header shows the English title above the original name; in
        // Japanese only the name.
        if (Locale.getDefault().getLanguage() != Locale.JAPANESE.getLanguage()) {
            headerView.setTitle(collection.getEnglish() + "\n" + collection.getName());
        }else {
            headerView.setTitle(collection.getName());
        }
        headerView.setLabel_publisher(getString(R.string.label_publisher));
        headerView.setLabel_author(getString(R.string.label_author));
        headerView.setAuthor(collection.getAuthor());
        headerView.setPublisher(collection.getPublisher());

        // コンテキストメニューを追加します.
        menu.add(0, MENU_ITEM_ID_MYLIST, 0, R.string.menu_mylist);
        // A link item appears only when that link string is non-empty; the my-list item is added
        // for every collection.
        if (!collection.getWikipedia().isEmpty()) {
            menu.add(0, MENU_ITEM_ID_WIKIPEDIA, 0, R.string.menu_wikipedia);
        }
        if (!collection.getOfficial().isEmpty()) {
            menu.add(0, MENU_ITEM_ID_OFFICIAL, 0, R.string.menu_official);
        }
        if (!collection.getAmazon().isEmpty()) {
            menu.add(0, MENU_ITEM_ID_AMAZON, 0, R.string.menu_amazon);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info =
                (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        // Every attached tab is asked; only the list that opened the menu answers.
        if (info.targetView.getParent() != listView) return false;
        // info.id is the item id the adapter reports for the pressed row; the collection is loaded
        // again from the database by that id rather than taken from the adapter.
        MountainCollectorDatabase db = ((MountainCollector) getActivity().getApplication()).getMountainCollectorDatabase();
        Collection collection = db.getCollection((int) info.id);
        Uri uri;
        int mylistId;
        switch (item.getItemId()) {
            case MENU_ITEM_ID_WIKIPEDIA:
                FlurryLogger.logEvent(this.getClass().getSimpleName() + " onClickContextItemSelected Wikipedia");
                // The stored string is opened as-is through ACTION_VIEW, so whichever app handles
                // the URI receives it.
                uri = Uri.parse(collection.getWikipedia());
                startActivity(new Intent(Intent.ACTION_VIEW, uri));
                return true;
            case MENU_ITEM_ID_OFFICIAL:
                FlurryLogger.logEvent(this.getClass().getSimpleName() + " onClickContextItemSelected Official");
                uri = Uri.parse(collection.getOfficial());
                startActivity(new  Intent(Intent.ACTION_VIEW, uri));
                return true;
            case MENU_ITEM_ID_AMAZON:
                FlurryLogger.logEvent(this.getClass().getSimpleName() + " onClickContextItemSelected Amazon");
                uri = Uri.parse(collection.getAmazon());
                startActivity(new  Intent(Intent.ACTION_VIEW, uri));
                return true;
            case MENU_ITEM_ID_MYLIST:
                db = ((MountainCollector) getActivity().getApplication()).getMountainCollectorDatabase();
                // Creates a new my-list entry named after the collection with an empty memo; the
                // returned row id, narrowed to int, becomes the key for the mountain rows inserted
                // below.
                mylistId = (int) db.insertMylistCollection(collection.getName(),"");
                // Each mountain of the source collection gets one insert linking it to the new
                // entry, all on the UI thread; a collection with no mountains yields an empty
                // entry.
                List<Mountain> mountain_list = db.getMountainList(collection.getId());
                for (Mountain mountain : mountain_list) {
                    db.insertMylistCollectionMountain(mylistId,mountain.getId());
                }
                FlurryLogger.logEvent(this.getClass().getSimpleName() + " onClickContextItemSelected Mylist");
                Toast.makeText(mContext, getString(R.string.text_toast_add_mylist), Toast.LENGTH_SHORT).show();
                return true;
            default:
                return super.onContextItemSelected(item);
        }
    }

    /**
     * Shows the tab's URL in a WebView inside a dialog; the OK listener does nothing because
     * AlertDialog buttons close the dialog after their listener runs.
     */
    private void onFabClick(){
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        WebView webView = new WebView(mContext);
        webView.loadUrl(tab.getUrl());
        builder.setView(webView);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // User clicked OK button
                }
        });
        builder.create().show();

    }


}
