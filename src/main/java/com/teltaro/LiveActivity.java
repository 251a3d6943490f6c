/*
 * Fetches a JSON array of broadcasts through the application's shared Volley queue and lists them.
 * A please-wait text shows until the answer arrives. On success that text is hidden and one row is
 * added per entry. A network failure or a malformed entry shows the error text instead. Tapping a
 * row hands the stream's URL to whatever app handles ACTION_VIEW.
 */
package com.teltaro;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.teltaro.application.MainApplication;
import com.teltaro.config.AppConstants;
import com.teltaro.model.MediaItem;
import com.teltaro.utils.LocaleHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Objects;

/**
 * The live broadcasts listed at AppConstants.liveJsonUrl; a tap opens the stream in the device's
 * player.
 */
public class LiveActivity extends AppCompatActivity {
    private LinearLayout liveContainer;
    private TextView errorText;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.wrap(newBase));
    }

    @Override
    public void onBackPressed() {
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live);

        final Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        liveContainer = findViewById(R.id.containerLive);
        errorText = findViewById(R.id.tvError);
        // The waiting text stays until onResponse or an error callback replaces it.
        errorText.setText(R.string.warn_please_wait_db);

        // An array of {title, description, video_url}
        MainApplication.getInstance().addToRequestQueue(new JsonArrayRequest(AppConstants.liveJsonUrl,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        // Volley delivers callbacks on the main thread, so views can be changed
                        // here directly.
                        errorText.setVisibility(View.GONE);
                        try {
                            // Entries are read in array order, so rows appear in the order the
                            // server sends them.
                            for (int i = 0; i < response.length(); i++) {
                                JSONObject obj = response.getJSONObject(i);
                                MediaItem item = new MediaItem();
                                // getString throws JSONException when a key is missing. The loop
                                // then stops, but rows already added for earlier entries stay.
                                item.setTitle(obj.getString("title"));
                                item.setDescription(obj.getString("description"));
                                item.setVideoUrl(obj.getString("video_url"));
                                addLive(item);
                            }
                        } catch (JSONException e) {
                            // The text hidden above is shown again, now with the error message.
                            showError();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A failure of the whole request, such as no network or a body that is not
                        // a JSON array, ends here.
                        showError();
                    }
                }));
    }

    private void showError() {
        errorText.setText(R.string.error);
        errorText.setVisibility(View.VISIBLE);
    }

    private void addLive(final MediaItem item) {
        // Inflated with the container as parent for its layout params but not attached; addView
        // below attaches it.
        View row = LayoutInflater.from(this).inflate(R.layout.row_help, liveContainer, false);
        ((TextView) row.findViewById(R.id.tvTitle)).setText(item.getTitle());
        ((TextView) row.findViewById(R.id.tvContent)).setText(item.getDescription());
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The URL string is parsed as-is into a URI for the view intent.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(item.getVideoUrl())));
            }
        });
        liveContainer.addView(row);
    }
}
