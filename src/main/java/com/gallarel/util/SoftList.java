package com.gallarel.util;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * A list that holds its items through soft references, so the garbage collector may take them
 * when memory runs short. Iteration gives the items still held, in the order they were added.
 */
public class SoftList<T> implements Iterable<T>
{
	private List<SoftReference<T>> items = new ArrayList<SoftReference<T>>();

	public void add(T item)
	{
		items.add(new SoftReference<T>(item));
	}

	public Iterator<T> iterator()
	{
		final Iterator<SoftReference<T>> refs = items.iterator();
		return new Iterator<T>() {
			private T next = advance();

			private T advance()
			{
				while (refs.hasNext())
				{
					T item = refs.next().get();
					if (item != null)
						return item;
				}
				return null;
			}

			public boolean hasNext()
			{
				return next != null;
			}

			public T next()
			{
				if (next == null)
					throw new NoSuchElementException();
				T item = next;
				next = advance();
				return item;
			}
		};
	}
}
