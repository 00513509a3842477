package com.torberio.scoopnews.configs;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * App-wide constants: the date formats shared by parsers and adapters, and the password the
 * session key is encrypted with.
 */
public class Global {

    /**
     * Password for EncryptAES256 when the session key is stored. Changing it leaves keys stored
     * with the old value undecryptable.
     */
    public static final String KEY_PASSWORD = "n3ws.Reader#Sess10n-K3y!2014";

    /** Server timestamp, e.g. "2014-05-21 14:03:09" (created_date, publishDate). */
    public static SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /** Time of day of a profile row, e.g. "14:03". */
    public static SimpleDateFormat sdf1 = new SimpleDateFormat("HH:mm");

    /** Day header of the profile lists, e.g. "Wednesday, 21 May 2014". */
    public static SimpleDateFormat sdf2 = new SimpleDateFormat("EEEE, d MMMM yyyy");

    /** Day only; parses the start of an sdf string, so rows can be grouped by day. */
    public static SimpleDateFormat sdf3 = new SimpleDateFormat("yyyy-MM-dd");

    /** Time stamp for a photo file name, e.g. "20140521_140309". */
    public static SimpleDateFormat sdf4 = new SimpleDateFormat("yyyyMMdd_HHmmss");

    /** Date and time of a related news row, e.g. "21 May 2014, 14:03". */
    public static SimpleDateFormat sdf5 = new SimpleDateFormat("d MMM yyyy, HH:mm");

    /** "AM" or "PM"; English, because callers compare the text with "AM". */
    public static SimpleDateFormat sdfAmPm = new SimpleDateFormat("a", Locale.ENGLISH);
}
