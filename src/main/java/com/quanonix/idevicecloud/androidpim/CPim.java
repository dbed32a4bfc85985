/*
 * Base for the per-data-type handlers that write items through the ContentResolver. Subclasses
 * supply add, delete-all and count. DeleteWrittenData removes every Uri listed in WrittenUri,
 * which lets a write be undone. It also carries an account type and name that start from fixed
 * defaults, plus helpers that turn compact date strings and GMT offset text into
 * android.text.format.Time values.
 */
package com.quanonix.idevicecloud.androidpim;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.text.format.Time;

import com.quanonix.adtres.Logger;
import com.quanonix.idevicecloud.Utility;
import com.quanonix.idevicecloud.common.Item;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.TimeZone;
import java.util.regex.MatchResult;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public abstract class CPim {
    protected ContentResolver cr = null;
    protected Context context = null;
    public ArrayList<Uri> WrittenUri = new ArrayList<Uri>();
    protected CPim m_pim = null;
    protected String sAccountType = "com.htc.android.pcsc";
    protected String sAccountName = "pcsc";
    protected String sCfgPhoneInfo = "idevicecloud";

    public CPim(Context context) {
        this.context = context;
        cr = context.getContentResolver();
    }

    public void SetAccount(String sAccountType, String sAccountName) {
        // Null or empty values are ignored and the previous account is kept, so both values must
        // be non-empty to change either one.
        if (sAccountType == null || sAccountName == null || sAccountType.length() <= 0 || sAccountName.length() <= 0)
            return;
        this.sAccountType = sAccountType;
        this.sAccountName = sAccountName;
    }

    public String getAccountType() {
        return sAccountType;
    }

    public String getAccountName() {
        return sAccountName;
    }

    public void SetPhoneInfo(String sPhoneInfo) {
        sCfgPhoneInfo = sPhoneInfo;
    }

    public CPim GetPIM() {
        return m_pim;
    }

    /**
     * The default read sequence does nothing: InitRead and UnInitRead return 0, and ReadItem
     * returns 1 without touching the object.
     */
    public int InitRead() {
        return 0;
    }

    public int ReadItem(JSONObject object) {
        return 1;
    }

    public int UnInitRead() {
        return 0;
    }

    public int DeleteWrittenData() {
        // -1 means there is no resolver. Otherwise every recorded Uri is deleted without checking
        // the delete counts, and the list is cleared, so a repeat call deletes nothing and returns
        // 1.
        if (cr == null)
            return -1;

        for (Uri i : WrittenUri) {
            SqliteWrapper.delete(cr, i, null, null);
        }
        WrittenUri.clear();
        return 1;
    }

    public abstract int addnewItem(Item item, boolean bWriteAgent);

    public abstract int DeleteAll();

    public abstract int getCounts();

    public int getPhoneMemCounts() {
        return getCounts();
    }

    protected static long TimeZoneOffset(String sOffset) {
        boolean addflag = false;
        long lOffset = 0;
        // Matches "GMT", an optional sign, one or two hour digits, an optional colon and optional
        // minute digits. For example, "GMT-5:30" gives 5 × 3,600,000 + 30 × 60,000 = 19,800,000
        // ms, negated to -19,800,000. A missing sign counts as positive, and text with no match
        // falls back to the default zone's raw offset.
        Pattern p = Pattern.compile("GMT([+-]?)(\\d{1,2})[:]?(\\d{1,2})?");
        Matcher m = p.matcher(sOffset);
        if (m.find()) {
            MatchResult mt = m.toMatchResult();
            String sAdd = mt.group(1);
            String sHr = mt.group(2);
            String sMin = mt.group(3);
            if (sAdd == null || sAdd.length() == 0 || Utility.stringEquals(sAdd, "+")) {
                addflag = true;
            } else
                addflag = false;

            if (sHr != null && sHr.length() > 0) {
                lOffset += Long.parseLong(sHr) * 1000 * 60 * 60;
            }

            if (sMin != null && sMin.length() > 0) {
                lOffset += Long.parseLong(sMin) * 1000 * 60;
            }

            if (!addflag) {
                lOffset = 0 - lOffset;
            }
        } else {
            lOffset = TimeZone.getDefault().getRawOffset();
        }

        return lOffset;
    }

    protected Time String2Time(String sDT, String sTimeZoneName) {
        // clear below replaces this UTC zone with the named or default zone and zeroes every
        // field, so a parse failure returns that zeroed Time.
        Time ree = new Time(Time.TIMEZONE_UTC);
        boolean bZ;

        // Only a 'Z' after the first character marks UTC; any other string is treated as local
        // time and shifted below unless Time already applies a known zone ID.
        if (sDT.indexOf("Z") > 0)
            bZ = false;
        else
            bZ = true;

        if (sTimeZoneName != null)
            ree.clear(sTimeZoneName);
        else
            ree.clear(TimeZone.getDefault().getDisplayName());
        try {
            int Y, M, D, h, m, s;
            // Expects yyyyMMdd, optionally followed by one separator character and HHmmss. A
            // string longer than 8 but shorter than 15 characters throws, and the exception is
            // caught below.
            Y = Integer.valueOf(sDT.substring(0, 4));
            M = Integer.valueOf(sDT.substring(4, 6));
            D = Integer.valueOf(sDT.substring(6, 8));
            if (sDT.length() > 8) {
                h = Integer.valueOf(sDT.substring(9, 11));
                m = Integer.valueOf(sDT.substring(11, 13));
                s = Integer.valueOf(sDT.substring(13, 15));
            } else {
                h = m = s = 0;
            }
            // Time months run from 0 to 11, hence M - 1.
            ree.set(s, m, h, D, M - 1, Y);

            if (bZ && (sTimeZoneName == null || !Arrays.asList(TimeZone.getAvailableIDs()).contains(sTimeZoneName))) {
                // The offset that TimeZoneOffset reads from the zone text, or the default raw
                // offset when that text has no GMT form, is subtracted from the instant, and
                // normalize then recomputes the fields.
                ree.set(ree.toMillis(false) - TimeZoneOffset(ree.timezone));
                ree.normalize(false);
            }
        } catch (Exception e) {
            Logger.e("CPIM", "parse starttime exception", e);
        }
        return ree;
    }
}
