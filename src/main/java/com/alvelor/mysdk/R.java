package com.alvelor.mysdk;

public final class R {

	private R() {
	} // class cannot be instantiated
}
