/*
 * Feeds a ListView from the public string list mArrayList, one platform simple_list_item_1 row per
 * string. Callers fill or empty that list themselves, and the count, the items and the row views
 * all read it at the time they are asked.
 */
package com.ad.push;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * The rows of the push overlay: one line of text each.
 */
public class PushListviewAdapter extends BaseAdapter {
    /**
     * This list is public so callers can change it directly; nothing here copies it.
     */
    public ArrayList<String> mArrayList = new ArrayList<String>();
    private Context context;

    public PushListviewAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return mArrayList.size();
    }

    @Override
    public Object getItem(int position) {
        return mArrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row's position is used as its id, so a row's id changes when earlier rows are
        // removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The recycled view is reused when there is one; the cast to TextView below holds because
        // the root of simple_list_item_1 is a TextView.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        ((TextView) convertView).setText(mArrayList.get(position));
        return convertView;
    }
}
