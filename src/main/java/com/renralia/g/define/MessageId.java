/*
 * Resolves each message key to an Android string-resource id once, when the enum class is first
 * loaded, by looking up a static field of R.string through reflection; callers then read the
 * cached id through getId.
 */
package com.renralia.g.define;

import java.lang.reflect.Field;

import com.renralia.g.hatsu.en.R;

public enum MessageId {

	CONTENTS_NAME( "app_name" ),
	COMMON_YES( "common_yes" ),
	COMMON_NO( "common_no" ),
	COMMON_OK( "common_ok" ),
	COMMON_END( "common_end" ),
	CONNECT_ERROR( "connect_error" ),
	CONNECT_RETRY( "connect_retry" ),
	APPLI_ERROR( "appli_error" ),
	DATA_ERROR( "data_error" ),
	PROGRESS_SCREEN_MSG( "progress_screen_msg" ),
	IMG_SAVE_TITLE( "img_save_title" ),
	IMG_SAVE_COMPLEATE( "img_save_compleate" ),
	MAIL_SUBJECT( "mail_subject" ),
	FIRST_GAMEDATA_DOWNLOAD( "mes_gamedata_download" ),
	FORCEUPDATE_MSG( "forceupdate_msg" ),
	MAILER_ACTIVATE_MSG( "mailer_activate_msg" ),
	PURCHASE_MSG( "purchase_msg" ),
	EXPRESSION_WEBSITE_MSG( "expression_website_msg" ),	
	MAIL_REGISTRATION_COMPLETE( "mail_registration_complete" ),
	INCORRECT_NAME_MSG( "incorrect_name_msg" ),
	REVIEW_POPUP_MSG( "review_popup_msg" ),
	NOTIFICATION_MESSAGE( "notification_message" ),
	CONNECT_MEMORY_CHECK( "connect_memory_check" ),
	DOWNLOADING( "downloading" ),
	NOW_LOADING( "now_loading" ),
	NEW_DATA_UPDATE( "new_data_update" ),
	SD_CARD_STATE_ERROR( "sd_card_state_error" ),
	GAME_END_MSG( "game_end_msg" ),
	NAME_LENGTH( "name_length" ),
	EXPRESSION_APPLI_MSG( "expression_appli_msg" ),
	EXPRESSION_STORE_MSG( "expression_store_msg" ),
	TEXT_KCAFE_LINK( "text_kcafe_link" ),
	INCORRECT_MAIL_MSG( "incorrect_mail_msg" ),
	INCORRECT_NAME_ERROR_MSG( "incorrect_name_error_msg" ),
	BUYS_SET_ITEM_TITLE_MSG( "buys_set_item_title" );
	
	private int id;
	
	private MessageId( String messageId ) {
		try {
			// The key first passes through the current language's getMessageName, so under ENGLISH
			// the field looked up carries the footer suffix; define.LANGUAGE is read during class
			// initialisation, so its value at first use of this enum fixes every id.
			Field field = R.string.class.getField( define.LANGUAGE.getMessageName( messageId ) );	
			// The fields of R.string are static, so getInt ignores the object passed here.
			this.id = field.getInt( R.string.class );
		} catch( Exception e ) {
			e.printStackTrace();
			// Any lookup failure, such as a missing field, is printed and leaves the id at 0, so
			// callers get 0 from getId rather than an exception.
			this.id = 0;
		}	
	}
	
	public int getId() {
		return id;
	}
}
