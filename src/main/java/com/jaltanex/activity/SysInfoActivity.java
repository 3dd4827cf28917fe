/*
 * Shows the app version and the stored VCI hardware version, and hides a tap gesture that turns on
 * the self-test menu entry. The hardware version comes from the "hard_version" preference. When
 * that preference is empty, the label instead reports whether a VCI link is active and connected.
 * A quick run of taps on the VCI row sets the "showSelfTest" preference, which SettingActivity
 * reads when it returns to the front.
 */
package com.jaltanex.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.jaltanex.R;
import com.jaltanex.core.prefs.SharedPrefs;
import com.jaltanex.core.tools.CommonUtils;
import com.jaltanex.core.vcimanager.service.LinkManager;

public class SysInfoActivity extends BackBaseActivity {

    /**
     * Number of counted quick taps since the last reset.
     */
    private int clickCount = 0;
    /**
     * Time of the previous tap in milliseconds. onCreate seeds it, so a tap within a second of
     * opening the screen also counts.
     */
    private long lastClickTime;

    @Override
    protected int getTitleResId() {
        return R.string.setting_item_sysinfo;
    }

    @Override
    protected TextView getTitleView() {
        return findViewById(R.id.title);
    }

    @Override
    public View getBackButton() {
        return findViewById(R.id.title_back_icon);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_sysinfo);

        TextView tv_appver = findViewById(R.id.setting_sysinfo_appver);
        TextView tv_vci_ver = findViewById(R.id.setting_sysinfo_vciver);

        tv_appver.setText(CommonUtils.getVersionName(this));
        String hard_ver = (String) SharedPrefs.get(this,"hard_version","");
        // An empty value means no version is stored. A connected link with no stored version is
        // shown as a failed read.
        if (TextUtils.isEmpty(hard_ver)){
            if (LinkManager.getActive() != null && LinkManager.getActive().isConnected()){
                tv_vci_ver.setText("Get Version failed");
            }else {
                tv_vci_ver.setText("Not connected VCI");
            }
        }else {
            tv_vci_ver.setText(hard_ver);
        }

        clickCount = 0;
        lastClickTime = System.currentTimeMillis();
        findViewById(R.id.setting_sysinfo_vcilayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A gap of more than 1000 ms restarts the sequence, and the tap that restarts it
                // is not counted. Example: after a pause, taps at 0, 400, 800 and 1200 ms give
                // counts 0, 1, 2 and 3, and the fourth tap turns self-test on.
                if ((System.currentTimeMillis() - lastClickTime) > 1000){
                    lastClickTime = System.currentTimeMillis();
                    clickCount = 0;
                    return;
                }

                lastClickTime = System.currentTimeMillis();
                clickCount ++;
                // Any further quick tap keeps the count above 2, so it writes the preference and
                // shows the toast again.
                if (clickCount > 2){
                    SharedPrefs.put(SysInfoActivity.this,"showSelfTest",true);
                    Toast.makeText(SysInfoActivity.this,"Open SelfTest",Toast.LENGTH_SHORT).show();
                }

            }
        });
    }
}
