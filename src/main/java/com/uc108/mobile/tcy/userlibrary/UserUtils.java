/*
 * Wraps a native library that stores login records and encrypts strings, and exposes device
 * identifiers and storage paths from a shared Identification object. init fills the static state
 * (package name, Facebook flag and the Identification), then creates the storage folder. The path
 * and identifier methods dereference that object, so they need init first. The Ex methods guard
 * the native record calls with the inited flag and return an empty list, null or nothing before
 * init.
 */
package com.uc108.mobile.tcy.userlibrary;

import android.Manifest;
import android.content.Context;
import android.util.Log;

import com.uc108.mobile.mdevicebase.Identification;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

public class UserUtils {

    private static final String TAG = "USER_LIB";
    /**
     * 大小写字母各26个及0-9共10个数字以及加号和斜杠
     */
    private final static char[] legalChars = ("ABCDEFGHIJKLMNOPQRSTUVWXYZ" + "abcdefghijklmnopqrstuvwxyz"
            + "0123456789" + "+/").toCharArray();

    static {
        Log.i(TAG, "BuildConfig @2.1.20190910.0");
        // Runs when the class is first loaded, so the native methods below are bound before any of
        // them is called; if the library is missing, loading this class fails.
        System.loadLibrary("tcyuserlibrary");
    }

    public native static String encryptString(String text);
    public native static void setUserNameAndPassword(String userName, String password, int userId,
                                                     boolean rememberUser, String phoneNum, int facebookUser, boolean guestUser);
    public native static ArrayList<UserInfo> getUserInfoList(boolean guestUser);
    public native static void deleteUser(String userName);
    public native static UserInfo getLastUserInfo(boolean guestUser);

    private static Identification sIdentification;
    private static boolean inited = false;
    /**
     * Read by getDirUsl, so it decides the folder name for the usl files; init sets it once.
     */
    private static boolean useFacebookLogon = true; // 是否使用 facebook 功能
    /**
     * Stays empty until init, and is used only in the folder name when the Facebook flag is off.
     */
    private static String packageName = ""; // 包名

    private static final String DIR_TCY = ".cf";
    private static final String DIR_USL = ".usldir";

    private static final String COMMON_FILE = "szgq_an.usl";
    private static final String FACEBOOK_FILE = "facebook.usl";

    /**
     * Builds savePath/.cf/<usl folder> and creates it, with any missing parents, when absent; the
     * path getters call this first so that folder is present.
     */
    private static void makeTempDir() {
        String path = sIdentification.getSavePath() + "/" + getDirTcy() + "/" + getDirUsl();
        File file = new File(path);
        if (!file.exists()) {
            file.mkdirs();
        }
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the external-storage write permission is looked for among the returned results.
        boolean granted = Identification.checkPermissionResult(Manifest.permission.WRITE_EXTERNAL_STORAGE, permissions, grantResults);
        // found is false whenever permission was denied, because the file checks are then skipped;
        // otherwise it is true if either the common or the Facebook usl file exists under the
        // writable path.
        boolean found = granted && (sIdentification.isFileExist(getPackageUslPath())
                || sIdentification.isFileExist(getPackageUslPath_facebook()));

        sIdentification.onRequestPermissionExternalStorage(granted, found);
        // After a grant, the latest guest record (true) and the latest non-guest record (false)
        // are each read and written back through the native store; a null result skips that save.
        if (granted) {
            UserInfo info;
            info = getLastUserInfoEx(true);
            if (info != null) {
                saveUserInfoEx(info, true);
            }
            info = getLastUserInfoEx(false);
            if (info != null) {
                saveUserInfoEx(info, false);
            }
        }
    }

    public static void init (Context context, boolean useFacebookLogon) {
        // Only the first call takes effect; later calls keep the earlier package name and Facebook
        // flag even if they pass different values.
        if (inited) {
            return;
        }
        inited = true;
        packageName = context.getPackageName();
        // Set before makeTempDir, which reads it through getDirUsl to choose the folder name.
        UserUtils.useFacebookLogon = useFacebookLogon;
        sIdentification = new Identification(context, useFacebookLogon);
        makeTempDir();
    }

    /**
     * 获取新的deviceID
     */
    public static String getNewDeviceID() {
        return sIdentification.getNewDeviceID();
    }

    /**
     * 获取 IMEI
     */
    public static String getImei() {
        return sIdentification.getDeviceId();
    }

    /**
     * 获取SD卡中的IMEI
     */
    public static String getImeiSD() {
        return sIdentification.getHardwareInfoByAccountKeyFile(sIdentification.getAccountKeyFilePath()).deviceID;
    }

    /**
     * 获取内存中的IMEI
     */
    public static String getImeiInside() {
        return sIdentification.getHardwareInfoByAccountKeyFile(sIdentification.getAccountKeyFilePathInside()).deviceID;
    }

    /**
     * 获取 IMSI
     */
    public static String getImsi() {
        return sIdentification.getImsi();
    }

    /**
     * 获取 ICCID
     */
    public static String getSimSerialNumber() {
        return sIdentification.getSimSerialNumber();
    }

    public static String getSystemId() {
        return sIdentification.getAndroidId();
    }

    /**
     * 获取SD卡中的androidID
     */
    public static String getSystemIdSD() {
        return sIdentification.getHardwareInfoByAccountKeyFile(sIdentification.getAccountKeyFilePath()).androidID;
    }

    /**
     * 获取内存中的androidID
     */
    public static String getSystemIdInside() {
        return sIdentification.getHardwareInfoByAccountKeyFile(sIdentification.getAccountKeyFilePathInside()).androidID;
    }

    /**
     * 获取wifi
     */
    public static String getWifi() {
        return sIdentification.getMacAddress();
    }

    /**
     * 获取手机号码
     */
    public static String getLine1Number() {
        return sIdentification.getLine1Number();
    }

    /**
     * 获取大厅统一id
     */
    public static String getHallUniqueID() {
        return sIdentification.getHallUniqueID();
    }

    /**
     * 获取SD卡中的hall unique id
     */
    public static String getHallUniqueIDSD() {
        return sIdentification.getHardwareInfoByAccountKeyFile(sIdentification.getAccountKeyFilePath()).hallUniqueID;
    }

    /**
     * 获取内存中的hall unique id
     */
    public static String getHallUniqueIDInside() {
        return sIdentification.getHardwareInfoByAccountKeyFile(sIdentification.getAccountKeyFilePathInside()).hallUniqueID;
    }

    public static String getHardID() {
        return sIdentification.getHardID();
    }

    /* 获取usl文件夹的名称 */
    private static String getDirUsl() {
        // Example: with the flag off and package com.example.app, this returns ".com.example.app";
        // with the flag on, it returns ".usldir".
        if (useFacebookLogon) {
            return UserUtils.DIR_USL;
        } else {
            return "." + packageName;
        }
    }

    /** 获取公共文件名 */
    private static String getCommonFile() {
        return UserUtils.COMMON_FILE;
    }

    /** 获取facebook公共文件名 */
    private static String getFacebookFile() {
        return UserUtils.FACEBOOK_FILE;
    }

    /** 获取大厅文件夹名 */
    private static String getDirTcy() {
        return UserUtils.DIR_TCY;
    }

    /** 获取公共文件路径 */
    public static String getCommonUslPath() {
        makeTempDir();
        // Gives savePath/.cf/.usldir/szgq_an.usl when the Facebook flag is on; makeTempDir runs
        // first so the folder exists.
        return sIdentification.getSavePath() + "/" + getDirTcy() + "/" + getDirUsl() + "/" + getCommonFile();
    }

    /** 获取 facebook 的 usl 路径 */
    public static String getFacebookUslPath() {
        makeTempDir();
        return sIdentification.getSavePath() + "/" + getDirTcy() + "/" + getDirUsl() + "/" + getFacebookFile();
    }

    /**
     * 获取app下的存储用户信息的文件
     */
    public static String getPackageUslPath() {
        // The file name is appended to the writable path with no separator added.
        return sIdentification.getWritablePath() + getCommonFile();
    }

    /** 获取 facebook 的 usl 路径 */
    public static String getPackageUslPath_facebook() {
        return sIdentification.getWritablePath() + getFacebookFile();
    }

    /**
     * 获取SD卡中存储用户信息的文件
     */
    public static String getAccountKeyFilePathSD() {
        return sIdentification.getAccountKeyFilePath();
    }

    /**
     * 获取内存中存储用户信息的文件
     */
    public static String getAccountKeyFilePathInside() {
        return sIdentification.getAccountKeyFilePathInside();
    }

    /**
     * @Title: getSavePath
     * @Description: 获取存储文件的路径
     */
    public static String getSavePath() {
        return sIdentification.getSavePath();
    }

    /**
     * 追加写入账号信息到 deleteinfo.txt
     */
    public static void saveOldUserInfo(String str) {
        String path = sIdentification.getSavePath() + "/" + getDirTcy() + "/deleteinfo.txt";
        try {
            File file = new File(path);
            FileOutputStream fOut;
            // A new file is created and written from the start; an existing one is opened in
            // append mode, so each call adds str after earlier content, encoded in the platform
            // default charset. Any I/O failure is printed and swallowed.
            if (!file.exists()) {
                file.createNewFile();
                fOut = new FileOutputStream(file);
            } else {
                fOut = new FileOutputStream(file, true);
            }
            try {
                fOut.write(str.getBytes());
            } finally {
                fOut.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 追加写入账号信息到 createinfo.txt
     */
    public static void saveNewUserInfo(String str) {
        // Same create-or-append steps as saveOldUserInfo, aimed at createinfo.txt in the .cf
        // folder.
        String path = sIdentification.getSavePath() + "/" + getDirTcy() + "/createinfo.txt";
        try {
            File file = new File(path);
            FileOutputStream fOut;
            if (!file.exists()) {
                file.createNewFile();
                fOut = new FileOutputStream(file);
            } else {
                fOut = new FileOutputStream(file, true);
            }
            try {
                fOut.write(str.getBytes());
            } finally {
                fOut.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * @Title: getWritablePath
     * @Description: 获取用户可写文件目录存储路径
     */
    public static String getWritablePath() {
        return sIdentification.getWritablePath();
    }

    /**
     * @Title: existsFile
     * @Description: 判断文件是否存在
     */
    public static boolean existsFile(final String filePath) {
        // A null path, a missing file or an exception during the check all give false.
        boolean isExitsFile = false;
        try {
            if (null != filePath) {
                File file = new File(filePath);
                if (file.exists()) {
                    isExitsFile = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isExitsFile;
    }

    public static String getEncryptedUserName(String user) {
        // Name and password go through the same native encryptString, and neither method checks
        // the inited flag.
        return encryptString(user);
    }

    public static String getEncryptedPassword(String pwd) {
        return encryptString(pwd);
    }

    public static ArrayList<UserInfo> getUserInfoListEx () {
        // Before init this returns a new empty list without calling native code; after init, the
        // list is requested with the guest flag true.
        if (!inited) {
            return new ArrayList<UserInfo>();
        }
        return getUserInfoList(true);
    }

    /**
     * Behaves the same as getLastUserInfoEx(true).
     */
    public static UserInfo getLastUserInfoEx () {
        if (!inited) {
            return null;
        }
        return getLastUserInfo(true);
    }

    public static UserInfo getLastUserInfoEx (boolean guest) {
        if (!inited) {
            return null;
        }
        return getLastUserInfo(guest);
    }

    public static void saveUserInfoEx (UserInfo info) {
        if (!inited) {
            return;
        }
        // Behaves the same as saveUserInfoEx(info, true).
        UserUtils.setUserNameAndPassword(info.getName(), info.getPassword(), info.getUserId(), info.getRemember(),
                info.getPhoneNum(), info.getType(), true);
    }

    public static void saveUserInfoEx (UserInfo info, boolean guest) {
        if (!inited) {
            return;
        }
        UserUtils.setUserNameAndPassword(info.getName(), info.getPassword(), info.getUserId(), info.getRemember(),
                info.getPhoneNum(), info.getType(), guest);
    }

    public static void deleteUserEx (String userName) {
        if (!inited) {
            return;
        }
        // Does nothing before init; otherwise the name goes to the native delete unchanged.
        deleteUser(userName);
    }
}
