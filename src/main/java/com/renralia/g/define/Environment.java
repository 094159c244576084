package com.renralia.g.define;

/**
 * Build target. Its index selects the entry of every define.*_LIST array
 * (production, development, staging).
 */
public enum Environment {
	ACTUAL( 0 ),
	TEST( 1 ),
	STAGING( 2 );

	private int idx;

	private Environment( int idx ) {
		this.idx = idx;
	}

	public int getIdx() {
		return idx;
	}
}
