package com.norvefen.protocol;

/**
 * A text reply of the monitor (ReadTextCommand).
 */
public class TextInfo {

	private String text;

	public TextInfo() {
	}

	public void setText(String text) {
		this.text = text;
	}
}
