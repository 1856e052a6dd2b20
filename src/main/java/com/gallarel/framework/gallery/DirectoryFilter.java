/*
 * Accepts only directories when listing files; the gallery passed to the constructor is not kept.
 */
package com.gallarel.framework.gallery;

import java.io.File;
import java.io.FileFilter;

public final class DirectoryFilter implements FileFilter
{
  public DirectoryFilter(final EmbellishmentGallery gallery)
  {
  }

  @Override
  public final boolean accept(final File pathname)
  {
    return (pathname.isDirectory());
  }
}
