/*
 * Language settings screen with two radio choices. It checks the button that matches the current
 * language. On a change it stores the new language and then broadcasts the "restartapp" action.
 */
package com.jaltanex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.jaltanex.R;
import com.jaltanex.core.tools.CommonUtils;
import com.jaltanex.core.tools.LanguageUtils;

public class LanguagesetActivity extends BackBaseActivity {
    private RadioGroup languageGroup;

    @Override
    protected int getTitleResId() {
        return R.string.setting_item_Language;
    }

    @Override
    protected TextView getTitleView() {
        return (TextView) findViewById(R.id.title);
    }

    @Override
    public View getBackButton() {
        return findViewById(R.id.title_back_icon);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_language);
        languageGroup = findViewById(R.id.setting_language_group);

        // Only an exact match with LANGUAGE_CODES[2] checks the en button; any other current code
        // checks setting_language_me.
        if (TextUtils.equals(LanguageUtils.getLanguageCode(), CommonUtils.LANGUAGE_CODES[2])) {
            languageGroup.check(R.id.setting_language_en);
        } else {
            languageGroup.check(R.id.setting_language_me);
        }
        languageGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                // setting_language_en stores LANGUAGE_CODES[2] and setting_language_me stores
                // LANGUAGE_CODES[5]; any other id stores nothing but still reaches the sleep and
                // the broadcast.
                switch (checkedId) {
                    case R.id.setting_language_en:
                        LanguageUtils.setLanguage(CommonUtils.LANGUAGE_CODES[2]);
                        break;
                    case R.id.setting_language_me:
                        LanguageUtils.setLanguage(CommonUtils.LANGUAGE_CODES[5]);
                        break;
                }
                try {
                    // The 100 ms sleep runs on the UI thread, so the screen stalls briefly before
                    // the broadcast is sent.
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // 重启应用
                Intent intent = new Intent("restartapp");
                sendBroadcast(intent);
            }
        });
    }
}
