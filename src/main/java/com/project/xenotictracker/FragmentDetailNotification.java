package com.project.xenotictracker;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.project.xenotictracker.helper.PreferenceHandler;
import com.project.xenotictracker.model.News;
import com.project.xenotictracker.webservice.ServiceHelper;
import com.project.xenotictracker.widget.Toaster;
import com.project.xenotictracker.widget.dialog.DialogHelper;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Shows one news item. Despite its name this is an activity. The item comes from the extras
 * "subject" and "newsText" when either is given; otherwise it is loaded by its server id, extra
 * "newsId" (or "id" from a push), first from the local news table, then from the server.
 */
public class FragmentDetailNotification extends BaseActivity {

    private TextView subject, newsText;
    private boolean isFrom;
    private DialogFragment loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.fade_out);
        setContentView(R.layout.activity_detail_notification);
        subject = findViewById(R.id.news_subject);
        newsText = findViewById(R.id.news_text);
        TextView titleMain = findViewById(R.id.toolbar_main_title);
        titleMain.setText(R.string.news);
        findViewById(R.id.toolbar_main_close_icon).setOnClickListener(v -> finish());
        // MainActivity opens this screen on every start while the flag is set, so it is cleared
        // once the news is shown.
        PreferenceHandler.setOpenNewsNotification(this, false);

        Intent intent = getIntent();
        isFrom = intent.getBooleanExtra("isFromNotification", false);
        String subjectExtra = intent.getStringExtra("subject");
        String textExtra = intent.getStringExtra("newsText");
        int newsId = intent.getIntExtra("newsId", intent.getIntExtra("id", 0));

        if (!TextUtils.isEmpty(subjectExtra) || !TextUtils.isEmpty(textExtra)) {
            fillData(subjectExtra, textExtra);
        } else if (newsId != 0) {
            News news = News.getNews(this, newsId);
            if (news != null)
                fillData(news.getSubject(), news.getNewsText());
            else
                getDetail(newsId);
        }
    }

    private void fillData(String subjectText, String text) {
        subject.setText(subjectText);
        newsText.setText(text);
    }

    /**
     * The server answers {"news": {id, subject, newsText, created_at}}. The item is only shown,
     * not stored: the news list keeps its own record of the last stored id.
     */
    private void getDetail(int newsId) {
        loadingDialog = DialogHelper.showLoadingDialog(getSupportFragmentManager(), R.string.loading);
        ServiceHelper.getInstance().getNewsDetail(newsId).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    loadingDialog.dismiss();
                    if (response.code() == 200) {
                        Gson gson = new Gson();
                        JsonObject body = gson.fromJson(response.body(), JsonObject.class);
                        News news = gson.fromJson(body.get("news"), News.class);
                        fillData(news.getSubject(), news.getNewsText());
                    } else {
                        Toaster.toast(FragmentDetailNotification.this, R.string.failed_operation_please_try_again);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                try {
                    loadingDialog.dismiss();
                    Toaster.toast(FragmentDetailNotification.this, R.string.no_esponse_from_server_try_again);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Opened from a notification, back starts MainActivity in a new, cleared task instead of
        // returning to whatever was beneath.
        if (!isFrom) {
            super.onBackPressed();
        } else {
            Intent myIntent = new Intent(this, MainActivity.class);
            myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(myIntent);
            finish();
        }
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.fade_in, R.anim.slide_out_back_to_bottom);
    }
}
