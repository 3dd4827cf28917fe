/*
 * Shows a code as a grid of two-digit hex cells, one per byte, and lets the user edit the selected
 * byte through its bit fields, a binary dialog or a hex dialog. Callers add bytes in order with
 * addByte, then their fields with addBit, and read the result with getCode. currentIndex picks the
 * byte. Each edit path writes that byte's lbyte, then updateByteDisplay refreshes its cell and the
 * binary and hex boxes, and ByteSettingView is rebuilt where the fields changed. OK and Esc hand
 * control back through CarDiagFragment.currentFragment.lengthCodeButtonClick with 1 or 0.
 */
package com.jaltanex.core.diagview.lengthcoding;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaltanex.core.AppResources;
import com.jaltanex.core.diagview.CarDiagFragment;
import com.jaltanex.core.vcimanager.service.HexUtils;

import java.util.ArrayList;
import java.util.List;

public class LengthCodeView extends LinearLayout implements View.OnClickListener {
    /**
     * Cell views and byte models are parallel lists: entry i of each is byte i of the code.
     */
    List<TextView> hexViews;
    List<LByte> byteList;
    /**
     * Index of the selected byte in both lists; it also equals the view id of its grid cell.
     */
    int currentIndex = 0;
    TextView tipsView;
    LinearLayout codeLayout;
    TextView bitIdView;
    EditText binaryEdit;
    EditText hexEdit;
    TextView textLengthView;
    GridLayout gridLayout;
    ByteSettingView byteSettingView;
    public LengthCodeView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        hexViews = new ArrayList<TextView>();
        byteList = new ArrayList<LByte>();
        View rootView = LayoutInflater.from(context).inflate(AppResources.LayoutRes.lengthcode_view_layout,null);
        tipsView = rootView.findViewById(AppResources.IdRes.textview2);
        codeLayout = rootView.findViewById(AppResources.IdRes.my_code_layout);
        bitIdView = rootView.findViewById(AppResources.IdRes.tv_bit_id);
        binaryEdit = rootView.findViewById(AppResources.IdRes.binary_edittext);
        binaryEdit.setOnClickListener(this);
        hexEdit = rootView.findViewById(AppResources.IdRes.hex_edittext);
        hexEdit.setOnClickListener(this);
        textLengthView = rootView.findViewById(AppResources.IdRes.text_length_code);
        gridLayout = new GridLayout(context);

        // Columns fit the screen width less 30 into cells of text size plus 19 pixels; e.g. a 1080
        // px screen with text size 40 gives 1050 / 59 = 17 columns.
        int width = getResources().getDisplayMetrics().widthPixels;
        width -= 30;
        int codeTextLen =  getContext().getResources().getDimensionPixelSize(AppResources.DimenRes.diag_lcode_code_text_size) + 6 + 12 + 1;
        int columnCount = width / codeTextLen;
        gridLayout.setColumnCount(columnCount);
        codeLayout.addView(gridLayout);
        rootView.findViewById(AppResources.IdRes.ok_button).setOnClickListener(this);
        rootView.findViewById(AppResources.IdRes.esc_button).setOnClickListener(this);
        rootView.findViewById(AppResources.IdRes.prev_button).setOnClickListener(this);
        rootView.findViewById(AppResources.IdRes.next_button).setOnClickListener(this);
        byteSettingView = rootView.findViewById(AppResources.IdRes.byte_setting_view);
        // Edits from the bit field editors land in the selected byte and refresh its cell and the
        // binary and hex boxes.
        byteSettingView.setByteChangeListener(new ByteSettingView.ByteChangeListener() {
            @Override
            public void onByteChanged(LByte data) {
                byteList.get(currentIndex).lbyte = data.lbyte;
                updateByteDisplay();
            }
        });
        addView(rootView,new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        hideKeyboard(getContext());
    }

    /**
     * Does nothing while currentIndex is past the end, e.g. before any byte has been added.
     */
    private void updateByteDisplay(){
        if(currentIndex < byteList.size()){
            String byteHex = HexUtils.toHex(new byte[]{byteList.get(currentIndex).lbyte}).trim();
            hexViews.get(currentIndex).setText(byteHex);
            // The selected cell turns yellow; onClick resets every cell to green first, so only
            // one stays highlighted.
            hexViews.get(currentIndex).setTextColor(Color.YELLOW);
            bitIdView.setText("Byte " + currentIndex);
            bitIdView.setTextColor(Color.GREEN);
            // Masking with 0xFF stops sign extension, so byte -1 gives 11111111 rather than 32
            // ones; zeros are then added at the front, e.g. 0x05 gives 101 and then 00000101.
            String binaryText = Integer.toBinaryString(byteList.get(currentIndex).lbyte & 0xFF);
            while (binaryText.length() < 8){
                binaryText = "0" + binaryText;
            }
            binaryEdit.setText(String.format("%s",binaryText));
            binaryEdit.setTextColor(Color.YELLOW);
            hexEdit.setText(byteHex);
            hexEdit.setTextColor(Color.YELLOW);
        }

    }

    /**
     * setText runs on every pass, so after the loop the view holds all cell texts joined; with no
     * cells it is left untouched.
     */
    private void updateLengthText(){
        StringBuffer stringBuffer = new StringBuffer();
        for(TextView textView : hexViews){
            stringBuffer.append(textView.getText());
            textLengthView.setText(stringBuffer);
            textLengthView.setTextColor(Color.YELLOW);
        }
    }
    /**
     * Joins the current cell texts in order, so the result reflects every edit shown through
     * updateByteDisplay.
     */
    public String getCode(){
        StringBuffer codeBuild = new StringBuffer();
        for(TextView valueView:hexViews){
            codeBuild.append(valueView.getText());
        }
        return codeBuild.toString();
    }

    /**
     * The byte is appended at the end of both lists, while index becomes its cell's view id, which
     * onClick uses as currentIndex; callers therefore pass 0, 1, 2 and so on in order.
     */
    public void addByte(int index,byte byteValue){
        // Masking and padding give two uppercase digits: byte 10 gives a, then 0a, then 0A; byte
        // -1 gives FF.
        String hexValue = Integer.toHexString(byteValue & 0xFF);
        if (hexValue.length() == 1) {
            hexValue = "0" + hexValue;
        }
        hexValue = hexValue.toUpperCase();
        TextView hexTextView = new TextView(getContext());
        hexTextView.setText(hexValue);
        hexTextView.setBackgroundColor(Color.BLACK);
        hexTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,getContext().getResources().getDimensionPixelSize(AppResources.DimenRes.diag_lcode_code_text_size));
        hexTextView.setTextColor(Color.GREEN);
        hexTextView.setPadding(6,1,6,1);
        hexViews.add(hexTextView);
        LByte lByte = new LByte();
        lByte.lbyte = byteValue;
        lByte.list = new ArrayList<LBit>();
        byteList.add(lByte);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(1,1,1,1);
        LinearLayout linearLayout = new LinearLayout(getContext());
        linearLayout.setOnClickListener(this);
        linearLayout.setId(index);
        linearLayout.addView(hexTextView,layoutParams);
        gridLayout.addView(linearLayout);
        // The first byte is shown as soon as it exists.
        if(index == 0){
            updateByteDisplay();
        }
    }

    /**
     * Fields are ignored for a byte not yet added. Each field reads its value from the byte's
     * current lbyte, and the setting view is rebuilt only for byte 0, the one shown at start.
     */
    public void addBit(int byteIndex,int bitId,int bitType,int times,int len,String bitData){
        if(byteIndex < 0 || byteIndex >= byteList.size()){
            return;
        }
        LBit lBit = new LBit(bitId, byteList.get(byteIndex).lbyte,times, bitType, len, bitData);
        byteList.get(byteIndex).list.add(lBit);
        if(byteIndex == 0){
            byteSettingView.setData(byteList.get(0));
        }
        // The length text is filled once, on the first field while it is still blank, so it keeps
        // the code as it was then; later edits change the cells but not this text.
        if(textLengthView != null && textLengthView.getText().toString().trim().equals("")){
            updateLengthText();
        }
    }
    public void hideKeyboard(Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Same effect as the Esc button.
     */
    public void exitLengthCode(){
       CarDiagFragment.currentFragment.lengthCodeButtonClick(0);
    }



    @Override
    public void onClick(View v) {
        for(TextView textView : hexViews){
            textView.setTextColor(Color.GREEN);
        }
        // Grid cells carry their byte index as view id, so clicking one selects that byte and
        // rebuilds its editors.
        if(v instanceof LinearLayout){
            currentIndex = v.getId();
            updateByteDisplay();
            LByte lByte = byteList.get(currentIndex);
            byteSettingView.setData(lByte);
        }
        if(v.getId() == AppResources.IdRes.binary_edittext){
            final EditText input = new EditText(getContext());
            input.setInputType(InputType.TYPE_CLASS_NUMBER);
            // The filter returns an empty string to drop any inserted text holding a character
            // other than 0 or 1, and null to keep it; the length filter caps input at 8 digits.
            InputFilter[] filters = {new InputFilter() {
                @Override
                public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                    for (int i = start; i < end; i++) {
                        if (!(source.charAt(i) == '0' || source.charAt(i) == '1')) {
                            return "";
                        }
                    }
                    return null;
                }
            }, new InputFilter.LengthFilter(8)};
            input.setFilters(filters);
            input.setText(binaryEdit.getText());
            input.setSelection(input.getText().toString().trim().length());
            new AlertDialog.Builder(getContext()).setTitle(bitIdView.getText().toString() + "," + getContext().getString(AppResources.StringRes.binary)).setView(input).setPositiveButton(getContext().getString(AppResources.StringRes.sure), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    String binaryInput = input.getText().toString().trim();
                    if (binaryInput.length() == 0) {
                        return;
                    }
                    // Up to eight binary digits parse to 0..255, and the cast folds the top half
                    // into negative bytes: 11111111 gives 255, stored as -1.
                    byteList.get(currentIndex).lbyte = (byte) Integer.parseInt(binaryInput, 2);
                    updateByteDisplay();
                    // Field values are read again from the new byte before the editors are
                    // rebuilt, so both views agree.
                    for (LBit lBit : byteList.get(currentIndex).list) {
                        lBit.value = lBit.getValueFromByte(lBit.id,lBit.len,byteList.get(currentIndex).lbyte);
                    }
                    byteSettingView.setData(byteList.get(currentIndex));
                }
            }).setNegativeButton(getContext().getString(AppResources.StringRes.cancel), new DialogInterface.OnClickListener() {
                // 取消按钮
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.dismiss();
                }
            }).show();
        }else if(v.getId() == AppResources.IdRes.hex_edittext){
            final EditText input = new EditText(getContext());
            input.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            // Same idea for hex: only 0-9, a-f and A-F pass, at most two characters.
            InputFilter[] filters = {new InputFilter() {
                @Override
                public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                    for (int i = start; i < end; i++) {
                        if (!((source.charAt(i) >= '0' && source.charAt(i) <= '9') || (source.charAt(i) >= 'a' && source.charAt(i) <= 'f') || (source.charAt(i) >= 'A' && source.charAt(i) <= 'F'))) {
                            return "";
                        }
                    }
                    return null;
                }
            }, new InputFilter.LengthFilter(2)};
            input.setFilters(filters);
            input.setText(hexEdit.getText());
            input.setSelection(input.getText().toString().trim().length());
            new AlertDialog.Builder(getContext()).setTitle(bitIdView.getText().toString() + "," + getContext().getString(AppResources.StringRes.hex)).setView(input).setPositiveButton(getContext().getString(AppResources.StringRes.sure), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    String hexInput = input.getText().toString().trim();
                    if (hexInput.length() == 0) {
                        return;
                    }
                    // For example, ff parses to 255 and is stored as byte -1.
                    byteList.get(currentIndex).lbyte = (byte) Integer.parseInt(hexInput, 16);
                    updateByteDisplay();
                    for (LBit lBit : byteList.get(currentIndex).list) {
                        lBit.value = lBit.getValueFromByte(lBit.id,lBit.len,byteList.get(currentIndex).lbyte);
                    }
                    byteSettingView.setData(byteList.get(currentIndex));
                }
            }).setNegativeButton(getContext().getString(AppResources.StringRes.cancel), new DialogInterface.OnClickListener() {
                // 取消按钮
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.dismiss();
                }
            }).show();
        }else if(v.getId() == AppResources.IdRes.ok_button){
            // The fragment gets 1 for OK and 0 for Esc.
            CarDiagFragment.currentFragment.lengthCodeButtonClick(1);
        }else if(v.getId() == AppResources.IdRes.esc_button){
            CarDiagFragment.currentFragment.lengthCodeButtonClick(0);
        }
        else if(v.getId() == AppResources.IdRes.prev_button){
            // Previous and next stop at the first and last byte instead of wrapping, and the
            // display and editors are refreshed either way.
            if(currentIndex > 0){
                currentIndex -= 1;
            }
            updateByteDisplay();
            byteSettingView.setData(byteList.get(currentIndex));
        }
        else if(v.getId() == AppResources.IdRes.next_button){
            if(currentIndex < byteList.size() - 1){
                currentIndex += 1;
            }
            updateByteDisplay();
            byteSettingView.setData(byteList.get(currentIndex));
        }
    }

    /**
     * Null or empty text keeps whatever tip is already shown.
     */
    public void setTips(String tips){
        if(tips == null || tips.isEmpty()){
            return;
        }
        tipsView.setText(tips);
    }
}
