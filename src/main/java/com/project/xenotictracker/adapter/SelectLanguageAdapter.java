/*
 * Lists languages with a radio button per row, checking the row that matches the stored default
 * language on every bind. A tap updates the radio buttons at once and opens a confirmation dialog.
 * Confirming takes the tapped entry, sends it to the server when logged in, applies it as the
 * locale for the context and the app configuration, stores it as the default language, posts true
 * on EventBus and restarts the activity 100 ms later. Cancelling leaves the stored language as it
 * was, and the next bind resets the radio buttons from it.
 */
package com.project.xenotictracker.adapter;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.makeramen.roundedimageview.RoundedImageView;
import com.project.xenotictracker.App;
import com.project.xenotictracker.LocaleUtils;
import com.project.xenotictracker.LoginActivity;
import com.project.xenotictracker.R;
import com.project.xenotictracker.helper.PreferenceHandler;
import com.project.xenotictracker.model.SelectLanguage;
import com.project.xenotictracker.webservice.ServiceHelper;
import com.project.xenotictracker.widget.dialog.DialogButtonsClickListener;
import com.project.xenotictracker.widget.dialog.DialogHelper;

import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SelectLanguageAdapter extends RecyclerView.Adapter<SelectLanguageAdapter.ViewHolder> {
    private List<SelectLanguage> arrayList;
    private Context context;
    private int selectedIndex;
    private SelectLanguage localeSelect;
    private final String TAG = getClass().getName();
    /**
     * Index of the row last checked, by bind or by tap; -1 until one is set.
     */
    public int mSelectedItem = -1;
    private boolean login = false;
    private int checkedposition;
    FragmentManager fragmentManager;
    Handler mainHandler = new Handler(Looper.getMainLooper());//this is the handler for GUI main thread
    Handler mainHandler2 = new Handler(Looper.getMainLooper());



    public SelectLanguageAdapter(List<SelectLanguage> arrayList, Context context, FragmentManager fragmentManager) {
        this.arrayList = arrayList;
        this.context = context;
        // The confirm action sets this object to the clicked row and reads the language from it
        // through getLocale().
        localeSelect = new SelectLanguage();
        this.fragmentManager = fragmentManager;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_detail_language_list, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        // loadData below replaces the click listeners of a recycled holder with ones for this
        // position.
        holder.text.setText( arrayList.get(position).getName());

        holder.loadData(position);
        // Stored codes map to fixed rows: "en" 0, "ar" 1, "fa" 2, "zh" 3. The list order must
        // match. For any other code the radio buttons are left untouched.
        if (PreferenceHandler.getDefaultLanguage(context).equals("fa")) {
            Log.e("fa", "its fa");
            if (position == 2) {
                selectedIndex = 2;
                mSelectedItem = 2;

                holder.rbCheck.setChecked(true);
            } else {
                holder.rbCheck.setChecked(false);
            }
        } else if (PreferenceHandler.getDefaultLanguage(context).equals("ar")) {
            Log.e("fa", "its fa");
            if (position == 1) {
                selectedIndex = 1;
                mSelectedItem = 1;
                holder.rbCheck.setChecked(true);
            } else {
                holder.rbCheck.setChecked(false);
            }

        } else if (PreferenceHandler.getDefaultLanguage(context).equals("en")) {

            Log.e("en", "its en");

            if (position == 0) {
                selectedIndex = 0;  mSelectedItem = 0;
                holder.rbCheck.setChecked(true);
            } else {
                holder.rbCheck.setChecked(false);

            }
        }
        else if (PreferenceHandler.getDefaultLanguage(context).equals("zh")) {

            if (position == 3) {
                selectedIndex = 3;
                mSelectedItem = 3;
                holder.rbCheck.setChecked(true);
            } else {
                holder.rbCheck.setChecked(false);
            }

        }

    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    public void setSelectedIndex(int index) {
        selectedIndex = index;

    }

    /**
     * Returns the empty entry made in the constructor until a confirm replaces it with the chosen
     * row's entry.
     */
    public SelectLanguage getLocale() {
        return localeSelect;
    }

    public class ViewHolder extends RecyclerView.ViewHolder  {
        // Your holder should contain a member variable
        // for any view that will be set as you render a row
        public TextView text;
        public RoundedImageView imgOne;
        private RoundedImageView imgTwo;
        public RoundedImageView imgThree;
        private RelativeLayout rlative;
        @BindView(R.id.rbCheck)
        RadioButton rbCheck;


        public ViewHolder(View itemView) {
            super(itemView);
            // Fills rbCheck through SelectLanguageAdapter$ViewHolder_ViewBinding; the other views
            // are looked up directly below.
            ButterKnife.bind(this, itemView);

            this.text = (TextView) itemView.findViewById(R.id.text);
            this.imgOne = (RoundedImageView) itemView.findViewById(R.id.imgOne);
            this.imgTwo = (RoundedImageView) itemView.findViewById(R.id.imgTwo);
            this.imgThree = (RoundedImageView) itemView.findViewById(R.id.imgThree);
            this.rlative = (RelativeLayout) itemView.findViewById(R.id.rlative);

            // The stored language is read when the holder is made, so only "en" rows built
            // afterwards get the Aleo font from assets.
            if (PreferenceHandler.getDefaultLanguage(App.getAppContext()).equals("en")){
                Typeface tf = Typeface.createFromAsset(App.getAppContext().getAssets(), "fonts/Aleo-Regular.otf");

                text.setTypeface(tf);

            }

        }




        /**
         * The same listener serves the radio button and the whole row, so tapping either behaves
         * the same.
         */
        void loadData(final int position) {
            View.OnClickListener clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DialogHelper.showDialog(fragmentManager, "", R.string.change_description
                            , context.getResources().getString(R.string.yes)
                            , context.getResources().getString(R.string.cancel)
                            ,false,false, new DialogButtonsClickListener() {
                                @Override
                                public void onFirstButtonClick() {
                                    // position was captured when the row was bound, so this takes
                                    // the entry bound there, not the current adapter position.
                                    localeSelect = arrayList.get(position);



                      // The server is told first, then the locale is applied to the context and
                      // the app configuration before it is stored.
                      changeLanguageServer(getLocale().getLocale());
                      LocaleUtils.setLocale( new Locale(getLocale().getLocale()),context);
                      LocaleUtils.updateConfig((Application) App.getAppContext(), context.getResources().getConfiguration());
                                    PreferenceHandler.setDefaultLanguage(App.getAppContext(),getLocale().getLocale());

                                    // Subscribers of Boolean events receive this.
                                    EventBus.getDefault().post(true);
                                    // The Handler uses the tapping thread's looper; context must
                                    // be an Activity, or the cast in the restart throws.
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            LocaleUtils.restartActivity((Activity) context);
                                        }
                                    }, 100);

                                }

                                @Override
                                public void onSecondButtonClick() {

                                }

                                @Override
                                public void onThreeButtonClick() {

                                }

                                @Override
                                public void onDismissed() {

                                }
                            });


                    // Runs at tap time, before the dialog is answered.
                    checkLogin(login);
                    // getAdapterPosition is -1 when the holder has no position, and differs from
                    // the bind-time position if rows moved, in which case this row ends up
                    // unchecked.
                    mSelectedItem = getAdapterPosition();
                    // Visible rows are unchecked first, then this row's button is set.
                    ViewGroup parent = (ViewGroup) itemView.getParent();
                    // Only rows attached to the parent are unchecked here; detached rows get their
                    // state back from the stored language when bound again.
                    for (int i = 0; parent != null && i < parent.getChildCount(); i++) {
                        RadioButton other = (RadioButton) parent.getChildAt(i).findViewById(R.id.rbCheck);
                        if (other != null) other.setChecked(false);
                    }
                    if (position == mSelectedItem) {
                        rbCheck.setChecked(true);
                    } else {
                        rbCheck.setChecked(false);
                    }


                }
            };
            rbCheck.setOnClickListener(clickListener);
            itemView.setOnClickListener(clickListener); // Binds the OnClickListener to the row layout
        }
    }



    /**
     * Only sent when logged in, using the stored secure value and user id; the response and any
     * failure are ignored, so the local change goes ahead either way.
     */
    private void changeLanguageServer(String selectedLanguage) {
        Log.e("get is login", "" + PreferenceHandler.getIsLogin(App.getAppContext()));
        if (PreferenceHandler.getIsLogin(App.getAppContext())) {
            Log.e(TAG, "skdjaskdjaslkjaks");
            Log.e(TAG, ""+selectedLanguage);
            Log.e(TAG, ""+PreferenceHandler.getUserId(App.getAppContext()));



            ServiceHelper.getInstance().changeLang(PreferenceHandler.getSecure(context), PreferenceHandler.getUserId(context), selectedLanguage).enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    response.isSuccessful();
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {

                }
            });
        }
    }


    /**
     * With true, posts "login" on EventBus and starts LoginActivity from the adapter's context;
     * with false nothing happens.
     */
    private void checkLogin(boolean login1) {
        if (login1) {

            EventBus.getDefault().post("login");

            Intent intent = new Intent(context, LoginActivity.class);
            context.startActivity(intent);


        }


    }


}
