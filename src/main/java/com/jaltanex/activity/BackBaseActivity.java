/*
 * Base for screens whose back button closes the activity; on every resume it attaches a listener
 * that calls finish to the view returned by getBackButton.
 */
package com.jaltanex.activity;

import android.view.View;

public abstract class BackBaseActivity extends BaseActivity {

    public abstract View getBackButton();

    @Override
    protected void onResume() {
        super.onResume();
        getBackButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
