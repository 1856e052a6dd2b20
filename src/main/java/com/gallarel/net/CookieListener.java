package com.gallarel.net;

import java.util.EventListener;

/**
 * Hears of cookies added to a ListCookieHandler.
 */
public interface CookieListener extends EventListener {

	public void cookieAdded(CookieEvent event);
}
