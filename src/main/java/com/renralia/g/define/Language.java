/*
 * Gives each language an integer code and a rule for turning a message key into a string-resource
 * name: Japanese keeps the key unchanged, English appends the studio footer.
 */
package com.renralia.g.define;

public enum Language {	
	JAPANESE( 0 ){
		@Override
		public String getMessageName( String message ) {
			return message;
		}
	},
	ENGLISH( 1 ){
		@Override
		public String getMessageName( String message ) {
			return message + define.STUDIO.getFooter();
		}
	};	
	
	private int code;
	
	private Language( int code ) {
		this.code = code;
	}
	
	public int getCode() {
		return code;
	}
	
	abstract public String getMessageName( String message );
}
