/*
 * Static contact screen that only inflates its layout; BaseActivity sets the title from the string
 * resource, and BackBaseActivity wires the back icon to finish.
 */
package com.jaltanex.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.jaltanex.R;

public class ContactUsActivity extends BackBaseActivity {
    @Override
    protected int getTitleResId() {
        return R.string.setting_item_contact_us;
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
        setContentView(R.layout.activity_set_contact);
    }
}
