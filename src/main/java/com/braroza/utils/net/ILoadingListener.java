/*
 * Two no-argument callbacks, showLoading and hideLoading, for toggling a loading indicator.
 */
package com.braroza.utils.net;

public interface ILoadingListener {
    void showLoading();

    void hideLoading();
}
