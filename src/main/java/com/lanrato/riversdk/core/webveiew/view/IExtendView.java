package com.lanrato.riversdk.core.webveiew.view;

/**
 * A view a page's host attaches to its SDKWebView (SDKWebView.setExtendView), so that code holding
 * only the web view can reach it.
 */
public interface IExtendView {
}
