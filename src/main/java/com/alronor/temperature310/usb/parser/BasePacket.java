/*
 * Abstract packet exposing a parsed item, plus public index and status fields.
 */
package com.alronor.temperature310.usb.parser;

public abstract class BasePacket {
	public abstract Object getItem();
	public int index = 1;
	public int status;
}
