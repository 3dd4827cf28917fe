/*
 * One bit field of a byte: start bit, width, editor type, label, multiplier, and its value read
 * from the byte.
 */
package com.jaltanex.core.diagview.lengthcoding;

import java.io.Serializable;

public class LBit implements Serializable{
	public int id = 0;
	public int value = 0;
	public int type = 0;
	public int len = 1;
	public String text = "";
	public int times = 1;
	public LBit(int id, byte byteValue, int times, int type, int len, String text) {
		this.id = id;
		value = getValueFromByte(id,len,byteValue);
		this.type = type;
		this.len = len;
		this.text = text;
		this.times = times;
	}

	public int getValueFromByte(int id,int len,byte byteValue){
		// For example, id 2, len 3 and byte 0xF7 give mask 0x1C and result 5.
		int mask = (1 << (id + len)) - (1 << id);
		return ((mask & byteValue) >> id) & 0xFF;
	}
}
