package cn.com.torromex.mvp;

/**
 * What a screen needs from its presenter: a release call when the screen is destroyed.
 */
public interface IPresenter {
    void onDestroy();
}
