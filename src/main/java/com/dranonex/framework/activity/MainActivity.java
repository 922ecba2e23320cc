package com.dranonex.framework.activity;

/**
 * 应用的入口界面（首页），也承载从原生打开的其他页面
 */
public class MainActivity extends AbstractWeexActivity {
}
