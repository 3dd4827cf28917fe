/*
 * Self-test page that inflates the shared fragment_selftest layout and sets its message to
 * setting_selftest_open_msg; callers create it through newInstance.
 */
package com.jaltanex.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaltanex.R;

public class Fragment_selftest_open extends Fragment {
    public static Fragment_selftest_open newInstance() {
        return new Fragment_selftest_open();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View viewContent = inflater.inflate(R.layout.fragment_selftest, container, false);
        TextView msg = (TextView) viewContent.findViewById(R.id.selftest_fragment_msg);
        // The image view is looked up but never changed, so it shows whatever the layout defines.
        ImageView img = (ImageView) viewContent.findViewById(R.id.selftest_fragment_img);
        msg.setText(R.string.setting_selftest_open_msg);
        return viewContent;
    }
}
