/*
 * Shows a modal message box built in code, with a title that stays hidden until set, a message, an
 * optional text field and a row of buttons. buildLayout creates every view and the buttons list,
 * so it must run before createButton, addButton, setMessage or showInput. Calling it again
 * replaces the whole content and forgets earlier buttons and input. Each button added with
 * addButton reports its id to CarDiagFragment.currentFragment.messageBoxOnButton. setButtonLabel
 * later relabels buttons by that same id, and getInputText reads the field shown by showInput.
 */
package com.jaltanex.core.diagview;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.os.Build;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class MessageDialog extends Dialog {

    /**
     * Pairs a button view with the id given to addButton, so setButtonLabel can find it later.
     */
    class ButtonEntry {
        public TextView view;
        public int id;

        public ButtonEntry(TextView view, int id) {
            this.view = view;
            this.id = id;
        }
    }

    private EditText inputField;
    private LinearLayout buttonBar;
    private TextView titleView;
    private Context context;
    private TextView messageView;
    private List<ButtonEntry> buttons;
    private LinearLayout root;

    public MessageDialog(Context context) {
        super(context, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
        // With cancel turned off, the back key doesn't close the dialog, so it closes through
        // dismiss.
        setCancelable(false);
        this.context = context;

        // Sticky immersive mode exists from KitKat on, and older versions get low-profile mode
        // instead; both hide the navigation bar.
        int systemUiVisibilityFlags;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            systemUiVisibilityFlags = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        } else {
            systemUiVisibilityFlags = View.SYSTEM_UI_FLAG_LOW_PROFILE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        }
        getWindow().getDecorView().setSystemUiVisibility(systemUiVisibilityFlags);
    }

    /**
     * Builds a transparent button with black text and puts it in its own horizontal wrapper of
     * width 0 and weight 1, so all buttons share the bar's width equally. The wrapper goes in at
     * index 0, so each new button lands left of the earlier ones: adding A and then B shows B, A.
     * buildLayout must have run first, since buttonBar is made there.
     */
    public TextView createButton(String text, View.OnClickListener clickListener) {
        TextView button = new Button(getContext());
        button.setGravity(Gravity.CENTER);
        button.setText(text);
        button.setTextSize(16);
        button.setBackgroundColor(Color.TRANSPARENT);
        button.setTextColor(Color.BLACK);
        button.setOnClickListener(clickListener);
        // Shows a gray highlight while the button is pressed. Returning false lets the button
        // still handle the touch, so its click listener runs.
        button.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_DOWN) {
                    view.setBackgroundColor(Color.LTGRAY);
                }else if (event.getAction() == MotionEvent.ACTION_UP) {
                    view.setBackgroundColor(Color.TRANSPARENT);
                }

                return false;
            }
        });

        LinearLayout linearLayout = new LinearLayout(getContext());
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0F);
        linearLayout.addView(button, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        buttonBar.addView(linearLayout, 0, layoutParams);
        return button;
    }

    /**
     * Creates fresh views for root, title, message and buttonBar, plus a new buttons list, and
     * sets root as the content. Sizes are scaled by density, so 10 dp of padding is 20 px at
     * density 2. The soft keyboard is hidden first. Resetting inputField makes the next showInput
     * add a new field to this root.
     */
    public void buildLayout() {
        float density = getContext().getResources().getDisplayMetrics().density;
        InputMethodManager inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);

        this.root = new LinearLayout(context);
        this.root.setOrientation(LinearLayout.VERTICAL);
        titleView = new TextView(context);
        titleView.setTextSize(25);
        titleView.setPadding((int) (10f * density), (int) (10f * density), (int) (10f * density), (int) (10f * density));
        titleView.setTextColor(Color.DKGRAY);
        titleView.setWidth((int) (600f * density));
        // Stays hidden until setTitle gets a non-empty title.
        titleView.setVisibility(View.GONE);

        this.root.addView(titleView);

        View titleDivider = new View(getContext());
        titleDivider.setBackgroundColor(Color.LTGRAY);
        this.root.addView(titleDivider, LinearLayout.LayoutParams.MATCH_PARENT, (int) (2f * density));

        messageView = new TextView(context);
        messageView.setTextSize(20);
        messageView.setPadding((int) (10f * density), (int) (10f * density), (int) (10f * density), (int) (10f * density));
        messageView.setTextColor(Color.DKGRAY);
        messageView.setWidth((int) (600f * density));
        this.root.addView(messageView);
        this.buttons = new ArrayList<ButtonEntry>();

        LinearLayout buttonLayout = new LinearLayout(getContext());
        buttonLayout.setOrientation(LinearLayout.VERTICAL);
        buttonLayout.setGravity(Gravity.CENTER_HORIZONTAL);

        View buttonDivider = new View(getContext());
        buttonDivider.setBackgroundColor(Color.LTGRAY);
        buttonLayout.addView(buttonDivider, LinearLayout.LayoutParams.MATCH_PARENT, (int) (1f * density));

        buttonBar = new LinearLayout(context);
        ShapeDrawable dividerDrawable = new ShapeDrawable();
        dividerDrawable.getPaint().setColor(Color.LTGRAY);
        dividerDrawable.setIntrinsicWidth((int) (1f * density));
        // With SHOW_DIVIDER_MIDDLE, a 1 dp gray line is drawn only between buttons, not at the
        // ends.
        buttonBar.setDividerDrawable(dividerDrawable);
        buttonBar.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
        buttonLayout.addView(buttonBar);
        this.root.addView(buttonLayout, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        setContentView(this.root);
        this.inputField = null;
    }

    /**
     * Only ids 100 to 107 are accepted, so 99 or 108 is ignored. Every entry with a matching id is
     * relabeled, so duplicates all change.
     */
    public void setButtonLabel(int i, String s) {
        if (i < 100 || i >= 108) return;
        for (ButtonEntry entry : buttons) {
            if(i == entry.id) entry.view.setText(s);
        }
    }

    public void setMessage(String message) {
        messageView.setText(message);
    }

    public void addButton(String buttonText, final int id) {
        Log.d(getClass().getName(), "addButton: " + buttonText + " id:" + id);

        TextView button = createButton(buttonText, new View.OnClickListener() {
            public void onClick(View view) {
                // The final id captured here is what the fragment receives on each click.
                CarDiagFragment.currentFragment.messageBoxOnButton(id);
            }
        });

        this.buttons.add(new ButtonEntry(button, id));
    }

    public String getInputText() {
        // Returns an empty string when showInput hasn't run since the last buildLayout.
        return inputField == null ? "" : String.valueOf(inputField.getText());
    }

    public void showInput(String text,  final int inputMode) {
        if(inputField == null) {
            this.inputField = new EditText(getContext());
            this.inputField.setTextSize(20);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

            // The field goes in just before the last child, which is the button area. After
            // buildLayout that is index 3, between the message and the buttons. Later calls reuse
            // the same field.
            this.root.addView(this.inputField, root.getChildCount() - 1, layoutParams);
        }

        int inputType = InputType.TYPE_CLASS_TEXT;
        // Mode 1 allows signed decimal numbers; any other mode keeps plain text.
        switch (inputMode) {
            case 1:
                inputType =
                        InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED;
                break;
        }

        inputField.setText(text);
        inputField.setInputType(inputType);
        inputField.requestFocus();
    }

    @Override
    public void dismiss() {
        InputMethodManager inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden while the window token is still valid, before super.dismiss
        // removes the window.
        inputMethodManager.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
        super.dismiss();
    }

    @Override
    public void setTitle(CharSequence title) {
        // A null or empty title, or a call made before buildLayout, changes nothing. It also
        // doesn't hide a title that is already shown.
        if ((titleView != null) && (title != null) && !title.toString().isEmpty()) {
            this.titleView.setVisibility(View.VISIBLE);
            this.titleView.setText(title);
        }
    }

    @Override
    public void show() {
        // The decor view stays hidden while super.show attaches the window and is made visible
        // right after.
        getWindow().getDecorView().setVisibility(View.GONE);
        super.show();
        getWindow().getDecorView().setVisibility(View.VISIBLE);
    }
}
