package com.renralia.g.define;

/**
 * Studio that made the build. Its footer is appended to each string resource key of an English
 * build (see Language.ENGLISH).
 */
public enum Studio {
	EBISU( "_ebisu" );

	private String footer;

	private Studio( String footer ) {
		this.footer = footer;
	}

	public String getFooter() {
		return footer;
	}
}
