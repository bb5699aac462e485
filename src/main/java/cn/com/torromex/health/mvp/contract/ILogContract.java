/*
 * Declares three RxJava requests and three view callbacks. The PDF request emits a raw body, but
 * its callback takes a String.
 */
package cn.com.torromex.health.mvp.contract;

import cn.com.torromex.health.http.response.LogDetailsResponse;
import cn.com.torromex.health.http.response.LogResponse;
import cn.com.torromex.mvp.IContract;

import io.reactivex.Observable;

import okhttp3.ResponseBody;

/**
 * 描述：日志契约
 */
public interface ILogContract extends IContract {

    interface ILogModel extends IModel {

        /**
         * The range is given as two strings and the results are paged by page and size.
         */
        Observable<LogResponse> getLogList(String startTime, String endTime, int page, int size);

        Observable<LogDetailsResponse> getLogDetails(String id);

        /**
         * Emits an OkHttp ResponseBody, whose stream must be closed after it is read.
         */
        Observable<ResponseBody> getPdf(String url);
    }

    interface ILogView extends IView {

        void getLogListResult(LogResponse response);

        void getLogDetailsResult(LogDetailsResponse response);

        /**
         * Takes a String while getPdf emits a ResponseBody, so the body must be turned into that
         * string first.
         */
        void getPdfResult(String pdf);
    }
}
