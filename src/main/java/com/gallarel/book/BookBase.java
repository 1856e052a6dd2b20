package com.gallarel.book;

import com.gallarel.framework.RuntimeManager;

/**
 * The runtime panel of the viewer program: a YBIRuntime that is its own runtime manager and gives
 * each book viewer the viewer's navigation panel. AppLauncher builds the subclass by name through
 * its public no-argument constructor, then calls openProject and centerScreen.
 */
public class BookBase extends YBIRuntime implements RuntimeManager {

   @Override
   public RuntimeManager getRuntimeManager() {
      return this;
   }

   @Override
   public NavigationPanel getNavigationPanel(BookViewer viewer) {
      return new AppNavigationPanel(viewer);
   }
}
