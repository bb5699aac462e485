/*
 * Wraps a paged reply: the body holds one page of SignData records plus the paging figures.
 * Nothing here computes or checks those figures; the page list and counts are stored exactly as
 * supplied.
 */
package cn.com.torromex.health.http.response;

import cn.com.torromex.health.entity.SignData;
import cn.com.torromex.http.response.BaseResponse;

import java.io.Serializable;
import java.util.List;

import lombok.ToString;

@ToString
public class SignDatasResponse extends BaseResponse {

    private Pagination body;

    public void setBody(Pagination body) {
        this.body = body;
    }

    public Pagination getBody() {
        return body;
    }

    @ToString
    public static class Pagination implements Serializable {
        /**
         * Holds only the records of the current page, not the whole result set.
         */
        private List<SignData> list;
        /**
         * Page position and size are ints, while the totals below are strings, so a caller
         * comparing pageAt with totalPage must parse totalPage first.
         */
        private int pageAt;
        private int pageSize;
        /**
         * A null or non-numeric total makes Integer.parseInt throw NumberFormatException, so guard
         * before parsing.
         */
        private String totalPage;
        private String totalRow;

        public void setList(List<SignData> list) {
            this.list = list;
        }

        public void setPageAt(int pageAt) {
            this.pageAt = pageAt;
        }

        public void setPageSize(int pageSize) {
            this.pageSize = pageSize;
        }

        public void setTotalPage(String totalPage) {
            this.totalPage = totalPage;
        }

        public void setTotalRow(String totalRow) {
            this.totalRow = totalRow;
        }

        public List<SignData> getList() {
            return list;
        }

        public int getPageAt() {
            return pageAt;
        }

        public int getPageSize() {
            return pageSize;
        }

        public String getTotalPage() {
            return totalPage;
        }

        public String getTotalRow() {
            return totalRow;
        }
    }
}
