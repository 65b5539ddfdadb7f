package com.project.xenotictracker.adapter;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.project.xenotictracker.model.Alarm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Paged list of one device's alarms. Alarm rows are MessageAdapter's rows; a null item (the last
 * one while more may come) is shown as a loading row.
 * <p>
 * The adapter watches the RecyclerView it is given: when the loading row comes into view it calls
 * onLoadMore once, and not again until setLoaded. The caller then drops the loading row with
 * removeLastItem and appends the next page (which again ends with a null) with update.
 */
public class ShowMoreAdapter extends MessageAdapter {

    public final static int ITEM_TYPE_LOADING = 2;

    /**
     * The adapter's own copy of the rows: the caller clears and replaces its list between pages.
     */
    private final List<Alarm> items;
    private OnItemClickListener onItemClickListener;
    private OnLoadMoreListener onLoadMoreListener;
    private boolean loading;

    public interface OnItemClickListener {
        void onItemClick(HashMap<String, String> map);
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    public ShowMoreAdapter(List<Alarm> alarms, RecyclerView recyclerView, AdapterClick<Alarm> alarmClick, Activity activity) {
        this(activity, new ArrayList<>(alarms), alarmClick, recyclerView);
    }

    /**
     * Takes the copy made by the public constructor, so that this adapter and MessageAdapter share
     * the same list.
     */
    private ShowMoreAdapter(Activity activity, List<Alarm> items, AdapterClick<Alarm> alarmClick, RecyclerView recyclerView) {
        super(activity, items, alarmClick);
        this.items = items;
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Also called with 0, 0 after a layout, so a first page shorter than the screen
                // asks for the next one at once.
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                if (loading || onLoadMoreListener == null || !(layoutManager instanceof LinearLayoutManager)) {
                    return;
                }
                int last = items.size() - 1;
                if (last >= 0 && items.get(last) == null
                        && ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition() == last) {
                    loading = true;
                    onLoadMoreListener.onLoadMore();
                }
            }
        });
    }

    /**
     * Kept for the caller; row taps are reported through the AdapterClick given to the
     * constructor, and nothing in the rows produces this map.
     */
    public void setOnItemListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    /**
     * Lets the next arrival at the end of the list ask for more again.
     */
    public void setLoaded() {
        loading = false;
    }

    /**
     * Removes the last row, normally the loading row. Does nothing on an empty list.
     */
    public void removeLastItem() {
        if (!items.isEmpty()) {
            int last = items.size() - 1;
            items.remove(last);
            notifyItemRemoved(last);
        }
    }

    /**
     * Appends a page after the rows already shown.
     */
    public void update(List<Alarm> alarms) {
        int start = items.size();
        items.addAll(alarms);
        notifyItemRangeInserted(start, alarms.size());
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position) == null ? ITEM_TYPE_LOADING : super.getItemViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == ITEM_TYPE_LOADING) {
            ProgressBar progressBar = new ProgressBar(parent.getContext());
            progressBar.setIndeterminate(true);
            progressBar.setLayoutParams(new RecyclerView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return new RecyclerView.ViewHolder(progressBar) {
            };
        }
        return super.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) != ITEM_TYPE_LOADING) {
            super.onBindViewHolder(holder, position);
        }
    }
}
