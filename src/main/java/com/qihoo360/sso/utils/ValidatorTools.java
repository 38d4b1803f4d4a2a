/*
 * Decides whether a binder caller may use the service and keeps a per-package map of
 * AppPermissionInfo records. The map is loaded at construction from a JSON array file under
 * ServiceFileUtils.getPath and written back by saveClientList; with an empty file name neither
 * step touches disk. verifyApp checks the calling identity and the caller's signature asset,
 * stores a denial on failure and otherwise passes the parsed permission to the callback;
 * successful permissions enter the map only through addPermission. callingPermission reads that
 * map: same-uid and own-package calls pass, others need a stored record that is not invalid, and
 * each rejection reports to the callback before throwing SecurityException.
 */
package com.qihoo360.sso.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.RemoteException;
import android.text.TextUtils;

import com.qihoo360.accounts.base.utils.IoStreamUtils;
import com.qihoo360.accounts.base.utils.ServiceFileUtils;
import com.qihoo360.sso.extra.AppPermissionInfo;
import com.qihoo360.sso.extra.SignatureParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ValidatorTools {
    private final String logTag = "SSO.ValidatorTools";
    private Context context;

    /**
     * Keyed by package name; entries come from the file, from addPermission, or from denials
     * stored by verifyApp.
     */
    private final Map<String, AppPermissionInfo> permissions;

    private String fileName;

    public ValidatorTools(Context cxt, String fileName) {
        context = cxt;
        this.fileName = fileName;
        // fileName must be assigned before this call, since loadPermissions builds the file path
        // from it.
        permissions = loadPermissions(context);
    }

    public ValidatorTools(Context cxt) {
        this(cxt, "");
    }

    private final HashMap<String, AppPermissionInfo> loadPermissions(Context context) {
        HashMap<String, AppPermissionInfo> list = new HashMap<String, AppPermissionInfo>();
        // An empty name keeps the map in memory only; a missing file gives an empty map, and I/O
        // or JSON errors are swallowed, leaving whatever entries were parsed so far.
        if (!TextUtils.isEmpty(fileName)) {
            File file = new File(ServiceFileUtils.getPath(context) + "/" + fileName);
            if (!file.exists()) {
                return list;
            }
            FileInputStream fis = null;
            String jsonStr;
            try {
                fis = new FileInputStream(file);
                // The whole file goes into one buffer sized by available() and is decoded with the
                // platform default charset.
                byte[] buff = new byte[fis.available()];
                fis.read(buff);
                jsonStr = new String(buff);
                JSONArray jarray = new JSONArray(jsonStr);
                for (int i = 0; i < jarray.length(); i++) {
                    parsePermission(list, jarray.getJSONObject(i));
                }
            } catch (IOException e) {
            } catch (JSONException e) {
            } finally {
                IoStreamUtils.closeSilently(fis);
            }
        }
        return list;
    }

    private void parsePermission(Map<String, AppPermissionInfo> list, JSONObject json) {
        // optInt and optString turn missing fields into 0 and an empty string; the id is taken
        // from the file, not recomputed from pkg, and type is not stored, so reloaded records
        // report neither invalid nor debug.
        int id = json.optInt("id");
        String pkg = json.optString("pkg");

        int flag = json.optInt("flag");
        int values = json.optInt("values");
        String body = json.optString("body");
        AppPermissionInfo cp = new AppPermissionInfo(id, flag, values, body);
        // For duplicate pkg values the later array element replaces the earlier one.
        list.put(pkg, cp);
    }

    /**
     * Writes every map entry, denials included, as an object with pkg, id, flag, values and body,
     * replacing the file's previous contents.
     */
    public final void saveClientList(Context context) {
        if (!TextUtils.isEmpty(fileName)) {
            Iterator<String> iter = permissions.keySet().iterator();

            JSONArray jar = new JSONArray();
            while (iter.hasNext()) {
                String pkg = iter.next();
                AppPermissionInfo cp = permissions.get(pkg);
                JSONObject json = new JSONObject();
                try {
                    json.put("pkg", pkg);
                    json.put("id", cp.getId());
                    json.put("flag", cp.getFlag());
                    json.put("values", cp.getValues());
                    json.put("body", cp.getBody());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                jar.put(json);
            }

            File f = new File(ServiceFileUtils.getPath(context) + "/" + fileName);
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(f);
                fos.write(jar.toString().getBytes());
                fos.flush();
            } catch (IOException e) {
            } finally {
                IoStreamUtils.closeSilently(fos);
            }
        }
    }

    /**
     * True only when the name exactly equals one of the packages sharing the caller's uid; an
     * empty name or a failed lookup gives false.
     */
    public final boolean isValidCallingPackage(String expectPackageName, PackageManager pm) {
        if (TextUtils.isEmpty(expectPackageName)) {
            return false;
        }

        // packages belonging to the calling uid
        int uid = Binder.getCallingUid();
        String[] packageNames = null;

        try {
            packageNames = pm.getPackagesForUid(uid);
        } catch (Exception e) {
            // pass
        }

        if (packageNames == null || packageNames.length <= 0) {
            return false;
        }

        // check whether the expected package belongs to the calling uid
        for (int i = 0; i < packageNames.length; i++) {
            // The match is exact, like CertUtils.getPublicKeys.
            if (expectPackageName.equals(packageNames[i])) {
                return true;
            }
        }
        return false;
    }

    /**
     * 验证调用方的身份。
     * 
     * <p>验证逻辑如下：</p>
     * <ol>
     * <li>判断是调用方是否就是服务本身进程。如果是的话便不需要验证了。</li>
     * <li>验定传入的包名是否属于调用方。有可能包名是伪造的。</li>
     * <li>判断调用方包名是否就是服务本身。如果是的话便不需要验证了。</li>
     * <li>从签名文件中读取验证信息并校验签名，未通过则记录为非法权限。</li>
     * </ol>
     * 
     * @param context 服务的上下文
     * @param pkg 调用方的包名
     * @param pm Service.getPackageManager()
     * @param cb 验证结果回调
     * @throws RemoteException
     */
    public void verifyApp(Context context, String pkg, PackageManager pm, ResponseDelegate cb) throws RemoteException {
        int uid = Binder.getCallingUid();
        // 判断调用验证进程是否是本身进程，这种情况是服务自己的Activity调用了客户端方法
        if (android.os.Process.myUid() == uid) {
            if (cb != null) {
                cb.onResult(null);
            }
            return;
        }

        // 校验包名是否合法
        if (!isValidCallingPackage(pkg, pm)) {
            if (cb != null) {
                // The same error code pair as a failed signature check, but with no detail string.
                cb.onError(10002, 20008, null);
            }
            return;
        }
        if (context.getPackageName().equals(pkg)) {// 自己给自己发消息，允许的
            if (cb != null) {
                cb.onResult(null);
            }
            return;
        }

        // The asset is read from the caller's package and checked against that package's first key
        // digest.
        SignatureParser sp = new SignatureParser(pkg);
        if (!sp.verify(context)) {
            AppPermissionInfo deny = AppPermissionInfo.createInvalidPermission(pkg);
            // The stored denial makes callingPermission reject this package until addPermission
            // replaces the entry.
            permissions.put(pkg, deny);

            if (cb != null) {
                // debug 提示证书未通过验证，请正确实现证书
                cb.onError(10002, 20008, Integer.toString(20019));
            }
            return;
        }
        if (cb != null) {
            // Nothing is stored on success here; the parsed permission goes only to the callback.
            cb.onVerifyCustome(sp.getAppPermissionInfo());
        }
    }

    /*
     * 加入一个包名的权限到权限列表
     */
    public void addPermission(String pkg, AppPermissionInfo ap) {
        permissions.put(pkg, ap);
    }

    /*
     * 根据包名取得该包已授权的权限
     */
    public AppPermissionInfo getPermission(String pkg) {
        return permissions.get(pkg);
    }

    /**
     * 检查调用方的权限。
     * 
     * <p>检查逻辑如下：</p>
     * <ol>
     * <li>判断是调用方是否就是服务本身进程。如果是的话便不需要检查了。</li>
     * <li>验定传入的包名是否属于调用方。有可能包名是伪造的，不合法则抛出SecurityException。</li>
     * <li>判断调用方包名是否就是服务本身。如果是的话便不需要检查了。</li>
     * <li>查找调用方已授权的权限，没有授权纪录或权限非法则抛出SecurityException。</li>
     * </ol>
     * 
     * @param context 服务的上下文
     * @param pkg 调用方的包名
     * @param pm Service.getPackageManager()
     * @param cb 验证结果回调
     * @throws RemoteException
     */
    public final boolean callingPermission(Context context, String pkg, PackageManager pm,
            ResponseDelegate cb) throws RemoteException {
        int uid = Binder.getCallingUid();
        // 判断调用验证进程是否是本身进程，这种情况是服务自己的Activity调用了客户端方法
        if (android.os.Process.myUid() == uid) {
            return true;
        }

        // 校验包名是否合法
        if (!isValidCallingPackage(pkg, pm)) {
            if (cb != null) {
                cb.onError(10002, 20008, null);
            }
            throw new SecurityException("Invalid package.");
        }
        if (context.getPackageName().equals(pkg)) {// 自己给自己发消息，允许的
            return true;
        }

        // The lookup uses the package name just confirmed to belong to the caller, so a record
        // stored for another app cannot be borrowed.
        AppPermissionInfo perm = permissions.get(pkg);
        if (perm == null) {
            if (cb != null) {
                cb.onError(10002, 20007, null);
            }
            throw new SecurityException("Need auth client.");
        }

        // Only records made by createInvalidPermission carry this type; denials reloaded from the
        // file do not.
        if (perm.isInvalidPermission()) {
            // 已经有明确的拒绝返回结果，这个拒绝过的包名，当前状态下还是继续拒绝
            if (cb != null) {
                cb.onError(10002, 20007, null);
            }
            throw new SecurityException("Permission Deny: Invalid client app");
        }

        if (cb != null) {
            // The stored record goes to the callback so the caller can check its flags for the
            // requested operation.
            cb.onVerifyCustome(perm);
        }
        return true;
    }
}
