/*
 * Fills the text window band behind dialogue with alpha optionTextBgAlpha unless game status 256
 * is set. Its top edge rises when the text is estimated to need two lines, using the same width
 * estimate as the text drawer.
 */
package com.renralia.draw;

import com.renralia.v2api.ApiDispLayoutMgr;
import com.renralia.v2api.ApiFont;
import com.renralia.v2api.ApiGameData;
import com.renralia.v2api.ApiGraphics;
import com.renralia.v2api.ApiScriptGameData;
import com.renralia.v2view.ViewGame;

public class DrawTextWnd {

	static public void drawTextWnd(ApiGraphics aGra) {
		
		if(!ViewGame.isGameStatus(256)){
			
		aGra.setColor(0xFF000000);

		final	int	select_text_x				= 0;
		final int dispWidth = (int)(114f*aGra.dSizeXFont) + ((int)(21f*aGra.dSizeXFont)*2);
		int gameFont = ApiFont.getNormalTextSize();
		aGra.setFont(gameFont);

		int textWndWidth = ApiGameData.gameDrawAreaX - (int)(dispWidth * 1.7);

		float fmax_len = (float)textWndWidth/(float)gameFont;
		int imax_len = Math.round(fmax_len);
		int text_window_y = 0;
		// two-line text needs a taller window
		if(ApiScriptGameData.current_scenario_text.length() > imax_len * 2){
			// Top edge sits 1.3 ascents above the 442 base for two lines and 0.3 for one; ascent
			// 20 at scale 1 gives 416 or 436.
			text_window_y = (int)(((442-(aGra.fontAscent()*1.3))*aGra.dSizeYFont));
		}else{
			text_window_y = (int)(((442-(aGra.fontAscent()*0.3))*aGra.dSizeYFont));
		}
		
		
		// The band starts at x 0, spans baseDrawAreaX wide and is 800 tall.
		aGra.fillRop(select_text_x
	  			, text_window_y
	  			, ApiDispLayoutMgr.baseDrawAreaX
	  			, 800
	  			, ApiGameData.optionTextBgAlpha);
		}	

	}
}
