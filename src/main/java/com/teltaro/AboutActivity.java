/*
 * Shows a full-screen about page with the built-in version and asks a remote JSON file whether a
 * newer release exists. onCreate shows the version through showVersion, which also sets
 * currentVersionCode, and then starts checkForUpdate. The Volley response compares the server's
 * last_version_code with that value and may offer a dialog that opens the store listing through
 * openStore. Back navigation goes to the help screen and finishes this one, and the base context
 * is wrapped by LocaleHelper so texts follow the saved language.
 */
package com.teltaro;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.teltaro.application.MainApplication;
import com.teltaro.config.AppConstants;
import com.teltaro.utils.LocaleHelper;

import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class AboutActivity extends AppCompatActivity {

    /**
     * Compared against the server's last_version_code; showVersion sets it before the request is
     * even sent.
     */
    private int currentVersionCode;

    static {
        // Lets vector drawables be loaded from resources on older platform versions; this runs
        // once when the class loads.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    private void showVersion() {
        versionText.setText(String.format("Version %s", "1.40"));

        // Example: a server value of 41 is greater than 40 and opens the update dialog, while a
        // value of 40 or less shows nothing.
        currentVersionCode = 40;
        // Defaults that stay in place until a response overwrites them.
        lastVersionName = "1.40";
        lastVersionCode = 0;
    }

    private void openStore() {
        try {
            // The market scheme opens an installed store app; if none can handle it,
            // ActivityNotFoundException is thrown and the listing opens as a web page instead.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
        }
    }

    /**
     * Filled from the response, and reset to 0 when the JSON cannot be read.
     */
    private int lastVersionCode;
    private String lastVersionName;

    private void checkForUpdate() {
        // A GET request added to the application's shared queue; the listener may run after the
        // user has already left the screen.
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET,
                AppConstants.infoJsonUrl, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // info json
                            lastVersionCode = response.getInt("last_version_code");
                            lastVersionName = response.getString("last_version_name");

                            if (lastVersionCode > currentVersionCode) {
                                final Dialog dialog = new Dialog(AboutActivity.this);
                                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                // Back or a tap outside closes the dialog, in addition to the exit
                                // button.
                                dialog.setCancelable(true);
                                Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                dialog.setContentView(R.layout.dialog_confirm);

                                TextView baseOut = dialog.findViewById(R.id.tvConfirm);
                                final Button btnOut = dialog.findViewById(R.id.btnExit);
                                final Button btnIn = dialog.findViewById(R.id.btnConfirm);
                                final ImageView logo = dialog.findViewById(R.id.ivLogo);

                                logo.setVisibility(View.VISIBLE);
                                logo.setImageResource(R.drawable.icon_update);

                                // The update message format takes the new version name and the app
                                // name as its two arguments.
                                baseOut.setText(String.format(getString(R.string.confirm_update_app), lastVersionName, getString(R.string.app_name)));
                                btnOut.setOnClickListener(new View.OnClickListener() {
                                    public void onClick(View v) {
                                        dialog.dismiss();
                                    }
                                });
                                btnIn.setOnClickListener(new View.OnClickListener() {
                                    public void onClick(View v) {
                                        openStore();
                                        dialog.dismiss();
                                    }
                                });
                                // Skips the dialog when the activity is finishing, because the
                                // reply can arrive late and a dialog needs a live window.
                                if (!isFinishing())
                                    dialog.show();
                            }

                        } catch (JSONException ex) {
                            ex.printStackTrace();
                            // A missing or wrongly typed field ends here, with no dialog shown.
                            lastVersionCode = 0;
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                });

        MainApplication.getInstance().addToRequestQueue(request);
    }

    private void openHelp() {
        startActivity(new Intent(this, HelpActivity.class));
        // Finishing keeps the about screen off the back stack once help is opened.
        finish();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping here makes every resource lookup in this activity use the saved language.
        super.attachBaseContext(LocaleHelper.wrap(newBase));
    }

    @Override
    public void onBackPressed() {
        openHelp();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestWindowFeature must come before setContentView, which the platform enforces.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_about);

        // Must be bound before showVersion, which writes into it.
        versionText = findViewById(R.id.tvAppVersion);
        showVersion();

        checkForUpdate();
    }

    private TextView versionText;
}
