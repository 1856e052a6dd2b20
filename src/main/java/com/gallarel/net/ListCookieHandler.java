package com.gallarel.net;

import java.io.IOException;
import java.net.CookieHandler;
import java.net.URI;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.swing.event.EventListenerList;

import org.apache.log4j.Logger;

/**
 * This CookieHandler implementation caches cookies in memory. It stores
 * cookies for all hosts in one list, unlike the default implementation
 * which keeps the cookies of each host apart.
 * <p>
 * This class intercepts cookies received by storing them, and then repeats them 
 * upon request, provided they match the requested URI and are not expired.
 * Only PHPSESSID and TOKEN cookies are cached.
 * </p>
 * 
 */
public class ListCookieHandler extends CookieHandler {
	
	/**
	 * Holds PHPSESSID and TOKEN cookies for every host in one list. get() also removes expired
	 * entries from it.
	 */
	private List<Cookie> cookieCache;
    protected EventListenerList listenerList  = new EventListenerList();
    private boolean addNotify = false;
	
    private static Logger logger = Logger.getLogger(ListCookieHandler.class);
    
	public ListCookieHandler() {
		super();
		cookieCache = new LinkedList<Cookie>();
	}

	/**
	 * Records cookies received from a URI connection. Adds them to the cache.
	 * Multiple cookies can be set for one URI.
	 * <p>
	 * A cached cookie with the same name is replaced by the new one if both are
	 * TOKEN cookies for an "authentication" path, or if both were set for the
	 * same URI. A PHPSESSID cookie already cached for the same URI is kept and
	 * the new one is not added.
	 * </p>
	 * 
	 * @see java.net.CookieHandler#put(java.net.URI, java.util.Map)
	 * @param uri for which cookie is to be set.
	 */
	@Override
	public void put(URI uri, Map<String, List<String>> responseHeaders) 
	 		throws IOException {
		List<String> list;
		logger.debug("Cookie URI: " + uri);
		if ((list = responseHeaders.get("Set-Cookie")) != null) {
			for (String cookieHeader : list) {
				Cookie cookie = new Cookie(uri, cookieHeader);
				boolean cookieExistsAlready = false; 
				Iterator it = cookieCache.iterator();
				while (it.hasNext()) {
					Cookie compareCookie = (Cookie) it.next();
					if (cookie.getName().equals(compareCookie.getName())) {
						//The cookie being set has the same name as this one in the cache.
						if (cookie.getName().contentEquals("TOKEN") && 
								cookie.getURI().getPath().contains("authentication") &&
								compareCookie.getURI().getPath().contains("authentication")) {
							//Both TOKEN cookies belong to an "authentication" path. The cached one
							//is removed so that the newer one from the server is kept.
							cookieCache.remove(compareCookie);
						} else if (cookie.getURI().equals(
								compareCookie.getURI())) {
							//The cookie being added has the same name and same URI as one in the
							//cache, so it replaces the cached one.
							if (!cookie.getName().contentEquals("PHPSESSID")) {
								// The cached cookie is dropped here, and the new one is appended
								// below, so it replaces the cached one.
								cookieCache.remove(compareCookie);	
							} else {
								//Cookie exists already. Don't bother adding it again.
								cookieExistsAlready = true;
							}
						}
						// Leaving the loop right after a remove is required: the next it.next() on
						// this LinkedList would throw ConcurrentModificationException. Only the
						// first cached cookie with the same name is examined.
						break;
					}
				}

				
				//Add cookie if it was brand new.
				if (!cookieExistsAlready && ((cookie.getName().compareTo("PHPSESSID") == 0)
						|| (cookie.getName().contentEquals("TOKEN")))) {
					logger.debug("Adding " + cookie.getName() + " cookie to cache...");
					cookieCache.add(cookie);
		            //Notify listeners somebody added a new cookie.
		            if (addNotify)   {
		            	fireCookieAdded(cookie);
		            	// Notification fires once, then turns itself off. A caller must call
		            	// setAddNotify(true) again to hear about the next added cookie.
		            	setAddNotify(false);
		            }
				}
			}
		}
		logger.debug("Cookie cache: " + cookieCache);

	}

	/**
	 * This is the method that sets the cookie for URI's HttpURLConnection.
	 * 
	 * @see java.net.CookieHandler#get(java.net.URI, java.util.Map)
	 */
	@Override
	public Map<String, List<String>> get(URI uri, Map<String, List<String>> requestHeaders) 
			throws IOException {
		StringBuilder cookies = new StringBuilder();
		Iterator it = cookieCache.iterator();
		while (it.hasNext()) {
			Cookie cookie = (Cookie) it.next();
			if (cookie.hasExpired()) {
				// Expired cookies are removed through the iterator, so the loop can continue.
				it.remove();
			} else if (cookie.matches(uri)) {
				if (cookies.length() > 0) {
					// All matching cookies are joined with "; " into a single Cookie header value.
					cookies.append("; ");
				}
				cookies.append(cookie.toString());
			}
		}
		
		// Works on a copy, so the caller's request headers are never changed, and the returned map
		// cannot be modified.
		Map<String, List<String>> intrCookies = new HashMap<String, List<String>>(
				requestHeaders);
		// When no cookie matches, no Cookie header is added.
		if (cookies.length() > 0) {
			intrCookies.put("Cookie", Collections.singletonList(cookies
					.toString()));
		}
		
		logger.debug("Cookies: " + intrCookies);
		return Collections.unmodifiableMap(intrCookies);
	}


	/**
	 * Whether the next added cookie should notify listeners.
	 * @param setNotify
	 */
	public void setAddNotify(boolean setNotify) {
		addNotify = setNotify;
	}

	/**
	 * Returns all cookies in the cache, short of filtering them in any way,
	 * like the method get() would do.
	 * @return
	 */
	public List<Cookie> getCookies() {
		// Returns the live cache list, so changes made by the caller change the cache.
		return cookieCache;
	}
	
    /**
     * Add event listener.
     * @param listener cookie listener.
     */
    public void addCookieListener(CookieListener listener) {
    	listenerList.add(CookieListener.class, listener);        
    }
    
    /**
     * Remove event listener.
     * @param listener cookie listener.
     */
    public void removeCookieListener(CookieListener listener) {
    	listenerList.remove(CookieListener.class, listener);    
    }

    private void fireCookieAdded(Cookie cookie)  {
        // A new CookieEvent is built for each registered listener.
        Object[] listeners = listenerList.getListeners(CookieListener.class);
        for (int i=0; i<listeners.length; i++) {
            ((CookieListener)listeners[i]).cookieAdded(new CookieEvent(cookie));
        }
	}
}
