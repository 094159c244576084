/*
 * Persists game settings and play progress in one private SharedPreferences file, copying values
 * between it and static fields of ApiGameData. Each save method opens an editor, writes its keys
 * and commits synchronously; each load method reads keys back into those static fields, using a
 * default when a key was never written. The static fields are the only hand-off, so a caller sets
 * them before a save and reads them after a load.
 */
package com.renralia.script;

import android.content.Context;
import android.content.SharedPreferences;

import com.renralia.v2api.ApiGameData;

public class ScriptPreferences {
    /**
     * Every method reads and writes this one preferences file, so all keys below share one
     * namespace.
     */
    public static final String PREFERENCE_NAME = "SETTINGS_KOI-GAME";
    private static final String KEY_DOWNLOAD_SCENARIO_FLAG = "SCRIPT_DOWNLOAD_SCENARIO_FLAG";

    private static final String KEY_BG_ALPHA_STATE = "SCRIPT_TEXT_BG_ALPHA_STATE";
    private static final String KEY_MSGSPEED = "SCRIPT_MSG_SPEED";
    private static final String KEY_VIBRATION = "SCRIPT_VIBRATION";

    private static final String KEY_SCENARIO_MID_FLAG = "SCRIPT_SCENARIO_MID";
    private static final String KEY_GSTORY_ID = "SCRIPT_GSTORY_TYPE_ID";
    private static final String KEY_GENRE_ID = "SCRIPT_GENRE_ID";
    private static final String KEY_SCENARIO_NAME = "SCRIPT_SCENARIO_NAME";
    private static final String KEY_SCENARIO_ID = "SCRIPT_SCENARIO_ID";

    private static final String KEY_GAME_TEXT_ID = "SCRIPT_GAME_TEXT_ID";
    private static final String KEY_SCENARIO_TEXT_ID = "SCRIPT_SCENARIO_TEXT_ID";
    private static final String KEY_TEXT_LINE_ID = "SCRIPT_TEXT_LINE_ID";
    /**
     * Prefix only; the choice index is appended, e.g. slot 3 is stored under
     * "SCRIPT_SELECT_SELECTED_3".
     */
    private static final String KEY_SELECT_SELECTED = "SCRIPT_SELECT_SELECTED_";

    private static final String KEY_SEASON1_LATEST_SCENARIO = "SCRIPT_SEASON1_LATEST_SCENARIO";
    private static final String KEY_SEASON1_GSTORY_ID = "SCRIPT_SEASON1_GSTORY_ID";
    private static final String KEY_SEASON2_LATEST_SCENARIO = "SCRIPT_SEASON2_LATEST_SCENARIO";
    private static final String KEY_SEASON2_GSTORY_ID = "SCRIPT_SEASON2_GSTORY_ID";
    private static final String KEY_SEASON3_LATEST_SCENARIO = "SCRIPT_SEASON3_LATEST_SCENARIO";
    private static final String KEY_SEASON3_GSTORY_ID = "SCRIPT_SEASON3_GSTORY_ID";
    private static final String KEY_SUBSTORY_LATEST_SCENARIO = "SCRIPT_SUBSTORY_LATEST_SCENARIO";
    private static final String KEY_SUBSTORY_GSTORY_ID = "SCRIPT_SUBSTORY_GSTORY_ID";

    public static void saveDownloadScenarioFlag(Context context) {
        SharedPreferences settings = getPreferences(context);
        SharedPreferences.Editor editor = settings.edit();

        editor.putInt(KEY_DOWNLOAD_SCENARIO_FLAG, ApiGameData.dlScenarioFlag);
        editor.commit();
    }

    public static int loadDownloadScenarioFlag(Context context) {

        SharedPreferences settings = getPreferences(context);

        // Default 0 applies when the flag was never saved; the same value is stored in
        // ApiGameData.dlScenarioFlag and returned.
        ApiGameData.dlScenarioFlag = settings.getInt(KEY_DOWNLOAD_SCENARIO_FLAG, 0); // OFF

        return settings.getInt(KEY_DOWNLOAD_SCENARIO_FLAG, 0);
    }

    public static void saveSettingPrefer(Context context) {
        SharedPreferences settings = getPreferences(context);
        SharedPreferences.Editor editor = settings.edit();

        editor.putInt(KEY_VIBRATION, ApiGameData.optionVibration);
        editor.putInt(KEY_MSGSPEED, ApiGameData.optionMsgSpeed);
        editor.putInt(KEY_BG_ALPHA_STATE, ApiGameData.optionTextBgAlpha);

        editor.commit();
    }

    public static void loadSettingPrefer(Context context) {
        SharedPreferences settings = getPreferences(context);

        ApiGameData.optionVibration = settings.getInt(KEY_VIBRATION, 0);

        ApiGameData.optionMsgSpeed = settings.getInt(KEY_MSGSPEED, 1);

        // The default here is the current field value, so a missing key leaves the text background
        // alpha unchanged, unlike vibration (default 0) and message speed (default 1).
        ApiGameData.optionTextBgAlpha = settings.getInt(KEY_BG_ALPHA_STATE,
                ApiGameData.optionTextBgAlpha);

    }

    /**
     * Writes the current position (game text, scenario text and line ids) plus story metadata.
     * When auto_save_flag is true the choice history in select_selected is skipped, so the stored
     * choices stay as of the last save made with it false.
     */
    public static void saveScenarioStatus(Context context, boolean auto_save_flag) {
        SharedPreferences settings = getPreferences(context);
        SharedPreferences.Editor editor = settings.edit();

        editor.putBoolean(KEY_SCENARIO_MID_FLAG, ApiGameData.scenario_mid_flag);
        editor.putInt(KEY_GSTORY_ID, ApiGameData.gstory_type_id);
        editor.putInt(KEY_GENRE_ID, ApiGameData.genre_id);
        editor.putString(KEY_SCENARIO_NAME, ApiGameData.game_name);
        editor.putString(KEY_SCENARIO_ID, ApiGameData.app_name);

        editor.putInt(KEY_GAME_TEXT_ID, ApiGameData.play_game_text_id);
        editor.putInt(KEY_SCENARIO_TEXT_ID, ApiGameData.play_scenario_text_id);
        editor.putInt(KEY_TEXT_LINE_ID, ApiGameData.play_text_line_id);

        if (!auto_save_flag) {
            // One key per element; if the array is shorter than in an earlier save, the keys for
            // the higher indices remain in the file.
            int length = ApiGameData.select_selected.length;
            for (int i = 0; i < length; i++) {
                editor.putInt(KEY_SELECT_SELECTED + i, ApiGameData.select_selected[i]);
            }
        }

        editor.commit();
    }

    /**
     * genre_id picks the slot: 1, 2 and 3 map to the three season keys, 4 to the substory keys.
     * Any other value writes nothing, although commit still runs.
     */
    public static void saveLatestScenario(Context context, String next_scenario, int gstory_type_id,
            int genre_id) {
        SharedPreferences settings = getPreferences(context);
        SharedPreferences.Editor editor = settings.edit();

        switch (genre_id) {
            case 1:
                editor.putString(KEY_SEASON1_LATEST_SCENARIO, next_scenario);
                editor.putInt(KEY_SEASON1_GSTORY_ID, gstory_type_id);
                break;
            case 2:
                editor.putString(KEY_SEASON2_LATEST_SCENARIO, next_scenario);
                editor.putInt(KEY_SEASON2_GSTORY_ID, gstory_type_id);
                break;
            case 3:
                editor.putString(KEY_SEASON3_LATEST_SCENARIO, next_scenario);
                editor.putInt(KEY_SEASON3_GSTORY_ID, gstory_type_id);
                break;
            case 4:
                editor.putString(KEY_SUBSTORY_LATEST_SCENARIO, next_scenario);
                editor.putInt(KEY_SUBSTORY_GSTORY_ID, gstory_type_id);
                break;
            default:
                break;
        }

        editor.commit();
    }

    private static SharedPreferences getPreferences(Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        return settings;
    }
}
