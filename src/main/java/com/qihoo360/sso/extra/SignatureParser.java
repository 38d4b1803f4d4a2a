/*
 * Reads a signature asset shipped inside another installed package and checks it against that
 * package's signing key. verify loads the asset, builds a source string from the header fields
 * read plus the first public-key digest, digests it and hands digest and stored signature bytes to
 * RSAUtil.decryptByPublicKey with a fixed public key. Loading also builds an AppPermissionInfo
 * from the file's flag, values and body, which callers fetch with getAppPermissionInfo after a
 * successful verify. verifyDebugCert uses a fixed string in place of the key digest, and
 * continueVerifyDebugCert repeats that check on fields already loaded.
 */
package com.qihoo360.sso.extra;

import android.content.Context;
import android.content.pm.PackageManager;

import com.qihoo360.accounts.base.utils.RSAUtil;
import com.qihoo360.sso.utils.CertUtils;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;

public class SignatureParser {
    private int version;
    /**
     * 权限标识
     */
    private int flag;
    /**
     * 设备信息权限值
     */
    private int values;

    private String body;

    private byte[] sigData;

    private final String packageName;

    private AppPermissionInfo appPermissionInfo;

    public SignatureParser(String packageName) {
        super();
        this.packageName = packageName;
    }

    @SuppressWarnings("deprecation")
    public boolean verify(Context context) {
        try {
            String[] pubs = CertUtils.getPublicKeys(context, packageName);
            
            // No signing keys, or a lookup failure that CertUtils turns into null, ends
            // verification before the asset is opened.
            if (pubs == null || pubs.length <= 0) {
                return false;
            }

            // CONTEXT_IGNORE_SECURITY lets this process read the other package's assets;
            // try-with-resources closes the stream even when parsing throws.
            try (InputStream is = context.createPackageContext(packageName, Context.CONTEXT_IGNORE_SECURITY)
                    .getResources().getAssets().open("qihoo360account.sig")) {

                loadSignatureFile(is);
            }

            // Only the first key digest goes into the source, so a package with several signers is
            // checked against pubs[0] alone.
            byte[] md5Bytes = RSAUtil.MdigestSHA( getSource(pubs[0]) );

            boolean verify = RSAUtil.decryptByPublicKey( RSAUtil.PUBLIC_KEY_IN_BYTES, md5Bytes , this.getSigData());

            return verify;

        } catch (PackageManager.NameNotFoundException | IOException | InvalidKeyException | NoSuchAlgorithmException
                | InvalidKeySpecException | SignatureException e) {
            return false;
        }
    }

    @SuppressWarnings("deprecation")
    public boolean verifyDebugCert(Context context) {
        try {
            try (InputStream is = context.createPackageContext(packageName, Context.CONTEXT_IGNORE_SECURITY)
                    .getResources().getAssets().open("qihoo360account.sig")) {
                loadSignatureFile(is);
            }

            byte[] md5Bytes = RSAUtil.MdigestSHA( getSource("55AA55AADEBUGCERTIFICATEAA55AA55") );

            boolean verify = RSAUtil.decryptByPublicKey( RSAUtil.PUBLIC_KEY_IN_BYTES, md5Bytes , this.getSigData());

            return verify;

        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Relies on version, flag, values, body and sigData left by an earlier load on this same
     * instance.
     */
    public boolean continueVerifyDebugCert() {
        try {
            byte[] md5Bytes = RSAUtil.MdigestSHA( getSource("55AA55AADEBUGCERTIFICATEAA55AA55") );

            boolean verify = RSAUtil.decryptByPublicKey( RSAUtil.PUBLIC_KEY_IN_BYTES, md5Bytes , this.getSigData());

            return verify;

        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Layout as DataInputStream reads it, big-endian: int version, int flag, int values, body in
     * modified UTF-8 with a two-byte length prefix, int length, then that many signature bytes.
     */
    private void loadSignatureFile(InputStream is) throws IOException {
        DataInputStream dis = new DataInputStream(is);

        version = dis.readInt();
        flag = dis.readInt();
        values = dis.readInt();
        body = dis.readUTF();
        final int dataSize = dis.readInt();
        // A negative length, or one above the bytes available right now, is rejected before the
        // array is allocated.
        if (dataSize < 0 || dataSize > dis.available()) {
            throw new IOException("Invalid signature data size: " + dataSize);
        }

        sigData = new byte[dataSize];
        dis.readFully(sigData);

        // The id is the package name's hash, the same key the AppPermissionInfo factories use.
        appPermissionInfo = new AppPermissionInfo(packageName.hashCode(), flag, values, body);
    }

    public String getSource( String key ) {
        // Fields are joined as decimal text with no separators: version 1, flag 12, values 0, body
        // "x" and key "AB" give "1120xAB".
        return new StringBuffer().append(version).append(flag).append(values).append(body).append(key).toString();
    }

    public byte[] getSigData() {
        return sigData;
    }

    public AppPermissionInfo getAppPermissionInfo() {
        return appPermissionInfo;
    }
}
