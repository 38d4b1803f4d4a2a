package com.qihoo.wallet.plugin.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.qihoo.wallet.QihooPayWalletPlugin;
import com.qihoo.wallet.plugin.core.Plugin;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

@SuppressLint("NewApi")
public final class PluginUtils {
    // ABI directory fragments ("/abi/") in order of preference
    private static final List abiPaths = new ArrayList();

    static {
        abiPaths.clear();
        // From Lollipop on, the full SUPPORTED_ABIS list is used in its given order; older
        // releases supply only CPU_ABI and CPU_ABI2, and addAbiPath skips an empty value.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            String[] abis = Build.SUPPORTED_ABIS;

            for (String abi : abis) {
                addAbiPath(abi);
            }
        } else {
            addAbiPath(Build.CPU_ABI);
            addAbiPath(Build.CPU_ABI2);
        }

        // Appended last, so it is the final fallback whatever the device reports; a duplicate
        // entry only repeats a check.
        addAbiPath("armeabi");
    }

    private PluginUtils() {
        // Throwing here blocks instantiation even through reflection.
        throw new AssertionError();
    }

    /**
     * Returns one entry name from candidates, or null, which makes extractSoFile skip that
     * library. A non-empty QihooPayWalletPlugin.sCpuAbi is tried first as a bare substring.
     * Otherwise abiPaths is walked in order, and the first candidate containing the current
     * fragment wins. Example: with abiPaths ["/arm64-v8a/", "/armeabi-v7a/", "/armeabi/"] and
     * candidates {"lib/armeabi/libx.so", "lib/armeabi-v7a/libx.so"}, the result is the armeabi-v7a
     * entry, because the outer loop sets the preference.
     */
    private static String selectAbiPath(Set<String> candidates) {
        String abi = QihooPayWalletPlugin.sCpuAbi;
        if (!TextUtils.isEmpty(abi) && candidates != null && !candidates.isEmpty()) {
            for (String candidate : candidates) {
                if (candidate.contains(abi)) {
                    return candidate;
                }
            }
        }

        if (candidates != null && !candidates.isEmpty() && !abiPaths.isEmpty()) {
            for (Object abiPath : abiPaths) {
                for (String candidate : candidates) {
                    if (candidate.contains((String) abiPath)) {
                        return candidate;
                    }
                }
            }
        }

        return null;
    }

    private static void requireNotEmpty(CharSequence text) {
        if (TextUtils.isEmpty(text)) {
            // No message is attached; getPlugin catches this and returns null.
            throw new RuntimeException();
        }
    }

    private static void addAbiPath(String abi) {
        if (!TextUtils.isEmpty(abi)) {
            abiPaths.add("/" + abi + "/");
        }
    }

    /**
     * Writes one .so per library name into targetDir, choosing the ABI through selectAbiPath.
     * Names with no acceptable ABI are skipped, and existing files are replaced. An IOException
     * ends the run and is rethrown unchecked; libraries written before the failure stay on disk.
     */
    public static void extractSoFile(String apkPath, String targetDir) {
        ZipFile zipFile = null;
        InputStream input = null;
        FileOutputStream output = null;

        try {
            zipFile = new ZipFile(apkPath);
            Enumeration entries = zipFile.entries();
            HashMap soMap = new HashMap();

            while (true) {
                String name;
                HashSet paths;
                while (entries.hasMoreElements()) {
                    ZipEntry entry = (ZipEntry) entries.nextElement();
                    name = entry.getName();
                    // Only regular files under lib/ that end in .so and contain no "../" are
                    // collected, so no other archive content reaches targetDir.
                    if (!name.contains("../") && !entry.isDirectory() && !name.contains("../") && name.startsWith("lib/") && name.endsWith(".so")) {
                        // The key is the substring after the last char 47, or the whole name when
                        // it is absent, since -1 + 1 gives 0. Copies of one library in several ABI
                        // folders share a key, and their full names collect in one set.
                        String key = name.substring(name.lastIndexOf(47) + 1);
                        paths = (HashSet) soMap.get(key);
                        if (paths == null) {
                            paths = new HashSet();
                            soMap.put(key, paths);
                        }

                        paths.add(name);
                    }
                }

                Iterator keys = soMap.keySet().iterator();

                while (keys.hasNext()) {
                    name = (String) keys.next();
                    String selected = selectAbiPath((Set) soMap.get(name));
                    if (selected != null) {
                        File out = new File(targetDir, name);
                        // Deleting first replaces an older copy; if the delete fails,
                        // FileOutputStream still truncates the file.
                        if (out.exists()) {
                            out.delete();
                        }

                        ZipEntry entry = zipFile.getEntry(selected);
                        input = zipFile.getInputStream(entry);
                        // A missing targetDir makes this throw FileNotFoundException, which the
                        // catch rethrows unchecked.
                        output = new FileOutputStream(out);
                        byte[] buffer = new byte[512];

                        while (true) {
                            int read = input.read(buffer);
                            if (read == -1) {
                                break;
                            }

                            output.write(buffer, 0, read);
                        }

                        // Each library's streams are closed before the next one is opened; the
                        // finally block covers a failure midway through a copy.
                        output.flush();
                        output.close();
                        input.close();
                    }
                }
                break;
            }
        } catch (IOException e) {
            // I/O failures stop the extraction and are reported to the caller
            throw new RuntimeException(e);
        } finally {
            CloseUtils.close(input);
            CloseUtils.close(output);
            CloseUtils.close(zipFile);
        }

    }

    /**
     * Returns null when the archive cannot be parsed, when the label, versionName or packageName
     * is empty, when versionCode is not positive, or when no signature is found. Every exception,
     * including those from the checks below, becomes that null.
     */
    public static Plugin getPlugin(Context context, String path) {
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageArchiveInfo(path, 65);
            if (packageInfo == null) {
                return null;
            }

            ApplicationInfo applicationInfo = packageInfo.applicationInfo;
            // Pointing both source paths at the archive lets loadLabel resolve the label from the
            // uninstalled file.
            applicationInfo.sourceDir = path;
            applicationInfo.publicSourceDir = path;
            String name = applicationInfo.loadLabel(packageManager).toString();
            requireNotEmpty(name);
            if (packageInfo.versionCode <= 0) {
                throw new RuntimeException();
            }

            requireNotEmpty(packageInfo.versionName);
            requireNotEmpty(packageInfo.packageName);
            Signature[] signatures = packageInfo.signatures;
            if (signatures == null || signatures.length <= 0) {
                signatures = getPluginSignature(path);
            }

            if (signatures == null) {
                return null;
            }

            if (signatures.length <= 0) {
                return null;
            }

            // Only the first signature is recorded, as its Md5Utils.encode string; any further
            // signers are ignored.
            String signature = Md5Utils.encode(signatures[0].toByteArray());
            Plugin plugin = new Plugin();
            plugin.setName(name);
            plugin.setVersionCode(packageInfo.versionCode);
            plugin.setVersionName(packageInfo.versionName);
            plugin.setPackageName(packageInfo.packageName);
            plugin.setSignature(signature);
            return plugin;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Drives the hidden android.content.pm.PackageParser by reflection: it constructs the parser,
     * calls parsePackage and then collectCertificates, and reads the parsed package's mSignatures
     * field. Any exception gives null, including a class or method missing on the running release,
     * or a null parse result failing at getClass.
     */
    public static Signature[] getPluginSignature(String apkPath) {
        try {
            Class pkgParserCls = Class.forName("android.content.pm.PackageParser");
            Class[] typeArgs = new Class[]{String.class};
            Object[] valueArgs = new Object[]{apkPath};
            Object pkgParser = null;
            // Above KitKat the code uses the no-argument constructor and the two-argument
            // parsePackage; otherwise it uses the path constructor and the four-argument
            // parsePackage with DisplayMetrics, so the two branch pairs must change together.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                pkgParser = pkgParserCls.newInstance();
            } else {
                pkgParser = pkgParserCls.getConstructor(typeArgs).newInstance(valueArgs);
            }

            DisplayMetrics metrics = new DisplayMetrics();
            metrics.setToDefaults();
            Object pkgParserPkg = null;
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                typeArgs = new Class[]{File.class, Integer.TYPE};
                valueArgs = new Object[]{new File(apkPath), Integer.valueOf(64)};
                Method pkgParser_parsePackageMtd = pkgParserCls.getDeclaredMethod("parsePackage", typeArgs);
                pkgParser_parsePackageMtd.setAccessible(true);
                typeArgs = new Class[]{File.class, Integer.TYPE};
                pkgParserPkg = pkgParser_parsePackageMtd.invoke(pkgParser, valueArgs);
            } else {
                typeArgs = new Class[]{File.class, String.class, DisplayMetrics.class, Integer.TYPE};
                valueArgs = new Object[]{new File(apkPath), apkPath, metrics, Integer.valueOf(64)};
                Method pkgParser_parsePackageMtd = pkgParserCls.getDeclaredMethod("parsePackage", typeArgs);
                pkgParser_parsePackageMtd.setAccessible(true);
                pkgParserPkg = pkgParser_parsePackageMtd.invoke(pkgParser, valueArgs);
            }

            typeArgs = new Class[]{pkgParserPkg.getClass(), Integer.TYPE};
            valueArgs = new Object[]{pkgParserPkg, Integer.valueOf(64)};
            Method pkgParser_collectCertificatesMtd = pkgParserCls.getDeclaredMethod("collectCertificates", typeArgs);
            // The signatures are read afterwards from the parsed package's field; this call's
            // return value is not used.
            pkgParser_collectCertificatesMtd.invoke(pkgParser, valueArgs);
            Field packageInfoFld = pkgParserPkg.getClass().getDeclaredField("mSignatures");
            Signature[] info = (Signature[]) packageInfoFld.get(pkgParserPkg);
            return info;
        } catch (Exception e) {
            return null;
        }
    }
}
