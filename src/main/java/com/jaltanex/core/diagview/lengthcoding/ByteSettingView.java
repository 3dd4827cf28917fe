/*
 * Turns one LByte into a column of editors, one row per LBit, and writes each edit back into the
 * byte's lbyte. setData clears the layout and rebuilds it: a header, then for each field a
 * bit-range label and an editor chosen by its type. Each editor's listener stores the new value in
 * its LBit, patches lbyte and then tells the ByteChangeListener. Toggle text and check box edits
 * also call setData to redraw the whole column, while spinner and number field rows stay in place.
 */
package com.jaltanex.core.diagview.lengthcoding;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.jaltanex.core.vcimanager.service.HexUtils;

import java.util.ArrayList;
import java.util.List;

public class ByteSettingView extends LinearLayout{
	/**
	 * The byte being edited; listeners change this same object in place, so whoever passed it to
	 * setData sees the new lbyte and field values.
	 */
	private LByte byteData;
	private ByteChangeListener changeListener;

	public ByteSettingView(Context context) {
		this(context, null);
	}

	public ByteSettingView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ByteSettingView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setOrientation(VERTICAL);
	}

    /**
     * True for an empty string, since the loop never runs; the number field rules out empty text
     * before calling it.
     */
    public static boolean isDigits(String str) {
        for (int i = 0; i < str.length(); i++) {
            if (!Character.isDigit(str.charAt(i))) {
                return false;
            }
        }
        return true;
    }

	// Clears len bits of src starting at start_bit and puts newBits there.
	public byte replaceBits(int start_bit,int len,int newBits,byte src){
		// The mask is a run of len ones starting at start_bit: with start_bit 2 and len 3 it is 32
		// - 4 = 28, binary 00011100. With src 0xFF and newBits 5 the result is 0xE3 | 0x14 = 0xF7.
		int mask = (1 << (start_bit + len)) - (1 << start_bit);
		return (byte) ((src & ~mask) | (newBits << start_bit));
	}
	public void setByteChangeListener(ByteChangeListener listener){
		changeListener = listener;
	}

	/**
	 * Each call discards all child views and builds new ones; passing null leaves the view empty.
	 */
	public void setData(final LByte data){
		this.removeAllViews();
		byteData = data;
		if(byteData == null){
			return;
		}
		TextView idView = new TextView(getContext());
		idView.setText("4)");
		idView.setTextSize(20);
		idView.setTextColor(Color.BLACK);
		addView(idView);
		for (final LBit bit : byteData.list) {
			TextView bitView = new TextView(getContext());
			bitView.setTextSize(20);
			bitView.setTextColor(Color.BLACK);
			// For example, id 3 with len 1 reads Bit 3, and id 2 with len 3 reads Bit 2-4.
			if (bit.len == 1) {
				bitView.setText("Bit " + bit.id);
			}else{
				bitView.setText("Bit " + bit.id + "-" + (bit.id + bit.len - 1));
			}
			if(bit.type == 0){
				bitView.setPadding(1, 1, 8, 1);
			}else{
				if(bit.len > 1)
					bitView.setPadding(1,1,25,1);
				else
					bitView.setPadding(1,1,30,1);
			}
			LinearLayout layout = new LinearLayout(getContext());
			layout.setPadding(10, 3, 10, 3);
			layout.setOrientation(HORIZONTAL);
			layout.addView(bitView);
			// type 0: clickable text, 1: check box, 2: option list, 3: number field
			if(bit.type == 0){
				TextView valueView = new TextView(getContext());
				valueView.setText(bit.text + "");
				valueView.setPadding(30, 1, 10, 1);
				valueView.setTextSize(20);
				valueView.setTag(bit);
				if (bit.value == 0) {
					valueView.setTextColor(Color.BLACK);
				} else {
					valueView.setTextColor(Color.BLUE);
				}
				valueView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						LBit bit = (LBit) v.getTag();
						if (bit.value == 0) {
							bit.value = 1;
						} else {
							bit.value = 0;
						}
						// x ^= x & m clears just bit id, and the second XOR writes the new value
						// there; lbyte 0b0101 with id 2 and value 0 becomes 0b0001.
						byteData.lbyte ^= byteData.lbyte & (1 << bit.id);
						byteData.lbyte ^= bit.value << bit.id;
						Log.d("TEST","byte:"+byteData.lbyte+" Hex:" + HexUtils.toHex(new byte[]{byteData.lbyte}));
						setData(byteData);
						if(changeListener != null){
							changeListener.onByteChanged(byteData);
						}
					}
				});
				layout.addView(valueView);
			}else if(bit.type == 1){
				CheckBox checkBox = new CheckBox(getContext());
				checkBox.setTag(bit);
				// The state is set before the listener is attached, so building the box does not
				// fire onCheckedChanged, which would otherwise call setData again from inside
				// setData.
				checkBox.setChecked(bit.value == 1);
				checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						LBit checkBit = (LBit)buttonView.getTag();
						if(isChecked){
							checkBit.value = 1;
						}else{
							checkBit.value = 0;
						}
						byteData.lbyte ^= byteData.lbyte & (1 << checkBit.id);
						byteData.lbyte ^= checkBit.value << checkBit.id;
						Log.d("TEST","byte:"+byteData.lbyte+" Hex:" + HexUtils.toHex(new byte[]{byteData.lbyte}));
						setData(byteData);
						if(changeListener != null){
							changeListener.onByteChanged(byteData);
						}
					}
				});
				TextView checkBoxText = new TextView(getContext());
				checkBoxText.setText(bit.text + "");
				checkBoxText.setTextColor(Color.BLACK);
				checkBoxText.setTextSize(20);
				layout.addView(checkBox);
				layout.addView(checkBoxText);
			}else if(bit.type == 2){
				List<String> arrayString = new ArrayList<String>();
				// Options are the field text split at each $ and trimmed; each should start with
				// two hex digits giving the byte this field would produce.
				String[] strs = bit.text.split("\\$");
				for(int i=0;i<strs.length;i++){
					arrayString.add(strs[i].trim());
				}
				Spinner spinner = new Spinner(getContext());
				spinner.setTag(bit);
				spinner.setAdapter(new ArrayAdapter<String>(getContext(),android.R.layout.simple_dropdown_item_1line,arrayString));

				// The value is shifted into place to find its option, e.g. 2 at id 4 gives byte
				// 0x20; the first option starting with that hex text is chosen, or position 0 if
				// none matches.
				String bitString = HexUtils.toHex(new byte[]{(byte) (bit.value << bit.id)}).trim();
				int position = 0;
				for(int i=0;i<arrayString.size();i++){
					String item = arrayString.get(i);
					if(item.startsWith(bitString)){
						position = i;
						break;
					}
				}
				spinner.setSelection(position);
				spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					// The spinner reports the option set above at its first layout; only a
					// different choice writes the byte.
					private int shown = spinner.getSelectedItemPosition();

					@Override
					public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
						if (pos == shown) {
							return;
						}
						shown = pos;
						String value = (String) parent.getAdapter().getItem(pos);
						byte valueByte = 0;
						try{
							// Only the first two characters are parsed; an unparseable option, or
							// one shorter than two characters, is logged and leaves the byte
							// unchanged even though shown has already moved.
							valueByte = HexUtils.parseHexByte(value.trim().substring(0,2));
						}catch (Exception ex){
							ex.printStackTrace();
							return;
						}
						LBit checkBit = (LBit)parent.getTag();
						// Shifting back gives the field value, e.g. 0x20 >> 4 = 2. replaceBits
						// then writes it into bits id to id + len - 1 without a rebuild, so the
						// spinner keeps its selection.
						checkBit.value = (valueByte >> checkBit.id);
						byteData.lbyte = replaceBits(checkBit.id,checkBit.len,checkBit.value,byteData.lbyte);
						Log.d("TEST","byte:"+byteData.lbyte+" Hex:" + HexUtils.toHex(new byte[]{byteData.lbyte}));
						if(changeListener != null){
							changeListener.onByteChanged(byteData);
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {

					}
				});
				layout.addView(spinner);
			}else if(bit.type == 3){
				TextView labelView = new TextView(getContext());
				labelView.setText(bit.text + "");
				labelView.setTextColor(Color.BLACK);
				labelView.setTextSize(20);
				final EditText etResult = new EditText(getContext());
				// Read-only product of field value and times, e.g. value 3 with times 10 shows 30;
				// it is refreshed on each accepted entry.
				etResult.setEnabled(false);
				etResult.setText(bit.value * bit.times + "");
				final EditText editText = new EditText(getContext());
				editText.setTag(bit);
				editText.setText(bit.value+"");
				editText.setInputType(InputType.TYPE_CLASS_NUMBER);
				editText.addTextChangedListener(new TextWatcher() {

					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
						LBit bit1 = (LBit) editText.getTag();
						String string = s.toString().trim();
						// Empty or non-digit text is ignored, leaving the byte and the product as
						// they were.
						if(string.length() == 0){
							return;
						}
						if (!isDigits(string)) {
							return;
						}
						int inputValue = Integer.parseInt(string);
						// A field of len bits holds at most 2^len - 1, so with len 3 an entry of 9
						// is replaced by 7. That setText fires this watcher again with 7, which
						// then gets written, and the cursor is moved to the end.
						if(inputValue >= (1 << bit1.len)){
							editText.setText((1 << bit1.len) - 1 + "");
							editText.setSelection(editText.getText().length());
							return;
						}
						bit1.value = inputValue;
						byteData.lbyte = replaceBits(bit1.id,bit1.len,bit1.value,byteData.lbyte);
						etResult.setText((bit1.value * bit1.times) + "");
						if(changeListener != null){
							changeListener.onByteChanged(byteData);
						}
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {

					}

					@Override
					public void afterTextChanged(Editable s) {

					}
				});
				TextView timesSignView = new TextView(getContext());
				timesSignView.setText("x");
				timesSignView.setTextColor(Color.BLACK);
				timesSignView.setTextSize(18);
				EditText timesEdit = new EditText(getContext());
				timesEdit.setText(bit.times + "");
				timesEdit.setEnabled(false);
				TextView equalsSignView = new TextView(getContext());
				equalsSignView.setText("=");
				equalsSignView.setTextColor(Color.BLACK);
				equalsSignView.setTextSize(18);
				layout.addView(labelView);
				layout.addView(editText);
				layout.addView(timesSignView);
				layout.addView(timesEdit);
				layout.addView(equalsSignView);
				layout.addView(etResult);
			}
			this.addView(layout);
		}
		this.invalidate();
	}
	public interface ByteChangeListener{
		void onByteChanged(LByte data);
	}
}
