/*
 * Static Android helpers with no shared state: they map weather codes and dates to Chinese labels,
 * read the app's own version, check network state and trim region suffixes from city names. Others
 * convert screen sizes, show Toasts, build and check yyyyMMddHHmmss timestamps and decode Base64.
 * The SharedPreferences helpers share one scheme: getSp reads the "USER" key from the "data" file,
 * and the Sp0, Sp1 and Sp2 families join that user to the prefix "data_", "rsa_" or "sm2_" to pick
 * a per-user file. So "USER" must be stored with setSp before the per-user calls, or they all use
 * the file named by the bare prefix, since getSp returns "" for a missing key.
 */
package org.zaldatec.shield.sdk.sign.common.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.Base64;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.ViewConfiguration;
import android.widget.Toast;

import java.io.Closeable;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class Util {
    /**
     * 根据天气代码返回天气类型
     */
    public static String getWeatherType(int weatherID){
        String weahterType ;
        // Ranges are inclusive and tested in order: 100 gives sunny, 205 falls in 101 to 213 and
        // gives overcast, 350 falls in 300 to 406 and gives rain, 600 gives overcast, and 250 or
        // 950 match no range and give the error label.
        if (weatherID==100){
            weahterType ="晴";
        }else if(weatherID>=101&&weatherID<=213){
            weahterType="阴";
        }else if(weatherID>=300&&weatherID<=406){
            weahterType="雨";
        }else if(weatherID>=500&&weatherID<=901 ){
            weahterType="阴";
        }else{
            weahterType="错误";
        }
        return weahterType;
    }

    /**
     * 获取当前版本名
     */
    public static String getVersion(Context context){
        String version = "";
        try {
            // versionName is read from the PackageInfo of this app's own package; any failure is
            // printed and replaced by the fixed fallback text instead of being thrown.
            version =context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        }catch (Exception e){
            e.printStackTrace();
            version = "can not find version name";
        }
        return version;
    }

    /**
     * 返回当前程序版本号
     */
    public static int getVersionCode(Context context) {
        // A failed lookup leaves this at 0, so 0 is returned rather than an exception.
        int versioncode = 0;
        try {
            // ---get the package info---
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            versioncode = pi.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versioncode;
    }

    /**
     * 检查网络是否可用(需添加权限  <uses-permission
     * android:name="android.permission.ACCESS_NETWORK_STATE"/> )
     */
    public static boolean isNetworkConnected(Context context) {
        // A null context, or no active network, gives false; otherwise the result is whether the
        // active network reports itself available.
        if (context != null) {
            ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo network = connectivity.getActiveNetworkInfo();
            if (network != null) {
                return network.isAvailable();
            }
        }
        return false;
    }

    /*
     * 根据日期(yyyy-MM-dd)获取星期
     */
    public static String dayForWeek(String pTime) throws Exception {
        String week = "";
        // SimpleDateFormat is lenient by default, so an out-of-range day rolls over into the next
        // month instead of failing; text that cannot be parsed at all throws ParseException to the
        // caller.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        Calendar c = Calendar.getInstance();

        c.setTime(format.parse(pTime));
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday and all seven values have a case,
        // so any parsed date gets a label.
        switch (c.get(Calendar.DAY_OF_WEEK)) {
            case Calendar.SUNDAY:
                week = "星期日";
                break;
            case Calendar.MONDAY:
                week = "星期一";
                break;
            case Calendar.TUESDAY:
                week = "星期二";
                break;
            case Calendar.WEDNESDAY:
                week = "星期三";
                break;
            case Calendar.THURSDAY:
                week = "星期四";
                break;
            case Calendar.FRIDAY:
                week = "星期五";
                break;
            case Calendar.SATURDAY:
                week = "星期六";
                break;
        }
        return week;
    }

    public static String safeText(String prefix, String text) {
        // Null or empty text gives "" without the prefix, so the prefix appears only when there is
        // text: ("Tel: ", null) gives "" while ("Tel: ", "1") gives "Tel: 1".
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        return TextUtils.concat(prefix, text).toString();
    }

    public static String safeText(String text) {
        return safeText("", text);
    }

    public static String replaceCity(String currentCity) {
        String safeText = safeText(currentCity);
        // Null input becomes "" first; every occurrence of the listed province, city and region
        // suffixes is removed anywhere in the name, not only at its end.
        return safeText.replaceAll("(?:省|市|自治区|特别行政区|地区|盟)", "");
    }

    // 关闭流的方法
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            // An IOException from close is only printed, never rethrown, and a null argument is
            // skipped.
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    // 这个方法是用来获取系统栏的高度的 同理，导航栏也是一样
    public static int getStatusBarHeight(Activity activity) {
        // Looks up the platform's own dimension resource by name and returns its size in pixels.
        int resourceId = activity.getResources().getIdentifier("status_bar_height",
                "dimen", "android");
        return activity.getResources().getDimensionPixelSize(resourceId);
    }

    public static int getNavigationBarHeight(Activity activity) {
        int resourceId = activity.getResources().getIdentifier("navigation_bar_height",
                "dimen", "android");
        return activity.getResources().getDimensionPixelSize(resourceId);
    }


    ///这个方法只是dp转化为 px，返回的是一个像素值
    public static int dip2px(Context context, float dip) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel: 10dp at density 1.5 gives
        // 15.0 + 0.5 and so 15, while 3dp at 1.5 gives 4.5 + 0.5 and so 5.
        return (int) (dip * scale + 0.5f);
    }

    /***
     * 判断是否存在虚拟按键（既无实体菜单键也无实体返回键）
     */
    public static boolean checkDeviceHasNavigationBar(Context context) {
        boolean hasMenuKey = ViewConfiguration.get(context).hasPermanentMenuKey();
        boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
        // True only when the device reports neither a permanent menu key nor a back key.
        return !hasMenuKey && !hasBackKey;
    }

    public static boolean setSp(Context context, String key, String value) {
        Context context2 = context.getApplicationContext();
        // The application context is used so the prefs file does not depend on the caller's
        // lifetime; commit writes synchronously and returns whether the write succeeded. This
        // "data" file also holds the "USER" key that picks the per-user files below.
        SharedPreferences.Editor sharedPreferences = context2.getSharedPreferences("data", Context.MODE_PRIVATE).edit();
        sharedPreferences.putString(key, value);
        boolean is = sharedPreferences.commit();
        return is;
    }

    public static String getSp(Context context, String key) {
        Context context2 = context.getApplicationContext();
        SharedPreferences sharedPreferences = context2.getSharedPreferences("data", Context.MODE_PRIVATE);
        // A missing key reads as "".
        String string = sharedPreferences.getString(key, "");
        return string;
    }


    public static boolean setSp0(Context context, String key, String value) {

        Context context2 = context.getApplicationContext();
        // The current "USER" value picks the file, so changing it switches every later Sp0 call to
        // another file.
        String shareUser = getSp(context2, "USER");
        SharedPreferences.Editor sharedPreferences = context2.getSharedPreferences("data_" + shareUser, context.MODE_PRIVATE).edit();
        sharedPreferences.putString(key, value);
        boolean is = sharedPreferences.commit();
        return is;
    }

    public static String getSp0(Context context, String key) {

        Context context2 = context.getApplicationContext();
        String shareUser = getSp(context2, "USER");
        SharedPreferences sharedPreferences = context2.getSharedPreferences("data_" + shareUser, context.MODE_PRIVATE);
        String string = sharedPreferences.getString(key, "");
        return string;
    }

    /**
     * Same as getSp0 but with the user passed in, which reads another user's file without touching
     * "USER".
     */
    public static String getSp0ByUser(Context context, String key, String shareUser) {

        Context context2 = context.getApplicationContext();
        SharedPreferences sharedPreferences = context2.getSharedPreferences("data_" + shareUser, context.MODE_PRIVATE);
        String string = sharedPreferences.getString(key, "");
        return string;
    }

    public static boolean setSp1(Context context, String key, String value) {

        Context context2 = context.getApplicationContext();
        // Sp1 values live in the current user's "rsa_" file.
        String shareUser = getSp(context2, "USER");
        SharedPreferences.Editor sharedPreferences = context2.getSharedPreferences("rsa_" + shareUser, context.MODE_PRIVATE).edit();
        sharedPreferences.putString(key, value);
        boolean is = sharedPreferences.commit();
        return is;
    }

    public static String getSp1(Context context, String key) {

        Context context2 = context.getApplicationContext();
        String shareUser = getSp(context2, "USER");
        SharedPreferences sharedPreferences = context2.getSharedPreferences("rsa_" + shareUser, context.MODE_PRIVATE);
        String string = sharedPreferences.getString(key, "");
        return string;
    }

    public static String getSp1define0(Context context, String key) {

        Context context2 = context.getApplicationContext();
        String shareUser = getSp(context2, "USER");
        SharedPreferences sharedPreferences = context2.getSharedPreferences("rsa_" + shareUser, context.MODE_PRIVATE);
        // Differs from getSp1 only in returning "0" for a missing key.
        String string = sharedPreferences.getString(key, "0");
        return string;
    }

    public static boolean setSp2(Context context, String key, String value) {

        Context context2 = context.getApplicationContext();
        // Sp2 values live in the current user's "sm2_" file.
        String shareUser = getSp(context2, "USER");
        SharedPreferences.Editor sharedPreferences = context2.getSharedPreferences("sm2_" + shareUser, context.MODE_PRIVATE).edit();
        sharedPreferences.putString(key, value);
        boolean is = sharedPreferences.commit();
        return is;
    }

    public static String getSp2(Context context, String key) {

        Context context2 = context.getApplicationContext();
        String shareUser = getSp(context2, "USER");
        SharedPreferences sharedPreferences = context2.getSharedPreferences("sm2_" + shareUser, context.MODE_PRIVATE);
        String string = sharedPreferences.getString(key, "");
        return string;
    }

    public static String getSp2define0(Context context, String key) {

        Context context2 = context.getApplicationContext();
        String shareUser = getSp(context2, "USER");
        SharedPreferences sharedPreferences = context2.getSharedPreferences("sm2_" + shareUser, context.MODE_PRIVATE);
        // Differs from getSp2 only in returning "0" for a missing key.
        String string = sharedPreferences.getString(key, "0");
        return string;
    }

    public static void clear(Context context) {
        Context context2 = context.getApplicationContext();
        // Only the current user's "rsa_" file is emptied; the "data", "data_" and "sm2_" files
        // keep their values.
        String shareUser = getSp(context2, "USER");
        SharedPreferences.Editor sharedPreferences = context2.getSharedPreferences("rsa_" + shareUser, context.MODE_PRIVATE).edit();
        sharedPreferences.clear();
        sharedPreferences.commit();
    }


    /**
     * 提示Toast
     */
    public static void makeToast(CharSequence text, Context context) {
        // Shows the text with the short Toast duration.
        makeToast(text, Toast.LENGTH_SHORT, context);
    }

    public static void makeToast(CharSequence text, int duration, Context context) {
        Toast.makeText(context, text, duration).show();
    }

    /**
     * 验证时间字符串是否符合yyyyMMddHHmmss格式
     */
    public static boolean checkHHMM(String strTime) {
        // Only a time that formats back to the same text passes: an out-of-range field such as
        // month 13, or trailing text, gives false, as does null.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        boolean flg = true;
        try {
            flg = strTime.equals(sdf.format(sdf.parse(strTime)));
        } catch (Exception e) {
            flg = false;
        }
        return flg;
    }


    public static String getCurrentTimeS() {
        // The current local time in the default time zone, to the second, as 14 digits.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        Date currentTime = new Date();
        String time = sdf.format(currentTime);
        return time;
    }

    public static String getCurrentTimeS_Y_M_D(int year_, int month_, int day_) {
        Calendar m = Calendar.getInstance();
        // Offsets are added to now in year, month, day order, each with Calendar's rollover, so
        // (0, 1, -1) moves one month forward and then one day back; a zero skips that field.
        if (year_ != 0) {
            m.add(Calendar.YEAR, year_);
        }
        if (month_ != 0) {
            m.add(Calendar.MONTH, month_);
        }
        if (day_ != 0) {
            m.add(Calendar.DAY_OF_MONTH, day_);
        }
        Date currentTime = m.getTime();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        String time = sdf.format(currentTime);
        return time;
    }



    /**
     * 基于 BASE64的解码
     */
    public static byte[] base64decode(String baseCode) {
        // Input that is not valid Base64 makes Base64.decode throw IllegalArgumentException.
        return Base64.decode(baseCode, Base64.NO_WRAP);
    }

    // 把证书字符串转化为byte[]
    public static byte[] transferBase64ToBytes(String singleUserCert) {
        return Base64.decode(singleUserCert, Base64.DEFAULT);
    }
}
