/*
 * Holds the app's shared constants and runtime-set values as public static fields of one class.
 * These include relative server paths with String.format placeholders, JSON and request parameter
 * keys, intent extra keys, view IDs and banner type codes. Non-final String fields with no
 * initializer hold null until something assigns them. init(Context) fills each such field whose
 * name matches a MessageId constant with that constant's resource text, so message fields must not
 * be read before init runs. The three-entry host lists (domain, ad, support, license, mail and
 * user-id preference names) share one order: production, then development, then staging.
 */
package com.renralia.g.define;

import android.content.Context;
import android.content.res.Resources;

import java.util.EnumSet;

/**********************************************************************
 * 処理詳細：定数定義クラス
 **********************************************************************/
public class define {

    /**
     * Like every other message field, this gets a value only when MessageId has a constant spelled
     * exactly the same; otherwise it stays null after init.
     */
    public static String GAME_END_MSG;

    /**
     * A method call is not a compile-time constant expression, so this value is computed once when
     * the class loads. Callers read it at run time instead of inlining a literal.
     */
    public static final int APK_CONSTRUCT_TYPE = Environment.ACTUAL.getIdx();

    // 言語設定
    public static final Language LANGUAGE = Language.ENGLISH;

    // アプリ制作会社設定
    public static final Studio STUDIO = Studio.EBISU;

    // プッシュ通知用発信元ID
    public static final String SENDER_ID = "YOUR_GCM_SENDER_ID";

    // プッシュ通知用Activityクラス
    public static final String PUSH_SET_CLASS = "com.renralia.g.hatsu.en.ViewStart";

    // プッシュ通知用メッセージ
    public static String NOTIFICATION_MESSAGE;

    // 5Rocks設定
    public static final String FIVEROCKS_APP_ID = "\u7ba1\u7406\u753b\u9762\u3088\u308a\u53d6\u5f97\u3057\u3066\u304f\u3060\u3055\u3044";
    public static final String FIVEROCKS_APP_KEY = "\u7ba1\u7406\u753b\u9762\u3088\u308a\u53d6\u5f97\u3057\u3066\u304f\u3060\u3055\u3044";

    // API接続リトライ回数
    public static final int MAX_CONNECT_LIMIT = 5;

    // API接続タイムアウト(ミリ秒)
    public static final int CONNECT_TIMEOUT = 20000;

    // API接続種類
    public static final int RECONNECT_FUNCTION = 3001;
    /**
     * The reconnect codes run consecutively from 3001 to 3011 and must stay distinct, because each
     * one names a different request kind. As compile-time constants they are inlined into callers,
     * so changing a value means recompiling every class that uses it.
     */
    public static final int RECONNECT_DLGET_LISTSCENARIO = 3002;
    public static final int RECONNECT_FORCE_UPDATE = 3003;
    public static final int RECONNECT_GETBINARY_FROMSERVER = 3004;
    public static final int RECONNECT_GETSTATUS = 3005;
    public static final int RECONNECT_VIEW_DOWNLOAD_LIST = 3006;
    public static final int RECONNECT_GETBITMAP_FROMSERVER = 3007;
    public static final int RECONNECT_POSTBUGREPORT = 3008;
    public static final int RECONNECT_APPLI_UPDATE = 3009;
    public static final int RECONNECT_GET_LEAD_LINK = 3010;
    public static final int RECONNECT_POLICY_AGREEMENT = 3011;

    // シーズン定数
    public static final int SEASON1 = 1;
    public static final int SEASON2 = 2;
    public static final int SEASON3 = 3;

    /**
     * Null until assigned at run time; nothing in this class sets it.
     */
    public static String URL_DOMAIN;

    /**
     * The trailing dot lets a suffix be appended directly to form a full scheme name.
     */
    public static final String URL_APPLI_SCHEME = "com.renralia.g.";

    // データ転送用ドメイン
    public static final String URL_DOMAIN_DIR = "v3/ggl";

    /**
     * The arguments follow the placeholder order, tf first and then the user id. For example,
     * String.format(URL_NEWS, "top", "u1") yields "/cgi-bin/appli/view_pg.cgi?tf=top&dlap_uid=u1".
     */
    public static final String URL_NEWS = "/cgi-bin/appli/view_pg.cgi?tf=%s&dlap_uid=%s";
    public static final String URL_EXPLAIN_PLAYING = "/cgi-bin/inquire/view_question.cgi?tf=question_1";
    /**
     * Only the user id is a placeholder; the tf value is fixed in the string.
     */
    public static final String URL_OTHER_FAQ = "/cgi-bin/inquire/view_question.cgi?tf=question_2&dlap_uid=%s";
    public static final String URL_PERSONAL_INFO = "/cgi-bin/inquire/view_question.cgi?tf=mailregist_privacy";
    public static final String URL_INVITATION = "/cgi-bin/appli/view_invite.cgi?dlap_uid=%s";
    public static final String URL_CAMPAIGN = "/cgi-bin/appli/view_campaign.cgi?&dlap_uid=%s";
    public static final String URL_INQUIRE = "/cgi-bin/view_inquire.cgi?dlap_uid=%s";
    /**
     * The arguments are in the order user id, then scenario id. Swapping them silently sends each
     * value under the other key, because both are %s.
     */
    public static final String URL_QUALITY_REVIEW = "/cgi-bin/appli/view_quality_review.cgi?dlap_uid=%s&scenario_id=%s";

    // 外部サイトリンク
    public static final String URL_FB = "https://www.facebook.com/100000000000000";

    // データ転送URL
    public static final String URL_DATATRANSFER = "/cgi-bin/appli/transfer_playhistory.cgi?dlap_uid=%s";
    /**
     * This has no placeholder and ends at "transfer_uid=", so the id is appended by concatenation
     * rather than String.format.
     */
    public static final String URL_RE_REGISTRATION = "/cgi-bin/appli/transfer_playhistory.cgi?transfer_uid=";
    public static final String URL_GET_USER_ID = "/cgi-bin/appli/transfer_user_id_create.cgi";

    /**
     * A bare path with no query, so any parameters are not carried in the URL string.
     */
    public static final String URL_TRANSFER_ERROR_LOG = "/cgi-bin/appli/transfer_illegal_user_handler.cgi";

    /**
     * The single %s fills the from parameter, for example String.format(URL_POLICY_VIEW_PRIVACY,
     * "app") gives "/cgi-bin/view_policy.cgi?from=app".
     */
    public static final String URL_POLICY_VIEW_PRIVACY = "/cgi-bin/view_policy.cgi?from=%s";
    public static final String URL_POLICY_VIEW_LICENSE = "/cgi-bin/view_license.cgi?from=%s";

    //APIエラー時のエラーコード
    public static final int EXCEPTION_CONNECT_APIGETSTATUS = 2001;

    /**
     * These message strings come from resources through init and are non-final, so the reflection
     * in init can write them.
     */
    public static String APPLI_ERROR;
    // 強制アップデート
    public static String FORCEUPDATE_MSG;
    public static String DATA_ERROR;
    public static String NAME_LENGTH;

    public static String SD_CARD_STATE_ERROR;
    public static String FIRST_GAMEDATA_DOWNLOAD;
    public static String DOWNLOADING;
    public static final int EXCEPTION_MEMORY_POPUP_BYTE = 50;

    public static String IMG_SAVE_TITLE;
    public static String IMG_SAVE_COMPLEATE;

    // 共通
    public static String COMMON_YES;
    public static String COMMON_NO;

    public static String COMMON_OK;

    // 同名ユーザーあり時
    public static String INCORRECT_NAME_MSG;
    public static String INCORRECT_NAME_ERROR_MSG;
    /**
     * Filled by init only if MessageId has a constant of this exact name.
     */
    public static String INCORRECT_MAIL_MSG;

    /**
     * A fixed site label, unlike the resource-driven fields around it.
     */
    public static final String SITE_NAME = "hatsu_en";

    // ユーザーID保存用ソース名
    public static String PREF_USERID;

    // ゲーム本体タイトル 変更しないこと
    public static String CONTENTS_NAME;

    // 戻るコマンドメール設定
    public static final String BACK_MAIL_PREREAD = "mail_preread";
    public static final String BACK_MAIL_SETTING = "mail_setting";

    // Unityに送るItemTypeID
    public static final String ITEM_TYPE_NORMAL = "1";
    public static final String ITEM_TYPE_SALE = "2";

    // StoryViewで送るID（Unity側でView名に対応して使用）
    public static final String TOP_VIEW_ID_VALUE = "1";
    public static final String CHARA_INTRO_ID_VALUE = "4";
    public static final String SELECT_CHARACTER_VIEW_ID_VALUE = "3";
    public static final String READ_SCENARIO_VIEW_ID_VALUE = "7";
    public static final String SCENE_CHARACTER_VIEW_ID_VALUE = "6";
    public static final String SCENE_STORY_VIEW_ID_VALUE = "10";
    public static final String HELP_VIEW_ID = "14";

    // ストーリーイントロ
    public static final String STORY_INTRO_ID_VALUE = "9";

    // 設定ボタン
    public static final String MAIL_SETTING_VIEW_ID = "13";
    public static final String SETTING_VIEW_ID = "12";

    // Unity関連定数
    // キーワード
    public static final String VIEW_ID = "view_id";
    public static final String USER_CREATE_MAIN_PARAM = "data00";
    public static final String USER_CREATE_ID_PARAM = "dlap_uid";

    public static final String KEY_TRANSFER_MAIN_ID = "main_id";
    public static final String KEY_TRANSFER_SUB_ID = "sub_id";

    public static final String GENRE_ID_KEY = "genre_id";
    public static final String GSTORY_TYPE_ID_KEY = "gstory_id";
    public static final String SEASON_ID_KEY = "season_id";
    public static final String SCENARIO_ID_KEY = "scenario_id";
    /**
     * Holds the same text as UNITY_FREE_PLAY_END_FLAG_PARAM, so both names address one key.
     */
    public static final String FREE_PLAY_END_KEY = "free_play_end_flag";

    // インテントキーワード
    public static final String PUT_EXTRA_DL_FINISH_FLAG = "put_extra_dl_finish_flag";
    public static final String PUT_EXTRA_DLAP_UID = "put_extra_dlap_uid";
    public static final String PUT_EXTRA_GSTORY_TYPE_ID = "put_extra_gstory_type_id";
    public static final String PUT_EXTRA_STORY_ID = "put_extra_story_id";
    public static final String PUT_EXTRA_SEASON_CHARA_ID = "put_extra_season_chara_id";
    public static final String PUT_EXTRA_UNITY_DATA = "put_extra_unity_data";
    public static final String PUT_EXTRA_SCENARIO_ID = "put_extra_scenario_id";
    public static final String PUT_EXTRA_CHANGE_NAME_BAR = "put_extra_change_name_bar";
    public static final String PUT_EXTRA_SEASON_ID = "put_extra_season_id";
    public static final String PUT_EXTRA_GENRE_ID = "put_extra_genre_id";
    public static final String PUT_EXTRA_NEXT_FREE_FLAG = "put_extra_next_free_flag";
    public static final String PUT_EXTRA_FREE_FLAG = "put_extra_free_display_flag";
    public static final String PUT_EXTRA_SALE_FLAG = "put_extra_sale_flag";
    public static final String PUT_EXTRA_PRODUCT_NUMBER = "put_extra_product_number";
    public static final String PUT_EXTRA_BUY_PROMOTION_IMAGE_FLAG = "put_extra_buy_promotion_image_flag";
    public static final String PUT_EXTRA_ITEM_ID = "put_extra_item_id";
    public static final String PUT_EXTRA_BUY_FLAG = "put_extra_buy_flag";
    public static final String PUT_EXTRA_BUY_BUTTON = "put_extra_buy_button";
    public static final String PUT_EXTRA_PERSONAL_INFO_BACK = "put_extra_personal_info_back";
    public static final String PUT_EXTRA_FULL_VIEW_URL = "put_extra_full_view_url";
    public static final String PUT_EXTRA_STORY_INTRO_BACK = "put_extra_story_intro_back";
    public static final String PUT_EXTRA_SET_ITEM_FLAG = "put_extra_set_item_display_flag";
    public static final String PUT_EXTRA_STORY_PAGER_ID = "put_extra_story_pager_id";

    // クリア条件フラグ
    public static final String UNITY_CLEAR_FLAG_PARAM = "clear_flag";

    // フリー解放フラグ
    public static final String UNITY_FREE_PLAY_END_FLAG_PARAM = "free_play_end_flag";

    // Unityから受け取る次画面情報
    public static final String UNITY_NEXT_FREE_PLAY_FLAG_PARAM = "next_free_play_flag";
    public static final String UNITY_NEXT_GENRE_ID_PARAM = "next_genre_id";
    public static final String UNITY_NEXT_GSTORY_TYPE_ID_PARAM = "next_gstory_type_id";
    public static final String UNITY_NEXT_SEASON_ID_PARAM = "next_season_id";
    public static final String UNITY_RETURN_VIEW_ID_PARAM = "return_view_id";

    // 最終ページを表す定数
    public static final int SUBSTORY = 4;

    // 選択中シーズンID
    public static final String SEASON_ID_PARAM = "m_season_id";

    // Button（タグ） 変えてはいけない
    public static final int BUTTON_TAG = -1;

    // テストフラグ
    public static final boolean DEBUG_CHARGE_SKIP_FLAG = false;

    // URLウェブにセットするSEキー
    public static final String WEB_BUTTON_SE_KEY = "se_id";

    /**
     * Three preference names in the same host order as URL_DOMAIN_LIST, so one index picks
     * matching entries from both lists.
     */
    public static final String[] PREF_USERID_LIST = { "DLAP_UID", "DLAP_UID_TEST", "DLAP_UID_STAGING" };

    // バージョン最終チェック時刻
    public static final String LAST_TIME = "last_time";

    // 現在時刻
    public static final String CURRENT_TIME = "current_time";

    // DeviceToken
    public static final String DEVICE_TOKEN = "push_token";

    // DeviceName
    public static final String DEVICE_NAME = "device_name";

    // SECURE_UDID
    public static final String SECURE_UDID_PARAM = "device_identifier_key";
    /**
     * These hold null until assigned, and nothing in this class assigns them.
     */
    public static String url_get_udid;
    public static String url_get_userId;

    // 端末識別URL
    public static final String URL_IDENTIFY = "/cgi-bin/appli/identify_device.cgi";

    // メンテナンス
    public static final String URL_MAINTENANCE = "/cgi-bin/appli/view_maintenance.cgi";

    // バイナリ取得URL
    public static final String URL_FUNCTION = "/cgi-bin/appli/appli_function.cgi";

    // 続きから読むURL
    public static final String URL_CONTINUE = "/cgi-bin/appli/view_continue.cgi?dlap_uid=%s";

    // ステータス取得URL
    public static final String URL_GET_STATUS = "/cgi-bin/appli/appli_get_status2.cgi";

    // ステータスチェックURL
    public static final String URL_APPLI_CHECK_STATUS = "/cgi-bin/appli/appli_check_status.cgi";

    // 端末登録URL
    public static final String URL_APPLI_REG_DEVICE_EX = "/cgi-bin/appli/appli_reg_device_ex.cgi";

    // ダウンロードリストURL
    public static final String URL_DOWNLOAD_LIST = "/cgi-bin/appli/appli_download_list.cgi";

    // エラー送信URL
    public static final String URL_ERROR_CODE = "/cgi-bin/appli/appli_send_error.cgi";
    public static final String URL_ERRORREPORT_HANDLER = "/cgi-bin/appli/appli_errorreport_handler.cgi";

    // リードリンク情報URL
    public static final String URL_LEAD_LINK_INFO = "/cgi-bin/appli/appli_lead_get_link_info.cgi";

    // プッシュ開封結果URL
    public static final String URL_PUSH_OPEN_RESULT = "/cgi-bin/appli/push_open_result.cgi";

    // シーズン取得URL
    public static final String URL_GET_SEASON_LIST = "/cgi-bin/appli/appli_get_season.cgi";

    // チャプター選択画面URL
    public static final String URL_CHAPTER = "/cgi-bin/appli/view_chapter.cgi?dlap_uid=%s&season_id=%d&gstory_id=%d";

    // フロアプランURL
    public static final String URL_FLOOR_PLAN = "/cgi-bin/appli/view_pg.cgi?tf=plot_s%d&dlap_uid=%s";

    // アルバムキャラクター選択URL
    public static final String URL_ALBUM_CHARA_SELECT = "/cgi-bin/appli/appli_get_chara_for_season.cgi";

    // アルバム選択画面URL
    public static final String URL_ALBUM_LIST = "/cgi-bin/appli/view_still_list.cgi?dlap_uid=%s&season_id=%d&season_chara_id=%d";

    // ストーリーチェックURL
    public static final String URL_GET_STORY_SELECT = "/cgi-bin/appli/appli_get_season_story.cgi";

    // Unity連携ストーリーチェックURL
    public static final String URL_GET_STORY_SELECT_FROM_UNITY = "/cgi-bin/appli/appli_get_story.cgi";

    // エキストラチェックURL
    public static final String URL_GET_STORY_SELECT_EXTRA = "/cgi-bin/appli/appli_get_story_for_genre.cgi";

    // キャラ・ストーリー紹介
    public static final String URL_STORY_INTRODUCTION = "/cgi-bin/appli/view_chara_profile.cgi?gstory_id=%d&season_id=%d";

    // エキストラアルバム
    public static final String URL_ALBUM_LIST_EXTRA = "/cgi-bin/appli/view_still_list_extra.cgi?dlap_uid=%s&gstory_id=%d";

    // イメージ
    public static final String URL_IMAGES = "/init/";

    // 広告インストール成果通知
    public static final String URL_AS_END = "/v3/cgi-bin/ad_install_conversion/ad_install_conversion.cgi";

    // 課金レシート確認
    public static final String URL_COMFIRM_GGL_RECEIPT_FINISH = "/php/billing/comfirm_ggl_receipt_finish.php";
    public static final String URL_COMFIRM_GGL_RECEIPT_START = "/php/billing/comfirm_ggl_receipt_start.php";

    // 不正チェック
    public static final String URL_FRAUD_CHECK_DOWNLOAD_FILE = "http://fraud.vendor.example/ps_en/common/";
    public static final String URL_FRAUD_CHECK_REPORT = "http://fraud.vendor.example/ps_en/bin/errorreport.php";

    /**
     * Null until assigned. It presumably takes a value from URL_SUPPORT_LIST at run time, but
     * nothing here sets it.
     */
    public static String URL_SUPPORT_DOMAIN;

    // 各URL定義

    public static String url_season_list_data; // シーズン情報

    public static String url_maintenance; // メンテナンス
    public static String url_charactor_select; // キャラクター選択
    public static String url_charactor_album; // キャラクターアルバム
    public static String url_story_select_from_unity; // ストーリー選択

    public static String url_continue; // 最近読んだ情報
    public static String url_chapter; // チャプター選択
    public static String url_floor_plan; // フロアプラン
    public static String url_album_list; // アルバム一覧(各キャラクター)
    public static String url_image_dl; // イメージクリップ
    public static String url_story_select_extra; // エキストラストーリー選択
    public static String url_album_list_extra; // エキストラアルバム
    public static String url_story_intro; // ストーリー紹介

    public static String url_get_lead_link; // リードバナー用

    public static String url_get_status; // ステータス取得
    public static String url_appli_check_status;
    public static String url_appli_reg_device_ex;
    public static String url_download_list;
    public static String url_appli_name_link; // アプリ名

    public static String url_inquire; // 問い合わせ

    public static String url_explain_playing; // 遊び方について
    public static String url_other_faq; // その他よくある質問
    public static String url_personal_info; // 利用規約 & プライバシーポリシー

    public static String url_invitation; // お友達紹介
    public static String url_campaign; // キャンペーン

    public static String url_news;

    public static String url_data_transfer; // データ転送
    public static String url_transfer_error_log;

    public static String url_send_error; // エラーコード送信

    /**
     * The three receipt fields match the finish, start and ahead-ticket path constants by name.
     */
    public static String url_comfirm_ggl_receipt_finish; // 前払い取引き完了
    public static String url_comfirm_ggl_receipt_start; // 前払い取引き開始保留
    public static String url_ahead_ticket_complete; // 前払い取引き終了

    public static String url_quality_review;

    public static String url_push_open_result;

    public static String url_policy_check_agreement;
    public static String url_policy_reg_agreement;
    public static String url_policy_view_license;
    public static String url_policy_view_privacy;

    // メール設定ボタン（固定URL）
    public static final String[] URL_MAIL_TO = new String[] { "mailto:signup@prod-mail.example",
            "mailto:signup@dev-mail.example",
            "mailto:signup@stage-mail.example" };

    /**
     * Both end in "/?" so a query string can be appended directly. The two paths differ only by
     * the "temp_" prefix.
     */
    public static final String URL_AHEAD_TICKET_COMPLETE = "/php/billing/comfirm_ggl_receipt.php/?";
    public static final String URL_AHEAD_TICKET_COMPLETE_NO_PAY =
            "/php/billing/temp_comfirm_ggl_receipt.php/?";

    /**
     * Set at run time, from init if a MessageId constant of this name exists.
     */
    public static String TEXT_KCAFE_LINK;

    /**
     * Unlike the other paths, this one has no leading slash.
     */
    public static final String URL_KCAFE_LINK = "kcafe_en/cgi-bin/connect_appli/link.cgi";

    public static String URL_AD;

    public static String URL_VIEW_LICENSE_DOMAIN;

    public static String CONTENTS_DOMAIN;

    public static String CONTENTS_SUB_DOMAIN;

    public static final String APPLI_NAME = "judge_app_scheme";
    /**
     * The ids are strings because they are sent as request parameter text.
     */
    public static final String APPLI_PLATFORM_ID = "25";
    public static final String APPLI_CONTENTS_ID = "80";

    public static final String START_APP_ID = "app_id";

    public static final String DLAPUID_PARAM = "dlap_uid";
    // バナー画像
    public static final String LEAD_IMAGE_PATH_PARAM = "lead_img_path";
    public static final String LEAD_IMAGE_URL_PARAM = "lead_url";
    public static final String LEAD_IMAGE_TEXT_PARAM = "lead_txt";

    // 【アドX】AD KEY PARAM
    public static  String AD_ACTION_KEY_PARAM = "hatsuen";

    public static final String APPVER_PARAM = "appver";
    public static final String APL_VERSION = "apl_ver";
    public static final String LAST_NAME = "user_lname";
    public static final String FIRST_NAME = "user_fname";
    public static final String MAIL_ADDRESS = "mail_address";
    public static final String OS_VERSION = "os_version";
    public static final String ERROR_PARAM = "error_report";

    public static final String MAIL_MAG_FLAG = "mag_flag";
    public static final String CHARA_MAIL_FLAG = "chara_mail_flag";
    public static final String AD_GGL_PARAM = "ggl";
    public static final String ADURI_PARAM = "extarnalAdUrl";
    public static final String JSON_SEND_DATA = "ada";
    /**
     * Like AD_ACTION_KEY_PARAM, this starts with a value but can be reassigned, as can the flag
     * keys below.
     */
    public static String VLINK_PARAM = "vlink";

    // アドエックス
    public static final String ADX_EVENT_LAUNCH = "Launch";
    public static final String ADX_EVENT_SALE = "Sale";

    public static String UPDATEFLAG_PARAM = "update_flag";
    public static String MAINTENANCE_PARAM = "maintenance_flag";

    public static String AGREEMENT_PARAM = "agreement_flag";

    // 規約同意APIのURL
    public static final String URL_POLICY_CHECK_AGREEMENT = "/cgi-bin/appli/appli_check_agreement.cgi";
    public static final String URL_POLICY_REG_AGREEMENT = "/cgi-bin/appli/appli_reg_agreement.cgi";

    // 【バナータイプ ステータスの定数に変換】
    public static final int NORMAL_BANNER_TYPE = 1;
    public static final int LEFT_BANNER_TYPE = 2;
    public static final int RIGHT_BANNER_TYPE = 3;
    public static final int POP_BANNER_TYPE = 4;
    public static final int ALERT_BANNER_TYPE = 5;

    // バナー表示パターン
    public static final String BANNER_PATTERN_TYPE = "banner_pattern_type";
    public static final String ALERT_BANNER_PATTERN_TYPE = "lead_group_type";
    public static final String BANNER_POPUP_DISP_SPAN = "pop_disp_span";

    // 【エキストラ】
    public static final int EXTRA_BANNER_TYPE = 7;
    public static final int SET_ITEM = 8;

    // 【状態】
    public static final String DISPLAY_FLAG_PARAM = "display_flag";
    public static final String NEW_FLAG_PARAM = "new_flag";
    public static final String SORT_NUMBER_PARAM = "sort_number";
    public static final String LAST_UPDATE_PARAM = "last_update";

    public static final String NEWS_FLAG_PARAM = "news_flag";
    /**
     * "file_name" also appears as SEASON_BACKGROUND_PARAM; the two share a key but are read from
     * different objects.
     */
    public static final String FIRST_DL_DATA_VERSION_PARAM = "ver";
    public static final String FIRST_DL_FILE_NAME_PARAM = "file_name";

    public static final String INVITE_DISPLAY_PARAM = "invite_display_flag";
    public static final String INVITE_IMAGE_FILE_NAME = "image_file_name";

    public static final String CAMPAIGN_DISPLAY_PARAM = "invite_display_flag";
    public static final String NEWS_FILENAME_PARAM = "news_filename";

    // フロアプラン関連
    public static final String SEASON_PARAM = "season";
    /**
     * %02d zero-pads to two digits, so 3 becomes "season03" and 12 becomes "season12". A value of
     * 100 or more yields three digits. CHARA_SUB_PARAM, STORY_SUB_GENRE_PARAM and
     * STORY_SUB_STORY_EXTRA_PARAM build their keys the same way.
     */
    public static final String SEASON_DATA_PARAM = "season%02d";
    public static final String SEASON_BACKGROUND_PARAM = "file_name";

    // プロローグ関連
    public static final String PROLOGUE_PARAM = "prologue";
    public static final String PROLOGUE_ID_PARAM = "id";
    public static final String PROLOGUE_TYPE_ID_PARAM = "type";

    // アルバム関連
    public static final String CHARA_MAIN_PARAM = "chara";
    public static final String CHARA_SUB_PARAM = "chara%02d";
    public static final String CHARA_IMAGE_FILE_NAME_PARAM = "chara_image_file_name";

    /**
     * Several album, story and intro constants repeat the same text, such as "display_flg",
     * "season_id" and "season_chara_id", so differently named constants can read one key.
     */
    public static final String ALBUM_CHARA_DISPLAY_PARAM = "display_flg";
    public static final String ALBUM_CHARA_IMAGE_FILE_NAME_PARAM = "chara_image_file_name";
    public static final String ALBUM_CHARA_SEASON_CHARA_ID_PARAM = "season_chara_id";
    public static final String CHARA_SEASON_CHARA_ID_PARAM = "season_chara_id";
    public static final String CHARA_SELECT_SEASON_ID_PARAM = "season_id";

    // ストーリー関連
    public static final String INTRO_SEASON_ID_PARAM = "season_id";
    public static final String INTRO_GSTORY_ID_PARAM = "gstory_id";

    public static final String STORY_SUB_GENRE_PARAM = "genre%02d";
    public static final String STORY_DISPLAY_PARAM = "display_flg";
    public static final String STORY_ITEM_TYPE_PARAM = "item_type";
    public static final String STORY_PRODUCT_NUMBER_PARAM = "product_number";
    public static final String STORY_SALE_FLAG_PARAM = "sale_flag";
    public static final String STORY_PAYMENT_FLAG_PARAM = "payment_flag";
    public static final String STORY_FREE_DISPLAY_FLAG_PARAM = "free_display_flag";
    public static final String STORY_BUY_FLAG = "buy_flag";
    public static final String STORY_ITEM_ID_PARAM = "item_id";
    public static final String STORY_BUY_IMAGE_FILE_NAME_PARAM = "story_buy_image_file_name";

    /**
     * These carry an "m_" prefix that the plain "season_id" and "genre" keys elsewhere lack.
     */
    public static final String STORY_LOWER_GENRE_PARAM = "m_genre_id";
    public static final String STORY_GSTORY_TYPE_ID_PARAM = "gstory_type_id";
    public static final String STORY_SEASON_CHARA_ID_PARAM = "m_season_chara_id";
    public static final String STORY_SELECT_SEASON_ID_PARAM = "season_id";

    public static final String STORY_MAIN_PARAM = "story";
    public static final String STORY_SUB_STORY_EXTRA_PARAM = "story%02d";

    public static final String STORY_SUB_STORY_LIST_EXTRA_PARAM = "story_list";
    public static final String STORY_EXTRA_ICON_IMAGE_FILE_NAME_PARAM = "story_image_file_name";
    public static final String STORY_EXTRA_SCENARIO_ID_PARAM = "scenario_id";
    public static final String STORY_SET_ITEM_DISPLAY_FLAG_PARAM = "set_item_display_flag";

    public static final String DISPLAY_GSTORY_TYPE_ID_PARAM = "new_gstory_type_id";

    // 全画面表示パラメータ
    public static final String FULL_VIEW_ON = "full_view=ON";

    // 共通
    public static String NOW_LOADING;

    /**
     * Connection and progress messages filled by init from resources.
     */
    public static String CONNECT_RETRY;
    public static String CONNECT_MEMORY_CHECK;
    public static String CONNECT_ERROR;

    public static String COMMON_END;

    // プログレスダイアログ
    public static String PROGRESS_SCREEN_MSG;

    // 購入完了ポップアップ
    public static String PURCHASE_MSG;

    // レビューポップアップ
    public static String REVIEW_POPUP_MSG;

    // 自動更新メッセージ
    public static String NEW_DATA_UPDATE;

    // ミュージックファイル関連
    public static final String BGM_01 = "bgm01";
    public static final String SE_01 = "se_01";
    public static final String SE_02 = "se_02";
    public static final String SE_03 = "se_03";

    // マーケットお題ページ
    public static String EXPRESSION_STORE_MSG;

    public static String EXPRESSION_WEBSITE_MSG;

    public static String EXPRESSION_APPLI_MSG;

    // SET ITEM
    public static String BUYS_SET_ITEM_TITLE_MSG;

    /**
     * The mail messages are also filled by init, so they are null before it runs.
     */
    public static String MAILER_ACTIVATE_MSG;
    public static String MAIL_REGISTRATION_COMPLETE;
    public static String MAIL_SUBJECT;

    /**
     * Walks every MessageId constant in declaration order and uses reflection to copy its resource
     * text into the public field of the same name. It must run before any message field is read,
     * and calling it again re-reads the texts, so the text depends on the resources of the Context
     * passed in. Constants with no matching field, texts that cannot be stored, and missing
     * resource ids are skipped, leaving those fields unchanged. Security and access failures abort
     * the loop with a RuntimeException, so later fields stay unset.
     */
    public static void init(Context cont) {
        // The Context's resources decide which localized text is loaded.
        Resources resources = cont.getResources();
        // MessageIdの名前と一致するフィールドへリソース文字列を設定する
        for (MessageId msg : EnumSet.allOf(MessageId.class)) {
            try {
                // getField finds only public fields, and set(null, ...) targets the static field.
                // getText returns a CharSequence; a styled, non-String value cannot go into a
                // String field and raises IllegalArgumentException. A matching name on a static
                // final field raises IllegalAccessException instead.
                define.class.getField(msg.name()).set(null, resources.getText(msg.getId()));
            } catch (SecurityException e) {
                e.printStackTrace();
                // Rethrowing ends the loop at once, so every remaining MessageId field is left as
                // it was.
                throw new RuntimeException(e);
            } catch (NoSuchFieldException e) {
                // 対応するフィールドがなければ無視
            } catch (IllegalArgumentException e) {
                // ignore
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                // This is reached when a MessageId name matches a final field; the loop ends with
                // a RuntimeException.
                throw new RuntimeException(e);
            } catch (Resources.NotFoundException e) {
                // ignore
            }
        }
    }

    public static final String[] URL_DOMAIN_LIST = new String[] { "http://%s.ggl.%s.com/", "http://%s.dev.example/",
            "http://%s.stage.example/" };

    /**
     * The ad, support and license lists each hold three entries in the same host order as
     * URL_DOMAIN_LIST.
     */
    public static final String[] URL_AD_LIST = new String[] { "http://ads.prod.example/ggl/", "http://ads.dev.example/ggl/",
            "http://ads.stage.example/ggl/" };

    public static final String[] URL_SUPPORT_LIST = new String[] { "http://support.prod.example/", "http://support.dev.example/",
            "http://support.stage.example/" };

    /**
     * Seven URL prefixes that mix http, https and market schemes. This list is not ordered by host
     * like the three-entry lists.
     */
    public static final String[] EXTERNAL_LINK_URL = new String[] { "http://links.vendor.example/", "https://app.adjust.com/",
            "https://play.google.com/", "market://details?id=", "http://catalog.prod.example/",
            "https://www.youtube.com/", "https://www.facebook.com/" };

    public static final String[] URL_VIEW_LICENSE_DOMAIN_LIST = new String[] { "http://license.prod.example/license/ggl/",
            "http://license.dev.example/license/ggl/", "http://license.stage.example/license/ggl/" };

    /**
     * Same template as URL_NEWS, so String.format takes tf first and then the user id.
     */
    public static final String URL_APPLI_LINK = "/cgi-bin/appli/view_pg.cgi?tf=%s&dlap_uid=%s";

    // Google Play Link
    public static final String URL_GOOGLE_PLAY_SCHEME = "market:";
    public static final String URL_GOOGLE_PLAY = "https://play.google.com/store/apps/details?id=com.renralia.g.hatsu.en";
    public static final String URL_GOOGLE_PLAY_SCHEME_DETAIL = "market://details?id=";

    /**
     * Eight prices stored as strings, which keeps values like "3.99" exact instead of as binary
     * floating point.
     */
    public static final String[] ADX_ITEM_PRICES_USD = { "3.99", "1.99", "3.99", "1.99", "2.99", "3.99", "1.99", "7.99" };

    /**
     * Holds the left, right and pop codes (2, 3, 4) and excludes the normal and alert types.
     */
    public static final int[] BANNER_TYPE_ID = { LEFT_BANNER_TYPE, RIGHT_BANNER_TYPE, POP_BANNER_TYPE };

    /**
     * Ends with "?" so a query string can be appended.
     */
    public static final String URL_KOI_CATALOG = "http://catalog.prod.example/index/?";
    public static final String URL_START_FACEBOOK_APP = "fb://page/100000000000000";

    /**
     * A plain key string with no placeholder.
     */
    public static final String NO_INST_TMPL = "no_inst_tmpl";

}
