/*
 * Hosts the diagnosis fragment declared in sdl_main and forwards the back key to it, so back
 * navigates inside the fragment rather than closing the activity. The locale is applied to its
 * context the same way as in BaseActivity.
 */
package com.jaltanex.activity;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.jaltanex.LocaleContextWrapper;
import com.jaltanex.R;
import com.jaltanex.activity.diagview.CarDiagFragment;
import com.jaltanex.core.FcarApplication;
import com.jaltanex.core.tools.CommonUtils;
import com.jaltanex.core.tools.LanguageUtils;

public class CarDiagActivity extends AppCompatActivity {
    private CarDiagFragment diagFragment;

    @Override
    protected void attachBaseContext(Context newBase){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            super.attachBaseContext(LocaleContextWrapper.wrap(newBase, LanguageUtils.toLocale(LanguageUtils.getCurrentLanguage())));
        }else {
            super.attachBaseContext(newBase);
            CommonUtils.setAppLocale(getApplicationContext(), FcarApplication.language);
        }
    }

    @Override
    public void onBackPressed() {

        // super is never called, so whether back leaves the activity depends on navigationBack.
        diagFragment.navigationBack();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sdl_main);

        // The fragment is looked up after setContentView because it is created when the layout is
        // inflated.
        diagFragment = (CarDiagFragment) getFragmentManager().findFragmentById(R.id.fragment);
    }
}
