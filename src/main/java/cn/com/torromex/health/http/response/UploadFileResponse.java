/*
 * Wraps a reply describing one stored file: its ID, original and stored names, size, unique UID,
 * suffix, path, hash and creation time. Every field is a string, including size and time, and each
 * setter stores its value unchanged. The UploadFile body stays null until set.
 */
package cn.com.torromex.health.http.response;

import cn.com.torromex.http.response.BaseResponse;

import java.io.Serializable;

import lombok.ToString;

@ToString
public class UploadFileResponse extends BaseResponse {
    private UploadFile body;

    public void setBody(UploadFile body) {
        this.body = body;
    }

    public UploadFile getBody() {
        return body;
    }

    @ToString
    public static class UploadFile implements Serializable {
        private String id; //主键ID
        private String fileOriginalname; //文件原始名称
        private String fileName; //文件名称
        /**
         * Size is text, so arithmetic needs Long.parseLong first; for example "2048" parses to
         * 2048 bytes, while null or non-numeric text throws NumberFormatException.
         */
        private String fileSize; //文件大小，单位byte
        private String fileUid; //文件唯一UID
        /**
         * Kept apart from fileName; nothing here derives the suffix from the name or checks that
         * the two agree.
         */
        private String fileFix; //文件后缀
        private String filePath; //文件路径
        /**
         * The hash algorithm and encoding are not stated here, so compare only against hashes
         * produced the same way.
         */
        private String fileHash; //Hash编码

        /**
         * Unlike the long timestamps in ReceiversResponse, this time is a string, and no format is
         * parsed or checked.
         */
        private String createTime; //创建时间

        public void setCreateTime(String createTime) {
            this.createTime = createTime;
        }

        public void setFileFix(String fileFix) {
            this.fileFix = fileFix;
        }

        public void setFileHash(String fileHash) {
            this.fileHash = fileHash;
        }

        public void setFileName(String fileName) {
            this.fileName = fileName;
        }

        public void setFileOriginalname(String fileOriginalname) {
            this.fileOriginalname = fileOriginalname;
        }

        public void setFilePath(String filePath) {
            this.filePath = filePath;
        }

        public void setFileSize(String fileSize) {
            this.fileSize = fileSize;
        }

        public void setFileUid(String fileUid) {
            this.fileUid = fileUid;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }

        public String getFileOriginalname() {
            return fileOriginalname;
        }

        public String getFileName() {
            return fileName;
        }

        public String getFileSize() {
            return fileSize;
        }

        public String getFileUid() {
            return fileUid;
        }

        public String getFileFix() {
            return fileFix;
        }

        public String getFilePath() {
            return filePath;
        }

        public String getFileHash() {
            return fileHash;
        }

        public String getCreateTime() {
            return createTime;
        }
    }
}
