/*
 * Holds the compile-time constants the app shares: a permission request code, server and
 * third-party endpoint prefixes, the shared-preferences file and key names, local JSON cache file
 * names, service class names, broadcast actions and Intent extra keys. Each URL prefix ends in an
 * open query parameter ("param=", "q=", "location=", "lat="), so callers append the value straight
 * after it. The constants are static final primitives and string literals, so the compiler copies
 * their values into every caller, and a changed value takes effect only where callers are
 * recompiled. Two constants with the same text address the same stored entry or extra.
 */
package com.calnevio.pilgrimguide.Utils;

/**
 * This class includes all constant values
 */

public class Constants {

    /**
     * Android hands the request code back to the permission-result callback, which is how a
     * handler tells this request apart from any other the same activity makes.
     */
    public static final int PERMISSION_REQUEST = 100;

    public static final String version = "3.5";


    /**
     * Whatever is concatenated after "param=" becomes that query parameter's value, so it has to
     * be URL-safe text.
     */
    public static final String URL_SERVER_NEW= "https://api.hajjdata.example:8092/hajj/api?module=getAppData&user_name=YOUR_USER_NAME&password=YOUR_PASSWORD&param=";
    /**
     * An older endpoint that passes the same credentials under the parameter names uid and pwd
     * instead of user_name and password.
     */
    public static final String URL_SERVER_OLD_OLD = "https://portal.hajjdata.example/app/appservice/appservice.php?module=getAppData&uid=YOUR_USER_NAME&pwd=YOUR_PASSWORD&param=";

    /**
     * The q parameter of this weather query takes a city name, which the caller appends after
     * "q=".
     */
    public static final String URL_WEATHER_REQUEST = "http://api.openweathermap.org/data/2.5/weather?APPID=YOUR_OPENWEATHERMAP_APP_ID&q=";
    /**
     * A base path for weather icons: an icon code and file extension are appended to it.
     */
    public static final String URL_WEATHER_IMAGE = "http://openweathermap.org/img/w/";


    /**
     * Nearby Search expects "latitude,longitude" after location=, with any further parameters
     * following as &name=value pairs.
     */
    public static final String URL_PLACES_API = "https://maps.googleapis.com/maps/api/place/nearbysearch/json?location=";
    public static final String URL_PRAYER_TIME = "http://api.xhanch.com/islamic-get-prayer-time.php?lat=";


    /**
     * Every PREF_KEY_* below names an entry inside this preferences file, so renaming the file
     * leaves all previously saved values behind.
     */
    public static final String PREF_FILE_NAME = "PilGrimPref";

    /**
     * The string values are what is actually stored on the device. Renaming a constant is
     * harmless, but changing its text means values saved earlier can no longer be found.
     */
    public static final String PREF_KEY_REG_ID = "regId";
    public static final String PREF_KEY_EXPIRY_DATE = "expiry_date";
    public static final String PREF_KEY_NAME = "name";
    public static final String PREF_KEY_DATE_OF_BIRTH = "dob";
    public static final String PREF_KEY_ID = "profile_id";
    public static final String PREF_KEY_PASSPORT_NUMBER = "passport_number";
    public static final String PREF_KEY_PROFILE_PHOTO = "proPhoto";
    public static final String PREF_KEY_PROFILE_DETAILS = "proDetails";
    public static final String PREF_KEY_PROFILE_DETAILS2 = "det2";
    /**
     * "theme" is the same text that WebViewCommonActivity passes as the first argument to
     * Utility.saveTheme.
     */
    public static final String PREF_KEY_PROFILE_THEME = "theme";

    public static final String PREF_KEY_PROFILE_LOCATION = "location";

    public static final String PREF_KEY_TEMP_NAME = "tmpName";
    public static final String PREF_KEY_TEMP_PASSPORT = "pas";
    public static final String PREF_KEY_TEMP_DOB = "tmpDob";
    public static final String PREF_KEY_TEMP_MOBILE = "tmpMobile";
    public static final String PREF_KEY_TEMP_EMAIL = "tmpEmail";

    public static final String PREF_KEY_TEMP_CURRENTLOC = "postCurrentLoc";
    public static final String PREF_KEY_TEMP_CHECK_VALUE = "postCheckedValue";
    public static final String PREF_KEY_TEMP_NATIONALITY_INDEX = "postNationalityIndex";
    public static final String PREF_KEY_TEMP_LOCATION = "temporaryLocation";
    public static final String PREF_KEY_TEMP_LOCATION_PRAYER = "temporaryLocationPrayer";

    /**
     * There are two parallel sets of location entries, the plain one and the ...Prayer one, whose
     * key strings differ, so the two sets are stored independently and never overwrite each other.
     */
    public static final String PREF_KEY_LOC_LAT = "tmpLat";
    public static final String PREF_KEY_LOC_LNG = "tmpLong";
    public static final String PREF_KEY_LOC_TIME = "tmpTime";
    public static final String PREF_KEY_LOC_LAT_PRAYER = "tmpLatPrayer";
    public static final String PREF_KEY_LOC_LNG_PRAYER = "tmpLongPrayer";
    public static final String PREF_KEY_LOC_TIME_PRAYER = "tmpTimePrayer";

    /**
     * These are file names only. HandleCommonClassMethod.getUrl, for example, builds the path by
     * joining the app's files directory and the name with "/".
     */
    public static final String FILE_ARAFAT_LOCATION = "arafatlocation.json";
    public static final String FILE_CONTACT = "contact.json";
    public static final String FILE_DIRECTION = "direction.json";
    public static final String FILE_DOA = "doa.json";
    public static final String FILE_HISTORICAL_PLACE = "historicalplace.json";
    public static final String FILE_HajjDOA = "hajjdoa.json";
    public static final String FILE_EMERGENCYCONTACT = "emergencycontact.json";
    public static final String FILE_HAJJPROCEDURE = "hajjprocedure.json";
    public static final String FILE_INFO = "info.json";
    public static final String FILE_NEWS = "news.json";
    public static final String FILE_PRAYERTIME = "prayertime.json";
    public static final String FILE_TENT_LOCATION = "tentlocation.json";

    /**
     * There is one cache file per city, so each city's weather data is stored and replaced on its
     * own.
     */
    public static final String FILE_WEATHER = "weathertime.json";
    public static final String FILE_WEATHER_DHAKA = "weatherdhaka.json";
    public static final String FILE_WEATHER_MODINA = "weathermodina.json";
    public static final String FILE_WEATHER_MOCCA = "weathermocca.json";


    /**
     * These are fully qualified class names, so they have to change along with any rename or
     * package move of those service classes.
     */
    public static final String SERVICE_PACKAGE_NAME = "com.calnevio.pilgrimguide.services.SoundPlayerService";
    public static final String SERVICE_PACKAGE_LOCATION_NAME = "com.calnevio.pilgrimguide.services.LocationTimerService";
    public static final String SERVICE_PACKAGE_JOB_INTENT_LOCATION_NAME = "com.calnevio.pilgrimguide.services.LocationJobIntentService";

    /**
     * Sender and receiver match a broadcast only by this exact action text.
     */
    public static final String BROADCAST_ACTION_LOGOUT = "action.logout";
    public static final String BROADCAST_ACTION_REFRESH = "action.refresh";


    /**
     * WebViewCommonActivity reads EXTRA_KEY_WEB_ACTIVITY for the toolbar title and EXTRA_KEY_TITLE
     * for the activity title. It reads its content from the literal "url", which is the same text
     * as EXTRA_KEY_URL.
     */
    public static final String EXTRA_KEY_POSITION = "position";
    public static final String EXTRA_KEY_URL = "url";
    public static final String EXTRA_KEY_URL2 = "url2";
    public static final String EXTRA_KEY_WEB_ACTIVITY = "webHeader";
    public static final String EXTRA_KEY_AYAT_POSITION = "ayatPosition";
    public static final String EXTRA_KEY_SEEKBAR_USER_SELECTED_POSITION = "userSelectedPosition";
    public static final String EXTRA_KEY_SEEKBAR_USER_SELECTED_VOLUME_POSITION = "userSelectedVolumePosition";
    public static final String EXTRA_KEY_MUSIC_PLAYING = "musicPlaying";
    public static final String EXTRA_KEY_MUSIC_POSITION = "musicPosition";
    public static final String EXTRA_KEY_MUSIC_DURATION = "musicDuration";
    public static final String EXTRA_KEY_MUSIC_PAUSE = "musicPause";
    public static final String EXTRA_KEY_AYAHS = "ayahs";
    /**
     * "name" is also the text of PREF_KEY_NAME. This causes no clash, because Intent extras and
     * stored preferences are separate namespaces.
     */
    public static final String EXTRA_KEY_NAME = "name";
    public static final String EXTRA_KEY_PASSPORT = "passport";
    public static final String EXTRA_KEY_BIRTHDAY = "birthday";
    public static final String EXTRA_KEY_REG_ID = "id";
    public static final String EXTRA_KEY_AYAT_NUMBERS = "ayatNumbers";
    public static final String EXTRA_KEY_BUNDLE = "bundle";
    public static final String EXTRA_KEY_SURAH = "surah";
    public static final String EXTRA_KEY_FROM_LAT = "fromLat";
    public static final String EXTRA_KEY_FROM_LNG = "fromLng";
    public static final String EXTRA_KEY_TO_LAT = "toLat";
    public static final String EXTRA_KEY_TO_LNG = "toLng";
    public static final String EXTRA_KEY_DRIVING = "drivingDistance";
    public static final String EXTRA_KEY_WALKING = "walkingDistance";
    public static final String EXTRA_KEY_TMP_SURAH = "tmpSurah";
    public static final String EXTRA_KEY_TMP_LANG = "tmpLang";
    public static final String EXTRA_KEY_ARR_AYAHS = "arrAyahs";
    public static final String EXTRA_KEY_LAN = "language";
    public static final String EXTRA_KEY_VIDEO_URL = "videoUrl";
    public static final String EXTRA_KEY_IMAGE_URL = "Imageurl";
    public static final String EXTRA_KEY_SOUND_URL = "soundurl";
    public static final String EXTRA_KEY_TITLE_KORONIO = "titlekoronio";
    public static final String EXTRA_KEY_SAVE_PATH = "savePath";
    public static final String EXTRA_KEY_DOWNLOAD_TYPE = "downloadType";
    public static final String EXTRA_DIRECTION_MODE = "mode";
    public static final String EXTRA_KEY_LOC = "loc";
    public static final String EXTRA_KEY_YEAR = "extrayear";
    public static final String EXTRA_KEY_TITLE = "title";
    public static final String DOWNLOAD_FULL_SURAH = "downloadFullSurah";
    public static final String DOWNLOAD_ONE_AYAT = "downloadOneAyat";
    public static final String EXTRA_TENT = "tent";


    /**
     * These are the display forms of the city names. Lowercase alternative spellings for two of
     * the cities follow separately.
     */
    public static final String CITY_NAME_DHAKA = "Dhaka";
    public static final String CITY_NAME_MAKKAH = "Makkah";
    public static final String CITY_NAME_MADINAH = "Madinah";

    public static final String OPEN_CITY_NAME_MAKKAH = "mecca";
    public static final String OPEN_CITY_NAME_MADINAH = "medina";

    public static final int maxVolume = 50;

    public static final String emailCEO = "contact.one@mail.example";
    public static final String emailMostafizVai = "contact.two@mail.example";
    public static final String emailMoudud = "contact.three@mail.example";

    public static final String PREF_KEY_SYNC_PRAYER_DATA = "dataPrayer";
    public static final String PREF_KEY_PRAYER_TIME = "prayerTimeLastUpdate";
    public static final String PREF_KEY_SYNC_WEATHER_DATA = "dataWeather";
    public static final String PREF_KEY_SYNC_TABUR_OBOSTHAN_DATA = "dataTaburObosthan";
    public static final String PREF_KEY_SYNC_ARAFATE_OBOSTHAN_DATA = "dataArafateObosthan";
    public static final String PREF_KEY_TIME_SYNC_NEWS = "timeSyncNews";
    public static final String PREF_KEY_TIME_SYNC_CONTACT = "timeSyncContact";
    public static final String PREF_KEY_TIME_SYNC_WEATHER = "timeSyncWeather";
    public static final String PREF_KEY_TIME_SYNC_KORONIO = "timeSyncKoronio";
    /**
     * Key text is matched exactly as written, spelling included, so changing any of these values
     * would orphan the sync data saved under the old key.
     */
    public static final String PREF_KEY_TIME_SYNC_INFORMATION = "timeSyncInformationt";
    public static final String PREF_KEY_TIME_SYNC_PRAYER = "timeSyncPrayer";
    public static final String PREF_KEY_TIME_SYNC_HISTORICAL = "timeSyncHistorical";
    public static final String PREF_KEY_TIME_SYNC_ARAFATE_OBOSTHAN = "timeSyncArafateObosthan";
    public static final String PREF_KEY_TIME_SYNC_TABUR_OBOSTHAN = "timeSyncTaburObosthan";
    public static final String PREF_KEY_TIME_SYNC_OJIFA = "timeSyncOjifa";
    public static final String PREF_KEY_TIME_SYNC_HAJIR_PROFILE = "timeSyncHajirProfile";
    public static final String PREF_KEY_TIME_SYNC_POSONDER_STHAN = "timeSyncPosonderSthan";
    public static final String PREF_KEY_TIME_SYNC_EMERGENCY_CONTACT = "timeSyncEmergencyContact";


    public static final String IS_WEB_TRUE = "isweb";

    /**
     * This is a complete download URL whose query string is part of the value, so it is used as
     * is, with nothing appended.
     */
    public static final String defaultAvatarGroup = "https://firebasestorage.googleapis.com/v0/b/YOUR_FIREBASE_BUCKET/o/group_picture%2Fdefault_avatar_group.jpg?alt=media&token=YOUR_FIREBASE_TOKEN";


}
