/*
 * Drives scenario playback through a shared play-state bit mask. setupGame copies the saved
 * position into the script fields, loads the button bitmaps and the first scenario text, and
 * relGame recycles the held bitmaps and drops the tables when play ends. On every call, draw
 * paints the background, characters, text window, choices and effects by testing gameStatus bits.
 * controlGameKeyEvent handles a tap: it first completes the typed text, then advances the line,
 * scenario text or sheet through isSetTextIndex and gameScenarioInit. effectAllEnd is called with
 * an effect type code and sets the bits that unblock input; a ViewGame must exist before
 * gameScenarioInit runs, because it stores the graphics object that setup scales with.
 */
package com.renralia.v2view;

import com.renralia.api.ApiBitmapByte;
import com.renralia.api.ApiMediaMgr;
import com.renralia.api.ApiTraceLog;
import com.renralia.draw.DrawBg;
import com.renralia.draw.DrawChara;
import com.renralia.draw.DrawSelectStr;
import com.renralia.draw.DrawText;
import com.renralia.draw.DrawTextWnd;
import com.renralia.effect.EffectBlinkImages;
import com.renralia.effect.EffectBrind;
import com.renralia.effect.EffectFadeBlack;
import com.renralia.effect.EffectFadeWhite;
import com.renralia.effect.EffectFlash;
import com.renralia.effect.EffectScrollBg;
import com.renralia.effect.EffectVibrateChara;
import com.renralia.effect.EffectVibratePhone;
import com.renralia.function.FuncSendError;
import com.renralia.script.ScriptConvertGameData;
import com.renralia.script.ScriptPreferences;
import com.renralia.v2api.ApiDispLayoutMgr;
import com.renralia.v2api.ApiErrorDialog;
import com.renralia.v2api.ApiGameData;
import com.renralia.v2api.ApiGameMediaMgr;
import com.renralia.v2api.ApiGraphics;
import com.renralia.v2api.ApiMenuData;
import com.renralia.v2api.ApiPackageMgr;
import com.renralia.v2api.ApiScriptGameData;

import java.io.IOException;
import java.util.Hashtable;

public class ViewGame {
    /**
     * Stores the graphics object in a static field, so the latest instance's graphics is what the
     * static scenario setup uses for scaling, while the character vibrator belongs to this
     * instance only.
     */
    public ViewGame(ApiGraphics aGra) {
        gra = aGra;
        vibrateCharacter = new EffectVibrateChara();
    }

    // bit flags describing the current play state
    private static int gameStatus = 0;

    /**
     * Sets every bit of aStatus and leaves the others; for example, with gameStatus 1,
     * setGameStatus(256) gives 257.
     */
    public static void setGameStatus(int aStatus) {
        gameStatus |= aStatus;
    }

    /**
     * True only when all bits of aStatus are set: with gameStatus 257, isGameStatus(257) is true
     * but isGameStatus(768) is false.
     */
    public static boolean isGameStatus(int aStatus) {
        return ((gameStatus & aStatus) == aStatus);
    }

    /**
     * True when any bit of aStatus is set, which lets draw test a group such as 336 (256 + 64 +
     * 16) in one call.
     */
    public static boolean isAboutGameStatus(int aStatus) {
        return ((gameStatus & aStatus) != 0);
    }

    /**
     * Clears only the bits of aStatus; the other bits stay as they are.
     */
    public static void resetGameStatus(int aStatus) {
        gameStatus &= ~aStatus;
    }

    private static ApiGraphics gra;

    /**
     * Starts from a cleared status mask and loads the game from the saved position; the script
     * position fields are filled first because gameScenarioInit reads them to choose the sheet,
     * scenario text and line.
     */
    public static void setupGame() {
        gameStatus = 0;

        // Game, Scenario, Text position
        ApiScriptGameData.sptGameTextNo = ApiGameData.play_game_text_id;
        ApiScriptGameData.sptScnarioTextNo = ApiGameData.play_scenario_text_id;
        ApiScriptGameData.sptTextLine = ApiGameData.play_text_line_id;
        // Zero characters shown, so the first line is typed from its start.
        ApiScriptGameData.textStrCnt = 0;

        ScriptPreferences.loadSettingPrefer(ApiPackageMgr.getMainView().activity);
        // Any exception in these steps, including one from reading a scenario text that did not
        // load, is logged and shown as error dialog 1038, and setup still goes on to set the play
        // flags below.
        try {
            // Read Images
            setGameImages();
            // Scenario
            gameScenarioInit();

            // Objects
            ViewDlOptHistory.initHistory();
            // Text mode 1 lines are kept out of the history, the same rule that
            // controlGameKeyEvent and decideSelectStr apply.
            if (ApiScriptGameData.gameCurrentScenarioText.text_mode != 1) {
                ViewDlOptHistory.setHistory(ApiScriptGameData.sptGameTextNo,
                        ApiScriptGameData.sptScnarioTextNo, ApiScriptGameData.sptTextLine);
            }

            // Skip Icon
            EffectBlinkImages.setSkipIcon();
        }
        catch (Exception e) {
            FuncSendError.writeLog(ApiPackageMgr.getMainView().activity, e);
            ApiErrorDialog.createDialog(1038);
        }

        // These flags are set even when loading failed above.
        ApiScriptGameData.isGameFlag = true;
        ApiScriptGameData.isPlayFlag = true;

        ApiScriptGameData.autoSkipFlag = false;
        ApiScriptGameData.textScrollFlag = false;
        // on game
        System.gc();
    }

    /**
     * Each bitmap is loaded from a drawable resource named by the constants below, and only when
     * its field is null, so a repeated setup keeps bitmaps it already holds; relGame recycles and
     * nulls them, so the next setup reloads them.
     */
    private static void setGameImages() throws ClassNotFoundException,
            IllegalAccessException, NoSuchFieldException {

        if (ApiScriptGameData.bmpSelect == null)
            ApiScriptGameData.bmpSelect = ApiBitmapByte.getBitmap(ApiPackageMgr.getMainView().activity,
                    ApiBitmapByte.getDrawableIdFromActivity(ApiPackageMgr.getMainView().activity, BUTTON_CHOICE));
        if (ApiScriptGameData.bmpAllowUp == null)
            ApiScriptGameData.bmpAllowUp = ApiBitmapByte.getBitmap(ApiPackageMgr.getMainView().activity,
                    ApiBitmapByte.getDrawableIdFromActivity(ApiPackageMgr.getMainView().activity, BUTTON_ARROW_UP));
        if (ApiScriptGameData.bmpAllowDown == null)
            ApiScriptGameData.bmpAllowDown = ApiBitmapByte.getBitmap(ApiPackageMgr.getMainView().activity,
                    ApiBitmapByte.getDrawableIdFromActivity(ApiPackageMgr.getMainView().activity, BUTTON_ARROW_DOWN));

        if (ApiScriptGameData.imgMarkSkip == null)
            ApiScriptGameData.imgMarkSkip = ApiBitmapByte.getBitmap(ApiPackageMgr.getMainView().activity,
                    ApiBitmapByte.getDrawableIdFromActivity(ApiPackageMgr.getMainView().activity, BUTTON_SPEED));
    }

    /**
     * Tears down play state: it stops the menu music, recycles and nulls the held bitmaps, and
     * drops the resource tables and current texts. The scenario table must be filled again before
     * gameScenarioInit runs, since that method reads it without a null check.
     */
    public static void relGame() {
        // Sound stop
        ApiMediaMgr.stopMenuModeBGM();
        ApiScriptGameData.gameScenarioTbl = new Hashtable<>();

        // Image
        if (ApiScriptGameData.scriptAppFlag == 0) {
            if (ApiScriptGameData.gameCurrentScenarioText != null) {
                if (ApiScriptGameData.cgBackImg1 != null) {
                    ApiScriptGameData.cgBackImg1.recycle();
                    ApiScriptGameData.cgBackImg1 = null;
                }
                if (ApiScriptGameData.cg_charImgL != null) {
                    ApiScriptGameData.cg_charImgL.recycle();
                    ApiScriptGameData.cg_charImgL = null;
                }
                if (ApiScriptGameData.cg_charImgLB != null) {
                    ApiScriptGameData.cg_charImgLB.recycle();
                    ApiScriptGameData.cg_charImgLB = null;
                }
                if (ApiScriptGameData.cg_charImgR != null) {
                    ApiScriptGameData.cg_charImgR.recycle();
                    ApiScriptGameData.cg_charImgR = null;
                }
                if (ApiScriptGameData.cg_charImgRB != null) {
                    ApiScriptGameData.cg_charImgRB.recycle();
                    ApiScriptGameData.cg_charImgRB = null;
                }
            }
        }
        else {
            for (int i = 0; i < 5; i++) {
                if (ApiScriptGameData.cg_accessory1Img[i] != null) {
                    ApiScriptGameData.cg_accessory1Img[i].recycle();
                    ApiScriptGameData.cg_accessory1Img[i] = null;
                }
                if (ApiScriptGameData.cg_charImgL30[i] != null) {
                    ApiScriptGameData.cg_charImgL30[i].recycle();
                    ApiScriptGameData.cg_charImgL30[i] = null;
                }
                if (ApiScriptGameData.cg_charImgR30[i] != null) {
                    ApiScriptGameData.cg_charImgR30[i].recycle();
                    ApiScriptGameData.cg_charImgR30[i] = null;
                }
                if (ApiScriptGameData.cg_accessory2Img[i] != null) {
                    ApiScriptGameData.cg_accessory2Img[i].recycle();
                    ApiScriptGameData.cg_accessory2Img[i] = null;
                }
            }
        }
        // The backgrounds, text window, choice and arrow buttons, menu images and skip mark are
        // released whatever the mode.
        if (ApiScriptGameData.cgBackImg1 != null) {
            ApiScriptGameData.cgBackImg1.recycle();
            ApiScriptGameData.cgBackImg1 = null;
        }
        if (ApiScriptGameData.cgBackImg2 != null) {
            ApiScriptGameData.cgBackImg2.recycle();
            ApiScriptGameData.cgBackImg2 = null;
        }
        if (ApiScriptGameData.bmpTextWndImg != null) {
            ApiScriptGameData.bmpTextWndImg.recycle();
            ApiScriptGameData.bmpTextWndImg = null;
        }
        if (ApiScriptGameData.bmpSelect != null) {
            ApiScriptGameData.bmpSelect.recycle();
            ApiScriptGameData.bmpSelect = null;
        }
        if (ApiScriptGameData.bmpAllowUp != null) {
            ApiScriptGameData.bmpAllowUp.recycle();
            ApiScriptGameData.bmpAllowUp = null;
        }
        if (ApiScriptGameData.bmpAllowDown != null) {
            ApiScriptGameData.bmpAllowDown.recycle();
            ApiScriptGameData.bmpAllowDown = null;
        }
        if (ApiMenuData.bgImg != null) {
            ApiMenuData.bgImg.recycle();
            ApiMenuData.bgImg = null;
        }
        if (ApiMenuData.titleHistory != null) {
            ApiMenuData.titleHistory.recycle();
            ApiMenuData.titleHistory = null;
        }
        if (ApiScriptGameData.imgMarkSkip != null) {
            ApiScriptGameData.imgMarkSkip.recycle();
            ApiScriptGameData.imgMarkSkip = null;
        }

        // GameData
        if (ApiScriptGameData.gameResPos != null) {
            // Clearing before nulling also empties the collection for any other holder of the same
            // reference.
            ApiScriptGameData.gameResPos.clear();
            ApiScriptGameData.gameResPos = null;
        }

        if (ApiScriptGameData.gameResSize != null) {
            ApiScriptGameData.gameResSize = null;
        }
        if (ApiScriptGameData.gameScenarioTbl != null) {
            ApiScriptGameData.gameScenarioTbl.clear();
            ApiScriptGameData.gameScenarioTbl = null;
        }
        if (ApiScriptGameData.imageNames != null) {
            ApiScriptGameData.imageNames.clear();
            ApiScriptGameData.imageNames = null;
        }
        if (ApiScriptGameData.soundNames != null) {
            ApiScriptGameData.soundNames.clear();
            ApiScriptGameData.soundNames = null;
        }

        // ScenarioText
        if (ApiScriptGameData.currentGameText != null) {
            ApiScriptGameData.currentGameText = null;
        }
        if (ApiScriptGameData.currentScenarioText != null) {
            ApiScriptGameData.currentScenarioText = null;
        }

        // Current Scenario Sheet
        if (ApiScriptGameData.gameCurrentGameText != null) {
            ApiScriptGameData.gameCurrentGameText = null;
        }
        System.gc();
    }

    /**
     * Loads the scenario text at sptGameTextNo and sptScnarioTextNo and resets all per-text
     * display state. The sheet is looked up by its number as a decimal string key. If no sheet is
     * found nothing changes; if the sheet is found but the text is not, only the image release
     * below takes effect.
     */
    private static void gameScenarioInit() throws IOException {
        // A saved sheet number of 0 means there is no position yet, so play starts at sheet 1 and
        // the saved number is updated to match.
        if (ApiGameData.play_game_text_id == 0) {
            ApiScriptGameData.sptGameTextNo = 1;
            ApiGameData.play_game_text_id = ApiScriptGameData.sptGameTextNo;
        }

        // Current Scenario Sheet
        ApiScriptGameData.gameCurrentGameText =
                ApiScriptGameData.gameScenarioTbl.get(Integer.toString(ApiScriptGameData.sptGameTextNo));

        // The character and background bitmaps of the previous text are released before the new
        // text is fetched; the character release follows the same mode split as relGame.
        if (ApiScriptGameData.gameCurrentGameText != null) {

            // Current Scenario Sheet Text
            if (ApiScriptGameData.scriptAppFlag == 0) {
                if (ApiScriptGameData.gameCurrentScenarioText != null) {
                    if (ApiScriptGameData.cg_charImgL != null) {
                        ApiScriptGameData.cg_charImgL.recycle();
                        ApiScriptGameData.cg_charImgL = null;
                    }
                    if (ApiScriptGameData.cg_charImgLB != null) {
                        ApiScriptGameData.cg_charImgLB.recycle();
                        ApiScriptGameData.cg_charImgLB = null;
                    }
                    if (ApiScriptGameData.cg_charImgR != null) {
                        ApiScriptGameData.cg_charImgR.recycle();
                        ApiScriptGameData.cg_charImgR = null;
                    }
                    if (ApiScriptGameData.cg_charImgRB != null) {
                        ApiScriptGameData.cg_charImgRB.recycle();
                        ApiScriptGameData.cg_charImgRB = null;
                    }
                }
            }
            else {
                for (int i = 0; i < 5; i++) {
                    if (ApiScriptGameData.cg_accessory1Img[i] != null) {
                        ApiScriptGameData.cg_accessory1Img[i].recycle();
                        ApiScriptGameData.cg_accessory1Img[i] = null;
                    }
                    if (ApiScriptGameData.cg_charImgL30[i] != null) {
                        ApiScriptGameData.cg_charImgL30[i].recycle();
                        ApiScriptGameData.cg_charImgL30[i] = null;
                    }
                    if (ApiScriptGameData.cg_charImgR30[i] != null) {
                        ApiScriptGameData.cg_charImgR30[i].recycle();
                        ApiScriptGameData.cg_charImgR30[i] = null;
                    }
                    if (ApiScriptGameData.cg_accessory2Img[i] != null) {
                        ApiScriptGameData.cg_accessory2Img[i].recycle();
                        ApiScriptGameData.cg_accessory2Img[i] = null;
                    }
                }
            }
            if (ApiScriptGameData.cgBackImg1 != null) {
                ApiScriptGameData.cgBackImg1.recycle();
                ApiScriptGameData.cgBackImg1 = null;
            }
            if (ApiScriptGameData.cgBackImg2 != null) {
                ApiScriptGameData.cgBackImg2.recycle();
                ApiScriptGameData.cgBackImg2 = null;
            }

            ApiScriptGameData.gameCurrentScenarioText = ApiScriptGameData.gameCurrentGameText
                    .getScenarioText(ApiScriptGameData.sptScnarioTextNo, 1);

            if (ApiScriptGameData.gameCurrentScenarioText != null) {
                ApiScriptGameData.backImgX = 0;
                // dSizeY times 0.0F is 0, so the background starts at the origin.
                ApiScriptGameData.backImgY = (int) (gra.dSizeY * 0.0F);
                // For scrolling texts a second background is loaded whose name swaps the character
                // just before the first dot: for 'bg01a.png', indexOf('.') is 5, the prefix is
                // 'bg01', and the result is 'bg01b.png'.
                if (ApiScriptGameData.gameCurrentScenarioText.text_scroll != 0) {
                    // In mode 0 only scroll type 9 gets a second image, and it is always the 'b'
                    // variant.
                    if (ApiScriptGameData.scriptAppFlag == 0) {
                        if ((ApiScriptGameData.cgBackImg1 != null)
                                && (ApiScriptGameData.gameCurrentScenarioText.text_scroll == 9)) {
                            String buf =
                                    ApiScriptGameData.gameCurrentScenarioText.text_backImg
                                            .substring(
                                                    0,
                                                    ApiScriptGameData.gameCurrentScenarioText.text_backImg
                                                            .indexOf(".") - 1);
                            buf = buf.concat("b"
                                    + ApiScriptGameData.gameCurrentScenarioText.text_backImg.substring(ApiScriptGameData.gameCurrentScenarioText.text_backImg.indexOf(".")));
                            ApiScriptGameData.cgBackImg2 = ApiScriptGameData.gameCurrentGameText
                                    .getScenarioBitmap(buf);
                        }
                    }
                    else if (ApiScriptGameData.cgBackImg1 != null) {
                        // In other modes the swap direction depends on whether the name contains
                        // 'a' anywhere and, failing that, 'b' anywhere; 'bg01b.png' has no 'a', so
                        // it maps to 'bg01a.png'.
                        if (ApiScriptGameData.gameCurrentScenarioText.text_backImg
                                .indexOf("a") != -1) {
                            String buf =
                                    ApiScriptGameData.gameCurrentScenarioText.text_backImg
                                            .substring(
                                                    0,
                                                    ApiScriptGameData.gameCurrentScenarioText.text_backImg
                                                            .indexOf(".") - 1);
                            buf = buf.concat("b"
                                    + ApiScriptGameData.gameCurrentScenarioText.text_backImg.substring(ApiScriptGameData.gameCurrentScenarioText.text_backImg.indexOf(".")));
                            ApiScriptGameData.cgBackImg2 = ApiScriptGameData.gameCurrentGameText
                                    .getScenarioBitmap(buf);
                        }
                        else if (ApiScriptGameData.gameCurrentScenarioText.text_backImg
                                .indexOf("b") != -1) {
                            String buf =
                                    ApiScriptGameData.gameCurrentScenarioText.text_backImg
                                            .substring(
                                                    0,
                                                    ApiScriptGameData.gameCurrentScenarioText.text_backImg
                                                            .indexOf(".") - 1);
                            buf = buf.concat("a"
                                    + ApiScriptGameData.gameCurrentScenarioText.text_backImg.substring(ApiScriptGameData.gameCurrentScenarioText.text_backImg.indexOf(".")));
                            ApiScriptGameData.cgBackImg2 = ApiScriptGameData.gameCurrentGameText
                                    .getScenarioBitmap(buf);
                        }
                    }
                }

                // Typing restarts at character 0 and the choice state is reset: no choice is
                // highlighted and none is confirmed (selectOk -1).
                ApiScriptGameData.textStrCnt = 0;
                ApiScriptGameData.selectedIndex = 0;
                ApiScriptGameData.selectCount = 0;
                ApiScriptGameData.selectViewIdx = 0;
                ApiScriptGameData.selectOk = -1;
                ApiScriptGameData.noSelectCount = 500;
                ApiScriptGameData.onSelectBlinkEffect = false;
                ApiScriptGameData.noSelect = false;

                // Counted down by draw while bit 512 is set.
                blinkTime = 100;

                // selectCount becomes the number of leading non-empty choices. For select
                // {"A","B",""} the loop sets 1, 2, then 3, and drops back to 2 at the empty entry.
                // With no empty entry it equals the array length, and an empty first entry leaves
                // it 0.
                if (ApiScriptGameData.gameCurrentGameText.select[0].equals("") == false) {
                    int length = ApiScriptGameData.gameCurrentGameText.select.length;
                    for (int i = 0; i < length; i++) {
                        ApiScriptGameData.selectCount = i + 1;
                        if (ApiScriptGameData.gameCurrentGameText.select[i].equals(""))
                        {
                            ApiScriptGameData.selectCount -= 1;
                            break;
                        }
                    }
                }

                // Brind, Flash
                ApiScriptGameData.gameBrindPos = 0;
                ApiScriptGameData.flashCount = 20;

                vibratorTime = 300;
                vibrator_flag = false;

                // Starting x positions of the left and right characters, before draw's vibration
                // updates them.
                ApiScriptGameData.charLXpos = -15;
                ApiScriptGameData.charRXpos = 370;

                // Brind, Flash Color
                switch (ApiScriptGameData.gameCurrentScenarioText.text_brind) {
                case 4:
                    ApiScriptGameData.fadeColor = 0;
                    break;
                case 5:
                    ApiScriptGameData.fadeColor = 255;
                    break;
                }

                // Sets bit 1 and clears bits 2, 16 and 64 (82 = 2 + 16 + 64). Bit 32 is not
                // touched here, so whether drawEffectIn runs depends on callers having cleared it,
                // as resetGameStatus(240) does.
                setGameStatus(1);
                resetGameStatus(82);

                ApiScriptGameData.backImgX = 0;
                ApiScriptGameData.backImgY = (int) (gra.dSizeY * 0.0F);
                ApiScriptGameData.backImgX2 = 0;
                ApiScriptGameData.backImgY2 = (int) (gra.dSizeY * 0.0F);

                // Scroll types 9 and 10 place the two backgrounds one scaled width apart
                // horizontally, and types 11 and 12 one scaled height apart vertically. For
                // example, width 480 with dSizeX 1.5 gives 720 and -720 for type 9, swapped for
                // type 10. These branches read cgBackImg1's size, so it must be loaded for these
                // scroll types.
                if (ApiScriptGameData.gameCurrentScenarioText.text_scroll != 0) {
                    if (ApiScriptGameData.gameCurrentScenarioText.text_scroll == 9) {
                        ApiScriptGameData.backImgX =
                                (int) (ApiScriptGameData.cgBackImg1.getWidth() * gra.dSizeX) + 0;
                        ApiScriptGameData.backImgY = (int) (gra.dSizeY * 0.0F);
                        ApiScriptGameData.backImgX2 =
                                0 - (int) (ApiScriptGameData.cgBackImg1.getWidth() * gra.dSizeX);
                        ApiScriptGameData.backImgY2 = (int) (gra.dSizeY * 0.0F);
                    }
                    else if (ApiScriptGameData.gameCurrentScenarioText.text_scroll == 10) {
                        ApiScriptGameData.backImgX =
                                0 - (int) (ApiScriptGameData.cgBackImg1.getWidth() * gra.dSizeX);
                        ApiScriptGameData.backImgY = (int) (gra.dSizeY * 0.0F);
                        ApiScriptGameData.backImgX2 =
                                (int) (ApiScriptGameData.cgBackImg1.getWidth() * gra.dSizeX) + 0;
                        ApiScriptGameData.backImgY2 = (int) (gra.dSizeY * 0.0F);
                    }
                    else if (ApiScriptGameData.gameCurrentScenarioText.text_scroll == 11) {
                        ApiScriptGameData.backImgX = 0;
                        ApiScriptGameData.backImgY =
                                (int) (gra.dSizeY * 0.0F)
                                        + (int) (ApiScriptGameData.cgBackImg1.getHeight() * gra.dSizeY);
                        ApiScriptGameData.backImgX2 = 0;
                        ApiScriptGameData.backImgY2 =
                                (int) (gra.dSizeY * 0.0F)
                                        - (int) (ApiScriptGameData.cgBackImg1.getHeight() * gra.dSizeY);
                    }
                    else if (ApiScriptGameData.gameCurrentScenarioText.text_scroll == 12) {
                        ApiScriptGameData.backImgX = 0;
                        ApiScriptGameData.backImgY =
                                (int) (gra.dSizeY * 0.0F)
                                        - (int) (ApiScriptGameData.cgBackImg1.getHeight() * gra.dSizeY);
                        ApiScriptGameData.backImgX2 = 0;
                        ApiScriptGameData.backImgY2 =
                                (int) (gra.dSizeY * 0.0F)
                                        + (int) (ApiScriptGameData.cgBackImg1.getHeight() * gra.dSizeY);
                    }
                }

                // BGM, Sound
                if (ApiScriptGameData.gameCurrentScenarioText.text_voice
                        .length() != 0) {
                    String bgm =
                            ApiScriptGameData.gameCurrentScenarioText.text_voice;
                    int bgm_ogg = bgm.indexOf(".");

                    if (bgm_ogg != -1) {
                        if (ApiGameData.soundFlg) {
                            try {
                                ApiGameMediaMgr.startSoundBgm(
                                                ApiPackageMgr.getMainView().activity, bgm);
                            }
                            catch (Exception e) {
                                // playback failure is ignored
                            }
                        }
                    }
                    else {
                        ApiGameMediaMgr.stopSoundBgm();
                    }
                }
                else {
                    ApiGameMediaMgr.stopSoundBgm();
                }

                // sptTextLine must index into texts; an out-of-range line throws here, after the
                // state above has already been reset.
                ApiScriptGameData.current_scenario_text = ApiScriptGameData.gameCurrentScenarioText.texts[ApiScriptGameData.sptTextLine];
                ApiScriptGameData.scenarioTextLength = ApiScriptGameData.gameCurrentScenarioText.texts[ApiScriptGameData.sptTextLine].length();

                System.gc();
            }
        }
    }

    /**
     * Paints one frame in layer order: background, characters, text window, text, choices,
     * effects, skip marks and the debug overlay. It also drives time-based state: the
     * confirmed-choice countdown, which loads the next text, and the skip icon blink.
     */
    public void draw(ApiGraphics aGra) throws IOException {
        // background
        DrawBg.drawBg(aGra);

        // character image
        if (!isGameStatus(16)) {
            // While bit 16 is clear, vibratePhone is called on each frame until it returns true,
            // and vibratorTime is passed through the character vibrator, whose two results become
            // the right and left character positions.
            if (!vibrator_flag)
                vibrator_flag = EffectVibratePhone.vibratePhone(vibrator_flag);
            vibratorTime = vibrateCharacter.characterVibrator(vibratorTime);
            ApiScriptGameData.charRXpos = vibrateCharacter.getResultX();
            ApiScriptGameData.charLXpos = vibrateCharacter.getResultY();
        }

        DrawChara.drawCharacter(aGra);

        // Text window image, string
        if (ApiScriptGameData.gameCurrentScenarioText.text_mode != 1) {
            DrawTextWnd.drawTextWnd(aGra);
        }

        // Text is hidden while any of bits 256, 64 or 16 (336) is set.
        if (!isAboutGameStatus(336)) {
            if (ApiScriptGameData.gameCurrentScenarioText.text_mode != 1) {
                DrawText.drawText(aGra);
            }
        }

        // select string
        if (isGameStatus(256)) {
            // auto skip stop
            ApiScriptGameData.autoSkipFlag = false;

            // While choices are shown, the return button's listeners are removed; the bit 512
            // block below puts them back.
            aGra.setColor(0xff000000);
            aGra.fillRop(0, (int) (0.0F * gra.dSizeY),
                    ApiDispLayoutMgr.baseDrawAreaX, 800,
                    220);
            if (ViewDlGame.buttonReturn != null) {
                ViewDlGame.buttonReturn.setOnTouchListener(null);
                ViewDlGame.buttonReturn.setOnClickListener(null);
            }
            DrawSelectStr.drawSelectString(aGra);
        }

        // end to select
        if (isGameStatus(512)) {
            // blinkTime starts at 100 in gameScenarioInit, so the choice blinks for 100 draw calls
            // unless noStopFlag is 2, which ends it at once. Clearing 768 (512 + 256) drops both
            // the choice and its blink, and 240 the effect bits, as before any next scenario text.
            blinkTime--;
            if ((blinkTime <= 0) || (ApiGameData.noStopFlag == 2)) {
                ApiScriptGameData.sptTextLine = 0;
                resetGameStatus(768);
                resetGameStatus(240);
                ViewDlGame.buttonReturn.setOnTouchListener(ViewDlGame.buttonOnTouchListener);
                ViewDlGame.buttonReturn.setOnClickListener(ViewDlGame.buttonGameMenuOnClickListener);
                gameScenarioInit();
            }
        }

        // The in-effect keeps running on each frame until effectAllEnd sets bit 32.
        if (!isGameStatus(32)) {
            drawEffectIn(aGra);
        }

        // out effect
        if (isGameStatus(64)) {
            drawEffectOut(aGra);
        }

        if (ApiGameData.throwTextFlg) {
            // The speed mark sits at the top right: with width 40 and dSizeX 1, x is gameDrawAreaX
            // minus (int)(40 * 2.5 - 1) = 99, and y is 19 scaled.
            gra.drawImage(ApiScriptGameData.imgMarkSkip, (ApiGameData.gameDrawAreaX - (int)((ApiScriptGameData.imgMarkSkip.getWidth() * 2.5 - 1) * gra.dSizeX)), (int)(19 * gra.dSizeY), 0.85f * gra.dSizeX);
        }

        if (ApiScriptGameData.autoSkipFlag) {
            // The skip icon blinks on a ten-frame cycle: after the reset to 10 the counter passes
            // 9 to 6 hidden, then 5 down to 0 shown, and the 0 frame resets it. The icon is
            // centred in the second draw area using font scaling.
            skipBlinkTime--;
            if (skipBlinkTime <= 5) {
                gra.drawImage(EffectBlinkImages.imgSkip,
                        (ApiGameData.gameDrawAreaX2 - (int) (EffectBlinkImages.imgSkip
                                .getWidth() * gra.dSizeXFont)) / 2,
                        (ApiGameData.gameDrawAreaY2 - (int) (EffectBlinkImages.imgSkip
                                .getHeight() * gra.dSizeYFont)) / 2
                );
            }
            if (skipBlinkTime <= 0) {
                skipBlinkTime = 10;
            }

        }

        // The debug overlay needs both bit 67108864 (2 to the 26th) and a debuggable app.
        if (isGameStatus(67108864)) {

            if (ApiTraceLog.isDebuggable(ApiPackageMgr.getMainView().activity)) {
                DebugPrintScript.debugPrint(aGra);
            }
        }
    }

    /**
     * Handles a tap. Input is ignored while a confirmed choice blinks (512), while bit 16 is set,
     * or while an out-effect runs (64 without 128). isEffectOutFlag is consulted only when 128 is
     * clear. On a last line with text_brind 7 it sets 64 and returns true, so that tap starts the
     * white fade-out instead of advancing; a later tap passes once effectAllEnd sets 128.
     */
    public void controlGameKeyEvent() throws IOException {
        if (!isGameStatus(512) && !isAboutGameStatus(16)
                && !(isGameStatus(64) && !isGameStatus(128))
                && (isGameStatus(128) || !isEffectOutFlag())) {
            // A first tap on a line that is still typing shows it whole; only a tap on a complete
            // line advances.
            if (ApiScriptGameData.textStrCnt < ApiScriptGameData.scenarioTextLength) {
                ApiScriptGameData.textStrCnt = ApiScriptGameData.scenarioTextLength;
            }
            else {
                // With textScrollFlag set, the same line is retyped from the start instead of
                // advancing.
                if (!ApiScriptGameData.textScrollFlag) {
                    // Bit 1024 marks the game end reached in isSetTextIndex, so taps after it do
                    // nothing.
                    if (!isGameStatus(1024)) {
                        // isSetTextIndex returns false only after the end path has released the
                        // game, so gameScenarioInit is skipped then. History is not added while
                        // choices are shown, since the position is recorded when a choice is made.
                        if (isSetTextIndex()) {
                            gameScenarioInit();
                            try {
                                if (!isGameStatus(256) && (ApiScriptGameData.gameCurrentScenarioText.text_mode != 1))        {
                                    ViewDlOptHistory.setHistory(ApiScriptGameData.sptGameTextNo, ApiScriptGameData.sptScnarioTextNo, ApiScriptGameData.sptTextLine);
                                }
                            }
                            catch (Exception e) {
                                FuncSendError.writeLog(ApiPackageMgr.getMainView().activity, e);
                                ApiErrorDialog.createDialog(1038);
                            }
                        }
                    }
                }
                else {
                    ApiScriptGameData.textStrCnt = 0;
                    ApiScriptGameData.scenarioTextLength = ApiScriptGameData.current_scenario_text.length();
                }
            }
        }
    }

    private void drawEffectIn(ApiGraphics aGra) {
        // The background scroll runs on every frame; then at most one in-effect is drawn, with
        // text_brind types 2, 6 and 4 checked before text_flush flash type 8.
        EffectScrollBg.scrollBackground(aGra);
        if (ApiScriptGameData.gameCurrentScenarioText.text_brind == 2) {
            EffectBrind.EffectBrindIn(aGra);
        }
        else if (ApiScriptGameData.gameCurrentScenarioText.text_brind == 6) {
            EffectFadeWhite.EffectFadeWhiteIn();
        }
        else if (ApiScriptGameData.gameCurrentScenarioText.text_brind == 4) {
            EffectFadeBlack.EffectFadeBlackIn();
        }
        else if (ApiScriptGameData.gameCurrentScenarioText.text_flush == 8) {
            EffectFlash.drawFlash(aGra);
        }
    }

    private void drawEffectOut(ApiGraphics aGra) {
        // Out-effects exist for text_brind 3, 5 and 7; any other type draws nothing here.
        switch (ApiScriptGameData.gameCurrentScenarioText.text_brind) {
        case 3:
            EffectBrind.EffectBrindOut(aGra);
            break;
        case 5:
            EffectFadeBlack.EffectFadeBlackOut();
            break;
        case 7:
            EffectFadeWhite.EffectFadeWhiteOut();
            break;
        }
    }

    /**
     * Returns true, after setting bit 64, only on the last line of a text whose text_brind is 7;
     * an exception is logged, reported with dialog 1038 and treated as false.
     */
    private boolean isEffectOutFlag() {
        try {
            if (ApiScriptGameData.sptTextLine + 1 == ApiScriptGameData.gameCurrentScenarioText.texts.length) {
                switch (ApiScriptGameData.gameCurrentScenarioText.text_brind) {
                case 7:
                    setGameStatus(64);
                    return true;
                }
            }
        }
        catch (Exception e) {
            FuncSendError.writeLog(ApiPackageMgr.getMainView().activity, e);
            ApiErrorDialog.createDialog(1038);
        }
        return false;
    }

    /**
     * Called with an effect type code when an effect finishes. Types 10, 12, 13, 15 and 17 end the
     * in-effect by clearing 16 and setting 32, unless the background is still scrolling. Types 11,
     * 14 and 16 set 128, which unblocks taps after an out-effect; other codes change nothing.
     */
    public static void effectAllEnd(int type) {
        switch (type) {
        case 10:
        case 12:
        case 13:
        case 15:
        case 17:
            // In mode 0, a scroll 9 text keeps going while there is a second background or the
            // first is wider than the draw area, and backImgX + gameDrawAreaX is still positive.
            // With an area of 720, backImgX -300 gives 420 and continues, while -720 gives 0 and
            // ends. Other modes use scrollFlg.
            if ((ApiScriptGameData.scriptAppFlag == 0 ? (ApiScriptGameData.gameCurrentScenarioText.text_scroll == 9
                    && (ApiScriptGameData.cgBackImg2 != null || ApiScriptGameData.cgBackImg1
                            .getWidth() > ApiGameData.gameDrawAreaX) && ApiScriptGameData.backImgX
                    + (ApiGameData.gameDrawAreaX) > 0)
                    : scrollFlg)) {
                // continue
            }
            else {
                resetGameStatus(16);
                setGameStatus(32);
            }
            break;
        case 11:
        case 14:
        case 16:
            setGameStatus(128);
            break;
        }
    }

    /**
     * Moves the position one step and returns whether a scenario text should now be loaded. The
     * order is: the next line in the text; else the next scenario text in the sheet, or the
     * choices if this text begins the selection; else the next sheet, or the game end. Exceptions
     * are logged and reported, and the method still returns true.
     */
    private boolean isSetTextIndex() {
        try {
            // Only the line changes here, but the caller reloads the same text, which also resets
            // the typing and choice state.
            if (ApiScriptGameData.gameCurrentScenarioText.texts.length > ApiScriptGameData.sptTextLine + 1) {
                ApiScriptGameData.sptTextLine++;
                ApiScriptGameData.textStrCnt = 0;
            }
            else if ((ApiScriptGameData.gameCurrentGameText.texts.size() > ApiScriptGameData.sptScnarioTextNo + 1)
                    && !ApiScriptGameData.gameCurrentScenarioText.isEnd) {
                if (ApiScriptGameData.gameCurrentScenarioText.text_no
                        .equals(ApiScriptGameData.gameCurrentGameText.select_begin_id)) {
                    // The choice list appears instead of advancing, and bit 256 then keeps history
                    // out in controlGameKeyEvent.
                    setGameStatus(256);
                }
                else {
                    ApiScriptGameData.textStrCnt = 0;
                    ApiScriptGameData.sptScnarioTextNo++;
                    ApiScriptGameData.sptTextLine = 0;

                    // Clearing bits 16, 32, 64 and 128 (240) lets drawEffectIn run again for the
                    // new text and leaves no out-effect running.
                    resetGameStatus(240);
                    ApiScriptGameData.gameBrindPos = 0;
                    ApiScriptGameData.fadeColor = 0;
                }
            }
            else {
                String nextObjId = "";

                // Taken when the sheet's next_no is empty.
                if ((ApiScriptGameData.gameCurrentGameText.next_no
                        .equals("")) && "".equals(nextObjId)) {
                    ApiScriptGameData.autoSkipFlag = false;

                    ApiGameData.soundFlg = false;
                    ApiGameMediaMgr.stopSoundBgm();
                    // Bit 1024 makes controlGameKeyEvent ignore further taps.
                    setGameStatus(1024);

                    ApiGameData.setFlag = 1;

                    // The block is queued on the main view's handler; viewGameEndFlg is cleared
                    // now and set to true when the block runs.
                    ApiPackageMgr.getMainView().mHandler.post(new Runnable() {
                        public void run() {
                            // start progress dialog
                            ApiPackageMgr.getMainView().gameProgressObj = new ViewGameProgress();
                            ApiPackageMgr.getMainView().gameProgressObj.execute(new String[] { null, null, null,
                                            String.valueOf(5) });

                            ApiScriptGameData.autoSkipFlag = false;
                            ApiScriptGameData.isPlayFlag = false;

                            ApiMenuData.settingFlag = false;

                            ViewDlGame.destroy();
                            viewGameEndFlg = true;
                        }
                    });

                    viewGameEndFlg = false;

                    relGame();
                    ApiPackageMgr.getMainView().setNextGameMode(7);

                    // on menu
                    System.gc();
                    return false;
                }
                else {
                    // transNextScenarioSheet picks the next sheet number, and the text and line
                    // restart at 0.
                    transNextScenarioSheet();
                    ApiScriptGameData.sptScnarioTextNo = 0;
                    ApiScriptGameData.sptTextLine = 0;
                    resetGameStatus(240);
                    gameScenarioInit();

                    // on game
                    System.gc();
                }
            }
        }
        catch (Exception e) {
            FuncSendError.writeLog(ApiPackageMgr.getMainView().activity, e);
            ApiErrorDialog.createDialog(1038);
        }
        return true;
    }

    /**
     * Sets sptGameTextNo to the sheet's next_no when it is non-empty, then lets a recorded choice
     * override it. select_selected holds pairs of [sheet number, choice index + 1], and the scan
     * stops at the first pair with choice 0. For example, pairs {3, 2, 0, 0} with scenario_no "3"
     * select select_next_no[1].
     */
    private void transNextScenarioSheet() {
        if (!ApiScriptGameData.gameCurrentGameText.next_no.equals("")) {
            ApiScriptGameData.sptGameTextNo = Integer
                    .parseInt(ApiScriptGameData.gameCurrentGameText.next_no);
        }
        // a recorded choice for this scenario overrides the next number
        int length = ApiGameData.select_selected.length;
        for (int i = 0; i < length; i += 2) {
            if (ApiGameData.select_selected[i + 1] == 0x00) {
                break;
            }
            int curSceId =
                    Integer.parseInt(ApiScriptGameData.gameCurrentGameText.scenario_no);
            if (ApiGameData.select_selected[i] == curSceId) {
                ApiScriptGameData.sptGameTextNo = Integer
                        .parseInt(ApiScriptGameData.gameCurrentGameText
                                .select_next_no[ApiGameData.select_selected[i + 1] - 1]);
                break;
            }
        }
    }

    /**
     * Resets the play position for the given scenario id and saves it, then prepares play. CLEAR,
     * TICKET_U, NOT_FOUND and TICKET_E all reset to type 0, an empty name and id "0"; any other
     * string keeps the current type and name and becomes the id. A null argument throws inside the
     * try, is logged and reported, and null is passed on as the id.
     */
    public static void downLoadNextScenario(String aNextScenario) {
        int gstory_type_id = ApiGameData.gstory_type_id;
        String scenario_name = ApiGameData.game_name;
        String scenario_id = aNextScenario;

        try {
            if (aNextScenario.equals("CLEAR")) {
                gstory_type_id = 0;
                scenario_name = "";
                scenario_id = "0";
            }
            else if (aNextScenario.equals("TICKET_U")) {
                gstory_type_id = 0;
                scenario_name = "";
                scenario_id = "0";
            }
            else if (aNextScenario.equals("NOT_FOUND")
                    || aNextScenario.equals("TICKET_E")) {
                gstory_type_id = 0;
                scenario_name = "";
                scenario_id = "0";
            }
        }
        catch (Exception e) {
            FuncSendError.writeLog(ApiPackageMgr.getMainView().activity, e);
            ApiErrorDialog.createDialog(1038);
        }

        initPreferencePlayData(gstory_type_id, scenario_name, scenario_id);

        // scenario_mid_flag is cleared and the zeroed position saved before the download flag is
        // reset and play is prepared.
        try {
            ApiGameData.scenario_mid_flag = false;
            setPreferencePlayData();
            ScriptPreferences.saveScenarioStatus(ApiPackageMgr.getMainView().activity, false);
        }
        catch (Exception e) {
            FuncSendError.writeLog(ApiPackageMgr.getMainView().activity, e);
            ApiErrorDialog.createDialog(1038);
        }

        ApiGameData.dlScenarioFlag = 0;
        ScriptPreferences.saveDownloadScenarioFlag(ApiPackageMgr.getMainView().activity);
        ScriptConvertGameData.preparePlayGameScenario();
    }

    /**
     * Confirms the highlighted choice: it sets bit 512 so draw blinks the choice and then loads
     * the next text, and it records the pair in the first empty slot of select_selected.
     */
    public void decideSelectStr() {
        ApiScriptGameData.onSelectBlinkEffect = true;
        setGameStatus(512);
        int length = ApiGameData.select_selected.length;
        // The loop visits even indices only, through i++ in the body plus the loop step; if no
        // pair is free, nothing is recorded. The (byte) casts keep only the low 8 bits, so a sheet
        // number of 200 is stored as -56.
        for (int i = 0; i < length - 1; i++) {
            if (ApiGameData.select_selected[i] == 0x00) {
                ApiGameData.select_selected[i] = (byte) ApiScriptGameData.sptGameTextNo;
                ApiGameData.select_selected[i + 1] = (byte) (ApiScriptGameData.selectedIndex + 1);
                break;
            }
            i++;
        }
        // select_id holds the target scenario text number, which is stored minus one: "4" gives
        // sptScnarioTextNo 3, the text gameScenarioInit loads when the blink ends.
        int nextScene = Integer.parseInt(ApiScriptGameData.gameCurrentGameText.select_id[ApiScriptGameData.selectedIndex]);
        ApiScriptGameData.sptScnarioTextNo = nextScene - 1;
        ApiScriptGameData.sptTextLine = 0;

        if (ApiScriptGameData.gameCurrentScenarioText.text_mode != 1)        {
            ViewDlOptHistory.setHistory(ApiScriptGameData.sptGameTextNo, ApiScriptGameData.sptScnarioTextNo, ApiScriptGameData.sptTextLine);
        }
    }

    /**
     * Zeros both the script position and the saved position, sets the story type, game name and
     * app name, and empties every choice pair; the pair loop needs select_selected to have an even
     * length.
     */
    public static void initPreferencePlayData(int gstory_type_id, String scenario_name,
                                              String scenario_id) {
        ApiScriptGameData.sptGameTextNo = 0;
        ApiScriptGameData.sptScnarioTextNo = 0;
        ApiScriptGameData.sptTextLine = 0;
        ApiGameData.gstory_type_id = gstory_type_id;
        ApiGameData.game_name = scenario_name;
        ApiGameData.app_name = scenario_id;
        ApiGameData.play_game_text_id = ApiScriptGameData.sptGameTextNo;
        ApiGameData.play_scenario_text_id = ApiScriptGameData.sptScnarioTextNo;
        ApiGameData.play_text_line_id = ApiScriptGameData.sptTextLine;

        int length = ApiGameData.select_selected.length;
        for (int i = 0; i < length; i += 2) {
            ApiGameData.select_selected[i] = 0x00;
            ApiGameData.select_selected[i + 1] = 0x00;
        }
    }

    /**
     * Copies the script position into the saved fields; after initPreferencePlayData these are all
     * zero.
     */
    private static void setPreferencePlayData() {
        ApiGameData.play_game_text_id = ApiScriptGameData.sptGameTextNo;
        ApiGameData.play_scenario_text_id = ApiScriptGameData.sptScnarioTextNo;
        ApiGameData.play_text_line_id = ApiScriptGameData.sptTextLine;
    }

    // ----------------------------------------------------------------------
    // variables
    // ----------------------------------------------------------------------
    private static final String BUTTON_CHOICE = "button_choice";
    /**
     * Drawable resource names, like BUTTON_CHOICE above, that setGameImages resolves through
     * getDrawableIdFromActivity.
     */
    private static final String BUTTON_ARROW_UP = "button_arrow_up";
    private static final String BUTTON_ARROW_DOWN = "button_arrow_down";
    private static final String BUTTON_SPEED = "speed";

    /**
     * Frames left in the confirmed-choice blink; gameScenarioInit sets it to 100.
     */
    private static int blinkTime;
    /**
     * Decides in effectAllEnd whether a scroll outside mode 0 is still running.
     */
    private static boolean scrollFlg;
    /**
     * Frame counter for the skip icon blink; it starts at 0, so the icon shows on the first
     * auto-skip frame and the counter then resets to 10.
     */
    private static int skipBlinkTime;
    /**
     * Per-instance character vibration; draw turns its results into the character x positions.
     */
    private EffectVibrateChara vibrateCharacter;
    /**
     * Remaining vibration time, reset to 300 for each new text.
     */
    private static int vibratorTime = 300;
    /**
     * True once vibratePhone has reported done for the current text; gameScenarioInit resets it
     * for each text.
     */
    private static boolean vibrator_flag = false;

    /**
     * Cleared when the game end begins in isSetTextIndex, and set when the queued end block runs.
     */
    private static boolean viewGameEndFlg = false;

}
