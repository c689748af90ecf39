package ecommerce_503.android.app.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import ecommerce_503.android.app.R;

import privaza.android.baselib.prefs.EncryptedPrefs;

/**
 * Launcher of the preview build: asks for the preview code, keeps it where the config and API
 * requests read it, and starts the app through SplashActivity. Other screens recognise the
 * preview build by this class name and come back here after a preview logout (which clears the
 * stored code) or a language change.
 */
public class PreviewMainActivity extends BaseActivity {

    private EncryptedPrefs prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = new EncryptedPrefs(this, getPackageName());
        String code = prefs.getString2(getString(R.string.pref_preview_code), "");
        // With a code already stored the app starts at once, keeping the notification extras.
        if (!TextUtils.isEmpty(code)) {
            openApp();
            return;
        }
        setContentView(R.layout.activity_preview_main);
        final EditText codeEditText = findViewById(R.id.preview_code_edittext);
        Button openButton = findViewById(R.id.preview_open_button);
        openButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String value = codeEditText.getText().toString().trim();
                if (TextUtils.isEmpty(value)) {
                    codeEditText.setError(getString(R.string.please_enter) + getString(R.string.screens_preview_code));
                    return;
                }
                prefs.putString(getString(R.string.pref_preview_code), value);
                prefs.putString(getString(R.string.preview_code), value);
                openApp();
            }
        });
    }

    private void openApp() {
        Intent intent = new Intent(this, SplashActivity.class);
        intent.putExtras(getIntent());
        startActivity(intent);
        finish();
        overridePendingTransition(0, 0);
    }
}
