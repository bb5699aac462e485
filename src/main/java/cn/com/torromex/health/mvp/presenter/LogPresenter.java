/*
 * Loads operation logs: a paged log list, one log's details, and a PDF that is saved to a cache
 * file whose path is given to the view. All three chains do their work on the io scheduler,
 * deliver on the main thread, check connectivity on subscribe, set mRxDispos to null in doFinally
 * and send errors to mErrorHander. The list and the details pass through isTokenVolid first; the
 * PDF path does not.
 */
package cn.com.torromex.health.mvp.presenter;

import cn.com.torromex.health.mvp.contract.ILogContract;
import cn.com.torromex.health.mvp.model.LogModel;
import cn.com.torromex.http.exception.ApiException;
import cn.com.torromex.util.CacheUtil;
import cn.com.torromex.util.DeviceUtil;
import cn.com.torromex.util.FileUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.Objects;

public class LogPresenter extends BasePresenter<ILogContract.ILogView, ILogContract.ILogModel> {
    public LogPresenter(ILogContract.ILogView view) {
        inject(view, new LogModel());
    }

    public void getPdf(String id) {
        mRxDispos = mIModel.getPdf(id)
                .map(body -> {
                    // A JSON content type is treated as a failed download rather than a file. It
                    // raises ApiException with code -1 and nothing is written to disk. A body with
                    // no content type makes requireNonNull throw, which also ends in mErrorHander.
                    if (Objects.requireNonNull(body.contentType()).toString().contains("application/json")) {
                        throw new ApiException(-1, "下载PDF异常");
                    }
                    // The body is read and the file written inside map, above subscribeOn, so both
                    // stay on the io thread. Only the resulting path crosses to the main thread.
                    String randomPath = CacheUtil.getPdfRandomPath();
                    FileUtil.save2File(randomPath, body.bytes());
                    return randomPath;
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> {
                    if (!DeviceUtil.isNetworkConnected()) {
                        throw new Exception("网络异常");
                    }
                }).doFinally(() -> mRxDispos = null)
                .subscribe(filePath -> mIView.getPdfResult(filePath), mErrorHander);
    }

    /**
     * pageNum and pageSize are passed to the model unchanged; no range check happens here.
     */
    public void getLogList(String operateType, String keyword, int pageNum, int pageSize) {
        mRxDispos = mIModel.getLogList(operateType, keyword, pageNum, pageSize)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> {
                    if (!DeviceUtil.isNetworkConnected()) {
                        throw new Exception("网络异常");
                    }
                }).doFinally(() -> mRxDispos = null)
                .subscribe(response -> {
                    if (isTokenVolid(mIView, response)) {
                        mIView.getLogListResult(response);
                    }
                }, mErrorHander);
    }

    public void getLogDetails(String id) {
        mRxDispos = mIModel.getLogDetails(id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> {
                    if (!DeviceUtil.isNetworkConnected()) {
                        throw new Exception("网络异常");
                    }
                }).doFinally(() -> mRxDispos = null)
                .subscribe(response -> {
                    if (isTokenVolid(mIView, response)) {
                        mIView.getLogDetailsResult(response);
                    }
                }, mErrorHander);
    }
}
