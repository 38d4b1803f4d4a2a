/*
 * Value holder for one package's service version, required version and first install, modify and
 * create times, identified by package name alone.
 */
package com.qihoo360.sso;

public class QihooServiceDescription {
    public final String packageName;
    public final int svcVersion;
    public final int requiredVersion;
    public final long firstInstallTime;
    public final long firstModifyTime;
    public final long firstCreateTime;
    public int mPermissions;

    /**
     * A null package name is rejected because hashCode and equals dereference it.
     */
    public QihooServiceDescription(String pkg, int svc, int required, long install, long modify, long create)
    {
        if (pkg == null) {
            throw new IllegalArgumentException("packageName cannot be null");
        }
        packageName = pkg;
        svcVersion = svc;
        requiredVersion = required;
        firstInstallTime = install;
        firstModifyTime = modify;
        firstCreateTime = create;
    }

    /**
     * Equality and hash use only packageName. Two descriptions of one package with different
     * versions or times are therefore equal, and a hash set keeps one per package. mPermissions is
     * ignored here and in toString.
     */
    public int hashCode() {
        return this.packageName.hashCode();
    }

    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof QihooServiceDescription)) {
            return false;
        }
        QihooServiceDescription other = (QihooServiceDescription) o;
        return this.packageName.equals(other.packageName);
    }

    public String toString() {
        return "Desc {packageName=" + packageName + ", ver=" + svcVersion + ", required=" + requiredVersion +
                ", install=" + firstInstallTime + ", modify=" + firstModifyTime + ", created=" + firstCreateTime  + "}";
    }
}
