package com.gallarel.framework.app;

/**
 * The running application under the name this package gives it; see
 * com.gallarel.framework.AppContext.
 */
public class AppContext extends com.gallarel.framework.AppContext {
}
