/*
 * Keeps the game's saved player state in JSON objects on one shared instance: level progress per
 * subject, gold, play and user info, and daily visit info. Changes are written back to private
 * files through the nested DataSave, which DES-encrypts the JSON with a key split from the device
 * code. init must run first, because it sets the context and derives the device code that every
 * DataSave load and save uses. It then loads each file and falls back to an empty object when a
 * file is missing or unreadable. It also decodes a legacy score|gold file, keyed by the Android
 * ID, into mOldLevel and mOldGold.
 */
package com.talmevio.guesssound;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.talmevio.library.sdk.SdkHelper;
import com.talmevio.library.utils.PhoneUtils;
import com.talmevio.util.GameUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.security.SecureRandom;
import java.util.Calendar;
import java.util.Iterator;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataManager {

    public static final String DATA_GOLD = "data1";

    private static DataManager info = null;
    /**
     * Set by init and passed to every DataSave call; file access before init has no context.
     */
    Context mContext;

    public static final String DATA_BOX_INFO = "data2";
    public static final String DATA_CHARGED = "data3";
    public static final String DATA_EVERY_DAY = "data4";
    public static final String DATA_LEVEL_INFO = "data6";
    public static final String DATA_PLAY_INFO = "data7";
    public static final String DATA_V1_SCORE_LEVEL = "data";    // 为兼容旧版数据读取，不可改变

    String mUserDeviceCode;
    private String mIpAddress;
    private String mUMChannel;
    PhoneUtils mPhoneInfo;
    /**
     * Keyed by the subject number as a string. Each entry can hold a "level" array and a "tip"
     * array (1 at each passed or tipped index), a "box" object keyed by level string, and an
     * "unlocked" int.
     */
    JSONObject mLevelInfo;
    /**
     * Holds "gold" in encoded form; read and write it only through getScore and setScore.
     */
    JSONObject mGoldInfo;
    /**
     * Left at zero unless the legacy file decodes to a positive value.
     */
    int mOldGold = 0;
    int mOldLevel = 0;
    /**
     * Holds lastPlayType, about, userid and usernick, saved to DATA_PLAY_INFO.
     */
    JSONObject mPlayInfo;
    /**
     * Holds y, m and d of the last recorded day plus the running day count t.
     */
    JSONObject mEverydayInfo;

    /**
     * The two rank values live only in memory and are never saved.
     */
    int mRankGold;
    int mRankStar;

    JSONArray mSubjects;

    private DataManager() {

    }

    /**
     * Stars for a subject equal its count of passed levels.
     */
    int getStarCount(int type) {
        return getLevelTotalPassed(type);
    }

    /**
     * Sums over every subject key in mLevelInfo. Keys must parse as integers, as the setters here
     * write them.
     */
    int getAllStarCount() {
        int sum = 0;
        Iterator<String> iter = mLevelInfo.keys();
        while (iter.hasNext()) {
            String key = iter.next();
            int i = Integer.parseInt(key);
            sum +=  getStarCount(i);
        }
        return sum;
    }

    /**
     * Gold is put in decoded form, so updateDataWithExt can pass it straight to setScore. Returns
     * null if any put fails.
     */
    JSONObject getGameDataExt() {
        JSONObject o = new JSONObject();
        try {
            o.put("gold", getScore());
            o.put("levelInfo", mLevelInfo);
            o.put("everydayInfo", mEverydayInfo);
        } catch (Exception e) {
            e.printStackTrace();
            o = null;
        }
        return o;
    }

    /**
     * Replaces the level and daily objects wholesale and saves each one. A missing gold key yields
     * -1 and leaves the score untouched, as does any negative value.
     */
    void updateDataWithExt(JSONObject o) {
        JSONObject levelInfo = o.optJSONObject("levelInfo");
        if (levelInfo != null) {
            mLevelInfo = levelInfo;
            saveData(DATA_LEVEL_INFO, mLevelInfo.toString());
        }
        JSONObject everydayInfo = o.optJSONObject("everydayInfo");
        if (everydayInfo != null) {
            mEverydayInfo = everydayInfo;
            saveData(DATA_EVERY_DAY, mEverydayInfo.toString());
        }
        int gold = o.optInt("gold", -1);
        if (gold >= 0) {
            setScore(gold);
        }
    }

    // 使用单例形式
    public static DataManager getInstance() {
        // Created lazily on first call. DataSave also goes through getInstance to read the device
        // code, so init must already have run on this instance.
        if (info == null) {
            info = new DataManager();
        }
        return info;
    }

    /**
     * Returns null when the file is missing, cannot be decrypted, or lacks the expected key
     * prefix.
     */
    public final String loadData(String file) {
        return DataSave.load(mContext, file);
    }

    public final void saveData(String file, String data) {
        DataSave.save(mContext, file, data);
    }

    public void init(Context context) {
        mContext = context;

        mPhoneInfo = PhoneUtils.init(mContext);
        mIpAddress = GameUtils.getIpAddress(mContext);
        mUMChannel = SdkHelper.getMetaValue(context, "UMENG_CHANNEL");

        // Must come before the loads below, since DataSave derives its key from this code.
        mUserDeviceCode = genUserDeviceCode();

        String str;
        str = loadData(DATA_LEVEL_INFO);
        try {
            if (!TextUtils.isEmpty(str)) {
                mLevelInfo = new JSONObject(str);
            } else {
                mLevelInfo = new JSONObject();
            }
        } catch (Exception e) {
            mLevelInfo = new JSONObject();
        }

        str = loadData(DATA_GOLD);
        try {
            if (!TextUtils.isEmpty(str)) {
                mGoldInfo = new JSONObject(str);
            } else {
                mGoldInfo = new JSONObject();
                // Writes the encoded value 200 to the gold file, so a fresh install starts with 0
                // gold saved.
                setScore(0);
            }
        } catch (Exception e) {
            mGoldInfo = new JSONObject();
            setScore(0);
        }

        //-------------------------------------------------
        // 载入老版本数据
        str = DataSave.loadOldData(mContext, DATA_V1_SCORE_LEVEL);
        // Legacy format is "level|gold", both encoded. Example "100|265": (100-33)/67 = 1 becomes
        // mOldLevel, and (265-200)/13 = 5 becomes mOldGold.
        if (str != null) {
            int a = str.indexOf("|");
            if (a >= 0) {
                int sScore = Integer.parseInt(str.substring(0, a));
                sScore = (sScore - 33)/67;
                if (sScore > 0) {
                    mOldLevel = sScore;
                }
                int sGold = Integer.parseInt(str.substring(a + 1));
                sGold = (sGold - 200)/13;
                if (sGold > 0) {
                    mOldGold = sGold;
                }
            }
        }
        //-------------------------------------------------

        str = DataManager.getInstance().loadData(DATA_PLAY_INFO);
        try {
            if (!TextUtils.isEmpty(str)) {
                mPlayInfo = new JSONObject(str);
            } else {
                mPlayInfo = new JSONObject();
            }
        } catch (Exception e) {
            mPlayInfo = new JSONObject();
        }

        str = DataManager.getInstance().loadData(DATA_EVERY_DAY);
        try {
            if (TextUtils.isEmpty(str)) {
                mEverydayInfo = new JSONObject();
            } else {
                mEverydayInfo = new JSONObject(str);
            }
        } catch (Exception e) {
            mEverydayInfo = new JSONObject();
        }
    }

    public int getOldGold() {
        return mOldGold;
    }

    public int getOldLevel() {
        return mOldLevel;
    }

    public void setOldGold(int mOldGold) {
        this.mOldGold = mOldGold;
    }

    public void setOldLevel(int mOldLevel) {
        this.mOldLevel = mOldLevel;
    }

    /**
     * Overwrites the legacy file with an empty payload through the normal save path.
     */
    public void cleanOldData() {
        saveData(DATA_V1_SCORE_LEVEL, "");
    }

    int getRankGold() {
        return mRankGold;
    }

    int getRankStar() {
        return mRankStar;
    }

    void setRankGold(int rank) {
        mRankGold = rank;
    }

    void setRankStar(int rank) {
        mRankStar = rank;
    }

    public String getUserDeviceCode() {
        return mUserDeviceCode;
    }

    public String getIpAddress() {
        return mIpAddress;
    }

    public String getUMChannel() {
        return mUMChannel;
    }

    /**
     * Reuses a 32-character code stored in DEVICECODE. Otherwise it takes the IMSI if it is longer
     * than 8 characters, else the Android ID, else a random UUID, then hashes and stores the
     * result.
     */
    private String genUserDeviceCode() {
        Context context = mContext;

        String path = context.getFilesDir().getAbsolutePath() + "/DEVICECODE";
        File f = new File(path);
        try {
            // 检测文件是否存在
            if (f.exists()) {
                byte[] d = GameUtils.File2byte(f);
                if (d != null) {
                    String s = new String(d, "UTF-8");
                    // Any other length, such as an empty or truncated file, falls through to
                    // regeneration.
                    if (s.length() == 32) { // MD5 image
                        return s;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        String s = mPhoneInfo.getImsi();
        if (s.length() <= 8) {
            // 生成识别码
            s = android.provider.Settings.Secure.getString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);

            // 有那么烂的厂商其Android ID都是一样的，防上类似环境
            if (TextUtils.isEmpty(s) || "9774d56d682e549c".equals(s)) {
                // A random UUID makes the code unique per install but not reproducible once the
                // file is lost.
                s = java.util.UUID.randomUUID().toString();
            }
        }

        s = GameUtils.stringToMD5(s);
        // Kept for this run even when the file cannot be saved.
        GameUtils.saveString(context, f, s);
        return s;
    }

    /**
     * A missing subject, a missing array or an out-of-range index all read as 0, so the level
     * counts as not passed.
     */
    public boolean isLevelPassed(int subject, int level) {
        JSONObject sub = mLevelInfo.optJSONObject("" + subject);
        if (sub != null) {
            JSONArray a = sub.optJSONArray("level");
            if (a != null) {
                int r = a.optInt(level, 0);
                return r != 0;
            }
        }
        return false;
    }

    public void setLevelPassed(int subject, int level) {
        try {
            JSONObject sub = mLevelInfo.optJSONObject("" + subject);
            if (sub == null) {
                sub = new JSONObject();
                mLevelInfo.put("" + subject, sub);
            }
            JSONArray a = sub.optJSONArray("level");
            if (a == null) {
                a = new JSONArray();
                sub.put("level", a);
            }
            // JSONArray.put(index, value) pads the gap with nulls. put(3, 1) on an empty array
            // gives [null,null,null,1], and optInt reads the nulls as 0. A negative index throws,
            // is caught, and nothing is saved.
            a.put(level, 1);
            saveData(DATA_LEVEL_INFO, mLevelInfo.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isLevelTipped(int subject, int level) {
        JSONObject sub = mLevelInfo.optJSONObject("" + subject);
        if (sub != null) {
            JSONArray a = sub.optJSONArray("tip");
            if (a != null) {
                int r = a.optInt(level, 0);
                return r != 0;
            }
        }
        return false;
    }

    /**
     * Same layout as setLevelPassed but in the "tip" array.
     */
    public void setLevelTipped(int subject, int level) {
        try {
            JSONObject sub = mLevelInfo.optJSONObject("" + subject);
            if (sub == null) {
                sub = new JSONObject();
                mLevelInfo.put("" + subject, sub);
            }
            JSONArray a = sub.optJSONArray("tip");
            if (a == null) {
                a = new JSONArray();
                sub.put("tip", a);
            }
            a.put(level, 1);
            saveData(DATA_LEVEL_INFO, mLevelInfo.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Counts nonzero slots. Example: [1,null,1] gives 2.
     */
    public int getLevelTotalPassed(int subject) {
        int tPassed = 0;
        JSONObject sub = mLevelInfo.optJSONObject("" + subject);
        if (sub == null) {
            return tPassed;
        }
        JSONArray a = sub.optJSONArray("level");
        if (a == null) {
            return tPassed;
        }

        int count = a.length();
        for (int i = 0; i < count; i++) {
            int r = a.optInt(i, 0);
            if (r != 0) {
                tPassed++;
            }
        }
        return tPassed;
    }

    /**
     * Stored as the int "unlocked" in the subject entry; absent means locked.
     */
    public boolean isUnlocked(int subject) {
        int unlocked = getIntValue(subject, "unlocked", 0);
        return unlocked != 0;
    }

    public void setUnlocked(int subject) {
        setIntValue(subject, "unlocked", 1);
    }

    private int getIntValue(int subject, String name, int defValue) {
        JSONObject sub = mLevelInfo.optJSONObject("" + subject);
        if (sub != null) {
            return sub.optInt(name, defValue);
        }
        return defValue;
    }

    private void setIntValue(int subject, String name, int value) {
        try {
            JSONObject sub = mLevelInfo.optJSONObject("" + subject);
            if (sub == null) {
                sub = new JSONObject();
                mLevelInfo.put("" + subject, sub);
            }
            sub.put(name, value);
            saveData(DATA_LEVEL_INFO, mLevelInfo.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the highest index holding a nonzero value, or -1 when none does. Example: [1,null,1]
     * gives 2, and gaps below it are ignored.
     */
    public int getLastLevelPassed(int subject) {
        int r = -1;
        JSONObject sub = mLevelInfo.optJSONObject("" + subject);
        if (sub != null) {
            JSONArray a = sub.optJSONArray("level");
            if (a != null) {
                int count = a.length();
                for (int i = 0; i < count; i++) {
                    int v = a.optInt(i, 0);
                    if (v != 0) {
                        r = i;
                    }
                }
            }
        }
        return r;
    }

    // -----------------------------------------
    public int getLastPlayType() {
        int type = mPlayInfo.optInt("lastPlayType", -1);
        return type;
    }

    public void setLastPlayType(int t) {
        try {
            mPlayInfo.put("lastPlayType", t);
            DataManager.getInstance().saveData(DATA_PLAY_INFO, mPlayInfo.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getAboutUrl() {
        return mPlayInfo.optString("about", "");
    }

    public void setAboutUrl(String url) {
        try {
            mPlayInfo.put("about", url);
            DataManager.getInstance().saveData(DATA_PLAY_INFO, mPlayInfo.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int getUserId() {
        return mPlayInfo.optInt("userid", 0);
    }

    public void setUserId(int userid) {
        try {
            mPlayInfo.put("userid", userid);
            DataManager.getInstance().saveData(DATA_PLAY_INFO, mPlayInfo.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getUserNick() {
        return mPlayInfo.optString("usernick", "");
    }

    public void setUserNick(String nick) {
        try {
            mPlayInfo.put("usernick", nick);
            DataManager.getInstance().saveData(DATA_PLAY_INFO, mPlayInfo.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Boxes use a JSON object keyed by the level string instead of an array, so no null padding
     * occurs.
     */
    public boolean isBoxOpened(int subject, int level) {
        JSONObject sub = mLevelInfo.optJSONObject("" + subject);
        if (sub != null) {
            JSONObject box = sub.optJSONObject("box");
            if (box != null) {
                int r = box.optInt("" + level, 0);
                return r != 0;
            }
        }
        return false;
    }

    public void setBoxOpened(int subject, int level) {
        try {
            JSONObject sub = mLevelInfo.optJSONObject("" + subject);
            if (sub == null) {
                sub = new JSONObject();
                mLevelInfo.put("" + subject, sub);
            }
            JSONObject box = sub.optJSONObject("box");
            if (box == null) {
                box = new JSONObject();
                sub.put("box", box);
            }
            box.put("" + level, 1);
            saveData(DATA_LEVEL_INFO, mLevelInfo.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * No bound is applied, so useScore with more than the balance yields a negative score.
     */
    public void addScore(int a) {
        int sa = getScore() + a;
        setScore(sa);
    }

    public void useScore(int a) {
        int sa = getScore() - a;
        setScore(sa);
    }

    /**
     * Decodes the stored value as (stored-200)/13. A missing key defaults to 200, which decodes to
     * 0. Example: stored 265 gives 5.
     */
    public int getScore() {
        int a = mGoldInfo.optInt("gold", 200);
        a = (a - 200)/13;
        return a;
    }

    /**
     * Encodes as a*13+200, so setScore(5) stores 265.
     */
    public void setScore(int a) {
        try {
            mGoldInfo.put("gold", a*13 + 200);
            DataManager.getInstance().saveData(DATA_GOLD, mGoldInfo.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Compares today's year, zero-based Calendar month and date with the stored ones. On a new day
     * with recordInfo true, it stores today and increments t. A second call on the same day then
     * returns true, so t grows at most once per day.
     */
    boolean isToday(boolean recordInfo) {
        Calendar c = Calendar.getInstance();
        int y = c.get(Calendar.YEAR);
        int m = c.get(Calendar.MONTH);
        int d = c.get(Calendar.DATE);

        int a = mEverydayInfo.optInt("y", 0);
        int b = mEverydayInfo.optInt("m", 0);
        int c2 = mEverydayInfo.optInt("d", 0);
        if (y == a && m == b && d == c2) {
            return true;
        }
        if (recordInfo) {
            try {
                mEverydayInfo.put("y", y);
                mEverydayInfo.put("m", m);
                mEverydayInfo.put("d", d);
                int a2 = mEverydayInfo.optInt("t", 0);
                mEverydayInfo.put("t", a2+1);
                saveData(DATA_EVERY_DAY, mEverydayInfo.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    int getEnableDay() {
        return mEverydayInfo.optInt("t", 0);
    }

    /**
     * File layout: DES-encrypt the second half of the key followed by the content, using the first
     * half of the key. Reading checks that the second half comes back as a prefix.
     */
    static class DataSave {
        @SuppressWarnings("unused")
        private Context mContext;

        /**
         * Never instantiated here; all access goes through the static methods.
         */
        private DataSave(Context context) {
            this.mContext = context;
        }

        /**
         * 获取AndroidId
         */
        private static String getAndroidID(Context context) {
            String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (TextUtils.isEmpty(androidId)) {
                // A fixed fallback keeps the key split below from working on an empty string.
                androidId = "0123456";
            }
            return androidId;
        }

        /**
         * Same format as load, but the key comes from the Android ID instead of the device code.
         */
        public static String loadOldData(Context context, String fileName) {
            String deviceKey = getAndroidID(context);
            // Example: a 16-character ID splits into the first 8 characters as DES key material
            // and the last 8 as the expected prefix. DESKeySpec needs at least 8 bytes, so a
            // shorter half throws and the method returns null.
            String deviceKey_First_Pass = deviceKey.substring(0, deviceKey.length() / 2);
            String deviceKey_Next_Pass = deviceKey.substring(deviceKey.length() / 2, deviceKey.length());

            try (FileInputStream fin = context.openFileInput(fileName)) {
                // available() is taken as the file length for a single read.
                int a = fin.available();
                byte[] buffer = new byte[a];

                fin.read(buffer);
                buffer = decrypt(buffer, deviceKey_First_Pass);
                String s = new String(buffer);

                // Throws if the decrypted text is shorter than the prefix; the catch turns that
                // into null.
                String topPass = s.substring(0, deviceKey_Next_Pass.length());

                // A mismatch means the file was written under another key, and the method returns
                // null.
                if (topPass.compareTo(deviceKey_Next_Pass) == 0) {
                    return s.substring(deviceKey_Next_Pass.length(), s.length());
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                Log.i("guesssound", "FileNotFoundException");
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        public static boolean save(Context context, String fileName, String content) {
            // A 32-character device code splits into two 16-character halves. DESKeySpec uses only
            // the first 8 bytes of the first half.
            String deviceKey = DataManager.getInstance().getUserDeviceCode();

            String deviceKey_First_Pass = deviceKey.substring(0, deviceKey.length() / 2);
            String deviceKey_Next_Pass = deviceKey.substring(deviceKey.length() / 2, deviceKey.length());

            byte[] buffer;

            // desCrypto returns null on failure; the write then throws, the catch below handles
            // it, and save returns false.
            buffer = desCrypto((deviceKey_Next_Pass + content).getBytes(), deviceKey_First_Pass);

            // MODE_PRIVATE replaces any previous content of the file.
            try (FileOutputStream fout = context.openFileOutput(fileName, Context.MODE_PRIVATE)) {
                fout.write(buffer);
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            return true;
        }

        public static String load(Context context, String fileName) {
            String deviceKey = DataManager.getInstance().getUserDeviceCode();

            String deviceKey_First_Pass = deviceKey.substring(0, deviceKey.length() / 2);
            String deviceKey_Next_Pass = deviceKey.substring(deviceKey.length() / 2, deviceKey.length());

            try (FileInputStream fin = context.openFileInput(fileName)) {
                int a = fin.available();
                byte[] buffer = new byte[a];

                fin.read(buffer);
                buffer = decrypt(buffer, deviceKey_First_Pass);
                String s = new String(buffer);

                String topPass = s.substring(0, deviceKey_Next_Pass.length());

                if (topPass.compareTo(deviceKey_Next_Pass) == 0) {
                    return s.substring(deviceKey_Next_Pass.length(), s.length());
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                Log.i("guesssound", "FileNotFoundException");
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * Errors are swallowed and reported as a null result.
         */
        private static byte[] desCrypto(byte[] datasource, String password) {
            byte[] ret = null;
            try {
                SecureRandom random = new SecureRandom();
                DESKeySpec desKey = new DESKeySpec(password.getBytes());
                SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
                SecretKey securekey = keyFactory.generateSecret(desKey);
                Cipher cipher = Cipher.getInstance("DES");
                cipher.init(Cipher.ENCRYPT_MODE, securekey, random);
                ret = cipher.doFinal(datasource);
            } catch (Throwable e) {
                e.printStackTrace();
            }
            return ret;
        }

        /**
         * Unlike desCrypto it lets failures propagate, and both loaders catch them and return
         * null.
         */
        private static byte[] decrypt(byte[] src, String password) throws Exception {
            SecureRandom random = new SecureRandom();
            DESKeySpec desKey = new DESKeySpec(password.getBytes());
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            SecretKey securekey = keyFactory.generateSecret(desKey);
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.DECRYPT_MODE, securekey, random);
            return cipher.doFinal(src);
        }
    }
}
