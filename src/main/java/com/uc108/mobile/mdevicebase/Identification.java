/*
 * Gives the device a set of identifiers that persist across runs by storing them in an encrypted
 * account key file kept in two copies: one in the app's files directory and one under a folder on
 * external or removable storage. The constructor and the permission callback keep the two copies
 * in step, create the file from live hardware values when neither copy exists, and then load the
 * inside copy into static fields. Those static fields are shared by every instance. The getters
 * either return those fields directly or pad them or MD5-hash them into derived IDs.
 */
package com.uc108.mobile.mdevicebase;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.uc108.mobile.mdevicebase.struct.HardwareInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.net.NetworkInterface;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class Identification {
    /**
     * Passed to AESUtils.getRawKey together with s_Salt, so the same value is needed both to
     * encrypt and to decrypt every account key file.
     */
    private static String s_saftyCode = "REPLACE_WITH_SAFETY_CODE";
    private static String s_AccountKeyFolder = ".cf/.adder";
    private static String s_AccountKeyFileName = "sysconfig.akf";

    /**
     * Shared salt. readFile(path, true) sets it from the first 32 bytes of a file, and encrypt
     * creates it only while it is still null. A rewrite therefore reuses the salt of the last file
     * that was read.
     */
    private static byte[] s_Salt;
    private static String s_AndroidID;
    private static String s_MacAddress;
    private static String s_DeviceID;
    private static String s_HallUniqueID;
    /**
     * Starts empty and is filled by generateHardwareInfo or initHardIDInfo. getNewDeviceID returns
     * it as it stands.
     */
    private static String newDeviceID = "";
    /**
     * Set once by the first constructor call. getSavePath reads it to decide between the external
     * storage root and the mount-list or internal fallback.
     */
    private static boolean mExternalStorageWriteable;

    private Context m_Context = null;
    private String DefaultHardID = "0000000000000000000000000000000";

    /**
     * Static, so each constructor call changes the folder that every instance uses in
     * getAccountKeyFolder.
     */
    private static boolean useFacebookLogon = true;
    private static String GAME_ENTRY = "dallalia";

    /**
     * Stores the context and overwrites the shared logon flag before anything else runs, because
     * the outside file path depends on that flag.
     */
    public Identification(Context context, boolean useFBLogon){
        m_Context = context;
        useFacebookLogon = useFBLogon;

        // The statics are shared, so only the first instance, when s_MacAddress is still unset,
        // touches the files. Later instances reuse the loaded values.
        if (s_MacAddress == null) {
            mExternalStorageWriteable = checkExternalStorage(m_Context);
            //check the account key file, if it not exits, create
            prepareHardwareIDInfoFiles();

            initHardIDInfo();
        }
    }

    /**
     * Thin wrapper that returns the androidx permission state, either PERMISSION_GRANTED or
     * PERMISSION_DENIED.
     */
    public static int checkSelfPermission(Context context, String permission) {
        int permissionState = ContextCompat.checkSelfPermission(context, permission);
        return permissionState;
    }

    public static void requestPermissions(Activity activity, String[] permissions, int requestCode){
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

    /**
     * permissions and grantResults are parallel arrays from a permission callback. Only the first
     * entry that matches decides the result. If the permission is absent or not granted, the
     * result is false.
     */
    public static boolean checkPermissionResult(String permission, String[] permissions, int[] grantResults){
        boolean granted = false;
        int length = permissions.length;
        for(int i = 0; i < length; ++i) {
            String perm = permissions[i];
            if(perm.equals(permission)) {
                if(grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    granted = true;
                }
                break;
            }
        }

        return granted;
    }

    /**
     * Treats storage as writable only when its state is exactly MEDIA_MOUNTED. A read-only mount
     * counts as not writable.
     */
    public static boolean checkExternalStorage(Context context){
        boolean mExternalStorageWriteable = false;
        String state = Environment.getExternalStorageState();

        if (Environment.MEDIA_MOUNTED.equals(state)) {
            mExternalStorageWriteable = true;
        } else {
            mExternalStorageWriteable = false;
        }

        return mExternalStorageWriteable;
    }

    /**
     * When storage access is granted, the write flag picks which copy wins. With write, the inside
     * copy overwrites the outside one. With read, the outside copy overwrites the inside one. When
     * access is denied, only the inside file is ensured. In every case the IDs are reloaded
     * afterwards.
     */
    public void onRequestPermissionExternalStorage(boolean success, boolean write) {
        if(success) {
            if(write) {
                //write first
                if (isFileExist(getAccountKeyFilePathInside())) {
                    makeAccountKeyDir();
                    copyFile(getAccountKeyFilePathInside(), getAccountKeyFilePath());
                } else if (isFileExist(getAccountKeyFilePath())) {
                    copyFile(getAccountKeyFilePath(), getAccountKeyFilePathInside());
                }
            } else {
                //read first
                if (isFileExist(getAccountKeyFilePath())) {
                    copyFile(getAccountKeyFilePath(), getAccountKeyFilePathInside());
                } else if (isFileExist(getAccountKeyFilePathInside())) {
                    makeAccountKeyDir();
                    copyFile(getAccountKeyFilePathInside(), getAccountKeyFilePath());
                }
            }
        } else {
            if (!isFileExist(getAccountKeyFilePathInside())) {
                createAccountKeyFileByHardware(this.generateHardwareInfo());
            }
        }

        initHardIDInfo();
    }

    /**
     * JSON keys of the account key file. Keys a to d must be present when the file is parsed,
     * while key e may be missing.
     */
    private static String ACCOUNTKEY_KEY_MACADDRESS   = "plugin_a";
    private static String ACCOUNTKEY_KEY_DEVICEID     = "plugin_b";
    private static String ACCOUNTKEY_KEY_ANDROIDID    = "plugin_c";
    private static String ACCOUNTKEY_KEY_HALLUNIQUE = "plugin_d";
    private static String ACCOUNTKEY_KEY_NEWDEVICEID = "plugin_e";


    //Gerneral check for the account key file
    private void prepareHardwareIDInfoFiles(){
        // If the outside file exists, it seeds a missing inside file. Otherwise the inside file is
        // created if needed and then copied out. makeAccountKeyDir runs first so that the outside
        // target folder exists.
        if (isFileExist(getAccountKeyFilePath())) {
            if (!isFileExist(getAccountKeyFilePathInside())) {
                copyFile(getAccountKeyFilePath(), getAccountKeyFilePathInside());
            }
        } else {
            if (!isFileExist(getAccountKeyFilePathInside())) {
                createAccountKeyFileByHardware(this.generateHardwareInfo());
            }

            makeAccountKeyDir();
            copyFile(getAccountKeyFilePathInside(), getAccountKeyFilePath());
        }
    }

    /**
     * Builds a fresh record from live device data.
     */
    private HardwareInfo generateHardwareInfo() {
        // s_AndroidID must be set before the MAC and device ID lookups, because both fall back to
        // getAndroidId(), which returns this static.
        s_AndroidID = getAndroidIdInternal();
        newDeviceID = getNewDeviceIDInternal();

        HardwareInfo i;
        i = new HardwareInfo();
        i.androidID = s_AndroidID;
        i.macAddress = getMacAddressInternal();
        i.deviceID = getDeviceIdInternal();
        i.hallUniqueID = getHallUniqueIDInternal();
        i.newDeviceID = newDeviceID;

        Log.i("HardwareInfo", String.format("generateHardwareInfo, androidID: %s macAddress: %s", i.androidID, i.macAddress));
        Log.i("HardwareInfo", String.format("generateHardwareInfo, newDeviceID: %s", i.newDeviceID));

        return i;
    }

    /**
     * Serializes the record under the plugin keys and hands it to produceKeyFile. A JSON error is
     * only printed, and no file is written in that case.
     */
    private void createAccountKeyFileByHardware(HardwareInfo i) {
        try {
            JSONObject ac = new JSONObject();
            ac.put(ACCOUNTKEY_KEY_MACADDRESS, i.macAddress);
            ac.put(ACCOUNTKEY_KEY_DEVICEID, i.deviceID);
            ac.put(ACCOUNTKEY_KEY_ANDROIDID, i.androidID);
            ac.put(ACCOUNTKEY_KEY_HALLUNIQUE, i.hallUniqueID);
            ac.put(ACCOUNTKEY_KEY_NEWDEVICEID, i.newDeviceID);

            produceKeyFile(ac.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Null content writes nothing. Otherwise the encrypted text goes to both file locations
     * through writeFile.
     */
    private void produceKeyFile(String content) {
        if(content != null) {
            String aes = encrypt(content);

            writeFile(aes, needEncrypt);
        }
    }

    /**
     * Returns a HardwareInfo subclass whose instance initializer fills its fields from the file at
     * path. If that file fails, the other copy is tried and copied over the failed one.
     */
    public HardwareInfo getHardwareInfoByAccountKeyFile(String path) {
        return new HardwareInfo() {
            {
                init();
            }
            // Ensures at least one copy exists before the fallback. The fields end up holding the
            // values of whichever init_ call last assigned them.
            void init() {
                if (!init_(path)) {
                    String filePath1 = getAccountKeyFilePath();
                    String filePath2 = getAccountKeyFilePathInside();
                    // Neither location has a file. The record is rebuilt from hardware and written
                    // to both.
                    if (!isFileExist(filePath1) && !isFileExist(filePath2)) {
                        //small possibility
                        createAccountKeyFileByHardware(generateHardwareInfo());
                    }

                    //copy invalid file
                    if (filePath1.equals(path)) {
                        // The bad file at path was deleted by init_, so a successful read of the
                        // other copy is copied back over it.
                        if (init_(filePath2)) {  //sync to inside file
                            copyFile(filePath2, path);
                        }
                    } else if (filePath2.equals(path)) {
                        if (init_(filePath1)) { //sync to outside file
                            copyFile(filePath1, path);
                        }
                    }
                }
            }

            // Returns true only when the file decrypts to JSON that contains keys a to d. readFile
            // must run before dencrypt, because it loads the salt that dencrypt uses.
            boolean init_(String path) {
                boolean success = false;
                String content = readFile(path, needEncrypt);
                if (content != null) {
                    String normal = dencrypt(content);

                    try {
                        JSONObject accountKey = new JSONObject(normal);

                        // getString throws JSONException when a key is missing, so a file without
                        // any of keys a to d counts as invalid.
                        macAddress = accountKey.getString(ACCOUNTKEY_KEY_MACADDRESS);
                        deviceID = accountKey.getString(ACCOUNTKEY_KEY_DEVICEID);
                        androidID = accountKey.getString(ACCOUNTKEY_KEY_ANDROIDID);
                        hallUniqueID = accountKey.getString(ACCOUNTKEY_KEY_HALLUNIQUE);
                        // optString returns an empty string for a missing key, which triggers
                        // regeneration from the current ANDROID_ID.
                        newDeviceID = accountKey.optString(ACCOUNTKEY_KEY_NEWDEVICEID);
                        if (newDeviceID == null || newDeviceID.isEmpty()) {
                            newDeviceID = getNewDeviceIDInternal();
                        }
                        success = true;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // A file that could not be decrypted or parsed is removed so that the caller's
                    // fallback can replace it.
                    if (!success) {
                        //delete the wrong file
                        new File(path).delete();
                        Log.e("HardwareInfo", path + " deleted!");
                    }
                }

                return success;
            }
        };
    }

    /**
     * Applies to both directions. It also makes readFile and writeFile handle the 32-byte salt
     * prefix.
     */
    private static boolean needEncrypt = true;
    /**
     * Encrypts with a key derived from s_saftyCode and s_Salt and returns the result as hex text.
     * If anything throws, the plain content is returned unchanged.
     */
    private String encrypt(String content) {
        if(needEncrypt) {
            try {
                // A salt is created only when no file has been read yet. Otherwise the salt loaded
                // by readFile is kept.
                if(s_Salt == null) {
                    s_Salt = AESUtils.createSalt();
                }

                byte[] aes = AESUtils.encrypt(AESUtils.getRawKey(s_saftyCode, s_Salt), content.getBytes());
                content = AESUtils.toHex(aes);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return content;
    }

    /**
     * Reverses encrypt with the current s_Salt. On failure the input is returned as it is, and the
     * JSON parse in init_ then rejects it.
     */
    private String dencrypt(String secure) {
        if(needEncrypt) {
            try {
                //add shared key
                byte[] aes = AESUtils.toByte(secure);
                byte[] normal = AESUtils.decrypt(AESUtils.getRawKey(s_saftyCode, s_Salt), aes);
                secure = new String(normal);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return secure;
    }

    /**
     * With needSalt, the file layout is 32 salt bytes followed by the hex ciphertext. Any
     * IOException, such as a missing file, returns null.
     */
    private static String readFile(String filePath, boolean needSalt) {
        FileInputStream file = null;

        try {
            file = new FileInputStream(filePath);

            // Replaces the shared salt, so reading a file changes the key that later encrypt and
            // dencrypt calls use.
            if(needSalt) {
                s_Salt = new byte[32];
                file.read(s_Salt);
            }

            // Sizes the buffer from available() after the salt is read, so it covers only the
            // bytes left in the stream.
            int size = file.available();
            byte[] buffer = new byte[size];
            file.read(buffer);

            return new String(buffer);

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (file != null) {
                    file.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Writes the same bytes to the inside file and then to the outside file. Each write has its
     * own try, so a failed outside write leaves the inside one in place.
     */
    private void writeFile(String normal, boolean needSalt){
        if(normal == null) {
            return;
        }

        FileOutputStream file = null;

        try {
            // createNewFile fails with an IOException if the parent folder is missing. The
            // exception is printed and that copy is skipped.
            File saved = new File(getAccountKeyFilePathInside());

            if (!saved.exists()) {
                saved.createNewFile();
            }

            file = new FileOutputStream(saved);

            // The salt is written first so that readFile can split it off again. When s_Salt is
            // null, only the content is written.
            if(needSalt && (s_Salt != null)) {
                file.write(s_Salt);
            }

            file.write(normal.getBytes());

            file.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (file != null) {
                    file.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Same steps for the external copy. makeAccountKeyDir is not called here, so the outside
        // folder must already exist for this write to succeed.
        try {
            File saved = new File(getAccountKeyFilePath());

            if (!saved.exists()) {
                saved.createNewFile();
            }

            file =  new FileOutputStream(saved);

            if(needSalt && (s_Salt != null)) {
                file.write(s_Salt);
            }

            file.write(normal.getBytes());

            file.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (file != null) {
                    file.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A null path or any exception counts as not existing.
     */
    public boolean isFileExist(String path) {
        boolean exist = false;
        if(path != null){
            try{
                File file = new File(path);
                if(file.exists()) {
                    exist = true;
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        return exist;
    }

    /**
     * Returns the app's manifest meta-data, or an empty Bundle when there is none or the package
     * is not found, so callers can always use the Bundle defaults.
     */
    public Bundle applicationMetaData(){
        try {
            PackageManager pckManager = m_Context.getPackageManager();
            ApplicationInfo applicationInfo = pckManager.getApplicationInfo(m_Context.getPackageName(), PackageManager.GET_META_DATA);
            if (applicationInfo.metaData != null) {
                return applicationInfo.metaData;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return new Bundle();
    }

    //is game debug mode? this is static info, can be read only
    public boolean gameDebugMode(){
        return applicationMetaData().getBoolean("GameDebugMode", false);
    }

    //is game debug mode? this is dynamic info, can be changed during debugging
    //returns true only if gameDebugMode() is set and EnvironmentType is 1
    private boolean isGameDebugMode() {
        // EnvironmentType defaults to 1, so when the manifest flag is set and no preference was
        // saved, this returns true.
        boolean mode = false;
        if (gameDebugMode()) {
            try {
                SharedPreferences preferences = m_Context.getApplicationContext().getSharedPreferences("DebugConfig", Context.MODE_PRIVATE);
                int environmentType = preferences.getInt("EnvironmentType", 1);
                if (environmentType == 1) {
                    mode = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
                mode = false;
            }
        }
        return mode;
    }

    /**
     * Manifest GameEntry value, or GAME_ENTRY when it is absent.
     */
    public String gameEntry(){
        return applicationMetaData().getString("GameEntry", GAME_ENTRY);
    }

    public String getWritablePath(){
        return m_Context.getFilesDir().getAbsolutePath();
    }

    /**
     * Base folder for the outside account key file.
     */
    public String getSavePath() {
        String sdPath = null;
        // Uses the flag captured by the first constructor call, not a fresh storage check.
        if (mExternalStorageWriteable) {
            File sdDir = Environment.getExternalStorageDirectory();//获取跟目录

            boolean gameDebugMode = isGameDebugMode();

            //the path is "<storage>/Android/data", or the storage root in debug mode
            if (!gameDebugMode) {
                sdDir = new File(sdDir, "Android/data");
            }
            sdPath = sdDir.getAbsolutePath();
        } else {
            // The last writable directory in the mount list wins. With none, the path falls back
            // to the internal files directory.
            ArrayList<String> mount_list = getDevMountList();
            String sdcard_path = null;
            for (String devpath : mount_list) {
                File file = new File(devpath);
                if (file.isDirectory() && file.canWrite()) {
                    sdcard_path = file.getAbsolutePath();
                }
            }
            if (sdcard_path != null) {
                sdPath = new File(sdcard_path).getAbsolutePath();
            } else {
                sdPath = getWritablePath();
            }
        }
        return sdPath;
    }

    /**
     * Parses /etc/vold.fstab by splitting on single spaces. For each token that contains
     * dev_mount, the token two places later is taken as the mount point. For example, "dev_mount
     * sdcard /mnt/sdcard auto" yields /mnt/sdcard if that path exists.
     */
    private static ArrayList<String> getDevMountList() {
        String value = readFile("/etc/vold.fstab");
        if (value == null) {
            return new ArrayList<String>();
        }
        String[] fstab = value.split(" ");
        ArrayList<String> list = new ArrayList<String>();
        for (int i = 0; i < fstab.length; i++) {
            if (fstab[i].contains("dev_mount")) {
                if (new File(fstab[i + 2]).exists()) {
                    list.add(fstab[i + 2]);
                }
            }
        }
        return list;
    }

    /**
     * Reads the whole file in one read sized by available(). Returns null when the file cannot be
     * opened.
     */
    private static String readFile(String filePath) {
        FileInputStream file = null;

        try {
            file = new FileInputStream(filePath);

            int size = file.available();
            byte[] buffer = new byte[size];
            file.read(buffer);
            return new String(buffer);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (file != null) {
                    file.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Creates the outside account key folder and any missing parents. It must run before a copy to
     * the outside path, because copyFile does not create folders.
     */
    private void makeAccountKeyDir(){
        String filePath = getAccountKeyDir();
        if(filePath != null) {
            File file = new File(filePath);
            if (!file.exists()) {
                file.mkdirs();
            }
        }
    }

    /**
     * Save path plus the logon-dependent folder, for example <save path>/.cf/.adder.
     */
    private String getAccountKeyDir(){
        String directory = getSavePath();
        if(directory != null) {
            directory = directory + "/" + getAccountKeyFolder();
        }
        return directory;
    }

    /**
     * With the logon flag set, s_AccountKeyFolder is shared. Otherwise the folder is .cf/.<package
     * name>, which gives each app its own outside file.
     */
    private String getAccountKeyFolder(){
        if(useFacebookLogon){
            return s_AccountKeyFolder;
        }else{
            return ".cf/." + m_Context.getPackageName();
        }
    }

    private String getAccountKeyFileName(){
        return s_AccountKeyFileName;
    }

    /**
     * Full outside path, for example <save path>/.cf/.adder/sysconfig.akf.
     */
    public String getAccountKeyFilePath(){
        String filepath = null;
        String directory = getAccountKeyDir();
        if(directory != null) {
            filepath = directory + "/" + getAccountKeyFileName();
        }

        return filepath;
    }

    /**
     * Inside copy in the app's private files directory. This is the copy initHardIDInfo reads.
     */
    public String getAccountKeyFilePathInside(){
        String filepath = null;
        try {
            String appPath = m_Context.getFilesDir().getAbsolutePath();
            if(appPath != null) {
                filepath = appPath + "/" + getAccountKeyFileName();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return filepath;
    }

    /**
     * Copies in 1024-byte blocks and overwrites the target. Returns false when the source is
     * missing or any step throws. A missing target folder counts as a throw.
     */
    private boolean copyFile(String sourceFile,String targetFile){
        boolean result = false;
        try {
            File file = new File(sourceFile);
            if (file.exists()) {

                try (InputStream fileInputStream = new FileInputStream(sourceFile);
                     FileOutputStream fileOutputStream = new FileOutputStream(targetFile)) {
                    byte[] buffer = new byte[1024];
                    int bytesRead = 0;
                    while ((bytesRead = fileInputStream.read(buffer)) != -1) {
                        fileOutputStream.write(buffer, 0, bytesRead);
                    }

                    fileOutputStream.flush();
                }

                result = true;
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Loads the inside file into the shared statics. getHardwareInfoByAccountKeyFile repairs or
     * recreates files along the way.
     */
    private void initHardIDInfo() {
        try {
            HardwareInfo newHWInfo = getHardwareInfoByAccountKeyFile(getAccountKeyFilePathInside());

            s_AndroidID = newHWInfo.androidID;
            s_MacAddress = newHWInfo.macAddress;
            s_DeviceID  =  newHWInfo.deviceID;
            s_HallUniqueID = newHWInfo.hallUniqueID;
            newDeviceID = newHWInfo.newDeviceID;

            // init_ already fills an empty value. This branch covers a record whose newDeviceID is
            // still empty, and it rewrites both copies with a regenerated value.
            if (newDeviceID.isEmpty()) {

                //generate newDeviceID and rewrite account key file
                newDeviceID = getNewDeviceIDInternal();
                newHWInfo.newDeviceID = newDeviceID;

                JSONObject ac = new JSONObject();
                ac.put(ACCOUNTKEY_KEY_MACADDRESS, newHWInfo.macAddress);
                ac.put(ACCOUNTKEY_KEY_DEVICEID, newHWInfo.deviceID);
                ac.put(ACCOUNTKEY_KEY_ANDROIDID, newHWInfo.androidID);
                ac.put(ACCOUNTKEY_KEY_HALLUNIQUE, newHWInfo.hallUniqueID);
                ac.put(ACCOUNTKEY_KEY_NEWDEVICEID, newHWInfo.newDeviceID);

                produceKeyFile(ac.toString());
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the MAC field loaded from the key file. It stays null until the first constructor
     * call has loaded it.
     */
    public String getMacAddress(){
        return s_MacAddress;
    }

    public String getDeviceId(){
        return s_DeviceID;
    }

    public String getAndroidId(){
        return s_AndroidID;
    }

    public String getHallUniqueID() {return s_HallUniqueID;}

    /**
     * Example: interface bytes 0a:1b:2c:3d:4e:5f become "0a1b2c3d4e5f". An all-zero or unreadable
     * address is replaced by s_AndroidID.
     */
    private String getMacAddressInternal() {
        String mac = getMacFromFile();
        // An empty result from getMacFromFile is mapped to all zeros, so both cases take the same
        // fallback.
        if (!(mac != null && !mac.isEmpty())) {
            mac = "00:00:00:00:00:00";
        }

        if("00:00:00:00:00:00".equals(mac)){
            //no usable MAC, fall back to the android id
            mac = getAndroidId();
        }else {
            mac = mac.replace(":", "");
        }
        return mac;
    }

    private String getDeviceIdInternal() {
        return getAndroidId();
    }

    private String getAndroidIdInternal(){
        return getUniqueID();
    }

    /**
     * Concatenates Build fields and the serial, adds the MAC when the serial is empty or UNKNOWN,
     * and returns the first 31 characters of the uppercase MD5 hex digest.
     */
    private String getUniqueID() {
        String serial = "";
        try {
            // Reads Build.SERIAL by reflection. Any failure leaves the serial empty.
            serial = Build.class.getField("SERIAL").get(null).toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (serial == null || serial.equalsIgnoreCase(Build.UNKNOWN)) {
            serial = "";
        }

        String m_szDevIDShort = Build.BOARD + Build.BRAND + Build.CPU_ABI + Build.DEVICE + Build.DISPLAY + Build.HOST + Build.ID + Build.MANUFACTURER + Build.MODEL + Build.PRODUCT + Build.TAGS + Build.TYPE + Build.USER + serial;
        // During generateHardwareInfo this runs before s_AndroidID is set. If the MAC lookup then
        // falls back to getAndroidId(), it gets the earlier value, and Java string concatenation
        // renders a null as "null".
        m_szDevIDShort = ((serial.isEmpty()) ? m_szDevIDShort + getMacAddressInternal() : m_szDevIDShort);

        String rst = md5(m_szDevIDShort);
        // The digest has 32 hex characters. Keeping indexes 0 to 30 drops the last one.
        rst = rst.substring(0, 31);
        return rst;
    }

    /**
     * Uses Settings.Secure.ANDROID_ID, with null or a failure becoming "NULL", and returns its
     * uppercase MD5 hex digest.
     */
    private String getNewDeviceIDInternal() {
        String deviceID;
        String androidId = "NULL";
        try {
            androidId = android.provider.Settings.Secure.getString(m_Context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            e.printStackTrace();
        }

        deviceID = (androidId != null) ? androidId : "NULL";

        return md5(deviceID);
    }

    /**
     * Current epoch milliseconds as decimal text, so each newly created file gets a different
     * value.
     */
    private String getHallUniqueIDInternal() {
        return String.valueOf(System.currentTimeMillis());
    }

    public String getNewDeviceID() {
        return newDeviceID;
    }

    /**
     * Like the SIM serial and line number getters below, this returns the stored Android ID.
     */
    public String getImsi(){
        return getAndroidId();
    }

    /**
     * Callers receive only an Object, so its two fields can be read only by reflection. When no
     * TelephonyManager is available, both fields are empty strings.
     */
    public Object getSPN(){
        final TelephonyManager mTelephonyMgr = (TelephonyManager) m_Context.getSystemService(m_Context.TELEPHONY_SERVICE);
        Object simcard = null;

        if(mTelephonyMgr == null) {
            simcard  = new Object() {
                String simOperator = "";
                String simOperatorName = "";
            };
        } else {
            simcard  = new Object() {
                String simOperator = mTelephonyMgr.getSimOperator();
                String simOperatorName = mTelephonyMgr.getSimOperatorName();
            };
        }

        return simcard;
    }

    public String getSimSerialNumber(){
        return getAndroidId();
    }

    @Deprecated
    public String getLine1Number(){
        return getAndroidId();
    }

    /**
     * Takes the first non-empty value from MAC, device ID, Android ID (reached through getImsi and
     * getSimSerialNumber) and hall ID, then fits it to the length of DefaultHardID.
     */
    public String getHardID(){
        String result = DefaultHardID;

        boolean hasResult = false;

        // The MAC field is non-empty whenever a key file was loaded, because getMacAddressInternal
        // falls back to the Android ID when no MAC is found.
        String id = getMacAddress();
        if (null != id && !id.isEmpty()) {
            result = id;
            hasResult = true;
        }

        if (!hasResult) {
            id = getDeviceId();
            if (null != id && !id.isEmpty()) {
                result = id;
                hasResult = true;
            }
        }

        if (!hasResult) {
            id = getImsi();
            if (null != id && !id.isEmpty()) {
                result = id;
                hasResult = true;
            }
        }

        if (!hasResult) {
            id = getSimSerialNumber();
            if (null != id && !id.isEmpty()) {
                result = id;
                hasResult = true;
            }
        }

        if (!hasResult) {
            id = getHallUniqueID();
            if (null != id && !id.isEmpty()) {
                result = id;
            }
        }

        // trim long ids, pad short ones with zeros
        int len_arry = result.length();
        // Example: the MAC "0a1b2c3d4e5f" has 12 characters, so zeros are appended until it
        // reaches the length of DefaultHardID. A longer value is cut to that length.
        if (len_arry > DefaultHardID.length()) {
            result = result.substring(0, DefaultHardID.length());
        } else {
            int diff = DefaultHardID.length() - result.length();
            for (int i = 0; i < diff; i++) {
                result += "0";
            }
        }

        return result;
    }

    /**
     * Builds "35" followed by one digit per Build field, giving 15 characters in all. For example,
     * a BOARD of 7 characters adds 7 and one of 12 adds 2.
     */
    public String getPseudoId(){

        String m_szDevIDShort = "35" +
                Build.BOARD.length()%10 +
                Build.BRAND.length()%10 +
                Build.CPU_ABI.length()%10 +
                Build.DEVICE.length()%10 +
                Build.DISPLAY.length()%10 +
                Build.HOST.length()%10 +
                Build.ID.length()%10 +
                Build.MANUFACTURER.length()%10 +
                Build.MODEL.length()%10 +
                Build.PRODUCT.length()%10 +
                Build.TAGS.length()%10 +
                Build.TYPE.length()%10 +
                Build.USER.length()%10 ; //13 位
        return m_szDevIDShort;
    }

    /**
     * Returns the MD5 digest as uppercase hex, with each byte as two digits. Example: byte 0x0A
     * becomes "0" plus "a", which is then uppercased to "0A".
     */
    private String md5(String s){
        MessageDigest digest = null;
        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        digest.update(s.getBytes(), 0, s.length());
        byte[] messageDigest = digest.digest();
        String hexStr ="";
        String tmpStr = new String();
        int length = messageDigest.length;
        for (int i = 0; i < length; i++) {
            // Masking with 0xFF keeps negative bytes from turning into eight-digit hex strings.
            tmpStr = Integer.toHexString(messageDigest[i] & 0xFF);
            hexStr += ((tmpStr.length()<=1)?"0":"") + tmpStr;
        }

        return hexStr.toUpperCase(Locale.getDefault());
    }

    /**
     * MD5 of device ID, pseudo ID, Android ID and MAC. It changes whenever any stored ID or any
     * Build field length digit changes.
     */
    public String getHardId(){

        String androidId = getAndroidId();
        String deviceId = getDeviceId();

        String macAaddress = getMacAddress();
        //生成新的设备id,可有此id的变化知道设备是否改变
        String hardId_md5 = md5(deviceId + getPseudoId() + androidId + macAaddress);
        return hardId_md5;
    }

    /**
     * Same inputs as getHardId, but with the MAC at both ends and in a different order, so the two
     * hashes differ.
     */
    public String getVolumeId(){
        String androidId = getAndroidId();
        String deviceId = getDeviceId();

        String macAaddress = getMacAddress();
        //生成新的设备id,可有此id的变化知道设备大的硬件是否改变
        String hardId_md5 = md5(macAaddress + getPseudoId() + deviceId + androidId + macAaddress);
        return hardId_md5;
    }

    public String getMachineId(){

        // The SIM serial, line number and IMSI getters all return the Android ID, so the hashed
        // text repeats that value four times, mixed with the device ID and the MAC.
        String androidId = getAndroidId();
        String imsi = getImsi();

        String macAaddress = getMacAddress();
        //生成新的设备id,可有此id的变化知道设备型号等是否改变
        String hardId_md5 = md5(getSimSerialNumber() + getLine1Number() + getDeviceId() + imsi + androidId + macAaddress);
        return hardId_md5;
    }

    public String getPhysAddr(){

        return getMacAddress();
    }

    /**
     * Joins bytes as two-digit lowercase hex with colons. Example: {0x0A, 0xFF} gives "0a:ff". An
     * empty array makes substring throw, and getMacFromFile turns that into an empty string.
     */
    private String macbyte2macstr(byte[] macbyte){
        String mac = "";

        for (int i = 0; i < macbyte.length; i++) {
            String temp = Integer.toHexString(macbyte[i] & 0xff);
            if (temp.length() == 1) {
                temp = "0" + temp;
            }
            mac += temp + ":";
        }
        return mac.substring(0, mac.lastIndexOf(":"));
    }

    private String getMacFromFile() {
        try {
            // wlan0 is tried first and eth0 second. If neither exists, or the hardware address is
            // null, the exception is caught and an empty string is returned.
            NetworkInterface nf = NetworkInterface.getByName("wlan0");
            if (nf == null) {
                nf = NetworkInterface.getByName("eth0");
            }
            return macbyte2macstr(nf.getHardwareAddress());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return "";
    }

    /**
     * Reads the whole file as text through loadReaderAsString and closes the reader only after a
     * successful read.
     */
    private static String loadFileAsString(String fileName) throws Exception {
        FileReader reader = new FileReader(fileName);
        String text = loadReaderAsString(reader);
        reader.close();
        return text;
    }

    /**
     * Appends 4096-character chunks until read returns -1. A zero-length read keeps the loop
     * going.
     */
    private static String loadReaderAsString(Reader reader) throws Exception {
        StringBuilder builder = new StringBuilder();
        char[] buffer = new char[4096];
        int readLength = reader.read(buffer);
        while (readLength >= 0) {
            builder.append(buffer, 0, readLength);
            readLength = reader.read(buffer);
        }
        return builder.toString();
    }
}
