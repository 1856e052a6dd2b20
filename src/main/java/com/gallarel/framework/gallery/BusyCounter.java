/*
 * Counts busy operations process-wide under the class lock; extra decrements clamp the count at
 * zero.
 */
package com.gallarel.framework.gallery;

public final class BusyCounter
{

  private static int count = 0;

  public static synchronized void increment()
  {
    BusyCounter.count++;
  }

  public static synchronized void decrement()
  {
    if (--BusyCounter.count < 0) BusyCounter.count = 0;
  }

}
