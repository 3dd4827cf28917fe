/*
 * Shows a block of message text, a row of buttons and a progress bar that stays hidden until the
 * first progress value arrives. addMessage and setMessage collect messages in a list, and they
 * reach the screen only when refreshMessageView joins them with newlines. A caller must therefore
 * change the list first and then refresh. Button clicks are forwarded by id to
 * CarDiagFragment.currentFragment.infoOnButton.
 */
package com.jaltanex.core.diagview;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jaltanex.core.AppResources;

import java.util.ArrayList;

public class DiagInfoView extends FrameLayout {

    private TextView messageView;
    private LinearLayout buttonLayout;
    private ProgressBar progressBar;
    private TextView progressTotal;
    private LinearLayout progressContainer;
    private Context context;
    ArrayList<String> messages;

    public DiagInfoView(Context context) {
        super(context);
        this.context = context;
        messages = new ArrayList<>();
        // The views looked up below come from the inflated diag_info layout, so inflation must
        // happen before the findViewById calls.
        inflate(context, AppResources.LayoutRes.diag_info, this);

        messageView = findViewById(AppResources.IdRes.message);
        buttonLayout = findViewById(AppResources.IdRes.buttons);
        progressBar = findViewById(AppResources.IdRes.progress);
        progressTotal = findViewById(AppResources.IdRes.progress_totle);
        progressContainer = findViewById(AppResources.IdRes.progress_container);
        progressContainer.setVisibility(GONE);

    }


    /**
     * Joins messages with newlines: a, b and c become three lines reading a, b and c. An empty
     * list clears the text.
     */
    public void refreshMessageView() {
        String text = "";
        if (messages.size() == 1)
            text = messages.get(0);
        else {
            if (messages.size() > 1) {
                text = messages.get(0);
                for (int i = 1; i < messages.size(); i++)
                    text = text + "\n" + messages.get(i);
            }

        }
        messageView.setText(text);
    }

    public void addMessage(String text) {
        // The new message is only added to the list. It stays off screen until refreshMessageView
        // is called.
        messages.add(text);
    }

    /**
     * Reuses an existing view with the same id, so calling this again with that id relabels the
     * button and replaces its listener instead of adding a second button.
     */
    public void addButton(String label, final int id) {
        Button button = (Button) findViewById(id);
        if (button == null) {
            button = new Button(getContext());
            // The minimum width is 100 dp converted to pixels with the screen density, for example
            // 200 px at density 2.0.
            button.setMinWidth((int) (100f * getContext().getResources().getDisplayMetrics().density));
            button.setTextSize(20f);
            button.setId(id);
            buttonLayout.addView(button);
        }
        button.setText(label);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CarDiagFragment.currentFragment.infoOnButton(id);
            }
        });
    }

    /**
     * Replaces all messages with this one. Null or empty text leaves the list empty, and
     * refreshMessageView must run for the change to show.
     */
    public void setMessage(String text) {
        messages.clear();
        if (text != null && !text.isEmpty())
            messages.add(text);
    }

    /**
     * The first call reveals the progress container, and later calls only update the bar.
     */
    public void setProgress(int progress) {
        if (progressContainer.getVisibility() == GONE)
            progressContainer.setVisibility(VISIBLE);
        progressBar.setProgress(progress);
    }


    public void setProgressTotle(String text) {
        progressTotal.setText(text);
    }

    public void setTextAlign(int align) {
        messageView.setGravity(align);
    }
}
