package com.syvodor.aitraffic.update;

/**
 * What is known of a new version of the app: its product, version, publish time, size, digest,
 * description and address, the size of its patch, and whether it is downloaded already.
 */
public class UpdatePackageInfo {

    private String productId = "";
    private String versionName = "";
    private String mtime = "";
    private String size = "";
    private String md5 = "";
    private String desc = "";
    private String downloadUrl = "";
    private long patchSize;
    private boolean downloaded;

    public void setPackageInfo(String productId, String versionName, String mtime, String size,
                               String md5, String desc, String downloadUrl) {
        this.productId = productId;
        this.versionName = versionName;
        this.mtime = mtime;
        this.size = size;
        this.md5 = md5;
        this.desc = desc;
        this.downloadUrl = downloadUrl;
    }

    /** Bytes of the patch from the installed version; 0 when there is none or the text isn't a number. */
    public long getPatchSize() {
        return patchSize;
    }

    public void setPatchSize(String patchSize) {
        try {
            this.patchSize = patchSize == null ? 0 : Long.parseLong(patchSize.trim());
        } catch (NumberFormatException e) {
            this.patchSize = 0;
        }
    }

    public boolean isDownloaded() {
        return downloaded;
    }

    public void setDownloaded(boolean downloaded) {
        this.downloaded = downloaded;
    }

    public String getMtime() {
        return mtime;
    }

    /** The size in bytes, as text. */
    public String getSize() {
        return size;
    }

    public String getVersionName() {
        return versionName;
    }

    @Override
    public String toString() {
        return "UpdatePackageInfo{product=" + productId + ", version=" + versionName + ", mtime=" + mtime
                + ", size=" + size + ", patch=" + patchSize + ", md5=" + md5 + ", url=" + downloadUrl
                + ", downloaded=" + downloaded + ", desc=" + desc + "}";
    }
}
