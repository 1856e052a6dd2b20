package com.gallarel.net;

import java.util.EventObject;

/**
 * Tells that a cookie was added to the cache; the cookie is the source.
 */
public class CookieEvent extends EventObject {

	public CookieEvent(Cookie cookie) {
		super(cookie);
	}

	public Cookie getCookie() {
		return (Cookie) getSource();
	}
}
