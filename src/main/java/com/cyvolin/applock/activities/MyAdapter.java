/*
 * RecyclerView adapter that puts a header built from icon, name and info at position 0 and one row
 * per title after it, so each item position is one more than its index in titles and icons. Row
 * clicks go to the OnItemClick with the adapter position, header included. Binding the header also
 * stores its info label in the static infoText, so code outside the list can change it.
 */
package com.cyvolin.applock.activities;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvolin.app.locker.vault.security.guard.R;

/**
 * The drawer: a header (icon, name and lock state) at position 0, then one row per title.
 * Positions 1 to titles.length match titles[0] to titles[titles.length - 1].
 */
public class MyAdapter extends RecyclerView.Adapter<MyAdapter.ViewHolder> {
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;
    /**
     * The header's lock state label, shared so the screens can say "Enabled" or "Disabled".
     */
    public static TextView infoText;
    private final String[] titles;
    /**
     * Must hold at least as many entries as titles, because each title row reads icons[position -
     * 1].
     */
    private final int[] icons;
    private final String name;
    private final String info;
    private final int icon;
    private final Context context;
    private OnItemClick onItemClick;

    public interface OnItemClick {
        void onItemClick(View v, int id);
    }

    public MyAdapter(String[] titles, int[] icons, String name, String info, int icon, Context context) {
        this.titles = titles;
        this.icons = icons;
        this.name = name;
        this.info = info;
        this.icon = icon;
        this.context = context;
    }

    public void setOnItemClick(OnItemClick onItemClick) {
        this.onItemClick = onItemClick;
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView image;
        TextView text;
        /**
         * Found only in header rows; it stays null in title rows.
         */
        TextView info;

        ViewHolder(View v, int viewType) {
            super(v);
            if (viewType == TYPE_HEADER) {
                image = (ImageView) v.findViewById(R.id.header_icon);
                text = (TextView) v.findViewById(R.id.name);
                info = (TextView) v.findViewById(R.id.name_info);
            } else {
                image = (ImageView) v.findViewById(R.id.rowIcon);
                text = (TextView) v.findViewById(R.id.rowText);
            }
            v.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Passes the position counted with the header, so the first title arrives as 1. It can
            // be RecyclerView.NO_POSITION (-1) while the holder is not bound to an item.
            if (onItemClick != null)
                onItemClick.onItemClick(v, getAdapterPosition());
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout = viewType == TYPE_HEADER ? R.layout.header : R.layout.item_row;
        return new ViewHolder(LayoutInflater.from(context).inflate(layout, parent, false), viewType);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        if (position == 0) {
            holder.image.setImageResource(icon);
            holder.text.setText(name);
            holder.info.setText(info);
            // Each header bind replaces infoText, so it points at the most recently bound header
            // view.
            infoText = holder.info;
        } else {
            holder.image.setImageResource(icons[position - 1]);
            holder.text.setText(titles[position - 1]);
        }
    }

    @Override
    public int getItemCount() {
        // Four titles give five items.
        return titles.length + 1;
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? TYPE_HEADER : TYPE_ITEM;
    }
}
