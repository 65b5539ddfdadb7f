package com.project.xenotictracker.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Shows a base adapter's rows with a header row before each section (the per-device alarm list).
 * A header shows the section title (the device name), the device's total alarm count, and a
 * "more" button when the device has more alarms than the list shows; the button calls the
 * onsetAllShowListener with the device name.
 * <p>
 * Positions are translated between this list and the base list. Any data change of the base
 * adapter is passed on as a full change, with the sections keeping their base positions.
 */
public class SimpleSectionedRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type of the headers. The base adapter's view types are shifted up by one.
     */
    private static final int SECTION_TYPE = 0;

    private final Context context;
    private final int sectionResourceId;
    private final int moreButtonId;
    private final int headerTextId;
    private final int totalTextId;
    private final RecyclerView.Adapter<RecyclerView.ViewHolder> baseAdapter;
    /**
     * Keyed by device name: the number of alarms the list holds, and the server's total.
     */
    private final HashMap<String, Integer> sizeListDevice;
    private final HashMap<String, Integer> totalDevice;
    /**
     * Sections by position in this list, in order.
     */
    private final List<Section> sections = new ArrayList<>();
    private onsetAllShowListener onsetAllShowListener;

    public interface onsetAllShowListener {
        void onClick(String deviceName);
    }

    public static class Section {
        int firstPosition;
        int sectionedPosition;
        CharSequence title;

        /**
         * firstPosition is the position in the base list of the section's first row.
         */
        public Section(int firstPosition, CharSequence title) {
            this.firstPosition = firstPosition;
            this.title = title;
        }
    }

    /**
     * idLastAlarmDevice (the device's last stored alarm id, by name) is accepted for the caller;
     * the headers don't show it.
     */
    public SimpleSectionedRecyclerViewAdapter(Context context, int sectionResourceId, int moreButtonId, int headerTextId, int totalTextId,
                                              RecyclerView.Adapter<RecyclerView.ViewHolder> baseAdapter,
                                              HashMap<String, Integer> sizeListDevice, HashMap<String, Integer> idLastAlarmDevice,
                                              HashMap<String, Integer> totalDevice) {
        this.context = context;
        this.sectionResourceId = sectionResourceId;
        this.moreButtonId = moreButtonId;
        this.headerTextId = headerTextId;
        this.totalTextId = totalTextId;
        this.baseAdapter = baseAdapter;
        this.sizeListDevice = sizeListDevice;
        this.totalDevice = totalDevice;

        baseAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                notifyDataSetChanged();
            }
        });
    }

    public void setOnsetAllShowListener(onsetAllShowListener onsetAllShowListener) {
        this.onsetAllShowListener = onsetAllShowListener;
    }

    /**
     * Sections may come in any order (the caller builds them from a HashMap); they are sorted by
     * their base position. Each header then sits before its first row, shifted by the headers
     * before it.
     */
    public void setSections(Section[] newSections) {
        sections.clear();
        Section[] sorted = newSections.clone();
        Arrays.sort(sorted, (a, b) -> Integer.compare(a.firstPosition, b.firstPosition));
        for (int i = 0; i < sorted.length; i++) {
            sorted[i].sectionedPosition = sorted[i].firstPosition + i;
            sections.add(sorted[i]);
        }
        notifyDataSetChanged();
    }

    private boolean isSectionHeaderPosition(int position) {
        for (Section section : sections) {
            if (section.sectionedPosition == position) {
                return true;
            }
        }
        return false;
    }

    private Section sectionAt(int position) {
        for (Section section : sections) {
            if (section.sectionedPosition == position) {
                return section;
            }
        }
        return null;
    }

    /**
     * Position in the base list of a non-header position of this list.
     */
    private int sectionedPositionToPosition(int sectionedPosition) {
        int offset = 0;
        for (Section section : sections) {
            if (section.sectionedPosition > sectionedPosition) {
                break;
            }
            offset--;
        }
        return sectionedPosition + offset;
    }

    @Override
    public int getItemViewType(int position) {
        if (isSectionHeaderPosition(position)) {
            return SECTION_TYPE;
        }
        return baseAdapter.getItemViewType(sectionedPositionToPosition(position)) + 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == SECTION_TYPE) {
            View view = LayoutInflater.from(context).inflate(sectionResourceId, parent, false);
            return new SectionViewHolder(view);
        }
        return baseAdapter.onCreateViewHolder(parent, viewType - 1);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Section section = sectionAt(position);
        if (section == null) {
            baseAdapter.onBindViewHolder(holder, sectionedPositionToPosition(position));
            return;
        }
        final String deviceName = section.title.toString();
        SectionViewHolder sectionHolder = (SectionViewHolder) holder;
        sectionHolder.title.setText(deviceName);

        // A device missing from a map counts as 0.
        Integer total = totalDevice.get(deviceName);
        Integer size = sizeListDevice.get(deviceName);
        int totalCount = total == null ? 0 : total;
        int listed = size == null ? 0 : size;
        sectionHolder.total.setText(String.valueOf(totalCount));
        sectionHolder.more.setVisibility(totalCount > listed ? View.VISIBLE : View.GONE);
        sectionHolder.more.setOnClickListener(v -> {
            if (onsetAllShowListener != null) {
                onsetAllShowListener.onClick(deviceName);
            }
        });
    }

    @Override
    public int getItemCount() {
        return baseAdapter.getItemCount() + sections.size();
    }

    private class SectionViewHolder extends RecyclerView.ViewHolder {
        private TextView title;
        private TextView total;
        private View more;

        SectionViewHolder(View view) {
            super(view);
            title = view.findViewById(headerTextId);
            total = view.findViewById(totalTextId);
            more = view.findViewById(moreButtonId);
        }
    }
}
