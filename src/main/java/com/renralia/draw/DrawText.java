/*
 * Draws the speaker name and the scenario text in the text window, each twice: a stroked black
 * pass, then an unstroked fill pass over it, giving outlined text. Each call is one frame.
 * textStrCnt grows by one while status 1 holds, status 12 does not, auto-skip and settings are
 * off, and the count is below scenarioTextLength, so the visible prefix grows like a typewriter.
 * effCounter feeds drawText's effect animation, and the normal font is restored at the end.
 */
package com.renralia.draw;

import com.renralia.effect.EffectChangeTextSize;
import com.renralia.v2api.ApiFont;
import com.renralia.v2api.ApiGameData;
import com.renralia.v2api.ApiGraphics;
import com.renralia.v2api.ApiMenuData;
import com.renralia.v2api.ApiScriptGameData;
import com.renralia.v2view.ViewGame;

public class DrawText {

	static private final float STROKE_SIZE = 5f;

	static public void drawText(ApiGraphics aGra) {
		
		int posy = (int)(442f*aGra.dSizeYFont);

		ApiScriptGameData.nameXPos = (int)(67f*aGra.dSizeXFont);
		// dispWidth, the text's left x, is 114 + 2*21 scaled units; scale 1.0 gives 156.
		int dispWidth = (int)(114f*aGra.dSizeXFont) + ((int)(21f*aGra.dSizeXFont)*2);
		
		ApiScriptGameData.nowDrawYPos = (int)(posy+22f*aGra.dSizeYFont);

		// The width leaves out 1.7 times dispWidth; draw width 800 at scale 1 gives 800 - 265 =
		// 535.
		int TEXTWND_WIDTH = ApiGameData.gameDrawAreaX - (int)((dispWidth) * 1.7);
		boolean isTextSwingFlag = false;
		// text_str_vive 5 turns on the swing flag passed to both drawText calls.
		if(ApiScriptGameData.gameCurrentScenarioText.text_str_vive == 5) isTextSwingFlag = true;

		int gameFont = ApiFont.getNormalTextSize();
		aGra.setFont(gameFont);
	
		float fmax_len = (float)TEXTWND_WIDTH/(float)gameFont;
		// Characters per line are estimated as width over font size; 535 / 24 = 22.3 rounds to 22,
		// so text over 44 characters is treated as two lines.
		int imax_len = Math.round(fmax_len);
	
		// long text needs two lines: start higher
		if(ApiScriptGameData.current_scenario_text.length() > imax_len * 2){
			ApiScriptGameData.nowDrawYPos = (int)((442+22-aGra.fontAscent())*aGra.dSizeYFont);
		}
		
		// speaker name: stroked pass, then fill pass
		aGra.setFillAndStroke(STROKE_SIZE, 0xFF000000 );
		aGra.setColor(ApiGraphics.getColorOfName(0));
		// The name comes from view_names at the current line's header and is centered in a 50-unit
		// box starting at nameXPos.
		aGra.drawString(ApiScriptGameData.view_names[ApiScriptGameData.gameCurrentScenarioText.headers[ApiScriptGameData.sptTextLine]], ApiScriptGameData.nameXPos + (((int)(50f*aGra.dSizeXFont) - aGra.fontstringWidth(ApiScriptGameData.view_names[ApiScriptGameData.gameCurrentScenarioText.headers[ApiScriptGameData.sptTextLine]])) / 2), ApiScriptGameData.nowDrawYPos);

		aGra.setColor(ApiGraphics.getColorOfName(2));
		aGra.setFillAndStroke(0, 0xFFFFFFFF );
		aGra.drawString(ApiScriptGameData.view_names[ApiScriptGameData.gameCurrentScenarioText.headers[ApiScriptGameData.sptTextLine]], ApiScriptGameData.nameXPos + (((int)(50f*aGra.dSizeXFont) - aGra.fontstringWidth(ApiScriptGameData.view_names[ApiScriptGameData.gameCurrentScenarioText.headers[ApiScriptGameData.sptTextLine]])) / 2), ApiScriptGameData.nowDrawYPos);
		
		aGra.setColor(ApiGraphics.getColorOfName(0));
		aGra.setFillAndStroke(0, 0xFF000000 );
		
		// advance the typewriter effect by one character
		if(ViewGame.isGameStatus(1) &&
				!ViewGame.isAboutGameStatus(12) &&
				ApiScriptGameData.textStrCnt < ApiScriptGameData.scenarioTextLength &&
				!ApiScriptGameData.autoSkipFlag &&
				!ApiMenuData.settingFlag){
			
			if( (ApiGameData.throwTextFlg && (ApiGameData.optionMsgSpeed == 0 || ApiGameData.optionMsgSpeed == 1 || ApiGameData.optionMsgSpeed == 2)) 
					){
				
				ApiScriptGameData.textStrCnt+=1;
				
			}else{
				
				ApiScriptGameData.textStrCnt+=1;
				
			}
		}

		// effCounter rises on every call, even when the typewriter is idle, so effect animation
		// keeps moving after the text is complete.
		ApiScriptGameData.effCounter++;
		
		// scenario text: stroked pass, then fill pass
		int gameBigFont = EffectChangeTextSize.changeTextSize();
		aGra.setFont(gameBigFont);
		
		aGra.setColor(ApiGraphics.getColorOfName(2));
		aGra.setFillAndStroke(STROKE_SIZE, 0xFF000000 );

		aGra.setColor(ApiGraphics.getColorOfName(0));
		// Both passes use the same textStrCnt and position so the fill lies exactly on the
		// outline. The second call's return value is the one left in nowDrawYPosTemp.
		ApiScriptGameData.nowDrawYPosTemp = aGra.drawText(ApiScriptGameData.current_scenario_text
				, dispWidth
				, ApiScriptGameData.nowDrawYPos, TEXTWND_WIDTH, ApiScriptGameData.textStrCnt, (int)(10*aGra.dSizeYFont),false,isTextSwingFlag, ApiScriptGameData.effCounter);

		
		aGra.setColor(ApiGraphics.getColorOfName(2));
		aGra.setFillAndStroke(0, 0xFFFFFFFF );
		ApiScriptGameData.nowDrawYPosTemp = aGra.drawText(ApiScriptGameData.current_scenario_text
				, dispWidth
				, ApiScriptGameData.nowDrawYPos, TEXTWND_WIDTH, ApiScriptGameData.textStrCnt, (int)(10*aGra.dSizeYFont),false,isTextSwingFlag, ApiScriptGameData.effCounter);

		
		aGra.setColor(ApiGraphics.getColorOfName(0));
		aGra.setFillAndStroke(0, 0xFF000000 );

		
		// Clears the shadow setting and puts back the normal font in place of the body text's
		// font.
		aGra.setShadowLayer("null");
		aGra.setFont(gameFont);
	}

}
