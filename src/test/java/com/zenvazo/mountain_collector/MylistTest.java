/*
 * Robolectric tests for mylists: the mylist tab in CollectionListActivity, the
 * MylistCollectionActivity form, and MylistCollectionMountainListActivity with its map, list,
 * search, drag and swipe. setUp makes one mylist, Weekend, holding mountains 5, 6 and 8 in that
 * order, and logs a manual summit of 8. Every progress label should therefore read (1/3).
 * mylistTab reaches the mylist fragment's list by switching the pager. touchCallback pulls the
 * ItemTouchHelper callback out of a RecyclerView, so drag and swipe can be driven without real
 * gestures. Screens are built with Robolectric or TestApp.start, and each test checks what they
 * show, the intents they start and what the database holds afterwards.
 */
package com.zenvazo.mountain_collector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.maps.GoogleMap;
import com.zenvazo.mountain_collector.activity.CollectionListActivity;
import com.zenvazo.mountain_collector.activity.MountainActivity;
import com.zenvazo.mountain_collector.activity.MylistCollectionActivity;
import com.zenvazo.mountain_collector.activity.MylistCollectionMountainListActivity;
import com.zenvazo.mountain_collector.fragment.MylistCollectionFragment;
import com.zenvazo.mountain_collector.model.Mountain;
import com.zenvazo.mountain_collector.model.MylistCollection;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 26-33: the mylists tab, the mylist form, and a mylist's mountains. */
@RunWith(RobolectricTestRunner.class)
public class MylistTest {
    private Application app;
    private MountainCollectorDatabase db;
    /**
     * Row id of the Weekend mylist, narrowed from the long that the insert returns; it is the
     * mycollection extra passed to the screens.
     */
    private int weekend;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        TestApp.firstStart();
        db = TestApp.database();
        weekend = (int) db.insertMylistCollection("Weekend", "near Tokyo");
        // Insertion order is the list order, which the drag test rearranges.
        for (int mountain : new int[]{5, 6, 8}) db.insertMylistCollectionMountain(weekend, mountain);
        db.insertLog(8, 1700000000000L, 35.625, 139.243611, com.zenvazo.mountain_collector.model.Log.Type.manual.ordinal());
    }

    private ListView mylistTab(CollectionListActivity activity) throws Exception {
        ((ViewPager) activity.findViewById(R.id.container)).setCurrentItem(2, false);
        TestApp.frame(activity);
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof MylistCollectionFragment) return fragment.getView().findViewById(R.id.list_collection);
        }
        throw new AssertionError("no mylist tab");
    }

    private static ItemTouchHelper.Callback touchCallback(RecyclerView list) throws Exception {
        for (int i = 0; i < list.getItemDecorationCount(); i++) {
            // ItemTouchHelper attaches itself to the list as an item decoration, so scanning the
            // decorations finds it. Its callback sits in the private mCallback field, which is
            // read through reflection.
            if (list.getItemDecorationAt(i) instanceof ItemTouchHelper) {
                Field callback = ItemTouchHelper.class.getDeclaredField("mCallback");
                callback.setAccessible(true);
                return (ItemTouchHelper.Callback) callback.get(list.getItemDecorationAt(i));
            }
        }
        throw new AssertionError("no drag and swipe on the list");
    }

    @Test
    public void theMylistsTabListsMylistsWithProgressAndOpensOne() throws Exception {
        CollectionListActivity activity = Robolectric.buildActivity(CollectionListActivity.class).setup().get();
        ListView list = mylistTab(activity);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getChildAt(0);
        assertEquals("Weekend", ((TextView) row.findViewById(R.id.text_name)).getText().toString());
        // One of the three mountains has a summit log, which gives (1/3).
        assertEquals("(1/3)", ((TextView) row.findViewById(R.id.text_progress)).getText().toString());
        list.performItemClick(row, 0, list.getAdapter().getItemId(0));
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(MylistCollectionMountainListActivity.class.getName(), open.getComponent().getClassName());
        // The mylist id is passed under the mycollection extra.
        assertEquals(weekend, open.getIntExtra("mycollection", 0));
    }

    @Test
    public void createEditAndDeleteAMylistThroughTheFormAndTheContextMenu() throws Exception {
        CollectionListActivity activity = Robolectric.buildActivity(CollectionListActivity.class).setup().get();
        ListView list = mylistTab(activity);
        ((View) list.getParent()).findViewById(R.id.fab).performClick();
        Intent create = shadowOf(activity).getNextStartedActivity();
        MylistCollectionActivity form = Robolectric.buildActivity(MylistCollectionActivity.class, create).setup().get();
        android.view.MenuItem save = ((Toolbar) form.findViewById(R.id.toolbar)).getMenu().findItem(R.id.button);
        // Saving with an empty name only shows a toast. The form stays open and there is still
        // just 1 mylist.
        form.onOptionsItemSelected(save);
        TestApp.idle();
        assertEquals(app.getString(R.string.text_dialog_form_name), ShadowToast.getTextOfLatestToast());
        assertEquals(1, db.getMylistCollectionList().size());
        ((EditText) form.findViewById(R.id.name)).setText("Alps");
        ((EditText) form.findViewById(R.id.memo)).setText("summer");
        form.onOptionsItemSelected(save);
        // A named save finishes the form and adds a second mylist, for 2 in all.
        assertTrue(form.isFinishing());
        assertEquals(2, db.getMylistCollectionList().size());

        // Weekend is still the first row. The context menu entry is chosen by its title.
        list.showContextMenuForChild(list.getChildAt(0));
        TestApp.chooseItem(app.getString(R.string.text_mylist_edit));
        MylistCollectionActivity edit = Robolectric.buildActivity(MylistCollectionActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        assertEquals("Weekend", ((EditText) edit.findViewById(R.id.name)).getText().toString());
        ((EditText) edit.findViewById(R.id.name)).setText("Weekend hikes");
        edit.onOptionsItemSelected(((Toolbar) edit.findViewById(R.id.toolbar)).getMenu().findItem(R.id.button));
        // The edit form writes the new name back under the same mylist id.
        assertEquals("Weekend hikes", db.getMylistCollectionList(weekend).getName());

        list.showContextMenuForChild(list.getChildAt(0));
        TestApp.chooseItem(app.getString(R.string.text_mylist_delete));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.idle();
        List<MylistCollection> left = db.getMylistCollectionList();
        assertEquals(1, left.size());
        assertEquals("Alps", left.get(0).getName());
        // Deleting a mylist also removes its links to mountains, so none are left for that id.
        assertEquals(0, db.getMountainList_mycollection(weekend).size());
    }

    @Test
    public void aMylistsMountainsAreMarkersAndRowsThatOpenTheMountain() throws Exception {
        MylistCollectionMountainListActivity activity = TestApp.start(MylistCollectionMountainListActivity.class, new Intent(app, MylistCollectionMountainListActivity.class).putExtra("mycollection", weekend));
        assertEquals("Weekend", ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle().toString());
        // The toolbar shows the mylist name as its title and the progress as its subtitle.
        assertEquals("(1/3)", ((Toolbar) activity.findViewById(R.id.toolbar)).getSubtitle().toString());
        // One marker for each of the three mountains.
        assertEquals(3, TestApp.map(activity).getMarkers().size());
        // The button brings up the list, which is hidden until then.
        activity.findViewById(R.id.fab).performClick();
        TestApp.frame(activity);
        RecyclerView list = activity.findViewById(R.id.list_mountain);
        assertEquals(View.VISIBLE, list.getVisibility());
        View second = list.getChildAt(1);
        assertEquals("Mt. Tanzawa", ((TextView) second.findViewById(R.id.text_name)).getText().toString());
        // A real down and up pair near the row's left edge, halfway down and 50 ms apart, goes
        // through the RecyclerView's own touch handling, the way a tap would.
        float x = second.getLeft() + 10, y = second.getTop() + second.getHeight() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(MountainActivity.class.getName(), open.getComponent().getClassName());
        // The second row is mountain 6, and it is passed to MountainActivity under the mountain
        // extra.
        assertEquals(6, ((Mountain) open.getExtras().get("mountain")).getId());
    }

    @Test
    public void searchInAMylistAddsAMountainOnceThroughItsMarker() throws Exception {
        MylistCollectionMountainListActivity activity = TestApp.start(MylistCollectionMountainListActivity.class, new Intent(app, MylistCollectionMountainListActivity.class).putExtra("mycollection", weekend));
        SearchView search = (SearchView) ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.mylist_action_search).getActionView();
        // Submitting a query here starts the same screen again with the query, and the result is
        // started as its own instance.
        search.setQuery("Kita", true);
        Intent results = shadowOf(activity).getNextStartedActivity();
        assertEquals("Kita", results.getStringExtra("query"));
        MylistCollectionMountainListActivity found = TestApp.start(MylistCollectionMountainListActivity.class, results);
        GoogleMap map = TestApp.map(found);
        assertEquals(1, map.getMarkers().size());
        // The marker is tapped and the dialog confirmed twice. The first time the toast says the
        // mountain was added, the second time that adding it failed, since it is already in the
        // list. Each round polls until the expected text appears, and String.valueOf keeps a
        // missing toast from throwing.
        for (int i = 0; i < 2; i++) {
            map.clickMarker(map.getMarkers().get(0));
            TestApp.idle();
            ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            for (int w = 0; w < 50 && !String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Mt. Kita" + app.getString(i == 0 ? R.string.text_toast_add_mountain : R.string.text_toast_add_error_mountain)); w++) TestApp.idle();
        }
        assertEquals("Mt. Kita" + app.getString(R.string.text_toast_add_error_mountain), ShadowToast.getTextOfLatestToast());
        // 3 mountains from setUp plus Mt. Kita once gives 4.
        assertEquals(4, db.getMountainList_mycollection(weekend).size());

        // Given a mountain's id instead of a query, the screen lists that mountain.
        MylistCollectionMountainListActivity one = TestApp.start(MylistCollectionMountainListActivity.class,
                new Intent(app, MylistCollectionMountainListActivity.class).putExtra("mountain", 2).putExtra("mycollection", weekend));
        assertEquals("Mt. Kita", ((Toolbar) one.findViewById(R.id.toolbar)).getTitle().toString());
        assertEquals(1, TestApp.map(one).getMarkers().size());
    }

    @Test
    public void dragReordersAndSwipeRemovesAndBothLast() throws Exception {
        MylistCollectionMountainListActivity activity = TestApp.start(MylistCollectionMountainListActivity.class, new Intent(app, MylistCollectionMountainListActivity.class).putExtra("mycollection", weekend));
        RecyclerView list = activity.findViewById(R.id.list_mountain);
        ItemTouchHelper.Callback callback = touchCallback(list);
        // The first row is dragged to the end, one slot at a time.
        RecyclerView.ViewHolder dragged = list.findViewHolderForAdapterPosition(0);
        RecyclerView.ViewHolder last = list.findViewHolderForAdapterPosition(2);
        // Two single-slot moves carry mountain 5 from position 0 to 2. clearView ends the drag,
        // and the stored order must then be 6, 8, 5.
        callback.onMove(list, dragged, list.findViewHolderForAdapterPosition(1));
        callback.onMove(list, dragged, last);
        callback.clearView(list, dragged);
        TestApp.frame(activity);
        List<Mountain> order = db.getMountainList_mycollection(weekend);
        assertEquals(6, order.get(0).getId());
        assertEquals(8, order.get(1).getId());
        assertEquals(5, order.get(2).getId());

        // Swiping left on position 1, mountain 8, removes it from both the database and the
        // adapter, leaving 6 then 5.
        callback.onSwiped(list.findViewHolderForAdapterPosition(1), ItemTouchHelper.LEFT);
        TestApp.frame(activity);
        order = db.getMountainList_mycollection(weekend);
        assertEquals(2, order.size());
        assertEquals(6, order.get(0).getId());
        assertEquals(5, order.get(1).getId());
        assertEquals(2, list.getAdapter().getItemCount());
    }
}
