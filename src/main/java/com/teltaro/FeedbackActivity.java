/*
 * Collects a free-text feedback message and sends it by email through an app chooser, appending
 * device, location and settings diagnostics read from the platform and AppPreferences. The send
 * icon turns active once more than three characters are typed. The button stays clickable either
 * way, so onClick checks the length again. The chooser is started with request code 2001, and a
 * RESULT_OK for that code clears the message. Back and the toolbar arrow both open
 * SettingsActivity and finish this screen.
 */
package com.teltaro;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.teltaro.config.AppConstants;
import com.teltaro.utils.AppPreferences;
import com.teltaro.utils.LocaleHelper;

import java.util.Objects;

public class FeedbackActivity extends AppCompatActivity implements View.OnClickListener {

    //Atrributes
    static {
        // Turns on AppCompat support for vector drawables referenced from resources, such as the
        // send icons.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    private FloatingActionButton sendButton;
    private EditText messageInput;
    private AppPreferences prefs;

    //Methodes
    private void openSettings() {
        // Finishing removes this screen, so back from settings does not return to it.
        Intent intent = new Intent(FeedbackActivity.this, SettingsActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Only the icon changes; the click listener stays attached, which is why onClick repeats the
     * length check.
     */
    private void enableSend() {
        sendButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_send_dark_24dp));
    }

    private void disableSend() {
        sendButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_send_disabled_24dp));
    }

    /**
     * Clearing the text fires the TextWatcher with length 0, which greys the icon. The listener is
     * registered here, and onCreate relies on this call to attach it.
     */
    private void clearMessage() {
        messageInput.setText("");
        sendButton.setOnClickListener(this);
    }

    private boolean hasLocationPermission() {
        // Either fine or coarse location counts as granted.
        return ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    private boolean hasStoragePermission() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    //Overrides
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.wrap(newBase));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 2001 matches the request code used when opening the chooser in onClick.
        if (requestCode == 2001) {
            if (resultCode == RESULT_OK) {
                disableSend();
                clearMessage();
                Toast.makeText(this, getString(R.string.feedback_succes_result), Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(this, getString(R.string.feedback_not_result), Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onBackPressed() {
        openSettings();
    }

    @Override
    public void onClick(View view) {
        if (view == sendButton) {
            // Needs more than three characters: "abc" gets the required-text toast, while "abcd"
            // is sent.
            if (messageInput.getText().toString().length() > 3) {
                // Since the length check above just passed, the text is never empty here, so the
                // question part is always included.
                String emailBody = !messageInput.getText().toString().equals("") ?
                        "\n*********************\n" + getString(R.string.feedback_question_message) + " :\n" + messageInput.getText().toString() :
                        "\n*********************\n";
                // The diagnostics block holds a fixed version string, platform build fields, the
                // stored coordinates and calculation type, and the two permission checks printed
                // as true or false.
                emailBody += "\n*********************\n" +
                        getString(R.string.feedback_device_info) +
                        " :" +
                        "\nApp Version : 1.40" +
                        "\nOS Version : " + Build.VERSION.RELEASE +
                        "\nSDK : " + Build.VERSION.SDK_INT +
                        "\nBrand : " + Build.BRAND +
                        "\nModel : " + Build.MODEL +
                        "\nCPU : " + Build.CPU_ABI +
                        "\nLAT : " + prefs.getLocationLatitude() +
                        "\nLNG : " + prefs.getLocationLongitude() +
                        "\nType : " + prefs.getCalculPrayerTimesType() +
                        "\nPermission Location : " + hasLocationPermission() +
                        "\nPermission Storage : " + hasStoragePermission();
                emailBody += "\n*********************\n";
                try {
                    Intent mIntent = new Intent(Intent.ACTION_SEND);
                    mIntent.setData(Uri.parse("mailto:"));
                    mIntent.setType("message/rfc822");
                    mIntent.putExtra(Intent.EXTRA_EMAIL, AppConstants.feedbackEmails);
                    mIntent.putExtra(Intent.EXTRA_SUBJECT, String.format(getString(R.string.feedback_subject), getString(R.string.app_name)));
                    mIntent.putExtra(Intent.EXTRA_TEXT, emailBody);
                    // The chooser's result returns to onActivityResult under code 2001. Any
                    // exception while starting it shows the generic error toast.
                    startActivityForResult(Intent.createChooser(mIntent, getString(R.string.feedback_choise_apps)), 2001);
                } catch (Exception e) {
                    Toast.makeText(this, getString(R.string.feedback_error), Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, getString(R.string.feedback_error_require), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        prefs = new AppPreferences(this);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        sendButton = findViewById(R.id.fab);
        messageInput = findViewById(R.id.etMessage);
        // Starts grey; the TextWatcher below updates the icon on every edit.
        disableSend();
        messageInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Uses the same more-than-three-characters rule as onClick.
                if (s.length() > 3) {
                    enableSend();
                } else {
                    disableSend();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Attaches the send button's click listener through clearMessage.
        clearMessage();
    }
}
