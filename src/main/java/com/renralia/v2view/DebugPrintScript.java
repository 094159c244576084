/*
 * Draws a debug overlay: it fills a background box sized from the current font metrics, then
 * stacks six labelled rows of scenario, script position, memory and account state, one font height
 * apart.
 */
package com.renralia.v2view;

import com.renralia.v2api.ApiFont;
import com.renralia.v2api.ApiGameData;
import com.renralia.v2api.ApiGraphics;
import com.renralia.v2api.ApiScriptGameData;

public class DebugPrintScript {
	
	/**
	 * Draws the debug information overlay
	 */
	public static void debugPrint(ApiGraphics aGra) {
		int font_size = ApiFont.getNormalTextSize();
		int size = aGra.fontWidth();
		
		aGra.setFont(font_size);
		aGra.setColor(ApiGraphics.getColorOfName(2));
		// The box is two character widths wider than the memory row and six rows plus half an
		// ascent tall, so the sixth baseline at six font heights stays inside it.
		aGra.fillRect(
				0,
				0,
				(size*2) + aGra.fontstringWidth("freeMemory[KB] : " + ApiGameData.app_name) ,
				(aGra.fontHeight()*6) + (aGra.fontAscent()/2)
				);
		
		aGra.setColor(ApiGraphics.getColorOfName(0));
		aGra.drawString("\u30b7\u30ca\u30ea\u30aaID : " + ApiGameData.app_name, size, aGra.fontHeight()*1);
		aGra.drawString("\u30b7\u30fc\u30c8NO   : " + ApiScriptGameData.sptGameTextNo, size, aGra.fontHeight()*2);
		// The stored scene number is shown one-based.
		aGra.drawString("\u30b7\u30fc\u30f3No    : " + (ApiScriptGameData.sptScnarioTextNo+1), size, aGra.fontHeight()*3);
		aGra.drawString("\u30c6\u30ad\u30b9\u30c8\u884c : "+ApiScriptGameData.sptTextLine,size, aGra.fontHeight()*4);
		// The row shows used memory (total minus free) over total, in KB: with 48 MB total and 16
		// MB free it prints 32768/49152.
		aGra.drawString("freeMemory[KB] : "+(Runtime.getRuntime().totalMemory()-Runtime.getRuntime().freeMemory())/1024+"/"+Runtime.getRuntime().totalMemory()/1024,size, aGra.fontHeight()*5);
		aGra.drawString("dlap_uid : " + ApiGameData.account, size, aGra.fontHeight()*6);
	}
	
}
