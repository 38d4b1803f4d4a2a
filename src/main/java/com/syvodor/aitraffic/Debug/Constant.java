/*
 * Holds app-wide server hosts, the update product ID and debug or test switches as mutable static
 * fields whose defaults can be overridden by an XML file on external storage. Loading the class
 * creates the single instance, and its constructor runs init(). init first checks the manifest
 * meta-data flag config_enable. Only when that flag equals 1 does it parse the file and copy the
 * text of each recognised child element into the field of the same name. Other code reads the
 * fields directly, so the values it sees depend on init having run first.
 */
package com.syvodor.aitraffic.Debug;

import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Environment;

import com.syvodor.aitraffic.AtApplication;
import com.syvodor.aitraffic.util.Log;
import com.syvodor.aitraffic.util.SysUtil;
import com.syvodor.qdas.QHStatAgentHelper;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class Constant {
    //进行服务器切换使用
    public static String SHARE_SERVER_HOST =
    "api.aitraffic.example";
    public static String REPORT_SERVER_HOST = "api.aitraffic.example";
    public static String SHARE_H5_SERVER_HOST = "wap.aitraffic.example";
    /**
     * Copies the value SHARE_SERVER_HOST has when the class loads, so a later config override of
     * SHARE_SERVER_HOST does not change it; the file therefore has its own UPDATA_SERVER_HOST
     * element.
     */
    public static String UPDATA_SERVER_HOST = SHARE_SERVER_HOST;

    //进行服务器切换使用，升级服务的产品ID
    public static int UPDATA_PRODUCT_ID = 2016165825;

    /**
     * 版本升级的设定
     */
    public static String APP_VERSION;

    // 摄像头固件的版本
    public static String CAMERA_FIRMWARE_VERSION;

    // 分享图片的系统时间
    public static String SHARE_PHOTO_SYSTEM_TIME;

    // 禁止分享上传图片
    public static boolean DISABLE_CAMERA_TAKE_PHOTO;

    // 手机型号
    public static String PHONE_MODEL;

    // DEBUG模式开关
    public static String DEBUG_MODE;

    //push消息服务器地址
    public static String PUSH_SERVER_URL = "https://push.aitraffic.example/list/get";

    //签到系统测试所用到的配置文件
    public static boolean IS_SIGNED_IN_TODAY = true;
    public static String SIGNED_IN_DAYS;
    public static boolean IS_FIRST_RUN;

    /**
     * Private, so the only instance is the one built when the class loads, and building it is what
     * triggers init().
     */
    private Constant() {
        init();
    }

    /**
     * Public, so it can run again; fields keep the last values read, and IS_SIGNED_IN_TODAY and
     * IS_FIRST_RUN only ever move one way, to false and to true respectively.
     */
    public static void init() {
        Application app=AtApplication.getApp();

        try{
            // Reads an integer manifest meta-data entry; any value other than 1, or a missing
            // entry that Bundle.getInt reads as 0, leaves every default untouched.
            boolean enable = app.getPackageManager()
                    .getApplicationInfo(
                            app.getPackageName(),
                            PackageManager.GET_META_DATA).metaData
                    .getInt("config_enable") == 1;
            if(!enable){
                return;
            }
            // The file sits in a fixed aitraffic folder at the root of external storage; if it is
            // missing, the result is an IOException that is only logged.
            String path= android.os.Environment.getExternalStorageDirectory().getPath()+"/aitraffic/config.xml";
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // 配置文件位于外部存储，不展开实体引用
            factory.setExpandEntityReferences(false);
            try {
                DocumentBuilder builder = factory.newDocumentBuilder();
                Document document = builder.parse(new File(path));
                Element rootElemetn = document.getDocumentElement();
                NodeList list = rootElemetn.getChildNodes();
                // Walks every child node, including whitespace text nodes, which are named #text,
                // match no case and are skipped.
                for (int i = 0; i < list.getLength(); i++) {
                    Node node = list.item(i);
                    switch (node.getNodeName()) {
                        // Each case reads the element's first child as its text; an element with
                        // no text has no child, so the NullPointerException ends the whole loop,
                        // keeping the values already set and skipping all later elements.
                        case "SHARE_SERVER_HOST":
                            SHARE_SERVER_HOST = node.getFirstChild().getNodeValue();
                            break;
                        case "UPDATA_SERVER_HOST":
                            UPDATA_SERVER_HOST = node.getFirstChild().getNodeValue();
                            break;
                        case "UPDATA_PRODUCT_ID":
                            try {
                                // A non-numeric ID is logged and the previous value kept, and
                                // unlike most other failures here the loop goes on to the next
                                // element.
                                UPDATA_PRODUCT_ID = Integer.parseInt(node.getFirstChild().getNodeValue());
                            } catch (NumberFormatException e) {
                                Log.i("Constant", "parse config error ", e);
                            }
                            break;
                        case "APP_VERSION":
                            APP_VERSION = node.getFirstChild().getNodeValue();
                            break;
                        case "CAMERA_FIRMWARE_VERSION":
                            CAMERA_FIRMWARE_VERSION = node.getFirstChild().getNodeValue();
                            break;
                        case "SHARE_PHOTO_SYSTEM_TIME":
                            SHARE_PHOTO_SYSTEM_TIME = node.getFirstChild().getNodeValue();
                            break;
                        case "DISABLE_CAMERA_TAKE_PHOTO":
                            // parseBoolean gives true only for "true" in any letter case, so any
                            // other text turns the flag off.
                            DISABLE_CAMERA_TAKE_PHOTO = Boolean.parseBoolean(node.getFirstChild().getNodeValue());
                            break;
                        case "SHARE_H5_SERVER_HOST":
                            SHARE_H5_SERVER_HOST = node.getFirstChild().getNodeValue();
                            break;
                        case "PHONE_MODEL":
                            PHONE_MODEL = node.getFirstChild().getNodeValue();
                            if (PHONE_MODEL != null && !PHONE_MODEL.isEmpty()) {
                                // The model is URL-encoded as UTF-8 before SysUtil gets it, e.g. a
                                // space becomes "+"; an UnsupportedEncodingException is an
                                // IOException and lands in the handler below.
                                SysUtil.setModel(URLEncoder.encode(PHONE_MODEL, "UTF-8"));
                            }
                            break;
                        case "DEBUG_MODE":
                            DEBUG_MODE = node.getFirstChild().getNodeValue();
                            // Debug mode is only ever switched on here; any other text is just
                            // stored in DEBUG_MODE.
                            if (DEBUG_MODE != null && DEBUG_MODE.compareToIgnoreCase("true") == 0) {
                                QHStatAgentHelper.setDebugMode(AtApplication.getApp(), true);
                            }
                            break;

                        case "PUSH_SERVER_URL":
                            PUSH_SERVER_URL = node.getFirstChild().getNodeValue();
                            break;
                        case "IS_SIGNED_IN_TODAY":
                            String strIsSignedIn_Today = node.getFirstChild().getNodeValue();
                            if (strIsSignedIn_Today != null && strIsSignedIn_Today.compareToIgnoreCase("false") == 0) {
                                IS_SIGNED_IN_TODAY = false;
                            }
                            break;
                        case "SIGNED_IN_DAYS":
                            SIGNED_IN_DAYS = node.getFirstChild().getNodeValue();
                            break;
                        case "IS_FIRST_RUN":
                            String strFirst = node.getFirstChild().getNodeValue();
                            if (strFirst != null && strFirst.compareToIgnoreCase("true") == 0) {
                                IS_FIRST_RUN = true;
                            }
                            break;
                        case "REPORT_SERVER_HOST":
                            REPORT_SERVER_HOST = node.getFirstChild().getNodeValue();
                            break;
                    }
                }
            } catch (ParserConfigurationException e) {
                Log.i("Constant", "parse config error ", e);
            } catch (IOException e) {
                Log.i("Constant", "parse config error ", e);
            } catch (SAXException e) {
                Log.i("Constant", "parse config error ", e);
            } catch (NullPointerException e) {
                Log.i("Constant", "parse config error ", e);
            }

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Declared after every default because static initialisers run in textual order; placed above
     * them, the values set by init would be overwritten by the defaults.
     */
    private static final Constant instance = new Constant();

}
