package com.gallarel.dlog.printing;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.AbstractMap;
import java.util.Map;
import java.util.Set;

/**
 * A special map that notifies listeners of changes.
 */
public class NotificationMap<K, V> extends AbstractMap<K, V> {

	/**
	 * All reads and writes go to this backing map. Only put() fires a change event.
	 */
	private final Map<K, V> map;

	/**
	 * The change support for the properties
	 */
	private PropertyChangeSupport changeSupport;

	/**
	 * Construct a notification map on a map
	 */
	public NotificationMap(final Map<K, V> map) {
		this.map = map;

		// Events report the backing map as their source, not this wrapper.
		this.changeSupport = new PropertyChangeSupport(this.map);
	}

	/**
	 * Return the entry set of the backing map
	 * 
	 * @return The entry set
	 */
	public Set<Entry<K, V>> entrySet() {
		// This returns the backing set directly, so removals through it fire no event. That
		// includes the inherited remove(), which works through this set.
		return this.map.entrySet();
	}

	/**
	 * Get a value from the map
	 * 
	 * @param key
	 *            The key to look for
	 * @return The object, or null if not found
	 */
	public V get(final Object key) {
		return this.map.get(key);
	}

	/**
	 * Put to the map
	 * 
	 * @param key
	 *            The key to use
	 * @param value
	 *            The value to use
	 * @return The previous value for the key, or null if there was none
	 */
	public V put(final K key, final V value) {
		final Object old = this.map.put(key, value);
		// A null key throws here, after the backing map has already been updated.
		final String name = key.toString();
		// No event fires when the old and new values are equal and non-null.
		this.changeSupport.firePropertyChange(name, old, value);
		return (V) old;
	}

	/**
	 * Add a listener.
	 * 
	 * @param listener
	 *            The listener to add.
	 */
	public void addPropertyChangeListener(PropertyChangeListener listener) {
		this.changeSupport.addPropertyChangeListener(listener);
	}

	/**
	 * Remove a listener.
	 * 
	 * @param listener
	 *            The listener to remove.
	 */
	public void removePropertyChangeListener(PropertyChangeListener listener) {
		this.changeSupport.removePropertyChangeListener(listener);
	}

	/**
	 * Fire a property change.
	 * 
	 * @param propertyName
	 *            The name of the property that is changing.
	 * @param oldValue
	 *            The old value.
	 * @param newValue
	 *            The new value.
	 */
	public void firePropertyChange(String propertyName, Object oldValue,
			Object newValue) {
		this.changeSupport.firePropertyChange(propertyName, oldValue, newValue);
	}
}
