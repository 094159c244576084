/*
 * Lays out and draws the choice windows of a selection prompt, showing up to three at once,
 * centered in gameDrawAreaX2. All geometry is derived from the bmpSelect bitmap scaled by the font
 * factors. It is written back into ApiScriptGameData fields such as selectXPos and the arrow
 * positions. Each call also advances the frame counters allowAnime and bringIsDraw and shrinks
 * noSelectCount, a leftward slide offset, until it reaches 0 and sets noSelect, so one call is one
 * frame.
 */
package com.renralia.draw;

import com.renralia.v2api.ApiFont;
import com.renralia.v2api.ApiGameData;
import com.renralia.v2api.ApiGraphics;
import com.renralia.v2api.ApiScriptGameData;

public class DrawSelectStr {

	static public void drawSelectString(ApiGraphics aGra) {
		aGra.setFont(ApiFont.getNormalTextSize());
		
		int select_size		= (int)(ApiScriptGameData.bmpSelect.getHeight() * aGra.dSizeYFont);
		// h puts one font line's baseline centered in a window: select_size 60, fontHeight 20 and
		// ascent 16 give 20 + 16 = 36 below the window top.
		int h 					= ((select_size-aGra.fontHeight())/2)+aGra.fontAscent();
		// vertical offset for choices that wrap onto two lines
		int h2					= ((select_size-(aGra.fontHeight()*2+(int)(5*aGra.dSizeYFont)))/2)+aGra.fontAscent();
		final int space_select_y	= (int)(22*aGra.dSizeYFont);
		int img_size			= (int)(ApiScriptGameData.bmpSelect.getWidth() * aGra.dSizeXFont);
		int img_x 				= (ApiGameData.gameDrawAreaX2-img_size)/2;
		// Centers a block of a 45-unit band, one window height, three windows and two gaps; the 45
		// is added back below so the windows start under that band.
		int img_y	    		= (ApiGameData.gameDrawAreaY2 - ((int)(45*aGra.dSizeYFont)+(int)(ApiScriptGameData.bmpSelect.getHeight() * aGra.dSizeYFont)) - (select_size*3+space_select_y*2))/2;
		
		// text area is the window width minus one character of margin on each side
		int text_width		= (int)(ApiScriptGameData.bmpSelect.getWidth() * aGra.dSizeXFont) - aGra.fontWidth() * 2;
		float len = (float)text_width / (float)aGra.fontWidth();
		// Characters of fontWidth that fit per line; e.g. text_width 560 and fontWidth 24 give
		// 23.33, rounded to 23.
		int max_len = Math.round( len );
		int text_x	= img_x + aGra.fontWidth();
		// A positive noSelectCount shifts both windows and text left by that many pixels.
		text_x		-= ApiScriptGameData.noSelectCount;
		img_x		-= ApiScriptGameData.noSelectCount;
		img_y		+= (int)(45*aGra.dSizeYFont);

		int allow_x = (int)(ApiGameData.gameDrawAreaX2 - (ApiScriptGameData.bmpAllowUp.getWidth() * aGra.dSizeXFont))/2 ;
		// scroll arrows when there are more choices than fit on screen
		if(ApiScriptGameData.selectOk == -1 && ApiScriptGameData.selectCount > 3 && ApiScriptGameData.noSelectCount == 0){
			
			ApiScriptGameData.allowAnime += 1;

			if(ApiScriptGameData.selectViewIdx > 0){
				// (allowAnime >> 2) % 2 * 5 flips between 0 and 5 every four frames, so the up
				// arrow bobs upward and the down arrow downward.
				aGra.drawImage(ApiScriptGameData.bmpAllowUp, allow_x, img_y - ApiScriptGameData.bmpAllowUp.getHeight() - space_select_y - ((ApiScriptGameData.allowAnime >> 2) % 2 * 5));
			}

			// The down arrow hides once the view starts at the last three choices.
			if(ApiScriptGameData.selectViewIdx != ApiScriptGameData.selectCount - 3){
				aGra.drawImage(ApiScriptGameData.bmpAllowDown, allow_x, (select_size+space_select_y)*3 + img_y + ((ApiScriptGameData.allowAnime >> 2) % 2 * 5));
			}
		}

		// The published arrow positions leave out the bob offset, so they give the resting spot.
		ApiScriptGameData.selectXPos 			= img_x;
		ApiScriptGameData.selectYPos 			= img_y;
		ApiScriptGameData.selectBmpX 			= img_size;
		ApiScriptGameData.selectBmpY 			= select_size;
		ApiScriptGameData.selectYSpace			= space_select_y;
		ApiScriptGameData.updownAllowXPos	= allow_x;
		ApiScriptGameData.updownAllowBmpX	= (int)(ApiScriptGameData.bmpAllowUp.getWidth()*aGra.dSizeXFont);
		ApiScriptGameData.updownAllowBmpY	= (int)(ApiScriptGameData.bmpAllowUp.getHeight()*aGra.dSizeYFont);
		ApiScriptGameData.upAllowYPos			= img_y - ApiScriptGameData.bmpAllowUp.getHeight() - space_select_y;
		ApiScriptGameData.downAllowYPos		= (select_size+space_select_y)*3 + img_y;
		
		int select_maxcnt = 3;
		
		ApiScriptGameData.bringIsDraw++;

		for(int i = 0; i < ApiScriptGameData.selectCount; i++){
			// Choices start at selectViewIdx and wrap modulo selectCount; e.g. five choices viewed
			// from index 3 show 3, 4, 0.
			int s = (ApiScriptGameData.selectViewIdx + i) % ApiScriptGameData.selectCount;
			{
				
				int y1 = img_y + h;
				// width in half-width units: full-width characters count double
				int maxlen = (ApiScriptGameData.gameCurrentGameText.getSelect()[s].length() - aGra.getHankakuCount(ApiScriptGameData.gameCurrentGameText.getSelect()[s])) * 2 + aGra.getHankakuCount(ApiScriptGameData.gameCurrentGameText.getSelect()[s]) ;
				// Past max_len*2+1 half-width units the two-line offset h2 is used; e.g. max_len
				// 23 allows 47 units on one line.
				if( max_len*2+1 < maxlen ){
					y1 = img_y + h2;
				}
				
				// In blink mode only the selected choice is drawn, shown for eight frames and
				// hidden for eight. The method returns there, so no later slot, slide step or
				// counter update runs; unselected slots stay empty but still take space.
				if(ApiScriptGameData.onSelectBlinkEffect){
					
					if(s == ApiScriptGameData.selectedIndex){
						
						aGra.setFillAndStroke(0, ApiGraphics.getColorOfName(1) );
						aGra.setColor(ApiGraphics.getColorOfName(1));
						// blink the selected choice
						if( (ApiScriptGameData.bringIsDraw >> 3) % 2 == 0 ) {
							
							drawSelectWindow(aGra, img_x, img_y );
							aGra.drawText(ApiScriptGameData.gameCurrentGameText.getSelect()[s]
			              						, text_x,
			              						y1, text_width, ApiScriptGameData.gameCurrentGameText.getSelect()[s].length(), 5,false,false, 0);
							
						}
						return;
					}
					
				}else{
					
					aGra.setFillAndStroke(0, 0xFF000000 );
					aGra.setColor(0xFF000000);

					drawSelectWindow(aGra, img_x, img_y );
					aGra.drawText(ApiScriptGameData.gameCurrentGameText.getSelect()[s]
	              						, text_x,
	              						y1, text_width, ApiScriptGameData.gameCurrentGameText.getSelect()[s].length(), 5,false,false, 0);
					
				}
				// Every slot moves down by one window plus the gap.
				img_y += select_size + space_select_y;

				select_maxcnt--;
				
				if(select_maxcnt <= 0){
					break;
				}
				
				if( ApiScriptGameData.noSelectCount > 0 ){
					// The break above comes before this step, so the slide shrinks by 10 scaled
					// pixels at most twice per frame. Clamping at 0 sets noSelect.
					ApiScriptGameData.noSelectCount -= (int)(10.0f*aGra.dSizeXChara);
				
					if(ApiScriptGameData.noSelectCount <= 0){
						ApiScriptGameData.noSelectCount = 0;
						ApiScriptGameData.noSelect = true;
					}
				}
			}
			
		}
	}

	static private void drawSelectWindow(ApiGraphics aGra ,int aX,int aY){
		// Blits the full bitmap-sized source rectangle of bmpSelect at the given position through
		// drawRop, with the mode byte passed as is.
		aGra.drawRop(ApiScriptGameData.bmpSelect, aX, aY, 0, 0, ApiScriptGameData.bmpSelect.getWidth(),ApiScriptGameData.bmpSelect.getHeight(), (byte)-56);
	}

}
