/*
 * Holds one download's source and destination paths, its kind code, its progress out of 100 and
 * its cancel flag. DownloadThread reads progress and the cancel flag through FtpTransferManager.
 */
package com.raltetix.rs.ftp;

public class DownloadTask {

    String sourcePath;
    String destPath;
    int kind;
    int progress = 0;
    boolean cancelled = false;

    public DownloadTask(String sourcePath, String destPath, int kind) {
        this.sourcePath = sourcePath;
        this.destPath = destPath;
        this.kind = kind;
    }
}
