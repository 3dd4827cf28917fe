/*
 * Lets the user pick between two measurement unit options, stored as the boolean preference
 * "sysUnitSave". On open, the saved value selects the radio button: true checks setting_unit_me,
 * while false or unset checks setting_unit_en. Each later change writes the new choice back at
 * once.
 */
package com.jaltanex.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.jaltanex.R;
import com.jaltanex.core.prefs.SharedPrefs;

import org.xutils.x;

public class UnitsetActivity extends BackBaseActivity {
    private RadioGroup unitGroup;

    @Override
    protected int getTitleResId() {
        return R.string.setting_item_Unit;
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
        setContentView(R.layout.activity_set_unit);

        unitGroup = findViewById(R.id.setting_unit_group);
        // Defaults to false, so a first visit shows setting_unit_en checked.
        boolean sysUnit = (boolean) SharedPrefs.get(getApplication(),"sysUnitSave",false);
        if (sysUnit){
            unitGroup.check(R.id.setting_unit_me);
        }else {
            unitGroup.check(R.id.setting_unit_en);
        }

        // Registered after the initial check, so restoring the saved value does not write it back.
        unitGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any other checked id leaves the preference unchanged.
                if (checkedId == R.id.setting_unit_en) {
                    SharedPrefs.put(x.app(),"sysUnitSave",false);
                } else if (checkedId == R.id.setting_unit_me) {
                    SharedPrefs.put(x.app(),"sysUnitSave",true);
                }
            }
        });

    }

}
