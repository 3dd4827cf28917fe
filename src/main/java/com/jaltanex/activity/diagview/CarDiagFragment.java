/*
 * Specializes the core diagnosis fragment for this app's views. The diagnosis callbacks create a
 * DataStreamView, DiagMenuView or DataStreamTableView inside mCarDiagLayout and feed data to it.
 * Each callback posts its view work through runOnUiThread and creates its view only while the
 * matching field is still null. unitType is reloaded from shared preferences in onResume and
 * passed to UnitConverter for every value row. onCreateView wires the back icon and keeps the
 * title view, which setTitleVisibility and navigationBack rely on later.
 */
package com.jaltanex.activity.diagview;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.jaltanex.R;
import com.jaltanex.core.prefs.SharedPrefs;
import com.jaltanex.core.tools.StorageUtils;
import com.jaltanex.core.utils.UnitConverter;

import org.xutils.common.util.IOUtil;

import java.io.BufferedReader;
import java.io.FileReader;

public class CarDiagFragment extends com.jaltanex.core.diagview.CarDiagFragment{
    // 0: 保存的单位设置开启, 1: 未开启
    int unitType = 1;

    /**
     * onCreateView must run first, since titleView is only assigned there.
     */
    public void setTitleVisibility(int visibility) {
        titleView.setVisibility(visibility);
    }

    @Override
    public void actInit() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (guiDiagAct == null) {
                    guiDiagAct = new DataStreamView(getActivity());
                    mCarDiagLayout.addView(guiDiagAct,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
                }
            }
        });
    }

    @Override
    public void actSetData(final int index, final String name, final String value) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (guiDiagAct != null) {
                    // Rows that arrive before actInit's view exists are dropped; each value is
                    // converted with the unit setting read at the last onResume.
                    guiDiagAct.setStreamRow(index, name, UnitConverter.convertText(value,unitType));
                }
            }
        });
    }

    @Override
    public void addMenuButton(final String name, final int subId, final int scrollPosition) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (guiDiagMenu == null) {
                    guiDiagMenu = new DiagMenuView(getActivity());
                    mCarDiagLayout.addView(guiDiagMenu);
                    // The report button is shown once, when the menu view is first created.
                    showReportBtn(View.VISIBLE);
                }
                guiDiagMenu.addMenuButton(name, subId, scrollPosition);
            }
        });
    }

    @Override
    public String getLocalString(String xpath, final String xtextName, final String def) {
        BufferedReader reader = null;
        String line;
        String catchLine;
        String startTag;
        String endTag;
        int startIndex = 0;
        int endIndex;
        String value = def;
        // Reads langstr.xml under the system path and token folder. Returns the text of the first
        // line containing <xtextName>, up to the first "</" on that line; for example,
        // "<OK>Yes</OK>" gives "Yes". If the file is missing or no line matches, def is returned.
        try {
            reader = new BufferedReader(new FileReader(StorageUtils.getSysPath()+"/"+StorageUtils.getToken()+"/langstr.xml"));
            while ((line = reader.readLine()) != null) {
                startTag = "<" + xtextName + ">";
                endTag = "</";
                if (line.contains(startTag)) {
                    startIndex = line.indexOf(startTag)+startTag.length();
                    // If the matching line has no "</", or the "</" comes before the tag,
                    // substring throws; the catch logs it and value stays def.
                    endIndex = line.indexOf(endTag);
                    value = line.substring(startIndex, endIndex);
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closes the reader whether or not the scan succeeded.
            IOUtil.closeQuietly(reader);
        }
        return value;
    }

    @Override
    public void navigationBack() {
        // After the superclass navigates back, the fragment now in currentFragment shows its title
        // again. The screen is then switched back to portrait, with setRequestedOrientation called
        // only when the orientation differs.
        super.navigationBack();
        ((CarDiagFragment) currentFragment).setTitleVisibility(View.VISIBLE);
        if (getActivity().getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // A null view from the superclass is passed through without wiring anything.
        if (view == null)
            return null;
        ImageView logo = (ImageView) view.findViewById(R.id.title_back_icon);
        logo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigationBack();
            }
        });
        titleView = view.findViewById(R.id.title);
        return view;
    }

    @Override
    public void onResume() {

        super.onResume();
        boolean unit = (boolean) SharedPrefs.get(getActivity(), "sysUnitSave", false);
        // Read on every resume, so a change made on another screen applies to the next values
        // shown.
        unitType = unit ? 0 : 1;
    }

    View titleView;

    @Override
    public void streamTableInit() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (guiDiagStream == null) {
                    // Clears whatever views the layout held before the table takes their place;
                    // the table itself is created only once.
                    mCarDiagLayout.removeAllViews();
                    guiDiagStream = new DataStreamTableView(getActivity());
                    mCarDiagLayout.addView(guiDiagStream, ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
                    showReportBtn(View.VISIBLE);
                }
            }
        });
    }
}
