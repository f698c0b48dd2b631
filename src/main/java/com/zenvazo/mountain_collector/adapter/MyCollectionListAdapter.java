/*
 * Binds MylistCollection records to rows of the list_collection layout, showing each collection's
 * name, a summit/mountain count and a medal ranked by the share of its mountains reached. getView
 * reuses or inflates the row and looks up its child views through a ViewHolder. It then computes a
 * percentage and picks the medal and toast hint from it. updateCollectionList replaces the list
 * and refreshes the view.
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
import com.zenvazo.mountain_collector.model.MylistCollection;

import java.util.List;

public class MyCollectionListAdapter extends BaseAdapter {
private Context context;
private LayoutInflater layoutInflater;
private List<MylistCollection> collectionList;

public MyCollectionListAdapter(Context context, List<MylistCollection> collectionList) {
  layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
  this.context = context;
  this.collectionList = collectionList;
}

@Override
public int getCount() {
  return collectionList.size();
}

@Override
public Object getItem(int i) {
  return collectionList.get(i);
}

@Override
public long getItemId(int i) {
  // Returns the collection's own id, not the position.
  return collectionList.get(i).getId();
}

@Override
public View getView(int i, View view, ViewGroup viewGroup) {
  View v = view;
  if (v == null) {
    v = layoutInflater.inflate(R.layout.list_collection, viewGroup, false);
  }
  ViewHolder holder = new ViewHolder(v);
  MylistCollection collection = collectionList.get(i);
  int summitCount = collection.getReachSummitCount();
  int mountainCount = collection.getMountainCount();
  // The cast applies to summitCount before dividing, so 3 of 10 gives 30.0 rather than integer 0.
  // That 30.0 becomes bronze, 5 of 10 (50.0) becomes silver, and 10 of 10 (100.0) becomes gold.
  float progress = (float)summitCount / mountainCount * 100;
  // For 3 of 10 the label reads "(3/10)".
  String progressStr = "(" + summitCount + "/" + mountainCount + ")";
  Bitmap medalImage;
  String medalHint;
  // Zero summits is tested before the percentage, so a collection with no mountains (0/0, giving
  // NaN) gets the none medal. NaN fails every less-than test, so without this check it would fall
  // through to gold.
  if (summitCount == 0) {
    medalImage = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_medal_none_144dp);
    medalHint = context.getResources().getString(R.string.text_collection_medal_none_hint);
  } else if (progress < 50) {
    medalImage = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_medal_bronze_144dp);
    medalHint = context.getResources().getString(R.string.text_collection_medal_bronze_hint);
  } else if (progress < 100){
    medalImage = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_medal_silver_144dp);
    medalHint = context.getResources().getString(R.string.text_collection_medal_silver_hint);
  } else {
    medalImage = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_medal_gold_144dp);
    medalHint = context.getResources().getString(R.string.text_collection_medal_gold_hint);
  }
  holder.medal.setImageBitmap(medalImage);
  // Each bind sets a new listener, so the toast matches the medal of this row's current item.
  holder.container.setOnClickListener(new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      Toast.makeText(context, medalHint, Toast.LENGTH_SHORT).show();
    }
  });

  holder.name.setText(collection.getName());
  holder.progress.setText(progressStr);

  return v;
}

/**
 * Swaps the list without notifying the view; updateCollectionList adds the refresh.
 */
public void setCollectionList(List<MylistCollection> collectionList) {
  this.collectionList = collectionList;
}

public void updateCollectionList(List<MylistCollection> collectionList) {
  setCollectionList(collectionList);
  notifyDataSetChanged();
}

private class ViewHolder {
  FrameLayout container;
  ImageView medal;
  TextView name;
  TextView progress;

  public ViewHolder(View v) {
    container = (FrameLayout) v.findViewById(R.id.container_medal);
    medal = (ImageView) v.findViewById(R.id.medal);
    name = (TextView) v.findViewById(R.id.text_name);
    progress = (TextView) v.findViewById(R.id.text_progress);
  }
}


}
