package com.gallarel.util;

/**
 * The page and canvas measures under the name some callers use: the same as DisplayUtil.
 */
public class PageMetrics extends DisplayUtil
{
}
