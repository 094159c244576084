package com.renralia.script;

import com.renralia.v2api.ApiGameData;
import com.renralia.v2api.ApiScriptGameData;

import java.io.IOException;
import java.util.Hashtable;

/**
 * ScriptWbxmlParser から受け取ったタグ・属性・テキストを、プレイヤーが読むシート/シーンに詰める。
 * Results go to the statics the player reads: ApiScriptGameData.gameScenarioTbl (sheets keyed
 * "1".."N" in document order) and ApiScriptGameData.view_names.
 *
 * The scenario format (WBXML code page 0; every attribute value is STR_I text, numbers in
 * decimal):
 * <pre>
 * scenario                 root; names come before the sheets
 *   name no=0..31          text = speaker name (may be empty)
 *   sheet next select_begin
 *     select id next       text = choice label, at most 8
 *     scene end mode bg char_l char_r char_lb char_rb voice brind size char_vive str_vive
 *           device_vive scroll flash
 *       text               "[h]line[NEXT][h]line..."; h indexes view_names
 * </pre>
 * Sheets and scenes are numbered 1, 2, ... in document order; next, select_begin and select id
 * use those numbers. {FIRST} and {LAST} in names and lines become the player's name.
 */
public class ScriptWbxmlPack {

	// タグ
	static final int TAG_SCENARIO			= 0x05;
	static final int TAG_NAME				= 0x06;
	static final int TAG_SHEET				= 0x07;
	static final int TAG_SELECT				= 0x08;
	static final int TAG_SCENE				= 0x09;
	static final int TAG_TEXT				= 0x0A;

	// 属性
	static final int ATTR_NO				= 0x05;		// name: index into view_names
	static final int ATTR_NEXT				= 0x06;		// sheet: next sheet ("" = end of play); select: sheet after this choice
	static final int ATTR_SELECT_BEGIN		= 0x07;		// sheet: scene after whose last line the choice shows
	static final int ATTR_ID				= 0x08;		// select: scene to continue at
	static final int ATTR_END				= 0x09;		// scene: 1 = the sheet ends after it
	static final int ATTR_MODE				= 0x0A;		// scene: text_mode
	static final int ATTR_BG				= 0x0B;		// scene: text_backImg
	static final int ATTR_CHAR_L			= 0x0C;		// scene: text_charImgL
	static final int ATTR_CHAR_R			= 0x0D;		// scene: text_charImgR
	static final int ATTR_CHAR_LB			= 0x0E;		// scene: text_charImgLB
	static final int ATTR_CHAR_RB			= 0x0F;		// scene: text_charImgRB
	static final int ATTR_VOICE				= 0x10;		// scene: text_voice (BGM)
	static final int ATTR_BRIND				= 0x11;		// scene: text_brind
	static final int ATTR_SIZE				= 0x12;		// scene: text_size
	static final int ATTR_CHAR_VIVE			= 0x13;		// scene: text_char_vive
	static final int ATTR_STR_VIVE			= 0x14;		// scene: text_str_vive
	static final int ATTR_DEVICE_VIVE		= 0x15;		// scene: text_device_vive
	static final int ATTR_SCROLL			= 0x16;		// scene: text_scroll
	static final int ATTR_FLASH				= 0x17;		// scene: text_flush

	// 名前の置き換え
	private static final String FIRST_NAME = "{FIRST}";
	private static final String LAST_NAME = "{LAST}";

	private ScriptGameText sheet;
	private ScriptScenarioText scene;
	private int selectIdx;
	private int nameNo;
	private StringBuilder text;

	public ScriptWbxmlPack() {
	}

	void startTag(int tag, Hashtable<Integer, String> attrs) throws IOException {
		switch (tag) {
		case TAG_SCENARIO:
			// relGame leaves the table null after a play
			if (ApiScriptGameData.gameScenarioTbl == null) {
				ApiScriptGameData.gameScenarioTbl = new Hashtable<String, ScriptGameText>();
			}
			ApiScriptGameData.gameScenarioTbl.clear();
			ApiScriptGameData.view_names = new String[32];
			break;
		case TAG_NAME:
			nameNo = Integer.parseInt(attrs.get(ATTR_NO));
			ApiScriptGameData.view_names[nameNo] = "";
			text = new StringBuilder();
			break;
		case TAG_SHEET:
			sheet = new ScriptGameText(String.valueOf(ApiScriptGameData.gameScenarioTbl.size() + 1));
			sheet.next_no = getStr(attrs, ATTR_NEXT, "");
			sheet.select_begin_id = getStr(attrs, ATTR_SELECT_BEGIN, "");
			selectIdx = 0;
			break;
		case TAG_SELECT:
			sheet.select_id[selectIdx] = getStr(attrs, ATTR_ID, "");
			sheet.select_next_no[selectIdx] = getStr(attrs, ATTR_NEXT, sheet.next_no);
			text = new StringBuilder();
			break;
		case TAG_SCENE:
			scene = new ScriptScenarioText(String.valueOf(sheet.texts.size() + 1));
			scene.isEnd = "1".equals(attrs.get(ATTR_END));
			scene.text_mode = getInt(attrs, ATTR_MODE);
			scene.text_backImg = attrs.get(ATTR_BG);
			scene.text_charImgL = attrs.get(ATTR_CHAR_L);
			scene.text_charImgR = attrs.get(ATTR_CHAR_R);
			scene.text_charImgLB = attrs.get(ATTR_CHAR_LB);
			scene.text_charImgRB = attrs.get(ATTR_CHAR_RB);
			scene.text_voice = getStr(attrs, ATTR_VOICE, "");
			scene.text_brind = getInt(attrs, ATTR_BRIND);
			scene.text_size = getInt(attrs, ATTR_SIZE);
			scene.text_char_vive = getInt(attrs, ATTR_CHAR_VIVE);
			scene.text_str_vive = getInt(attrs, ATTR_STR_VIVE);
			scene.text_device_vive = getInt(attrs, ATTR_DEVICE_VIVE);
			scene.text_scroll = getInt(attrs, ATTR_SCROLL);
			scene.text_flush = getInt(attrs, ATTR_FLASH);
			break;
		case TAG_TEXT:
			text = new StringBuilder();
			break;
		default:
			throw new IOException("unknown scenario tag 0x" + Integer.toHexString(tag));
		}
	}

	void text(String s) throws IOException {
		if (text == null) {
			throw new IOException("text outside name, select or text: " + s);
		}
		text.append(s);
	}

	void endTag(int tag) throws IOException {
		switch (tag) {
		case TAG_NAME:
			ApiScriptGameData.view_names[nameNo] = replaceNames(text.toString());
			text = null;
			break;
		case TAG_SELECT:
			sheet.select[selectIdx++] = text.toString();
			text = null;
			break;
		case TAG_TEXT:
			scene.text_text = text.toString();
			text = null;
			break;
		case TAG_SCENE:
			// 行に分割し、先頭の[h]を話者(headers)として外す
			ScriptScenarioText.splitText(scene);
			scene.headers = new int[scene.texts.length];
			for (int i = 0; i < scene.texts.length; i++) {
				int close = scene.texts[i].indexOf("]");
				scene.headers[i] = Integer.parseInt(scene.texts[i].substring(1, close));
				if (ApiScriptGameData.view_names[scene.headers[i]] == null) {
					throw new IOException("no name for speaker " + scene.headers[i]);
				}
				scene.texts[i] = replaceNames(scene.texts[i].substring(close + 1));
			}
			sheet.texts.addElement(scene);
			scene = null;
			break;
		case TAG_SHEET:
			ApiScriptGameData.gameScenarioTbl.put(sheet.scenario_no, sheet);
			sheet = null;
			break;
		}
	}

	private static String getStr(Hashtable<Integer, String> attrs, int code, String def) {
		String value = attrs.get(code);
		return value != null ? value : def;
	}

	private static int getInt(Hashtable<Integer, String> attrs, int code) {
		String value = attrs.get(code);
		return value != null ? Integer.parseInt(value) : 0;
	}

	// ApiGameData.first_name / last_name are loaded by VLViewV2PlayActivity before the parse
	private static String replaceNames(String s) {
		if (s.indexOf(FIRST_NAME) != -1) {
			s = s.replace(FIRST_NAME, ApiGameData.first_name);
		}
		if (s.indexOf(LAST_NAME) != -1) {
			s = s.replace(LAST_NAME, ApiGameData.last_name);
		}
		return s;
	}
}
