package com.gallarel.dlog;

/**
 * The source of the editor's dialogs, as a window hands it out.
 */
public interface DialogProvider {
}
