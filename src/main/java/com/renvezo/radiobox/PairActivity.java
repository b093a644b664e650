/*
 * Screen for pairing the app with a numeric code. The user types a code, and the pair button sends
 * it to WorkService as a pair job. The result comes back as a local ACTION_PAIR broadcast, which
 * goes to a PairReceiver that holds this activity. A tappable text line opens a configured web
 * page. The receiver stays registered from onCreate to onDestroy, so replies that arrive while the
 * activity exists but is in the background are still delivered.
 */
package com.renvezo.radiobox;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.onlineradiobox.app.R;

public class PairActivity extends AppCompatActivity
        implements View.OnClickListener, TextWatcher {
    Application app;
    private LocalBroadcastManager broadcastManager;
    private final IntentFilter pairFilter = new IntentFilter("com.renvezo.radiobox.Worker.ACTION_PAIR");
    /**
     * Holds this activity. codeField, pairButton and progressBar are package-visible, so code in
     * the same package, such as this receiver, can reach them.
     */
    private final BroadcastReceiver pairReceiver = new PairReceiver(this);
    /**
     * Button text color captured in onCreate before any typing; it is restored whenever the field
     * becomes empty.
     */
    private int normalColor;
    EditText codeField;
    AppCompatButton pairButton;
    ProgressBar progressBar;

    @Override
    public void onClick(View v) {
        Log.v("PairActivity", "onClick");

        int id = v.getId();

        if(id == R.id.link) {
            final String pairLinkUrl = app.getStringConfigDefault("PAIR_LINK_URL");
            Intent browserIntent = new Intent(Intent.ACTION_VIEW);
            browserIntent.setData(Uri.parse(pairLinkUrl));
            // The browser is started only if some app can handle the URL; otherwise startActivity
            // would throw ActivityNotFoundException.
            if (browserIntent.resolveActivity(getPackageManager()) != null)
                startActivity(browserIntent);
        } else if(id == R.id.pair)
            try {
                // parseInt throws on empty input, non-digit input or values beyond int range such
                // as 99999999999. The catch then leaves the form visible and nothing is sent.
                int code = Integer.parseInt(codeField.getText().toString());
                // The form is hidden and the spinner shown before the job is queued; nothing in
                // this method restores them.
                codeField.setVisibility(View.GONE);
                pairButton.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                WorkService.enqueue(this, Worker.pairIntent(code));
            } catch (NumberFormatException e) {
                // Non-numeric code is ignored
            }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pair);
        app = (Application)getApplication();
        {
            ActionBar supportActionBar = getSupportActionBar();
            if (supportActionBar != null)
                supportActionBar.setElevation(0);
        }
        {
            TextView view = (TextView)findViewById(R.id.link);
            view.setOnClickListener(this);
            final String pairLinkRaw = app.getStringConfigDefault("PAIR_LINK_TEXT");
            // The newlines put the link text on its own line; the raw text without them is what
            // gets underlined.
            final String pairLink = "\n" + pairLinkRaw + "\n";
            String text = getString(R.string.pairLink, pairLink);
            // Finds the first occurrence of the raw text in the formatted string. For example, a
            // 9-character text found at index 12 underlines characters 12 to 20 (end 21 is
            // exclusive). If the resource text does not contain it, plain text is shown instead.
            final int index = text.indexOf(pairLinkRaw);
            if(index >= 0) {
                SpannableString spannableString = new SpannableString(text);
                spannableString.setSpan(new UnderlineSpan(), index, index + pairLinkRaw.length(), 0);
                view.setText(spannableString);
            } else
                view.setText(text);
        }
        codeField = (EditText)findViewById(R.id.code);
        codeField.addTextChangedListener(this);
        pairButton = (AppCompatButton)findViewById(R.id.pair);
        pairButton.setOnClickListener(this);
        normalColor = pairButton.getCurrentTextColor();
        progressBar = (ProgressBar)findViewById(R.id.progress);
        broadcastManager = LocalBroadcastManager.getInstance(this);
        // Paired with the unregister call in onDestroy; without it the receiver would keep a
        // reference to the destroyed activity.
        broadcastManager.registerReceiver(pairReceiver, pairFilter);
    }

    @Override
    protected void onDestroy() {
        broadcastManager.unregisterReceiver(pairReceiver);
        super.onDestroy();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        boolean hasText = !TextUtils.isEmpty(s);
        // The button is enabled only while the field is non-empty; whether the text is numeric is
        // checked only at click time.
        pairButton.setEnabled(hasText);
        pairButton.setTextColor(hasText ?
                ContextCompat.getColor(this, R.color.mainOrange) : normalColor);
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
