/*
 * Holds one script entry: display settings, image names for the background and character layers,
 * and body text that splitText cuts into pages at each [NEXT] tag.
 */
package com.renralia.script;

import android.annotation.SuppressLint;

import java.util.Vector;

public class ScriptScenarioText {

	public String text_no = null;
	public boolean isEnd = false;
	public int text_mode = 0;
	public String text_backImg;
	//accessoryのパーツ
	public String [] text_accessory_1 = new String[5];
	public String [] text_charImgL30 = new String[5];
	public String [] text_charImgR30 = new String[5];
	public String [] text_accessory_2 = new String[5];
	
	public String text_charImgR;
	public String text_charImgL;
	public String text_charImgRB;
	public String text_charImgLB;
	public String text_text;
	public String text_voice = "";
	public int text_brind = 0;
	public int text_size = 0;
	public int text_char_vive = 0;
	public int text_str_vive = 0;
	public int text_device_vive = 0;
	public int text_scroll = 0;
	public int text_flush = 0;
	
	public String[] texts = null;
	public int[] headers = null;
	
	public ScriptScenarioText(String id){
		this.text_no = id;
	}

	/**
	 * 本文をタグで分割します。
	 *
	 */
	@SuppressLint("DefaultLocale")
	public static void splitText(ScriptScenarioText text_engines) {
		Vector<String> list = new Vector<String>();
		int base = 0;
		int pos = 0;
		while(true) {
			// The tag search ignores case, using the default locale; each page is cut from its
			// first "[" and trimmed, so every page must contain "[".
			pos = text_engines.text_text.toUpperCase().indexOf("[NEXT]", base);
			if(pos == -1) break;
			String tmpcd = text_engines.text_text.substring(base, pos);
			list.addElement(tmpcd.substring(tmpcd.indexOf("[")).trim());
			base = pos + "[NEXT]".length();
		}
		// A trailing page is kept only if at least six characters follow the last tag; e.g.
		// "[a]hi[NEXT][b]bye" yields "[a]hi" and "[b]bye".
		if (base + "[NEXT]".length() - 1 < text_engines.text_text.length()) {
			String tmpcd = text_engines.text_text.substring(base);
			list.addElement(tmpcd.substring(tmpcd.indexOf("[")).trim());
		}
		// Untagged text under six characters is kept whole, without the cut at "[".
		if(list.size() == 0) {
			list.addElement(text_engines.text_text);
		}
		text_engines.texts = new String[list.size()];
		list.copyInto(text_engines.texts);
	}
}
