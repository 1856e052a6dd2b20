package com.gallarel.framework;

public class Theme {
}
