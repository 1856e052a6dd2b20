package com.gallarel.net;

import java.net.HttpCookie;
import java.net.URI;

/**
 * One cookie a server set, with the URI it was set for. The Set-Cookie header is read by
 * java.net.HttpCookie.
 */
public class Cookie {

	private URI uri;
	private HttpCookie cookie;

	/**
	 * @param uri the URI whose response set the cookie
	 * @param header the value of the Set-Cookie header
	 */
	public Cookie(URI uri, String header) {
		this.uri = uri;
		this.cookie = HttpCookie.parse(header).get(0);
	}

	public URI getURI() {
		return uri;
	}

	public String getName() {
		return cookie.getName();
	}

	public String getValue() {
		return cookie.getValue();
	}

	public boolean hasExpired() {
		return cookie.hasExpired();
	}

	/**
	 * Whether the cookie goes with a request to the URI: the host is the one the cookie was set
	 * by or lies in the cookie's domain, and the path lies under the cookie's path (by default the
	 * folder of the URI that set it).
	 */
	public boolean matches(URI requestUri) {
		String host = requestUri.getHost();
		if (host == null)
			return false;
		String domain = cookie.getDomain();
		boolean hostMatches = domain != null ? HttpCookie.domainMatches(domain, host)
				: host.equalsIgnoreCase(uri.getHost());
		if (!hostMatches)
			return false;
		String path = cookie.getPath();
		if (path == null) {
			String setPath = uri.getPath() == null ? "" : uri.getPath();
			path = setPath.substring(0, Math.max(setPath.lastIndexOf('/'), 0) + 1);
		}
		String requestPath = requestUri.getPath() == null || requestUri.getPath().length() == 0 ? "/" : requestUri.getPath();
		return requestPath.startsWith(path.length() == 0 ? "/" : path);
	}

	/**
	 * The cookie as it is sent back: name=value.
	 */
	@Override
	public String toString() {
		return cookie.getName() + "=" + cookie.getValue();
	}
}
