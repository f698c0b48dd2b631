/*
 * Binds a list of Mountain records to rows of the list_mountain layout through a ListView-style
 * BaseAdapter. The adapter holds the list and a Context. getView reuses or inflates a row, wraps
 * it in a ViewHolder that looks up the row's child views, then fills in the medal, name, altitude
 * and summit count from the item at that position. Replacing the data goes through
 * updateMountainList, which swaps the list reference and asks the view to redraw.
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
import com.zenvazo.mountain_collector.model.Mountain;

import java.util.List;
import java.util.Locale;

public class MountainListAdapter extends BaseAdapter {
  private Context context;
  private LayoutInflater layoutInflater;
  private List<Mountain> mountainList;

  public MountainListAdapter(Context context, List<Mountain> mountainList) {
    layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    this.context = context;
    this.mountainList = mountainList;
  }

  @Override
  public int getCount() {
    return mountainList.size();
  }

  @Override
  public Object getItem(int i) {
    return mountainList.get(i);
  }

  @Override
  public long getItemId(int i) {
    // Returns the mountain's own id rather than the position, so the id stays with the record if
    // the list order changes.
    return mountainList.get(i).getId();
  }

  @Override
  public View getView(int i, View view, ViewGroup viewGroup) {
    // Android passes a previously used row as view when one is available; a new row is inflated
    // only when it is null, with attachToRoot false because the ListView adds the row itself.
    View v = view;
    if (v == null) {
      v = layoutInflater.inflate(R.layout.list_mountain, viewGroup, false);
    }
    // The holder is built fresh on each call, so every child view is looked up again by id for
    // this row.
    ViewHolder holder = new ViewHolder(v);
    Mountain mountain = mountainList.get(i);
    Bitmap medalImage;
    String medalHint;
    // The medal tier comes from the summit count: 0 or fewer gives none, 1 gives bronze, 2 gives
    // silver, and 3 or more gives gold. For example, 2 fails the first two tests and stops at the
    // silver branch.
    int summitCount = mountain.getReachSummitCount();
    if (summitCount < 1) {
      medalImage = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_medal_none_144dp);
      medalHint = context.getResources().getString(R.string.text_mountain_medal_none_hint);
    } else if (summitCount < 2) {
      medalImage = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_medal_bronze_144dp);
      medalHint = context.getResources().getString(R.string.text_mountain_medal_bronze_hint);
    } else if (summitCount < 3) {
      medalImage = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_medal_silver_144dp);
      medalHint = context.getResources().getString(R.string.text_mountain_medal_silver_hint);
    } else {
      medalImage = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_medal_gold_144dp);
      medalHint = context.getResources().getString(R.string.text_mountain_medal_gold_hint);
    }
    holder.medal.setImageBitmap(medalImage);
    // The click listener is replaced on each bind, so the toast shows the hint chosen for the item
    // now in this row.
    holder.container.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Toast.makeText(context, medalHint, Toast.LENGTH_SHORT).show();
      }
    });
    // Positions start at 0, so the first row shows 1.
    holder.collectionNumber.setText(Integer.toString(i + 1));

    // The default locale's language code chooses between two layouts: the English name with an
    // empty address, or the local name with its address and info.
    String lang = Locale. getDefault(). getLanguage();
    if (lang != Locale.JAPANESE.getLanguage()) {
      holder.name.setText(mountain.getEnglish());
      holder.address.setText("");
    } else {
      holder.name.setText(mountain.getName1());
      holder.address.setText(mountain.getAddress());
      holder.info.setText(mountain.getInfo());
    }

    holder.altitude.setText(mountain.getAltitude() + "m");
    holder.summitCount.setText(Integer.toString(summitCount));
    return v;
  }

  /**
   * Only replaces the reference and does not tell the view to redraw; callers that need a refresh
   * use updateMountainList.
   */
  public void setMountainList(List<Mountain> mountainList) {
    this.mountainList = mountainList;
  }

  public void updateMountainList(List<Mountain> mountainList) {
    setMountainList(mountainList);
    notifyDataSetChanged();
  }

  /**
   * Holds the row's child views found by their ids in list_mountain; container is the frame around
   * the medal that receives clicks.
   */
  private class ViewHolder {
    FrameLayout container;
    ImageView medal;
    TextView collectionNumber;
    TextView name;
    TextView altitude;
    TextView summitCount;
    TextView address;
    TextView info;

    public ViewHolder(View v) {
      container = (FrameLayout) v.findViewById(R.id.container_medal);
      medal = (ImageView) v.findViewById(R.id.medal);
      collectionNumber = (TextView) v.findViewById(R.id.text_collection_number);
      name = (TextView) v.findViewById(R.id.text_name);
      altitude = (TextView) v.findViewById(R.id.text_altitude);
      summitCount = (TextView) v.findViewById(R.id.text_summit_count);
      address = (TextView) v.findViewById(R.id.text_address);
      info = (TextView) v.findViewById(R.id.text_info);
    }
  }


}
