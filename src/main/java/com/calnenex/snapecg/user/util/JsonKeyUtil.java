/*
 * Rebuilds a JSON object or array with every object key lower-cased at all depths, leaving values
 * as they are. The two lowerCaseKeys overloads call each other. Objects copy each entry under the
 * lowered key, and arrays copy elements in order, recursing into nested objects and arrays.
 */
package com.calnenex.snapecg.user.util;

import com.dallatec.public_library.basic.utils.EcgLog;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Json key字段值大小写转换的公共类
 *
 */
public class JsonKeyUtil {

    /**
     * json的key值转换成小写
     */
    public static JSONObject parseLowerCaseKeys(String jsonStr) throws JSONException {
        // Malformed input throws JSONException from the constructor before any conversion.
        JSONObject jsonObject = new JSONObject(jsonStr);
        JSONObject jsonObject_ = lowerCaseKeys(jsonObject);
        EcgLog.i("json的key值转换成小写：" + jsonObject_.toString());
        return jsonObject_;
    }

    /**
     * 传入的参数为JSONObject,返回的也是JSONObject
     */
    public static JSONObject lowerCaseKeys(JSONObject jsonObj) throws JSONException {

        // 新建一个新的JSONObject用来存放转换成小写的key值
        JSONObject jsonObj_ = new JSONObject();

        // 获取所有的key值
        Iterator<String> iterator = jsonObj.keys();
        String key = null;

        // 遍历jsonObject数据，添加到新的jsonObject对象
        while (iterator.hasNext()) {
            key = iterator.next();
            Object object = jsonObj.opt(key);
            // The value's simple class name decides whether to recurse into an object, recurse
            // into an array, or copy the value unchanged.
            String objStr = object.getClass().getSimpleName();

            if (objStr.equals("JSONObject")) {                     // 若value值是JSONObject
                JSONObject jo = (JSONObject) object;
                jo = lowerCaseKeys(jo);
                // accumulate merges keys that collide once lowered, e.g. {"Name":"a","name":"b"}
                // yields a name entry holding an array of the two values instead of one
                // overwriting the other.
                jsonObj_.accumulate(key.toLowerCase(), jo);

            } else if (objStr.equals("JSONArray")) {               // 若value值是JSONArray
                JSONArray ja = jsonObj.optJSONArray(key);
                ja = lowerCaseKeys(ja);
                jsonObj_.accumulate(key.toLowerCase(), ja);

            } else {                               // String或者Int
                jsonObj_.accumulate(key.toLowerCase(), object);

            }
        }
        return jsonObj_;
    }

    /**
     * 传入的参数为JSONArray,返回的也是JSONArray
     */
    public static JSONArray lowerCaseKeys(JSONArray jsonArr) throws JSONException {
        JSONArray jsonArr_ = new JSONArray();

        for (int i = 0; i < jsonArr.length(); i++) {
            // Elements are read as generic values; objects and arrays recurse, others are copied.
            Object element = jsonArr.opt(i);

            // A null element skips the class lookup and is passed to put as it is.
            String objStr = element == null ? "" : element.getClass().getSimpleName();
            if (objStr.equals("JSONObject")) {
                JSONObject jsonObj_ = lowerCaseKeys((JSONObject) element);
                jsonArr_.put(jsonObj_);

            } else if (objStr.equals("JSONArray")) {
                JSONArray jsonArray = (JSONArray) element;
                jsonArray = lowerCaseKeys(jsonArray);
                jsonArr_.put(jsonArray);

            } else {
                jsonArr_.put(element);
            }

        }
        return jsonArr_;

    }


}
