package com.dorvovo.SchoolPrayerSongs;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Shows each string of the activity's log list as a single text row.
 */
public class MyCustomAdapter extends BaseAdapter {

    private ArrayList<String> mListItems;

    private LayoutInflater mLayoutInflater;

    public MyCustomAdapter(Context context, ArrayList<String> arrayList){

        // Keeps the caller's list itself, not a copy. Items the activity adds appear once it calls
        // notifyDataSetChanged.
        mListItems = arrayList;

        //get the layout inflater
        mLayoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    @Override
    public int getCount() {
        //getCount() represents how many items are in the list
        return mListItems.size();
    }

    @Override
    public Object getItem(int i) {
        //items are not exposed through the adapter
        return null;
    }

    @Override
    public long getItemId(int i) {
        //rows have no stable ids
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        //reuse the row view if possible
        if(view == null) {
            view = mLayoutInflater.inflate(R.layout.list_item, null);
        }

        //get the current item to be displayed
        String item = mListItems.get(position);

        // A null entry leaves a reused row showing its earlier text.
        if(item != null){
            TextView textView = view.findViewById(R.id.list_item_text_view);

            if(textView != null){
                textView.setText(item);
            }
        }
        return view;
    }
}
