/*
 * Accepts only directories when listing files; the background provider passed to the constructor
 * is not kept.
 */
package com.gallarel.framework.gallery;

import java.io.File;
import java.io.FileFilter;

public final class SubdirectoryFilter implements FileFilter
{
  public SubdirectoryFilter(final BackgroundProvider backgroundProvider)
  {
  }

  @Override
  public final boolean accept(final File pathname)
  {
    return (pathname.isDirectory());
  }
}
