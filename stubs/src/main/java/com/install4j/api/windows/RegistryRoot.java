/*
 * Stand-in for the install4j runtime API (com.install4j.api.windows), not served by Maven
 * Central. Written from what the project's code uses: the Windows registry roots.
 */
package com.install4j.api.windows;

public enum RegistryRoot {
	HKEY_CURRENT_USER, HKEY_LOCAL_MACHINE
}
