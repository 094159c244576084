/*
 * Shows a paged backlog of past scenario texts inside the options menu. initHistory loads the
 * shared images once, clears the history and computes a centred layout. Entries then come either
 * one at a time from setHistory or all at once from loadHistory, which replays the scenario table
 * up to the current play position. Each entry is a game text number and a scenario text index
 * stored at the same position in two parallel vectors, and ApiMenuData.histVectorIdx selects the
 * page that drawHistory shows. contolHistoryClick moves that index with the arrow buttons or
 * handles the close button, so initHistory or loadHistory must run before any drawing or click.
 */
package com.renralia.v2view;

import android.content.Context;
import android.graphics.Bitmap;

import com.renralia.api.ApiBitmapByte;
import com.renralia.api.ApiMediaMgr;
import com.renralia.script.ScriptGameText;
import com.renralia.script.ScriptScenarioText;
import com.renralia.v2api.ApiFont;
import com.renralia.v2api.ApiGameData;
import com.renralia.v2api.ApiGraphics;
import com.renralia.v2api.ApiMenuData;
import com.renralia.v2api.ApiPackageMgr;
import com.renralia.v2api.ApiScriptGameData;
import com.renralia.v2api.V2Define;

import java.io.IOException;
import java.util.Vector;

public class ViewDlOptHistory {

	// 画像
	private static Bitmap bmpHistoryAllowLeft, bmpHistoryAllowRight;
	private static final String FILE_BAR_LOG = "bar_menu_log";
	private static final String FILE_CLOES_BUTTON = "button_close";
	private static final String FILE_BUTTON_ALLOW_LEFT = "button_left";
	private static final String FILE_BUTTON_ALLOW_RIGHT = "button_right";
	private static final String FILE_BG_MENU = "bg_menu";

	// 表示位置関連
	private static int bgImgwidth, bgImgHeight;
	private static int bgImgX, bgImgY;
	private static int titleBarImgWidth, titleBarImgHeight;
	private static int titleBarImgX, titleBarImgY;
	private static int closeButtonImgWidth, closeButtonImgHeight;
	/**
	 * Applied twice: the background takes 95% of the screen, and the title bar takes 95% of the
	 * background width.
	 */
	private static final float SPACESCALE = 0.95F;

	// その他
	private static int historyGameTextNo;// シナリオNo
	private static int historyTextLine;// 履歴の行
	private static int historyStartIdx;// オプション画面OPEN時の現在のページ（履歴の最初参照idx）
	/**
	 * Element n of each vector together names one history page; initHistory replaces both, so
	 * appends must come after it.
	 */
	private static Vector<Integer> historyGameText, historyScenarioText;

	public static void initHistory() throws ClassNotFoundException, IllegalAccessException, NoSuchFieldException {
		Context _context = ApiPackageMgr.getMainView().activity;

		if (bmpHistoryAllowLeft == null) {
			bmpHistoryAllowLeft = ApiBitmapByte.getBitmapFromActivity(_context, FILE_BUTTON_ALLOW_LEFT);
		}
		if (bmpHistoryAllowRight == null) {
			bmpHistoryAllowRight = ApiBitmapByte.getBitmapFromActivity(_context, FILE_BUTTON_ALLOW_RIGHT);
		}
		if (ApiMenuData.bgImg == null) {
			ApiMenuData.bgImg = ApiBitmapByte.getBitmapFromActivity(_context, FILE_BG_MENU);
		}
		if (ApiMenuData.titleHistory == null) {
			ApiMenuData.titleHistory = ApiBitmapByte.getBitmapFromActivity(_context, FILE_BAR_LOG);
		}

		// 履歴ベクターの初期化
		historyGameText = new Vector<Integer>();
		historyScenarioText = new Vector<Integer>();

		// ページ関連
		ApiMenuData.histVectorIdx = 0;
		historyGameTextNo = 0;
		ApiMenuData.histScnarioTextNo = 0;
		historyTextLine = 0;
		// Starts at -1 so that after each append it equals the index of the last entry, which is
		// the highest value histVectorIdx may reach.
		ApiMenuData.histPagerCount = -1;
		historyStartIdx = 0;

		// 履歴 背景画像サイズ、座標の設定
		bgImgwidth = (int) ((float) ApiGameData.dispSizeX * SPACESCALE);
		bgImgHeight = (int) ((float) ApiGameData.dispSizeY * SPACESCALE);
		bgImgX = (ApiGameData.dispSizeX - bgImgwidth) / 2;
		bgImgY = (ApiGameData.dispSizeY - bgImgHeight) / 2;

		// 履歴 タイトルバー画像サイズ、座標の設定
		titleBarImgWidth = (int) ((float) bgImgwidth * SPACESCALE);
		titleBarImgHeight = (int) ((float) ApiMenuData.titleHistory.getHeight() * ((float) ApiGameData.dispSizeY / 450f));
		titleBarImgX = (ApiGameData.dispSizeX - titleBarImgWidth) / 2;
		titleBarImgY = bgImgY + bgImgY / 2;

		// 履歴 閉じるボタン画像サイズ、座標の設定
		closeButtonImgWidth = (int) ((float) ApiBitmapByte.getBitmapFromActivity(_context, FILE_CLOES_BUTTON).getWidth() * ((float) ApiGameData.dispSizeX / 800f));
		closeButtonImgHeight = closeButtonImgWidth;
	}

	public static void setHistory(int sptGameText, int sptScenarioText, int sptTextLine) {
		// 先頭行の場合のみ履歴に追加
		if (sptTextLine == 0) {
			historyGameText.addElement(sptGameText);
			historyScenarioText.addElement(sptScenarioText);
			ApiMenuData.histPagerCount++;
		}
		historyTextLine = sptTextLine;
	}

	public static void loadHistory() throws ClassNotFoundException, IllegalAccessException, NoSuchFieldException {
		initHistory();
		int scenarioSize = ApiScriptGameData.gameScenarioTbl.size();
		int next_no = 0;

		// When a choice set next_no, the jump happens at the top of the next pass and overrides
		// the loop's own i++.
		for (int i = 1; i <= scenarioSize; i++) {
			if (next_no != 0) {
				i = next_no;
				next_no = 0;
			}

			ScriptGameText targetGameText = ApiScriptGameData.gameScenarioTbl.get(Integer.toString(i));

			int textsNum = targetGameText.texts.size();

			for (int j = 0; j < textsNum; j++) {
				ScriptScenarioText targetScenarioText = targetGameText.texts.get(j);

				// 選択肢の場合の処理
				if (String.valueOf(j).equals(targetGameText.select_begin_id)) {
					int len = ApiGameData.select_selected.length;
					for (int k = 0; (k < len) && (ApiGameData.select_selected[k + 1] != 0); k += 2) {
						if (ApiGameData.select_selected[k] == Integer.parseInt(targetGameText.scenario_no)) {
							if (!targetGameText.select_next_no[ApiGameData.select_selected[k + 1] - 1].equals("")) {
								next_no = Integer.parseInt(targetGameText.select_next_no[ApiGameData.select_selected[k + 1] - 1]);
							}
							if (!targetGameText.select_id[ApiGameData.select_selected[k + 1] - 1].equals("")) {
								j = Integer.parseInt(targetGameText.select_id[ApiGameData.select_selected[k + 1] - 1]) - 1;
							}
							break;
						}
					}
				}
				// text_mode が 1 のテキストは履歴に追加しない
				if (targetScenarioText.text_mode != 1) {
					historyGameText.addElement(i);
					historyScenarioText.addElement(j);
					ApiMenuData.histPagerCount++;
				}

				// Replay ends at the current play position, so the history holds no text beyond
				// what the player has reached.
				if ((i == ApiGameData.play_game_text_id) && (j == ApiGameData.play_scenario_text_id)) {
					break;
				}
			}

			if (i == ApiGameData.play_game_text_id) {
				break;
			}

		}
		historyTextLine = ApiGameData.play_text_line_id;
	}

	public static void drawHistory(ApiGraphics aGra) throws ClassNotFoundException, IllegalAccessException, NoSuchFieldException {

		int dispY;
		int dispX, i;

		// The frame and close button are drawn on every call, even when there is no page to show.
		aGra.drawImage(ApiMenuData.bgImg, bgImgX, bgImgY, bgImgwidth, bgImgHeight);
		aGra.drawImage(ApiMenuData.titleHistory, titleBarImgX, titleBarImgY, titleBarImgWidth, titleBarImgHeight);
		aGra.drawImage(ApiBitmapByte.getBitmap(ApiPackageMgr.getMainView().activity, ApiBitmapByte.getDrawableIdFromActivity(ApiPackageMgr.getMainView().activity, FILE_CLOES_BUTTON)), ApiGameData.dispSizeX -
				(bgImgX + closeButtonImgWidth), bgImgY, closeButtonImgWidth, closeButtonImgHeight);

		// Page text is drawn only above zero; since the counter starts at -1, a single recorded
		// entry leaves just the frame.
		if (ApiMenuData.histPagerCount > 0) {

			// These lookups also overwrite ApiScriptGameData.currentGameText and
			// currentScenarioText, which are shared state.
			historyGameTextNo = historyGameText.get(ApiMenuData.histVectorIdx).intValue();
			ApiMenuData.histScnarioTextNo = historyScenarioText.get(ApiMenuData.histVectorIdx).intValue();
			ApiScriptGameData.currentGameText = ApiScriptGameData.gameScenarioTbl.get(historyGameTextNo + "");
			ApiScriptGameData.currentScenarioText = ApiScriptGameData.currentGameText.texts.get(ApiMenuData.histScnarioTextNo);
			dispX = titleBarImgX + (aGra.fontWidth() * 2);
			dispY = (bgImgY + titleBarImgHeight) + (aGra.fontAscent());
			aGra.setFont(ApiFont.getHistoryTextSize());

			int count = ApiScriptGameData.currentScenarioText.texts.length;
			for (i = historyStartIdx; i < count; i++) {

				// Header 0 lines use the normal contents colour; any other header index uses the
				// heroine colour and also selects the name from view_names.
				if (ApiScriptGameData.currentScenarioText.headers[i] == 0) {
					aGra.setFillAndStroke(0.0F, ApiGameData.contentsColor);
					aGra.setColor(ApiGameData.contentsColor);
				} else {
					aGra.setFillAndStroke(0.0F, ApiGameData.historyHeroineColor);
					aGra.setColor(ApiGameData.historyHeroineColor);
				}

				// システムからきた最新データが、ヴェクターの最新データ以下なら処理続行
				if (!((i == (ApiScriptGameData.sptTextLine + 1)) && (ApiMenuData.histVectorIdx == ApiMenuData.histPagerCount))) {
					dispY = dispY + (aGra.fontHeight() / 2);
					dispY = aGra.drawText(ApiScriptGameData.view_names[ApiScriptGameData.currentScenarioText.headers[i]], dispX + ApiMenuData.histAnimesionPx, dispY, ApiGameData.dispSizeX - (dispX * 2),
							ApiScriptGameData.view_names[ApiScriptGameData.currentScenarioText.headers[i]].length(), (int) (5 * aGra.dSizeYChara), false, false, 0);
					dispY = aGra.drawText(ApiScriptGameData.currentScenarioText.texts[i], dispX + ApiMenuData.histAnimesionPx, dispY, ApiGameData.dispSizeX - (dispX * 2), ApiScriptGameData.currentScenarioText.texts[i].length(),
							(int) (5 * aGra.dSizeYChara), false, false, 0);
				} else {
					break;
				}
				// On the newest page, when this entry is the one being played, drawing also stops
				// after historyTextLine.
				if ((ApiMenuData.histVectorIdx == ApiMenuData.histPagerCount) && (ApiGameData.play_scenario_text_id == ApiMenuData.histScnarioTextNo)) {
					if (i == historyTextLine) {
						break;
					}
				}
			}

			// 左右の矢印のアニメーション
			ApiScriptGameData.allowAnime++;
			// The right arrow appears only when a later page exists, and the left arrow only when
			// an earlier one does.
			if (ApiMenuData.histVectorIdx != ApiMenuData.histPagerCount) {
				aGra.drawImage(bmpHistoryAllowRight, (int) (737 * aGra.dSizeXChara) + (((ApiScriptGameData.allowAnime) >> 2) % 2) * 5, (int) (225 * aGra.dSizeYChara));
			}
			if (ApiMenuData.histVectorIdx > 0) {
				aGra.drawImage(bmpHistoryAllowLeft, (int) (6 * aGra.dSizeXChara) - (((ApiScriptGameData.allowAnime) >> 2) % 2) * 5, (int) (225 * aGra.dSizeYChara));
			}
			aGra.setFont(ApiFont.getNormalTextSize());
		}

	}

	/**
	 * Hit boxes use the same 6, 737 and 225 base coordinates as drawHistory, scaled the same way;
	 * the left box is widened by the V2Define margins. The first region that matches wins.
	 */
	public static void contolHistoryClick(ApiGraphics aGra, int px, int py) throws IOException {
		// /////////////////////////////////////////////////
		// <<押下
		// /////////////////////////////////////////////////
		if (((int) (6 * aGra.dSizeXChara) < px && px < (int) ((6 * aGra.dSizeXChara) + (bmpHistoryAllowLeft.getWidth() * aGra.dSizeXChara) + V2Define.DEVICE_COMPLETION_X) && (int) (225 * aGra.dSizeYChara) < py
				&& py < (int) ((225 * aGra.dSizeYChara) + (bmpHistoryAllowLeft.getHeight() * aGra.dSizeYChara) + V2Define.DEVICE_COMPLETION_Y))) {
			// Paging keeps histVectorIdx within 0..histPagerCount and resets historyStartIdx so
			// that the new page draws from its first line.
			if (ApiMenuData.histVectorIdx > 0) {
				ApiMediaMgr.startSoundEffect(ApiPackageMgr.getMainView().activity, "se_01");
				historyStartIdx = 0;
				ApiMenuData.histVectorIdx--;
			}
			// /////////////////////////////////////////////////
			// >>押下
			// /////////////////////////////////////////////////
		} else if (((int) (737 * aGra.dSizeXChara) < px && px < ((bmpHistoryAllowRight.getWidth() + 737)) * aGra.dSizeXChara && (int) (225 * aGra.dSizeYChara) < py && py < (int) ((bmpHistoryAllowRight.getHeight() + 225)
				* aGra.dSizeYChara))) {
			if (ApiMenuData.histVectorIdx < ApiMenuData.histPagerCount) {
				ApiMediaMgr.startSoundEffect(ApiPackageMgr.getMainView().activity, "se_01");
				historyStartIdx = 0;
				ApiMenuData.histVectorIdx++;
			}
			// /////////////////////////////////////////////////
			// ×押下
			// /////////////////////////////////////////////////
		} else if (((bgImgY) < py && py < (bgImgY + closeButtonImgHeight)) && ((ApiGameData.dispSizeX - (bgImgX + closeButtonImgWidth)) < px && px < ((ApiGameData.dispSizeX - (bgImgX + titleBarImgX)) + closeButtonImgWidth))) {
			// When historyFlag is false and play is active, the close region switches the menu
			// into history mode with initFlg set; otherwise it plays se_02 and returns to the
			// settings screen.
			if (ApiMenuData.historyFlag == false) {
				if (ApiScriptGameData.isPlayFlag) {
					ApiMenuData.initFlg = true;
					ApiMenuData.isMenuFlag = false;
					ApiMenuData.settingFlag = false;
					ApiMenuData.historyFlag = true;
				}
			} else {
				ApiMediaMgr.startSoundEffect(ApiPackageMgr.getMainView().activity, "se_02");
				ApiMenuData.settingFlag = true;
				ApiMenuData.historyFlag = false;
			}
		}

	}
}
