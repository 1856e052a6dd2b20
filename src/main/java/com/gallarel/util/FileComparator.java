/*
 * Orders files by name alone, ignoring case and directory, with null before any file; the private
 * constructor leaves INSTANCE as the shared comparator.
 */
package com.gallarel.util;

import java.io.File;
import java.util.Comparator;

public class FileComparator implements Comparator<File> {
  public static FileComparator INSTANCE = new FileComparator();

  private FileComparator() { }

  @Override
  public int compare(File a, File b) {
    if (a == null && b == null)
      return 0;
    if (a         == null)
      return -1;
    if (b         == null)
      return 1;

    return a.getName().compareToIgnoreCase(b.getName());
  }

}
