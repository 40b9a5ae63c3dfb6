/*
 * Collects device facts (brand, model, OS release, memory, storage, network type and carrier) into
 * one shared static Statistical record. It can also add coarse coordinates from location updates.
 * It then posts that record, along with the current user and a timestamp, as a one-element JSON
 * array to a statistics endpoint. collectDeviceInfo must run before uploadStatistical and before
 * any location update arrives, because both read or write the same static record, which is null
 * until then. Helpers turn byte and kHz readings into strings with two decimals, formatted with
 * the default locale.
 */
package com.calnenex.snapecg.user.util;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.dallatec.public_library.basic.utils.EcgLog;
import com.dallatec.public_library.basic.utils.NetUtil;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.request.PostRequest;
import com.calnenex.snapecg.user.config.EcgApplication;
import com.calnenex.snapecg.user.config.SettingPrefs;
import com.calnenex.snapecg.user.domain.BaseResult;
import com.calnenex.snapecg.user.domain.Statistical;
import com.calnenex.snapecg.user.http.EcgUrl;
import com.calnenex.snapecg.user.http.rest_api.JsonCallback;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * desc:统计分析记录
 */
public class StatisticalUtil {
    /**
     * Shared record that collectDeviceInfo builds, the location listener updates and
     * uploadStatistical reads; it stays null until the first collectDeviceInfo call.
     */
    private static Statistical statistical;
    /**
     * Set by getPhoneNumber on each call; no other shown method reads it.
     */
    private static TelephonyManager telephonyManager;
    /**
     * Last external storage state seen by getTotalStorage or getAvailableStorage; each call
     * overwrites it.
     */
    private static String storageState;
    /**
     * Public copies of the last reported coordinates, written from the location listener; both
     * stay 0.0 until an update arrives.
     */
    public static double latitude = 0.0;
    public static double longitude = 0.0;
    private static ConnectivityManager connectivityManager;
    private static NetworkInfo networkInfo;

    /**
     * 采集设备相关信息
     *
     * @param context
     */
    public static void collectDeviceInfo(Context context) {
        // Each call replaces the whole record, so coordinates and user fields stored on an earlier
        // record are lost until set again.
        statistical = new Statistical();
        // Both values are fixed at 0 here and are sent as the strings "0" by uploadStatistical.
        statistical.setRequestTerminal(0);
        statistical.setRequestStation(0);
        statistical.setPhoneBrand(android.os.Build.BRAND);//手机品牌
        EcgLog.i("StatisticalUtil" + ":手机品牌----" + statistical.getPhoneBrand());
        statistical.setPhoneModel(android.os.Build.MODEL);//手机型号
        EcgLog.i("StatisticalUtil" + ":手机型号----" + statistical.getPhoneModel());
        statistical.setPhoneUniqueCode(SettingPrefs.getPhoneSn(context));
        EcgLog.i("StatisticalUtil" + ":手机唯一标识码----" + statistical.getPhoneUniqueCode());
        statistical.setPhoneOperatingSystem(android.os.Build.VERSION.RELEASE);//手机操作系统
        EcgLog.i("StatisticalUtil" + ":手机操作系统----" + statistical.getPhoneOperatingSystem());
        // The memory and storage getters return bare numbers such as "3.52", and the unit is
        // appended here, giving "3.52GB".
        statistical.setPhoneMemoryAvailable(getAvailableMemory(context) + "GB");//获取可用内存量
        EcgLog.i("StatisticalUtil" + ":手机运行可用内存----" + statistical.getPhoneMemoryAvailable());
        statistical.setPhoneTotalAvailable(getTotalMemory(context) + "GB");//获取总内存量
        EcgLog.i("StatisticalUtil" + ":手机运行总内存----" + statistical.getPhoneTotalAvailable());
        statistical.setPhoneTotalStorage(getTotalStorage() + "GB");//获取总存储空间
        EcgLog.i("StatisticalUtil" + ":手机总存储空间----" + statistical.getPhoneTotalStorage());
        // When external storage is not mounted the getter returns "", so this field becomes just
        // "GB"; the same holds for total storage.
        statistical.setPhoneAvailableStorage(getAvailableStorage() + "GB");
        EcgLog.i("StatisticalUtil" + ":手机剩余存储空间----" + statistical.getPhoneAvailableStorage());
        statistical.setSoftwareVersion(EcgApplication.getVersion());
        EcgLog.i("StatisticalUtil" + ":软件版本号----" + statistical.getSoftwareVersion());
        statistical.setPhoneNetworkType(NetUtil.getNetworkTypeDes(context));
        EcgLog.i("StatisticalUtil" + ":手机当前网络类型----" + statistical.getPhoneNetworkType());
        TelephonyManager iPhoneStatManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        // The carrier name comes from the network operator and is passed through
        // AppUtil.toTrimmedString before being stored.
        statistical.setPhoneProvider(AppUtil.toTrimmedString(iPhoneStatManager.getNetworkOperatorName()));
        EcgLog.i("StatisticalUtil" + ":手机运营商类型----" + statistical.getPhoneProvider());

    }

    /**
     * 存储CPU最大频率的文件的路径
     */
    private static final String CPU_MAX_FREQ_PATH = "/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq";
    /**
     * 存储CPU最小频率的文件的路径
     */
    private static final String CPU_MIN_FREQ_PATH = "/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_min_freq";
    /**
     * 存储CPU当前频率的文件的路径
     */
    private static final String CPU_CUR_FREQ_PATH = "/sys/devices/system/cpu/cpu0/cpufreq/scaling_cur_freq";

    /**
     * 取CPU型号
     *
     * @return
     */
    public static String getCpuInfo() {
        // Only the first line of /proc/cpuinfo is read. It is split at the first colon followed by
        // whitespace into at most two parts, and the second part is returned; for example
        // "Processor\t: ARMv7 rev 1" yields "ARMv7 rev 1".
        String filePath = "/proc/cpuinfo";
        String desc = null;
        FileReader fileReader = null;
        BufferedReader bufferedReader = null;
        try {
            fileReader = new FileReader(filePath);
            bufferedReader = new BufferedReader(fileReader);
            String[] array = bufferedReader.readLine().split(":\\s+", 2);
            for (int i = 0; i < array.length; i++) {
            }
            desc = array[1];
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            // The finally block runs even after the early returns, so the readers are closed on
            // every exit path.
            if (fileReader != null) {
                try {
                    fileReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return desc;
    }

    /**
     * 获取当前可用内存，单位GB
     *
     * @param context 可传入应用程序上下文。
     * @return 当前可用内存。
     */
    public static String getAvailableMemory(Context context) {
        ActivityManager am = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);
        // The product 1073741824 fits in an int and is widened to double, so the division keeps
        // fractions; for example availMem 2147483648 bytes gives "2.00".
        double GB = 1024 * 1024 * 1024;
        return String.format("%.2f", mi.availMem / GB);
    }

    /**
     * 获取总内存，单位GB
     *
     * @param context 可传入应用程序上下文。
     * @return 总内存。
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public static String getTotalMemory(Context context) {
        ActivityManager am = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);
        double GB = 1024 * 1024 * 1024;
        // MemoryInfo.totalMem exists from API 16, which is the level the TargetApi annotation
        // marks for this method.
        return String.format("%.2f", mi.totalMem / GB);
    }

    public static String getPhoneNumber(Context context) {
        // 获取手机号码
        String phoneNumber;
        telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // getLine1Number can return null when the SIM or carrier does not expose a number; that
        // case is turned into "" so callers never receive null.
        phoneNumber = telephonyManager.getLine1Number();
        if (phoneNumber == null) {
            phoneNumber = "";
        }
        return phoneNumber;
    }

    /**
     * 返回机身总存储容量，单位GB
     *
     * @return
     */
    public static String getTotalStorage() {
        String storage = "";
        storageState = Environment.getExternalStorageState();
        // Size is read only when the storage is mounted; in every other state the method returns
        // "".
        if (Environment.MEDIA_MOUNTED.equals(storageState)) {
            File sdcardDir = Environment.getExternalStorageDirectory();
            StatFs sf = new StatFs(sdcardDir.getPath());
            double GB = 1024 * 1024 * 1024;
            // Both factors are cast to double before multiplying so large volumes do not overflow
            // int arithmetic; for example 4096-byte blocks times 15000000 blocks is 61440000000
            // bytes, which gives "57.22".
            double gb = (double) sf.getBlockSize() * (double) sf.getBlockCount();
            storage = String.format("%.2f", gb / GB);
        }
        return storage;
    }

    /**
     * 返回机身可用空闲容量，单位GB
     *
     * @return
     */
    public static String getAvailableStorage() {
        String storage = "";
        storageState = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(storageState)) {
            File sdcardDir = Environment.getExternalStorageDirectory();
            StatFs sf = new StatFs(sdcardDir.getPath());
            double GB = 1024 * 1024 * 1024;
            // Uses the block count available to the app rather than the total, so the result is
            // the free space in GB.
            double gb = (double) sf.getBlockSize() * (double) sf.getAvailableBlocks();
            storage = String.format("%.2f", gb / GB);
        }
        return storage;
    }

    /**
     * 取CPU最高频率
     *
     * @return
     */
    public static String getCpuMaxFreq() {
        FileReader fileReader = null;
        BufferedReader bufferedReader = null;
        String maxFreq = "";
        try {
            fileReader = new FileReader(CPU_MAX_FREQ_PATH);
            bufferedReader = new BufferedReader(fileReader);
            maxFreq = bufferedReader.readLine();
            // cpufreq files hold kHz, so dividing by 1000000 gives GHz; for example "1800000"
            // becomes "1.80". If the file cannot be opened, the initial "" is returned.
            double mfrequency = Double.parseDouble(maxFreq) / (1000 * 1000);
            maxFreq = String.format("%.2f", mfrequency);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return maxFreq;
        } catch (IOException e) {
            e.printStackTrace();
            return maxFreq;
        } finally {
            if (fileReader != null) {
                try {
                    fileReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return maxFreq;

    }

    /**
     * 取CPU最小频率
     *
     * @return
     */
    public static String getCpuMinFreq() {
        FileReader fileReader = null;
        BufferedReader bufferedReader = null;
        String minFreq = "";
        try {
            fileReader = new FileReader(CPU_MIN_FREQ_PATH);
            bufferedReader = new BufferedReader(fileReader);
            minFreq = bufferedReader.readLine();
            // Same kHz-to-GHz conversion as the maximum, applied to the minimum frequency of cpu0.
            double mfrequency = Double.parseDouble(minFreq) / (1000 * 1000);
            minFreq = String.format("%.2f", mfrequency);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return minFreq;
        } catch (IOException e) {
            e.printStackTrace();
            return minFreq;
        } finally {
            if (fileReader != null) {
                try {
                    fileReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return minFreq;
    }

    /**
     * 取CPU当前频率
     *
     * @return
     */
    public static String getCpuCurFreq() {
        FileReader fileReader = null;
        BufferedReader bufferedReader = null;
        String curFreq = "";
        try {
            fileReader = new FileReader(CPU_CUR_FREQ_PATH);
            bufferedReader = new BufferedReader(fileReader);
            curFreq = bufferedReader.readLine();
            // Same conversion for the current scaling frequency of cpu0, which changes from call
            // to call as the governor adjusts it.
            double mfrequency = Double.parseDouble(curFreq) / (1000 * 1000);
            curFreq = String.format("%.2f", mfrequency);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return curFreq;
        } catch (IOException e) {
            e.printStackTrace();
            return curFreq;
        } finally {
            if (fileReader != null) {
                try {
                    fileReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return curFreq;
    }

    /*
     * 请求更新位置
     */
    public static void requestLocation(Context context, boolean isGps) {
        // 获取位置管理器
        LocationManager locationManager = (LocationManager) context
                .getSystemService(Context.LOCATION_SERVICE);

        // The network provider is preferred and GPS is only the fallback; a provider is used only
        // when it is both enabled and returned by getProvider.
        if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
                && locationManager
                .getProvider(LocationManager.NETWORK_PROVIDER) != null) {
            // Arguments are a minimum time of 0 ms and a minimum distance of 1000 metres between
            // updates. A new listener is registered on every call, and the caller needs location
            // permission, since LocationManager throws SecurityException without it.
            locationManager.requestLocationUpdates(
                    LocationManager.NETWORK_PROVIDER, 0, 1000,
                    new LocationUpdateListener());
        } else if (locationManager
                .isProviderEnabled(LocationManager.GPS_PROVIDER)
                && locationManager.getProvider(LocationManager.GPS_PROVIDER) != null) {
            locationManager.requestLocationUpdates(
                    LocationManager.GPS_PROVIDER, 0, 1000,
                    new LocationUpdateListener());
        } else {
            // When neither provider is usable, the system location settings screen opens only if
            // isGps is true; otherwise the call quietly does nothing.
            if (isGps) {
                Intent intent = new Intent();
                // NEW_TASK is needed because the context passed in may be an application context
                // rather than an Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                context.startActivity(intent);
            }
        }
    }

    /**
     * 位置更新监听器类
     */
    private static class LocationUpdateListener implements LocationListener {

        /**
         * Stores full-precision coordinates in the public fields, then writes two-decimal strings
         * into the shared record; for example 31.2304 becomes "31.23".
         */
        @Override
        public void onLocationChanged(Location location) {
            latitude = location.getLatitude();
            longitude = location.getLongitude();
            statistical.setLatitude(String.format("%.2f", latitude));
            statistical.setLongitude(String.format("%.2f", longitude));
            EcgLog.i("StatisticalUtil" + "手机当前位置----"
                    + String.valueOf(latitude) + ","
                    + String.valueOf(longitude));

        }

        /**
         * The provider callbacks are empty, so disabling a provider leaves the last coordinates in
         * place.
         */
        @Override
        public void onProviderDisabled(String provider) {

        }

        @Override
        public void onProviderEnabled(String provider) {

        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }

    }


    /**
     * 动作上传统计后台
     *
     * @param context
     */
    public static void uploadStatistical(Context context, final int type) {
        // Nothing is sent unless collectDeviceInfo has already created the record.
        if (statistical != null) {
            // User account, device serial and user id are filled at upload time, so they reflect
            // whoever is logged in when the action happens rather than at collection time.
            statistical.setUserAccount(AppUtil.toTrimmedString(SettingPrefs.getUserInfo().user_name));
            statistical.setDeviceNumber(SettingPrefs.getDeviceInfoSn());
            statistical.setUserId(SettingPrefs.getUserId());
            // The action time is taken just before sending and stored as "yyyy-MM-dd HH:mm:ss".
            String time = DateUtil.formatTimestamp(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss");
            statistical.setUserOperationTime(time);

            JSONObject obj = new JSONObject();
            try {
                // Numeric fields are sent as strings by concatenating with "", so a terminal value
                // of 0 is sent as "0".
                obj.put("requestTerminal", "" + statistical.getRequestTerminal());
                obj.put("requestStation", "" + statistical.getRequestStation());
                obj.put("userId", statistical.getUserId());
                obj.put("userAccount", statistical.getUserAccount());
                obj.put("deviceNumber", statistical.getDeviceNumber());
                obj.put("softwareVersion", statistical.getSoftwareVersion());
                obj.put("phoneBrand", statistical.getPhoneBrand());
                obj.put("phoneModel", statistical.getPhoneModel());
                obj.put("phoneUniqueCode", statistical.getPhoneUniqueCode());
                obj.put("phoneOperatingSystem", statistical.getPhoneOperatingSystem());
                obj.put("phoneProvider", statistical.getPhoneProvider());
                obj.put("phoneMemoryAvailable", statistical.getPhoneMemoryAvailable());
                obj.put("phoneMemoryTotalAvailable", statistical.getPhoneTotalAvailable());
                obj.put("phoneDiskAvailable", statistical.getPhoneAvailableStorage());
                obj.put("phoneDiskTotalAvailable", statistical.getPhoneTotalStorage());
                obj.put("phoneNetworkType", "" + statistical.getPhoneNetworkType());
                // If no location update has arrived, these getters are likely null, and org.json's
                // put with a null value removes the key, so the coordinates are left out of the
                // payload.
                obj.put("longitude", statistical.getLongitude());
                obj.put("latitude", statistical.getLatitude());
                obj.put("userOperationTimeStr", statistical.getUserOperationTime());
                // The caller's type goes out as logicSpot; opResult and msg are fixed values for
                // every upload.
                obj.put("logicSpot", type);
                obj.put("opResult", "1");
                obj.put("msg", "");

                // The server receives a JSON array even though only one record is sent per call.
                JSONArray array = new JSONArray();
                array.put(obj);
                // Tagging the request with the context lets OkGo cancel pending requests by that
                // tag.
                PostRequest<BaseResult> postRequest = OkGo.<BaseResult>post(EcgUrl.PUSH_INFO)
                        .tag(context)
                        .upJson(array);
                // The request runs asynchronously; on success the parsed result is passed to
                // handleResult, which does nothing, so the response is not used.
                postRequest.execute(new JsonCallback<BaseResult>() {
                    @Override
                    public void onSuccess(BaseResult baseResult, Call call, Response response) {
                        handleResult(baseResult, call, response);
                    }

                    public void handleResult(BaseResult netResulte, Call call, Response response) {
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }


}
