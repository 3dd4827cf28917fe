/*
 * Shows the settings menu as a vertical list and opens a different screen for each tapped row. Two
 * parallel icon and title array pairs describe the menu, and the longer pair inserts a self-test
 * row at index 4. onCreate clears the shared preference "showSelfTest" and builds the short menu.
 * When the screen returns to the front, onRestart reads that preference and, if SysInfoActivity
 * has set it true, rebuilds the list with the self-test row. onDestroy clears the preference
 * again, and onCreate clears it too, so a new instance of this screen always starts without the
 * row.
 */
package com.jaltanex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.jaltanex.R;
import com.jaltanex.activity.adapter.ItemClickListener;
import com.jaltanex.activity.adapter.ItemData;
import com.jaltanex.activity.adapter.SimpleRecyclerViewAdapter;
import com.jaltanex.core.prefs.SharedPrefs;

import java.util.ArrayList;
import java.util.List;

public class SettingActivity extends BackBaseActivity {

    /**
     * Rows shown by the adapter. initData refills this same list object, so the adapter built in
     * onCreate holds the list that later receives the new rows.
     */
    private List<ItemData> settingItems;
    private SimpleRecyclerViewAdapter settingAdapter;

    /**
     * Chooses which array pair initData uses and which position-to-screen mapping the click
     * listener applies. It is only changed in onRestart.
     */
    private boolean isSelfTestOpen = false;

    //item的图标，title
    private int[] settingIcons = new int[]{
            R.mipmap.setting_language, R.mipmap.setting_unit, R.mipmap.setting_vci, R.mipmap.setting_update,
            R.mipmap.setting_sysinfo, R.mipmap.setting_log, R.mipmap.setting_contactus
    };

    /**
     * Must match settingIcons in length and order: initData loops over the icon array's length and
     * pairs entry i of each array.
     */
    private int[] settingTitles = new int[]{
            R.string.setting_item_Language, R.string.setting_item_Unit,
            R.string.setting_item_VCI, R.string.setting_item_Update,
            R.string.setting_item_sysinfo, R.string.setting_item_log,
            R.string.setting_item_contact_us
    };

    /**
     * Self-test variant: the same rows with the self-test entry at index 4, which pushes system
     * info, log and contact us down to positions 5 to 7.
     */
    private int[] settingIconsSelfTestOpen = new int[]{
            R.mipmap.setting_language, R.mipmap.setting_unit, R.mipmap.setting_vci, R.mipmap.setting_update,
            R.mipmap.setting_selftest, R.mipmap.setting_sysinfo, R.mipmap.setting_log, R.mipmap.setting_contactus
    };

    /**
     * Kept parallel to settingIconsSelfTestOpen, with eight entries each.
     */
    private int[] settingTitlesSelfTestOpen = new int[]{
            R.string.setting_item_Language, R.string.setting_item_Unit,
            R.string.setting_item_VCI, R.string.setting_item_Update,
            R.string.setting_item_SelfTest, R.string.setting_item_sysinfo,
            R.string.setting_item_log, R.string.setting_item_contact_us
    };
    /**
     * Clears and refills settingItems rather than replacing it, then returns it. The menu has 7
     * rows when isSelfTestOpen is false and 8 when it is true. Every row uses the same background
     * drawable and the same final argument 1.
     */
    private List<ItemData> initData() {
        if (settingItems != null) {
            settingItems.clear();
        } else {
            settingItems = new ArrayList<>();
        }
        if (!isSelfTestOpen) {
            for (int i = 0; i < settingIcons.length; i++) {
                ItemData itemData = new ItemData(
                        settingTitles[i], settingIcons[i], R.drawable.recyclerview_setting_item, 1
                );
                settingItems.add(itemData);
            }
        } else {
            for (int i = 0; i < settingIconsSelfTestOpen.length; i++) {
                ItemData itemData = new ItemData(
                        settingTitlesSelfTestOpen[i], settingIconsSelfTestOpen[i], R.drawable.recyclerview_setting_item, 1
                );
                settingItems.add(itemData);
            }
        }

        return settingItems;
    }

    @Override
    protected int getTitleResId() {
        return R.string.setting_title;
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
        setContentView(R.layout.activity_setting);

        // Starts each new instance with the self-test row hidden, whatever an earlier visit left
        // in the preference.
        SharedPrefs.put(this, "showSelfTest", false);

        RecyclerView recyclerView = findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        settingItems = initData();
        //给recycleView设置适配器
        settingAdapter = new
                SimpleRecyclerViewAdapter(settingItems, this, R.layout.recyclerview_item_setting);
        //设置item监听
        recyclerView.setAdapter(settingAdapter);
        // Positions map straight onto the array order used by initData. Adding, removing or
        // reordering a row means changing both the arrays and these switch cases.
        settingAdapter.setItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {

                // Short menu: positions 0 to 6, with no self-test screen.
                if (!isSelfTestOpen) {
                    switch (position) {
                        case 0:
                            startActivity(new Intent(SettingActivity.this,LanguagesetActivity.class));
                            break;
                        case 1:
                            startActivity(new Intent(SettingActivity.this,UnitsetActivity.class));
                            break;
                        case 2:
                            startActivity(new Intent(SettingActivity.this, VCIActivity.class));
                            break;
                        case 3:
                            startActivity(new Intent(SettingActivity.this,UpdateActivity.class));
                            break;
                        case 4:
                            startActivity(new Intent(SettingActivity.this,SysInfoActivity.class));
                            break;
                        case 5:
                            startActivity(new Intent(SettingActivity.this,LogActivity.class));
                            break;
                        case 6:
                            startActivity(new Intent(SettingActivity.this,ContactUsActivity.class));
                            break;

                    }
                } else {
                    // Long menu: position 4 opens the self-test screen, and every later row sits
                    // one position further down than in the short menu. For example, contact us
                    // moves from 6 to 7.
                    switch (position) {
                        case 0:
                            startActivity(new Intent(SettingActivity.this,LanguagesetActivity.class));
                            break;
                        case 1:
                            startActivity(new Intent(SettingActivity.this,UnitsetActivity.class));
                            break;
                        case 2:
                            startActivity(new Intent(SettingActivity.this, VCIActivity.class));
                            break;
                        case 3:
                            startActivity(new Intent(SettingActivity.this,UpdateActivity.class));
                            break;
                        case 4:
                            startActivity(new Intent(SettingActivity.this,SelftestActivity.class));
                            break;
                        case 5:
                            startActivity(new Intent(SettingActivity.this,SysInfoActivity.class));
                            break;
                        case 6:
                            startActivity(new Intent(SettingActivity.this,LogActivity.class));
                            break;
                        case 7:
                            startActivity(new Intent(SettingActivity.this,ContactUsActivity.class));
                            break;

                    }
                }
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the flag so the self-test row is hidden the next time settings are opened.
        SharedPrefs.put(this, "showSelfTest", false);
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // The flag can be set while this screen is in the background, for example by the tap
        // sequence in SysInfoActivity, so it is read each time the activity comes back to the
        // front.
        isSelfTestOpen = (Boolean) SharedPrefs.get(this, "showSelfTest", false);
        if (isSelfTestOpen) {
            // Only a true flag rebuilds the list. A false flag leaves the rows as they are.
            settingItems = initData();
            settingAdapter.notifyDataSetChanged();
        }
    }

}
