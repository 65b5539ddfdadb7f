package com.project.xenotictracker.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.project.xenotictracker.R;
import com.project.xenotictracker.helper.GeneralHelper;
import com.project.xenotictracker.helper.PreferenceHandler;
import com.project.xenotictracker.model.News;
import com.project.xenotictracker.widget.PersianTextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * One row per news item, in the ticket row layout: subject, text, date. Tapping a row calls
 * newsClick with the item, its position and false.
 */
public class NewsAdapter extends RecyclerView.Adapter<NewsAdapter.NewsViewHolder> {

    private List<News> items;
    private AdapterClick<News> newsClick;

    public NewsAdapter(List<News> items, AdapterClick<News> newsClick) {
        this.items = items;
        this.newsClick = newsClick;
    }

    @Override
    public NewsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_row_ticket, parent, false);
        return new NewsViewHolder(view);
    }

    @Override
    public void onBindViewHolder(NewsViewHolder holder, int position) {
        final News news = items.get(position);
        holder.title.setText(news.getSubject());
        holder.description.setText(news.getNewsText());

        // Same date display as the alarm list: Persian calendar for "fa", English otherwise. A
        // missing or unparsable createdAt leaves the date empty.
        holder.date.setText("");
        try {
            Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(news.getCreatedAt());
            if (PreferenceHandler.getDefaultLanguage(holder.itemView.getContext()).equals("fa")) {
                holder.date.setText(GeneralHelper.getPersianDateFromMillis(date.getTime()));
            } else {
                holder.date.setText(GeneralHelper.getEnglishDateFromMili(date.getTime()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        holder.parent.setOnClickListener(v -> {
            if (newsClick != null) {
                newsClick.onClick(news, holder.getAdapterPosition(), false);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    /**
     * The ticket row's count and reply badge have no use here and stay hidden.
     */
    static class NewsViewHolder extends RecyclerView.ViewHolder {
        private TextView title, description;
        private PersianTextView date;
        private RelativeLayout parent;

        NewsViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title);
            description = itemView.findViewById(R.id.description);
            date = itemView.findViewById(R.id.date);
            parent = itemView.findViewById(R.id.parent);
            itemView.findViewById(R.id.count).setVisibility(View.GONE);
            itemView.findViewById(R.id.newView).setVisibility(View.GONE);
        }
    }
}
