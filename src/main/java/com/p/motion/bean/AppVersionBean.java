/*
 * Version-check reply: a code and message, plus a DataDTO saying whether an update is needed and
 * whether it is forced, and giving the new version's number, name, title, text and download link.
 * The fields have no setters and no initial values, so any field not filled reads 0, false or
 * null.
 */
package com.p.motion.bean;

/**
 * Java bean: callers read DataDTO.isForce both as a property and as isForce().
 */
public class AppVersionBean {
    private int code;
    private String msg;
    private DataDTO data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public DataDTO getData() {
        return data;
    }

    public static class DataDTO {
        private boolean needUpdate;
        private boolean isForce;
        private int versionCode;
        private String versionName;
        private String title;
        private String content;
        private String downloadUrl;

        /**
         * needUpdate() has no get or is prefix, so Kotlin sees it only as a method, not as a
         * property.
         */
        public boolean needUpdate() {
            return needUpdate;
        }

        public boolean isForce() {
            return isForce;
        }

        public int getVersionCode() {
            return versionCode;
        }

        public String getVersionName() {
            return versionName;
        }

        public String getTitle() {
            return title;
        }

        public String getContent() {
            return content;
        }

        public String getDownloadUrl() {
            return downloadUrl;
        }
    }
}
