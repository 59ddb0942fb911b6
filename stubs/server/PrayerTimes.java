// Stand-in for the prayer-time calculation of the aladhan and prayer schedule servers (and the
// sunrise and sunset of OpenWeatherMap): the times come from the sun's position for a place and
// date. Method 1: Fajr and Isha at 18 degrees, Asr at shadow factor 1.
package server;

import java.time.LocalDate;
import java.util.Locale;

final class PrayerTimes {

    private static final double FAJR_ANGLE = 18, ISHA_ANGLE = 18, HORIZON = 0.833;

    private PrayerTimes() {
    }

    /** Local hours (UTC offset tz) of Fajr, Sunrise, Dhuhr, Asr, Maghrib and Isha on that date. */
    static double[] compute(LocalDate date, double lat, double lng, double tz) {
        double jd = julian(date.getYear(), date.getMonthValue(), date.getDayOfMonth()) - lng / (15 * 24.0);
        double fajr = sunAngleTime(jd, lat, FAJR_ANGLE, 5, true);
        double sunrise = sunAngleTime(jd, lat, HORIZON, 6, true);
        double dhuhr = midDay(jd, 12);
        double asr = asrTime(jd, lat, 13);
        double sunset = sunAngleTime(jd, lat, HORIZON, 18, false);
        double isha = sunAngleTime(jd, lat, ISHA_ANGLE, 18, false);

        // Where the sun never gets 18 degrees down, Fajr and Isha keep to a share of the night.
        double night = fix(sunrise - sunset);
        if (Double.isNaN(fajr) || fix(sunrise - fajr) > FAJR_ANGLE / 60 * night) {
            fajr = sunrise - FAJR_ANGLE / 60 * night;
        }
        if (Double.isNaN(isha) || fix(isha - sunset) > ISHA_ANGLE / 60 * night) {
            isha = sunset + ISHA_ANGLE / 60 * night;
        }
        double shift = tz - lng / 15;
        return new double[]{fajr + shift, sunrise + shift, dhuhr + shift, asr + shift, sunset + shift, isha + shift};
    }

    /** "HH:mm", rounded to the nearest minute. */
    static String hhmm(double hours) {
        double t = fix(hours + 0.5 / 60);
        int h = (int) Math.floor(t);
        int m = (int) Math.floor((t - h) * 60);
        return String.format(Locale.ROOT, "%02d:%02d", h, m);
    }

    private static double julian(int y, int m, int d) {
        if (m <= 2) {
            y -= 1;
            m += 12;
        }
        double a = Math.floor(y / 100.0);
        double b = 2 - a + Math.floor(a / 4);
        return Math.floor(365.25 * (y + 4716)) + Math.floor(30.6001 * (m + 1)) + d + b - 1524.5;
    }

    /** {declination in degrees, equation of time in hours} at the Julian date. */
    private static double[] sun(double jd) {
        double d = jd - 2451545.0;
        double g = Math.toRadians(357.529 + 0.98560028 * d);
        double q = 280.459 + 0.98564736 * d;
        double l = Math.toRadians(q + 1.915 * Math.sin(g) + 0.020 * Math.sin(2 * g));
        double e = Math.toRadians(23.439 - 0.00000036 * d);
        double ra = Math.toDegrees(Math.atan2(Math.cos(e) * Math.sin(l), Math.cos(l))) / 15;
        double eqt = fix(q / 15) - fix(ra);
        double decl = Math.toDegrees(Math.asin(Math.sin(e) * Math.sin(l)));
        return new double[]{decl, eqt};
    }

    private static double midDay(double jd, double hour) {
        return fix(12 - sun(jd + hour / 24)[1]);
    }

    /** Time the sun is angle degrees below the horizon, before (ccw) or after noon. */
    private static double sunAngleTime(double jd, double lat, double angle, double hour, boolean ccw) {
        double decl = Math.toRadians(sun(jd + hour / 24)[0]);
        double la = Math.toRadians(lat);
        double cos = (-Math.sin(Math.toRadians(angle)) - Math.sin(decl) * Math.sin(la)) / (Math.cos(decl) * Math.cos(la));
        double t = Math.toDegrees(Math.acos(cos)) / 15;
        double noon = midDay(jd, hour);
        return ccw ? noon - t : noon + t;
    }

    private static double asrTime(double jd, double lat, double hour) {
        double decl = sun(jd + hour / 24)[0];
        double altitude = Math.toDegrees(Math.atan(1 / (1 + Math.tan(Math.toRadians(Math.abs(lat - decl))))));
        return sunAngleTime(jd, lat, -altitude, hour, false);
    }

    private static double fix(double hours) {
        hours = hours % 24;
        return hours < 0 ? hours + 24 : hours;
    }
}
