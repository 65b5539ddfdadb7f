/*
 * Shows locally stored news in a vertical list and refreshes that store from the server each time
 * the view is created. onCreateView sets up the RecyclerView, records this fragment as the active
 * screen in preferences, starts getNews and clears the notification badge flag. getNews requests
 * page 0 and inserts into the local News store only the items whose ids exceed the saved last id.
 * It then binds an adapter over everything stored. Whether the request succeeds, returns an error
 * code or fails outright, the list is bound from local storage, so earlier news still shows.
 */
package com.project.xenotictracker.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.project.xenotictracker.FragmentDetailNotification;
import com.project.xenotictracker.R;
import com.project.xenotictracker.adapter.AdapterClick;
import com.project.xenotictracker.adapter.NewsAdapter;
import com.project.xenotictracker.helper.PreferenceHandler;
import com.project.xenotictracker.model.News;
import com.project.xenotictracker.model.NewsModel;
import com.project.xenotictracker.utility.Utility;
import com.project.xenotictracker.webservice.ErrorHandler;
import com.project.xenotictracker.webservice.ServiceHelper;
import com.project.xenotictracker.widget.Toaster;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ListNewsFragment extends Fragment {

    /**
     * Assigned in onCreateView; the network callbacks set its adapter later, so they rely on the
     * view having been created first.
     */
    RecyclerView mRecyclerView;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //inflate and return the layout
        View view = inflater.inflate(R.layout.fragment_msg, container, false);
        // Stores this class name as the active screen; onDestroyView replaces it with "first".
        PreferenceHandler.setActiveFragmentNow(getActivity(), ListNewsFragment.class.getName());
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
        mRecyclerView.setHasFixedSize(false);

        // use a linear layout manager
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // The request is asynchronous, so the list stays empty until one of the callbacks binds an
        // adapter.
        getNews();
        // The badge is cleared as soon as the list opens, before any response arrives.
        PreferenceHandler.setBageNotification(getActivity(), false);
        return view;
    }


    private void getNews() {
        News.getAll(getActivity());
        // The body comes back as a raw JSON string and is parsed by hand with Gson below.
        ServiceHelper.getInstance().getNews(0).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    Log.e("TAG", "news res: " + response.body());
                    // Only 200 parses items. 204 and 400 toast the error parsed from the response,
                    // and any other code toasts a generic message; in every branch the adapter is
                    // still rebuilt afterwards.
                    if (response.code() == 200) {
                        Gson gson = new Gson();
                        NewsModel newsModel = gson.fromJson(response.body(), NewsModel.class);
                        Log.e("TAG", "news res: " + newsModel);

                        // A null model, as Gson returns for an empty body, or an empty news list
                        // skips insertion entirely.
                        if (newsModel!=null&&newsModel.getNews().size() != 0) {
                            // lastId is read once, so the threshold stays fixed for the whole loop
                            // even while the stored value rises.
                            long lastId = PreferenceHandler.getLastNewsId(getActivity());
                            for (int i = 0; i < newsModel.getNews().size(); i++) {
                                // Only ids above the last id stored before this response are
                                // inserted, and the stored id moves up to the highest id seen.
                                // With stored 4 and ids 5, 7, 6, all three are inserted.
                                if (newsModel.getNews().get(i).getNewsId() > lastId) {
                                    News.insert(getActivity(), newsModel.getNews().get(i));
                                    // Re-reading the stored id keeps it at the maximum when ids
                                    // arrive out of order.
                                    if (newsModel.getNews().get(i).getNewsId() > PreferenceHandler.getLastNewsId(getActivity())) {
                                        PreferenceHandler.setLastNewsId(getActivity(), newsModel.getNews().get(i).getNewsId());
                                    }
                                }
                            }
                        }

                    } else if (response.code() == 204) {
                        Utility.parseErrorToast(response, getActivity());
                    } else if (response.code() == 400) {
                        Utility.parseErrorToast(response, getActivity());
                    } else {
                        Toaster.toast(getActivity(), ErrorHandler.retrunEror("", getActivity()));
                    }
                    // Built from all stored news rather than only this response, so older items
                    // stay listed.
                    mRecyclerView.setAdapter(new NewsAdapter(News.getAll(getActivity()), new AdapterClick<News>() {
                        @Override
                        public void onClick(News news, int pos, boolean isItem) {
                            // The detail screen receives only the "subject" and "newsText" extras;
                            // pos and isItem are not used.
                            Intent intent=new Intent(getActivity(), FragmentDetailNotification.class);
                            intent.putExtra("subject",news.getSubject());
                            intent.putExtra("newsText",news.getNewsText());
                            startActivity(intent);
                        }
                    }));

                } catch (Exception e) {
                    e.printStackTrace();
                    // Any exception from parsing or binding is routed to the failure path, which
                    // still binds whatever is stored.
                    onFailure(call, e);
                }

            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                try {
                    // Same adapter as the success path, so stored news appears even when the call
                    // fails; exceptions here are only logged.
                    mRecyclerView.setAdapter(new NewsAdapter(News.getAll(getActivity()), new AdapterClick<News>() {
                        @Override
                        public void onClick(News news, int pos, boolean isItem) {
                            Intent intent=new Intent(getActivity(), FragmentDetailNotification.class);
                            intent.putExtra("subject",news.getSubject());
                            intent.putExtra("newsText",news.getNewsText());
                            startActivity(intent);
                        }
                    }));

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    @Override
    public void onDestroyView() {
        // Resets the marker set in onCreateView before the view goes away.
        PreferenceHandler.setActiveFragmentNow(getActivity(), "first");
        super.onDestroyView();
    }

}
