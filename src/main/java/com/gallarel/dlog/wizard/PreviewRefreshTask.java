package com.gallarel.dlog.wizard;

/*******************************************************************************
 * This is a task to refresh the preview of the Spine Options wizard page.
 *
 */
final class PreviewRefreshTask implements Runnable
{

  //--------------------------------------------------------------------------
  //--------------------------------------------------------------------------
  private SpineOptionsPage owner;

  //--------------------------------------------------------------------------
  /***************************************************************************
   * Constructor for servicing UI asynchronously.
   *
   * @param owner instance of parent class
   */
  PreviewRefreshTask(final SpineOptionsPage owner)
  {
    super();

    this.owner = owner;
  }

  //--------------------------------------------------------------------------
  /***************************************************************************
   * Refreshes the preview of the owner page.
   */
  public final void run()
  {
    // Wraps refreshPreview of the owner page as a Runnable so it can be queued and run later.
    owner.refreshPreview();
  }
}
