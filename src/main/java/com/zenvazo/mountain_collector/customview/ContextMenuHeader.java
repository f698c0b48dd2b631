/*
 * A header view that inflates a fixed layout into itself when it is constructed. It caches the
 * title, author and publisher text views together with their labels. Callers fill these through
 * the setters or collapse the author row with goneAuthor. The constructor runs initView before
 * returning, so the cached views are ready before any setter can be called.
 */
package com.zenvazo.mountain_collector.customview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvazo.mountain_collector.R;

public class ContextMenuHeader extends LinearLayout {

    private LayoutInflater layoutInflater;
    private TextView title;
    private TextView author;
    private TextView publisher;
    private TextView label_author;
    private TextView label_publisher;

    public ContextMenuHeader(Context context) {
        super(context);
        layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        initView();
    }

    public void setTitle(String s) {
        title.setText(s);
    }

    public void setAuthor(String s) {
        author.setText(s);
    }
    public void setPublisher(String s) {
        publisher.setText(s);
    }
    public void setLabel_author(String s){
        label_author.setText(s);
    }
    public void setLabel_publisher(String s) {
        label_publisher.setText(s);
    }

    private void initView() {
        // With attachToRoot set to true, inflate returns this view itself, so
        // rootView.findViewById and a plain findViewById search the same tree.
        View rootView = layoutInflater.inflate(R.layout.customview_context_menu_header, this, true);

        title = rootView.findViewById(R.id.text_header_title);
        author = rootView.findViewById(R.id.text_header_author);
        publisher = findViewById(R.id.text_header_publisher);
        label_author = rootView.findViewById(R.id.label_header_author);
        label_publisher = rootView.findViewById(R.id.label_header_publisher);
    }

    /**
     * Uses GONE rather than INVISIBLE, so the hidden label and value also give up their space in
     * the layout.
     */
    public void goneAuthor() {
        label_author.setVisibility(GONE);
        author.setVisibility(GONE);
    }
}
