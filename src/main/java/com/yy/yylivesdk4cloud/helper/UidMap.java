package com.yy.yylivesdk4cloud.helper;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The two-way map between the numeric uids that the native core uses and the app's string uids.
 */
public class UidMap {
    /**
     * The two maps are kept as inverses. They are written only under the class lock. Reads take no
     * lock, so a reader may see one map updated before the other.
     */
    private static final Map<Long, String> sLong2String = new ConcurrentHashMap<>();
    private static final Map<String, Long> sString2Long = new ConcurrentHashMap<>();

    public static synchronized void addUid2String(long uid, String strUid) {
        // ConcurrentHashMap rejects null, so strUid must not be null. Remapping 5 from "a" to "b"
        // removes "a"->5 and adds "b"->5.
        String old = sLong2String.put(uid, strUid);
        if (old != null) {
            sString2Long.remove(old, uid);
        }
        // A string already mapped to another number is taken over. After 5->"a" then 6->"a", "a"
        // gives 6, but 5 still gives "a".
        sString2Long.put(strUid, uid);
    }

    public static synchronized void removeUid2String(long uid) {
        String strUid = sLong2String.remove(uid);
        if (strUid != null) {
            sString2Long.remove(strUid, uid);   //  only while the string still points to this number
        }
    }

    public static synchronized void removeAllUid2String() {
        sLong2String.clear();
        sString2Long.clear();
    }

    /** @return the string uid, or "" for an unmapped uid */
    public static String getStringUid(long uid) {
        String strUid = sLong2String.get(uid);
        return strUid == null ? "" : strUid;
    }

    /** @return the string uid, or null for an unmapped uid */
    public static String getStringUidFromMap(long uid) {
        return sLong2String.get(uid);
    }

    /** @return the numeric uid, or 0 for a null or unmapped uid */
    public static long getLongUid(String strUid) {
        Long uid = strUid == null ? null : sString2Long.get(strUid);
        // 0 means both unmapped and a uid really mapped to 0.
        return uid == null ? 0 : uid;
    }

    /**
     * Only ASCII digits count, so "-1", "" and null are false. There is no length limit, so a
     * 20-digit string is true even though it does not fit in a long.
     */
    public static boolean isNumeric(String str) {
        if (str == null || str.isEmpty()) {
            return false;
        }
        for (int i = 0; i < str.length(); i++) {
            if (str.charAt(i) < '0' || str.charAt(i) > '9') {
                return false;
            }
        }
        return true;
    }
}
