/*
 * Backs the navigation drawer's list with menu items, inflating and reusing rows through a view
 * holder stored in each row's tag. Clicks on a row's ripple view are forwarded to an optional
 * AdapterView.OnItemClickListener. The list can be replaced later through a posted runnable, or
 * shortened by removing an item by its tag.
 */
package com.project.xenotictracker.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;

import com.project.xenotictracker.App;
import com.project.xenotictracker.R;
import com.project.xenotictracker.helper.PreferenceHandler;
import com.project.xenotictracker.model.MenuItem;
import com.rey.material.widget.TextView;

import java.util.List;

public class DrawerAdapter extends BaseAdapter {

    /**
     * The no-argument Handler binds to the Looper of the thread that creates the adapter, which is
     * where resetAllViews runs its list swap.
     */
    private Handler handler = new Handler();
    private Context context;
    private List<MenuItem> items;

    private LayoutInflater inflater;

    private SparseArray<Boolean> wasAnimated = new SparseArray<>();

    private int selectedPosition;

    private AdapterView.OnItemClickListener onItemClickListener;

    public DrawerAdapter(Context context, List<MenuItem> items) {
        super();
        this.context = context;
        this.items = items;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public MenuItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift whenever an item is removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        ViewHolder holder;
        // A fresh row is inflated only when there is no view to recycle, and the font choice
        // happens only then, so a recycled row keeps the typeface it was created with.
        if (null == convertView) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.row_main_drawer_list_item, parent, false);
            holder.layout = (RelativeLayout) convertView.findViewById(R.id.drawerListItem_layout);
            holder.rippleTextView = (TextView) convertView.findViewById(R.id.txtRipple);
            holder.txtTitle = (android.widget.TextView) convertView.findViewById(R.id.drawerListItem_title);
            if (PreferenceHandler.getDefaultLanguage(App.getAppContext()).equals("en")) {
                Typeface myTypeface = Typeface.createFromAsset(App.getAppContext().getAssets(), "fonts/Aleo-Regular.otf");
                holder.rippleTextView.setTypeface(myTypeface);
                holder.txtTitle.setTypeface(myTypeface);
            }
            holder.iconFont = (android.widget.TextView) convertView.findViewById(R.id.drawerListItem_icon);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        MenuItem item = getItem(position);
        holder.txtTitle.setText(item.getTitleRes());
        holder.iconFont.setText(item.getIconRes());
        holder.iconFont.setTextColor(item.getColorRes(R.color.black_light));
        // Copies holder into a variable that never changes, because holder is assigned in both
        // branches and the lambda needs an effectively final value.
        ViewHolder finalHolder = holder;
        // Re-registered on every getView so the lambda captures the current position. The parent
        // argument passed to the listener is null, so the listener must not rely on it.
        holder.rippleTextView.setOnClickListener(view -> {
            if (onItemClickListener != null) {
                onItemClickListener.onItemClick(null, finalHolder.layout, position, getItemId(position));
            }

            Log.e("rippleTextView", "rippleTextView");
        });

        return convertView;

    }

    public void setSelectedPosition(int position) {
        // A new non-negative position is stored and triggers a refresh, and -1 refreshes without
        // changing the selection. For example, with selection 2: passing 2 does nothing, 5 stores
        // and refreshes, -1 only refreshes, and -2 does nothing.
        if (position >= 0 && position != selectedPosition) {
            selectedPosition = position;
            notifyDataSetChanged();
        } else if (position == -1) {
            notifyDataSetChanged();
        }
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void resetAllViews(final List<MenuItem> menuItems) {
        wasAnimated.clear();
        // The swap is deferred to the handler's thread, so items still holds the old list until
        // the posted runnable runs; wasAnimated is cleared at once.
        handler.post(() -> {
            items = menuItems;
            setSelectedPosition(selectedPosition);
            notifyDataSetChanged();
        });
    }

    /**
     * Removes only the first item whose tag matches, directly from the list the adapter was given,
     * and refreshes even when nothing matched; an item with a null tag throws.
     */
    public void removeItem(String positionTag) {

        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getTag().equals(positionTag)) {
                items.remove(i);
                break;
            }

        }
        notifyDataSetChanged();
    }

    public class ViewHolder {
        RelativeLayout layout;
        android.widget.TextView txtTitle;
        android.widget.TextView iconFont;
        TextView rippleTextView;

    }


}
