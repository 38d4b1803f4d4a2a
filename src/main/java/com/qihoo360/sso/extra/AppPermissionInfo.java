/*
 * Holds one client app's permission record: a bit mask of flags, an int values and a body string,
 * plus a type marker that separates ordinary, invalid, debug and device-info-only records. The
 * static factories build the special kinds keyed by the package name's hash code and return null
 * for a null package. Callers test single bits through the has*Permission methods. The type is set
 * only by the factories, so records built with the constructor have type 0 and report neither
 * invalid nor debug.
 */
package com.qihoo360.sso.extra;

public class AppPermissionInfo {
    /**
     * Each flag is a single power of two so flags can be OR-ed into one mask; for example SERVER |
     * READABLE gives 5.
     */
    public static final int PERMISSION_SERVER = 1;
    public static final int PERMISSION_CLIENT = 2;
    public static final int PERMISSION_READABLE = 4;
    public static final int PERMISSION_WRITEABLE = 8;
    public static final int PERMISSION_DEVICE_INFO = 16;

    private final int id;
    private final int flag;
    private final int values;
    private final String body;

    /**
     * 0 for constructor-built records, 1 invalid, 2 debug, 3 device-info-only; only 1 and 2 can be
     * queried.
     */
    private int type = 0;

    public AppPermissionInfo(int id, int flag, int values, String body) {
        super();
        this.id = id;
        this.flag = flag;
        this.values = values;
        this.body = body;
    }

    /**
     * 创建一个Debug模式下的访问权限，该权限拥有服务端、客户端、读、写权限。
     * 
     * @param pkg
     *            客户端的Package
     * @return 如果参数非法，则返回null。否则返回有效的权限。
     */
    public static AppPermissionInfo createDebugPermission( String pkg ) {
        if (pkg == null) {
            return null;
        }

        // The debug mask is 1|2|4|8 = 15, so the device-info bit 16 stays clear, values is 0 and
        // body is empty.
        AppPermissionInfo cp = new AppPermissionInfo(pkg.hashCode(), PERMISSION_SERVER | PERMISSION_CLIENT | PERMISSION_READABLE
                | PERMISSION_WRITEABLE, 0, "");
        cp.type = 2;

        return cp;
    }

    /**
     * 创建一个只有获取设备信息权限的应用权限。
     * 
     * @param pkg
     *            客户端的Package
     * @return 如果参数非法，则返回null。否则返回有效的权限。
     */
    public static AppPermissionInfo createOnlyDeviceInfoPermission( String pkg, int values, String body ) {
        if (pkg == null) {
            return null;
        }

        // Only bit 16 is set, so every has*Permission check returns false while values and body
        // carry the caller's data.
        AppPermissionInfo cp = new AppPermissionInfo(pkg.hashCode(), PERMISSION_DEVICE_INFO, values, body);

        cp.type = 3;
        return cp;
    }

    /**
     * 创建一个非法的访问权限。
     * 
     * @param pkg
     *            客户端的Package
     * @return 如果参数非法，则返回null。否则返回非法的权限。
     */
    public static AppPermissionInfo createInvalidPermission( String pkg ) {
        if (pkg == null) {
            return null;
        }

        // A zero mask makes every has*Permission check false; isInvalidPermission relies on type
        // instead.
        AppPermissionInfo cp = new AppPermissionInfo(pkg.hashCode(), 0, 0, "");
        cp.type = 1;
        return cp;
    }

    public int getId() {
        return id;
    }

    public int getFlag() {
        return flag;
    }

    public int getValues() {
        return values;
    }

    public String getBody() {
        return body;
    }

    public boolean hasServerPermission() {
        return ( flag & PERMISSION_SERVER ) != 0;
    }

    public boolean hasClientPermission() {
        return ( flag & PERMISSION_CLIENT ) != 0;
    }

    public boolean hasReadPermission() {
        return ( flag & PERMISSION_READABLE ) != 0;
    }

    public boolean hasWritePermission() {
        return ( flag & PERMISSION_WRITEABLE ) != 0;
    }

    public boolean isInvalidPermission() {
        return type == 1;
    }

    public boolean isDebugPermission() {
        return type == 2;
    }

    /**
     * Static form for a raw mask: flag 6 gives false, 5 gives true.
     */
    public static final boolean hasServerPermission( int flag ) {
        return ( flag & PERMISSION_SERVER ) != 0;
    }
}
