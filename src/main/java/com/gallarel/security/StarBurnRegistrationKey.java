package com.gallarel.security;

/**
 * The registration key of the disc burning library. No key ships with this source: getBytes gives
 * an empty key, so the library stays unregistered.
 */
public class StarBurnRegistrationKey
{
  public static byte[] getBytes()
  {
    return new byte[0];
  }
}
