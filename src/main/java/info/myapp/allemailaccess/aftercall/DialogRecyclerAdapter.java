/*
 * Shows email providers as rows with a title and icon, and reports a tapped row's provider and
 * position to an optional OnItemClick listener. onCreateViewHolder inflates each row into an
 * ItemViewHolder that caches its child views, and onBindViewHolder fills that holder from the list
 * and sets the row's click handler.
 */
package info.myapp.allemailaccess.aftercall;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import info.myapp.allemailaccess.R;
import info.myapp.allemailaccess.utilities.EmailProvider;

import java.util.ArrayList;

public class DialogRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Raw list; every element must be an EmailProvider, since onBindViewHolder casts each one.
     */
    private final ArrayList items;
    private final OnItemClick itemClickListener;

    public DialogRecyclerAdapter(ArrayList itemList, OnItemClick itemClickListener) {
        this.items = itemList;
        this.itemClickListener = itemClickListener;
    }

    /**
     * With a null listener, clicks are ignored.
     */
    private void notifyItemClicked(EmailProvider icon, int pos, View v) {
        if (itemClickListener != null) {
            itemClickListener.onItemClick(icon, pos);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // The cast holds because onCreateViewHolder only creates ItemViewHolder instances.
        final ItemViewHolder myHolder = (ItemViewHolder) holder;
        final EmailProvider icon = (EmailProvider) items.get(position);

        // Set title and drawable
        myHolder.titleView.setText(icon.getTitle());
        myHolder.iconView.setImageResource(icon.getIcon());

        // The position reported is the one captured when this row was bound.
        myHolder.container.setOnClickListener(v -> notifyItemClicked(icon, position, v));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.cdo_item_constraint_layout, parent, false);
        return new ItemViewHolder(view);
    }

    /**
     * ViewHolder for a single provider row
     */
    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        ImageView iconView;
        ImageView secondaryIconView;
        TextView titleView;
        LinearLayout container;
        CheckBox checkBox;

        public ItemViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.title);
            iconView = itemView.findViewById(R.id.icon);
            container = itemView.findViewById(R.id.emparentView);
            secondaryIconView = itemView.findViewById(R.id.secondaryIcon);
            checkBox = itemView.findViewById(R.id.checkbox);
        }
    }

    /**
     * Callback receiving the tapped provider and its adapter position.
     */
    public interface OnItemClick {
        void onItemClick(EmailProvider item, int position);
    }
}
