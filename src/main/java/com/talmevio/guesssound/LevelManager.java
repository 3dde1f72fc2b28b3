/*
 * Keeps the levels of the currently selected subject bank (type) and answers questions about the
 * level being played. init must run first: it stores the context and reads config.json through
 * updateConfig, whose "items" list describes each type. switchTo(type) then loads that type's
 * subject file and shuffles its subjects within blocks of ten into mLevelObjects. The per-level
 * getters read mLevelObjects at getPlayLevel(), so they need a successful switchTo and a play
 * level set through setPlayLevelIndex or setToLastPlayLevel. Pass, tip and box state is stored in
 * DataManager, keyed by mLevelType.
 */
package com.talmevio.guesssound;

import android.content.Context;
import android.text.TextUtils;

import com.talmevio.util.GameUtils;

import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LevelManager {
    static public final String ENCODING = "UTF-8";

    /**
     * Single shared instance, created on the first getInstance call without any synchronization.
     */
    private static LevelManager info = null;

    public interface LevelConfigCallback {
        public void result(int nResult);
    }

    Context mContext;
    DataManager mDataManager;
    JSONObject mLevelConfig;

    /**
     * Shuffled subjects indexed by play level; each object also gets an "lv" entry holding its
     * original position in mSubjects, which the key arithmetic below relies on.
     */
    JSONObject[] mLevelObjects;
	JSONArray mSubjects;
    /**
     * Stays -1 until a switchTo succeeds; DataManager calls use it to key progress by type.
     */
    int mLevelType = -1;
    int mLevelCount = 0;
    int mDefaultLevelType;
    int mConfigVersion;
    /**
     * Holds the play level as 33 + level * 67 rather than the plain level; getPlayLevel reverses
     * the mapping.
     */
    int mPlayLevelIndex = 0;

    private LevelManager() {
    }

    public static LevelManager getInstance() {
        if (null == info) {
            info = new LevelManager();
        }
        return info;
    }

    /**
     * Picks a random unused subject index in [nStart, nEnd]. It prefers entries whose diff equals
     * nDiff or is -1, and marks the pick in serialNumbers so later levels cannot draw it again. It
     * returns -1 when the range is empty, when nothing is unused, or on any exception.
     */
    private static int getRndLevel(int nStart, int nEnd, int nDiff, int[] diffs, int[] serialNumbers) {
    	int serialNumber = -1;
    	if (nEnd < nStart) return serialNumber;
    	try {
    		// The candidate list is sized to the whole block, so it can hold every index even in
    		// the fallback pass.
    		int[] tmpIndex = new int[nEnd - nStart + 1];
    		int count = 0;
    		for (int i = nStart;i <= nEnd;i++) {
    			if (serialNumbers[i] == 0) {
    				int t_diff = diffs[i];
    				if (t_diff == -1 || t_diff == nDiff) {
    					tmpIndex[count++] = i;
    				}
    			}
    		}
    		if (count <= 0) {
    			// No unused subject of this difficulty is left, so any unused one in the block serves.
    			for (int i = nStart;i <= nEnd;i++) {
    				if (serialNumbers[i] == 0) tmpIndex[count++] = i;
    			}
    		}
    		if (count <= 0) return serialNumber;
    		int r = GameUtils.getRandInt(0, count - 1);
    		serialNumber = tmpIndex[r];
    		// Marking the pick as used is what keeps each subject to a single level within one
    		// shuffle.
    		serialNumbers[serialNumber] = 1;
    	}
    	catch(Exception e) {
    		return serialNumber;
    	}
    	return serialNumber;
    }

    /**
     * Reseeds GameUtils with the hash of the device code before config.json is read; the result is
     * updateConfig's success flag.
     */
    public boolean init(Context context) {
        mContext = context;
        mDataManager = DataManager.getInstance();
        GameUtils.srand(context, mDataManager.getUserDeviceCode().hashCode());
        return updateConfig();
    }

    /**
     * Reads the configured "level" value for a type, not the count loaded by switchTo; it returns
     * 0 when the type is not listed.
     */
    private int getLevelCount(int type) {
        JSONObject item = getLevelItemByType(type);
        if (null == item) {
            return 0;
        } else {
            return item.optInt("level", 0);
        }
    }

    public int getDefaultLevelType() {
        return mDefaultLevelType;
    }

    public int getConfigVersion() {
        return mConfigVersion;
    }

    public boolean updateConfig() {
    	boolean result = false;
    	// The version and default type change only after the whole text has parsed, so a bad file
    	// leaves the previous values in place.
    	String strLevelConfig = GameUtils.getData(mContext, "config.json");
        try {
            JSONObject levelConfig = new JSONObject(strLevelConfig);
            int configVersion = levelConfig.optInt("version", 0);
            int defaultType = levelConfig.optInt("default", 0);
            mLevelConfig = levelConfig;
            mConfigVersion = configVersion;
            mDefaultLevelType = defaultType;
            result = true;
            
        } catch (Exception e) {
            // On failure the config becomes an empty object, so type lookups return null and
            // getContentItems returns null until a later successful update.
            mLevelConfig = new JSONObject();
        }
        return result;
    }

    /**
     * Returns the first entry in "items" whose "type" equals the argument. A missing list, no
     * match, or a non-object entry (a ClassCastException that is caught) all yield null.
     */
    private JSONObject getLevelItemByType(int type) {
        try {
            JSONArray levelConfig = mLevelConfig.optJSONArray("items");
            if (null == levelConfig) {
                return null;
            }
            int count = levelConfig.length();
            for (int i = 0; i < count; i++) {
                JSONObject item = (JSONObject) levelConfig.get(i);
                int id = item.optInt("type", -1);
                if (id == type) {
                    return item;
                }
            }
        } catch (Exception e) {
        	e.printStackTrace();
        }
        return null;
    }

    /**
     * 加载题库.
     * @param type 题库类型
     * @return 是否加载成功
     */
    public boolean switchTo(int type) {
    	// A locked type is rejected before anything is loaded, so the current bank stays as it
    	// was.
    	if (isLocked(type)) return false;
    	JSONObject item = getLevelItemByType(type);
    	if (item == null) return false;
    	
    	//load subjects
    	GameUtils.srand(mContext, mDataManager.getUserDeviceCode().hashCode());
    	String localname = item.optString("localname");
    	if (TextUtils.isEmpty(localname)) return false;
    	// The subject data comes from the file named by the item's "localname" with ".dat"
    	// appended.
    	String strData = GameUtils.getData(mContext, localname + ".dat");
    	try {
			mSubjects = new JSONObject(strData).getJSONArray("subject");
			mLevelCount = item.optInt("level", 0);
			// The configured level count is capped at the number of subjects, and a zero or
			// negative count means all subjects. For example, level 30 with 45 subjects gives 30,
			// while level 0 gives 45.
			if (!(mLevelCount > 0) || mLevelCount > mSubjects.length()) {
				mLevelCount = mSubjects.length();
			}
			mLevelObjects = new JSONObject[mLevelCount];
			int[] diff = new int[mLevelCount];
			int[] serialNumber = new int[mLevelCount];
			// A subject without "diff" gets -1, which getRndLevel treats as matching any
			// difficulty.
			for (int i = 0;i < mLevelCount; i++) {
				diff[i] = ((JSONObject)mSubjects.opt(i)).optInt("diff", -1);
			}
			//10x10 diff random
			for (int i = 0;i < mLevelCount; i++) {
				// Level i draws only from its own block of ten (0-9, 10-19, and so on up to 50 to
				// the end), so shuffling never moves a subject out of its block. For example,
				// level 12 gets an unused subject from 10-19 whose diff matches subject 12's or is
				// -1, or any unused one from 10-19 when none such is left.
				if (i < 10) {
					int nStart = 0;
					int nEnd = 9;
					nEnd = Math.min(nEnd, mLevelCount - 1);
					int index = getRndLevel(nStart, nEnd, diff[i], diff, serialNumber);
					// The shuffled level keeps its original index as "lv", and the answer key is
					// decoded with that value, so it must stay the original index.
					mLevelObjects[i] = (index < 0)? null:(JSONObject)mSubjects.opt(index);
					mLevelObjects[i].put("lv", index);
				}
				else if (i < 20) {
					int nStart = 10;
					int nEnd = 19;
					nEnd = Math.min(nEnd, mLevelCount - 1);
					int index = getRndLevel(nStart, nEnd, diff[i], diff, serialNumber);
					mLevelObjects[i] = (index < 0)? null:(JSONObject)mSubjects.opt(index);
					mLevelObjects[i].put("lv", index);
				}
				else if (i < 30) {
					int nStart = 20;
					int nEnd = 29;
					nEnd = Math.min(nEnd, mLevelCount - 1);
					int index = getRndLevel(nStart, nEnd, diff[i], diff, serialNumber);
					mLevelObjects[i] = (index < 0)? null:(JSONObject)mSubjects.opt(index);
					mLevelObjects[i].put("lv", index);
				}
				else if (i < 40) {
					int nStart = 30;
					int nEnd = 39;
					nEnd = Math.min(nEnd, mLevelCount - 1);
					int index = getRndLevel(nStart, nEnd, diff[i], diff, serialNumber);
					mLevelObjects[i] = (index < 0)? null:(JSONObject)mSubjects.opt(index);
					mLevelObjects[i].put("lv", index);
				}
				else if (i < 50) {
					int nStart = 40;
					int nEnd = 49;
					nEnd = Math.min(nEnd, mLevelCount - 1);
					int index = getRndLevel(nStart, nEnd, diff[i], diff, serialNumber);
					mLevelObjects[i] = (index < 0)? null:(JSONObject)mSubjects.opt(index);
					mLevelObjects[i].put("lv", index);
				}
				else  {
					int nStart = 50;
					int nEnd = mLevelCount - 1;
					int index = getRndLevel(nStart, nEnd, diff[i], diff, serialNumber);
					mLevelObjects[i] = (index < 0)? null:(JSONObject)mSubjects.opt(index);
					mLevelObjects[i].put("lv", index);
				}
			}
			mLevelCount = mLevelObjects.length;
		} catch (JSONException e) {
			e.printStackTrace();
			return false;
		}
    	
        // The type is recorded only after every level has been built.
        mLevelType = type;
        return true;
    }
    
    static public class ContentItem {
    	public int type;
    	public String name;
    	public String localname;
    	public String contentUrl;
    	public String coverUrl;
    	public int levelCount;
    	public int lock;
    	public int depend;
    	/**
    	 * Missing fields get defaults: "lock" defaults to 1, so the type is locked, and "depend"
    	 * defaults to -1, meaning no prerequisite type.
    	 */
    	public ContentItem(JSONObject item) {
    		type = item.optInt("type", -1);
            name = item.optString("name", "");
            localname = item.optString("localname", "");
            contentUrl = item.optString("content", "");
    		coverUrl = item.optString("cover", "");
    		levelCount = item.optInt("level", 0);
    		lock = item.optInt("lock", 1);
    		depend = item.optInt("depend", -1);
    	}
    }
    
    
    /**
     * Wraps each "items" entry in a ContentItem, in config order. It returns null when the config
     * has no "items" list or an entry is not an object.
     */
    public ContentItem[] getContentItems() {
		try {
			JSONArray levelConfig = mLevelConfig.optJSONArray("items");
			if (null == levelConfig) {
				return null;
			}
			int count = levelConfig.length();
			ContentItem[] items = new ContentItem[count];
			for (int i = 0; i < count; i++) {
				JSONObject item = (JSONObject) levelConfig.get(i);
				items[i] = new ContentItem(item);
			}
			return items;
		} catch (Exception e) {
			e.printStackTrace();
		}
    	return null;
	}

    public JSONObject getLevelSubject(int level) {
    	return mLevelObjects[level];
    }
    
    public int getCurrentSoundId() {
    	// Reads the sound "id" of the subject at the current play level, or -1 if it has none.
    	return mLevelObjects[getPlayLevel()].optInt("id", -1);
    }

    public String getCurrentTypeName() {
        JSONObject item = getLevelItemByType(mLevelType);
        return (null == item)? "" : item.optString("name", "");
    }

    /**
     * Looks up the reward for a named box in the type's "reward" object; a missing type, object or
     * key gives -1.
     */
    public int getLevelBoxReward(int levelType, String levelbox) {
        JSONObject item = getLevelItemByType(levelType);
        if (null != item) {
            JSONObject reward = (JSONObject) item.opt("reward");
            if (null != reward) {
                return reward.optInt(levelbox, -1);
            }
        }
        return -1;
    }

    public int getCurrentType() {
        return mLevelType;
    }

    /**
     * The stored index is converted back to a level and clamped to the last loaded level. For
     * example, level 5 is stored as 368, and (368 - 33) / 67 = 5; with only 5 levels loaded the
     * result becomes 4.
     */
    public int getPlayLevel() {
    	int tmpL = (mPlayLevelIndex - 33) / 67;
        return tmpL >= mLevelCount? tmpL - 1 : tmpL;
    }

    void setPlayLevelIndex(int level) {
        mPlayLevelIndex = 33 + level * 67;
    }

    public boolean isLevelPassed(int level) {
        // A negative level counts as passed without asking DataManager.
        if (level < 0) {
            return true;
        }
        return mDataManager.isLevelPassed(mLevelType, level);
    }

    public void setLevelPassed(int level) {
        mDataManager.setLevelPassed(mLevelType, level);
    }

    /**
     * The tip flag is stored per type and current play level in DataManager.
     */
    public boolean isCurrentLevelTipped() {
        return mDataManager.isLevelTipped(mLevelType, getPlayLevel());
    }

    public void setCurrentLevelTipped() {
        mDataManager.setLevelTipped(mLevelType, getPlayLevel());
    }

    public int getLevelTotalPassed() {
        return mDataManager.getLevelTotalPassed(mLevelType);
    }

    public int getLastLevelPassed() {
        return mDataManager.getLastLevelPassed(mLevelType);
    }
    
    /**
     * Resumes at the level after the last one passed: with none passed (-1) it starts at 0. With
     * 10 levels and level 9 passed, 10 is out of range, so it stays on 9.
     */
    public void setToLastPlayLevel() {
    	int lastLevelPassed = getLastLevelPassed();
    	int playLevel = lastLevelPassed < 0? 0 : lastLevelPassed + 1;
    	playLevel = (lastLevelPassed < 0 || playLevel < getLevelCount())? playLevel : getLevelCount() - 1;
    	setPlayLevelIndex(playLevel);
    }
    
    /**
     * Returns the name of the prerequisite type given by this type's "depend", or null when there
     * is none or it is not listed.
     */
    public String getDependTypeName(int type) {
    	JSONObject item = getLevelItemByType(type);
    	if (null != item) {
        	int depend = item.optInt("depend", -1);
        	if (depend >= 0) {
        		item = getLevelItemByType(depend);
        		if (null != item) {
        			return item.optString("name", null);
        		}
        	}
        }
        return null;
    }

    /**
     * A type is open if DataManager has it unlocked or its config "lock" is 0. Otherwise it needs
     * a "depend" type whose last passed level is at least that type's configured level count minus
     * one. A type missing from the config with no DataManager unlock counts as locked.
     */
    public boolean isLocked(int type) {
        boolean isUnlocked = mDataManager.isUnlocked(type);
        if (!isUnlocked) {
        	JSONObject item = getLevelItemByType(type);
            if (null != item) {
            	int locked = item.optInt("lock", 1);
            	if (0 == locked) {
            		return false;
            	}
            }
            int depend = (null == item)? -1 : item.optInt("depend", -1);
            if (depend < 0) {
            	return true;
            } else if (mDataManager.getLastLevelPassed(depend) < getLevelCount(depend) - 1) {
            	return true;
            }
        }
        return false;
    }

    public boolean isBoxOpened(int level) {
        return mDataManager.isBoxOpened(mLevelType, level);
    }

    public void setBoxOpened(int level) {
        mDataManager.setBoxOpened(mLevelType, level);
    }

    public boolean isEndLevel() {
        // True on the last loaded level, or past it.
        return getPlayLevel() >= getLevelCount() - 1;
    }

    public int getLevelCount() {
        return mLevelCount;
    }
    
    /**
     * The text getters below share one pattern: a missing field logs the JSONException and returns
     * an empty string.
     */
    public String getAnswerText() {
    	String strReturn = "";
		JSONObject subject = mLevelObjects[getPlayLevel()];
    	try {
    		strReturn = subject.getString("text");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return strReturn;
    }
    
    public String getTipText() {
    	String strReturn = "";
		JSONObject subject = mLevelObjects[getPlayLevel()];
    	try {
    		strReturn = subject.getString("tip");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return strReturn;
    }
    
    public String getHelpText() {
    	String strReturn = "";
		JSONObject subject = mLevelObjects[getPlayLevel()];
    	try {
    		strReturn = subject.getString("help");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return strReturn;
    }
    
    public String getShowText() {
    	String strReturn = "";
		JSONObject subject = mLevelObjects[getPlayLevel()];
    	try {
    		strReturn = subject.getString("show");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return strReturn;
    }
    
    public String getResultText() {
    	String strReturn = "";
		JSONObject subject = mLevelObjects[getPlayLevel()];
    	try {
    		strReturn = subject.getString("about");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return strReturn;
    }
    
    /**
     * "num" is stored as a string and parsed; if it is missing, the empty string makes
     * Integer.parseInt throw NumberFormatException to the caller.
     */
    public int getAnswerLen() {
    	String strReturn = "";
		JSONObject subject = mLevelObjects[getPlayLevel()];
    	try {
    		strReturn = subject.getString("num");
		} catch (JSONException e) {
			e.printStackTrace();
		}
    	return Integer.parseInt(strReturn);
    }
    
    /**
     * Returns a random slot out of 24 that is neither an answer slot nor among the first
     * excludeArrayLen entries of excludeArray. Returns -1 when no such slot is left.
     */
    public int getDeleteIdx(int[] excludeArray, int excludeArrayLen) {
    	JSONObject subject = mLevelObjects[getPlayLevel()];
		int lv = subject.optInt("lv", -1);
		// The key arithmetic works on the original index plus one, so a subject at index 0 gives
		// 1. A missing "lv" (-1) becomes 0 and yields -1.
		lv += 1;
        if (lv <= 0) return -1;
        try {
			String strKey = subject.getString("key");

			int nLen = getAnswerLen();
			int[] nLvArray = new int[24];
			// Each answer character has a three-digit group in "key", and the group is divided by
			// lv % 5 + 10, with lv rising by one per character. For example, with lv 3 the group
			// 026 divided by 13 gives slot 2; the next group 070 divided by 14 gives slot 5.
			for (int i = 0;i < nLen;i++) {
		 		String strRet = strKey.substring(i * 3, i * 3 + 3);
		 		int t = Integer.parseInt(strRet);
		 		t /= (lv % 5 + 10);
		 		nLvArray[t] = 1;
		 		lv += 1;
		 	}
		 	for (int i = 0;i < excludeArrayLen;i++) {
		 		nLvArray[excludeArray[i]] = 1;
		 	}
		 	// The free-slot count assumes the excluded entries are distinct and are not answer
		 	// slots; if they overlap, fewer free slots exist than counted and a large draw falls
		 	// through to -1.
		 	if (24 - nLen - excludeArrayLen <= 0) return -1;
		 	// This draw is seeded from the clock, separately from the GameUtils seed used for the
		 	// level shuffle.
		 	Random rand = new Random(System.currentTimeMillis());
		 	int ra = rand.nextInt(24 - nLen - excludeArrayLen);
		 	int j = 0;
		 	for (int i = 0;i < 24;i++) {
		 		if (nLvArray[i] != 1) {
			 		if (j == ra) {
			 			return i;
			 		}
		 			j++;
		 		}
		 	}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return -1;
    }
    
    /**
     * Returns the slot of answer character number excludeArrayLen, or -1 once the key has no
     * group for it. The divisor (lv + excludeArrayLen) % 5 + 10 is the same one compareAnswer
     * uses at that position.
     */
    public int getTipIdx(int[] excludeArray, int excludeArrayLen) {
    	JSONObject subject = mLevelObjects[getPlayLevel()];
		int lv = subject.optInt("lv", -1);
		lv += 1;
        if (lv <= 0) return -1;
        try {
        	String strKey = "";
        	while (true) {
				strKey = subject.getString("key");
	 			// Group n occupies characters 3n to 3n + 2, so asking for character 2 needs a key
	 			// of at least 9 characters.
	 			if ((excludeArrayLen) * 3 + 3 > strKey.length()) break;
	 			
				String strRet = strKey.substring((excludeArrayLen) * 3, (excludeArrayLen) * 3 + 3);
				int t = Integer.parseInt(strRet);
				t /= ((lv + excludeArrayLen) % 5 + 10);
				return t;
        	}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return -1;
    }
    
    /**
     * Builds the expected answer by decoding each key group into a position in "text", then
     * compares it with the input exactly, case and length included. A missing "lv" gives false
     * without any decoding.
     */
    public boolean compareAnswer(String strInput) {
    	boolean bReturn = false;
		JSONObject subject = mLevelObjects[getPlayLevel()];
		int lv = subject.optInt("lv", -1);
		lv += 1;
        if (lv > 0) {
			try {
				String strKey = subject.getString("key");

				int nLen = getAnswerLen();
				String strText = getAnswerText();
				String strCompare = "";
				for (int i = 0;i < nLen;i++) {
			 		String strRet = strKey.substring(i * 3, i * 3 + 3);
			 		int t = Integer.parseInt(strRet);
			 		t /= (lv % 5 + 10);
			 		// Using the earlier example with lv 3, slots 2 and 5 make the expected answer
			 		// the third character of "text" followed by its sixth.
			 		strCompare = strCompare + strText.substring(t, t + 1);
			 		lv += 1;
			 	}
			 	if (strCompare.compareTo(strInput) == 0) {
			 		bReturn = true;
			 	}
			} catch (JSONException e) {
				e.printStackTrace();
			}
        }
        
	 	return bReturn;
    }
}
