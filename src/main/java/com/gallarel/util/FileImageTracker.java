/*
 * Holds per-image view state for a file path: a loaded icon, selection and bad flags, a
 * quarter-turn rotation counter, an orientation flag and an application-defined attachment.
 * Trackers sort by file name with directory and extension dropped, lowercased and compared as
 * bytes by NameComparator.
 */
package com.gallarel.util;

import javax.swing.ImageIcon;

public class FileImageTracker implements Comparable {
  private String path;
  private ImageIcon image;
  private boolean selected;
  private Object other;       // app definable
  private int rotation;
  private boolean portrait;
  private boolean bad;

  public FileImageTracker(String path) {
    this.path     = path;
    selected      = false;
    rotation      = 0;
    portrait      = false;
    bad           = false;
  }

  public String getPath() {
    return path;
  }

  public void setImage(ImageIcon image) {
    this.image    = image;
  }

  public ImageIcon getImage() {
    return image;
  }

  public void setSelected(boolean selected) {
    this.selected   = selected;
  }

  public boolean isSelected() {
    return selected;
  }

  public void setOther(Object other) {
    this.other = other;
  }

  public Object getOther() {
    return other;
  }

  public void rotate() {
    rotation++;
  }

  /**
   * rotation only grows in rotate(); the remainder gives 0 to 3, so five calls report 1.
   */
  public int getRotation() {
    return rotation % 4;
  }

  public void setPortrait(boolean portrait) {
    this.portrait = portrait;
  }

  public boolean isPortrait() {
    return portrait;
  }

  public void setAsBad(boolean bad) {
    this.bad      = bad;
  }
  public boolean isBad() {
    return bad;
  }

  @Override
  public int compareTo(Object obj) {
    // Comparing with any object that is not a FileImageTracker throws ClassCastException.
    FileImageTracker b  = (FileImageTracker) obj;
    String imageA       = FileUtils.getFileNameExtensionRemoved(FileUtils.getFileNameFromPath(this.path));
    String imageB       = FileUtils.getFileNameExtensionRemoved(FileUtils.getFileNameFromPath(b.getPath()));
    // Lowercasing makes the order case-insensitive; getBytes uses the platform default charset.
    byte[] bytesA       = imageA.toLowerCase().getBytes();
    byte[] bytesB       = imageB.toLowerCase().getBytes();
    return NameComparator.compare(bytesA, bytesA.length,
                                  bytesB, bytesB.length);
  }
}
