/*
 * Binds the GalleryModel list handed in by HomeFragment to item_home rows, one row per model and
 * in list order, showing its name and file name. Each bind also attaches a click listener that
 * asks the fragment to start an ACTION_VIEW intent for that model's uri. The adapter keeps the
 * caller's list, so the caller's changes show only after it notifies the adapter.
 */
package com.lanrovex.avdapp;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Rows of the home screen's newest downloads. A tap opens the file.
 */
public class HomeAdapter extends RecyclerView.Adapter<HomeAdapter.ViewHolder> {

    private Context mContext;
    private ArrayList<GalleryModel> mList;
    private HomeFragment mFragment;

    public HomeAdapter(Context context, ArrayList<GalleryModel> list, HomeFragment fragment) {
        mContext = context;
        mList = list;
        mFragment = fragment;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to the parent itself.
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_home, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The model is final so the listener keeps the one bound here; rebinding a recycled holder
        // replaces the listener.
        final GalleryModel model = mList.get(position);
        holder.name.setText(model.getName());
        holder.filename.setText(model.getFilename());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Started through the fragment, so the viewer opens on top of the screen that
                // holds the list.
                mFragment.startActivity(new Intent(Intent.ACTION_VIEW, model.getUri()));
            }
        });
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView name, filename;

        ViewHolder(View view) {
            super(view);
            name = (TextView) view.findViewById(R.id.name);
            filename = (TextView) view.findViewById(R.id.filename);
        }
    }
}
