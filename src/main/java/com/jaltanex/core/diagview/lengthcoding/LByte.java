/*
 * One byte's value together with the bit fields edited inside it.
 */
package com.jaltanex.core.diagview.lengthcoding;

import java.io.Serializable;
import java.util.List;

public class LByte implements Serializable {
	public byte lbyte;
	public List<LBit> list;
}
