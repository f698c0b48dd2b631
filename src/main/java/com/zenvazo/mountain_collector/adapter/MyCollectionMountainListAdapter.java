/*
 * Binds Mountain records to list_mountain rows for a RecyclerView. onCreateViewHolder inflates a
 * row and wraps it in MainViewHolder, which looks up the child views once. onBindViewHolder then
 * passes the position, list and Context to the holder's setText, which picks the medal and toast
 * hint from the summit count and fills in name, address, altitude and count. The holder is static
 * and keeps no link to the adapter, which is why those values arrive as arguments.
 * updateMountainList swaps the list and redraws every row.
 */
package com.zenvazo.mountain_collector.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.zenvazo.mountain_collector.R;
import com.zenvazo.mountain_collector.model.Mountain;

import java.util.List;
import java.util.Locale;

public class MyCollectionMountainListAdapter extends RecyclerView.Adapter<MyCollectionMountainListAdapter.MainViewHolder> {
  private Context context;
  private LayoutInflater layoutInflater;
  private List<Mountain> mountainList;

  public MyCollectionMountainListAdapter(Context context, List<Mountain> mountainList) {
    layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    this.context = context;
    this.mountainList = mountainList;
  }

  @Override
  public MainViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    // attachToRoot is false because RecyclerView attaches the row itself.
    View v = layoutInflater.inflate(R.layout.list_mountain, parent, false);
    return new MainViewHolder(v);
  }

  @Override
  public void onBindViewHolder(MainViewHolder holder, int position) {
    holder.setText(position, mountainList, context);
  }

  /**
   * Not part of RecyclerView.Adapter; it lets callers fetch the Mountain at a position, for
   * example after a click on row i.
   */
  public Object getItem(int i) {
    return mountainList.get(i);
  }

  /**
   * As a static nested class it holds only the views found in its constructor; data and Context
   * arrive with each bind.
   */
  static class MainViewHolder extends RecyclerView.ViewHolder {
    FrameLayout container;
    ImageView medal;
    TextView collectionNumber;
    TextView name;
    TextView altitude;
    TextView summitCount;
    TextView address;


    public MainViewHolder(View v) {
      super(v);
      container = (FrameLayout) v.findViewById(R.id.container_medal);
      medal = (ImageView) v.findViewById(R.id.medal);
      collectionNumber = (TextView) v.findViewById(R.id.text_collection_number);
      name = (TextView) v.findViewById(R.id.text_name);
      altitude = (TextView) v.findViewById(R.id.text_altitude);
      summitCount = (TextView) v.findViewById(R.id.text_summit_count);
      address = (TextView) v.findViewById(R.id.text_address);
    }

    /**
     * Uses the same tiers as the list adapter: 0 or fewer summits gives none, 1 bronze, 2 silver,
     * and 3 or more gold. A count of 1 fails the first test and stops at bronze.
     */
    public void setText(final int i, List<Mountain> mountainList, final Context context) {
      Mountain mountain = mountainList.get(i);
      Bitmap medalImage;
      String medalHint;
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
      medal.setImageBitmap(medalImage);
      // Replacing the listener on each bind keeps the toast in step with the item now shown, since
      // holders are recycled across positions.
      container.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          Toast.makeText(context, medalHint, Toast.LENGTH_SHORT).show();
        }
      });
      // Shows the 1-based position, so position 4 shows "5".
      collectionNumber.setText(Integer.toString(i + 1));

      // The default locale's language code chooses between the English name with a blank address
      // and the local name with its address.
      String lang = Locale. getDefault(). getLanguage();
      if (lang != Locale.JAPANESE.getLanguage()) {
        name.setText(mountain.getEnglish());
        address.setText("");
      } else {
        name.setText(mountain.getName1());
        address.setText(mountain.getAddress());
      }

      altitude.setText(mountain.getAltitude() + "m");
      // The "this." is needed because the local int summitCount shadows the TextView field of the
      // same name.
      this.summitCount.setText(Integer.toString(summitCount));
    }
  }


  @Override
  public int getItemCount() {
    return mountainList.size();
  }

  /**
   * Does not notify the view; use updateMountainList when the shown rows must change.
   */
  public void setMountainList(List<Mountain> mountainList) {
    this.mountainList = mountainList;
  }

  public void updateMountainList(List<Mountain> mountainList) {
    setMountainList(mountainList);
    notifyDataSetChanged();
  }
}
