/*
 * Screens server JSON replies for an error code and turns JSON objects into arrays, lists and maps
 * ordered by one named field. The getJsonArrary family collects an object's object-valued members
 * into a JSONArray. The sort variants then hand that array to a sortJsonArrayBy method, which
 * copies it into a List, sorts it with one of the nested comparators and copies it into a new
 * JSONArray. Every method is static and no state is shared between calls.
 */
package com.brivitro.object.thread;

import android.content.Context;
import android.text.TextUtils;

import com.brivitro.object.utils.LogUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CheckJsonDate {
    /**
     * Returns true when json is null or its errCode is non-empty, and false when errCode is empty
     * or missing or the text does not parse as a JSON object.
     */
    public static boolean checkJson(Context mContext,String json) {
        boolean isTrue = true;
        JSONObject obj;
        if(json!=null){
            try {
                obj = new JSONObject(json);
                // optString gives "" for a missing key, so a reply without errCode counts as
                // having no error.
                String stutus=obj.optString("errCode");
                // 非空的 errCode 表示服务器返回了错误
                if(!TextUtils.isEmpty(stutus)){
                    String errMessage = obj.optString("errMessage");
                    LogUtils.w("errMessage", errMessage);
                    isTrue = true;
                }else{
                    isTrue = false;
                }
            } catch(JSONException e) {
                isTrue = false;
            }
        }

        return isTrue;
    }
    /**
     * Collects one entry per key of obj, in the order its key iterator yields them; a null obj
     * gives an empty array.
     */
    public static JSONArray getJsonArrary(JSONObject obj){
        JSONArray  mJSONArray = new   JSONArray();
        if(obj!=null){
            for(Iterator iterator = obj.keys(); iterator.hasNext();){

                String name = (String)iterator.next();
                JSONObject obj1 = null;
                if(obj.opt(name)!=null){
                    try {
                        // getJSONObject throws when the value is not a JSONObject; the empty catch
                        // then leaves obj1 as null, and that null is still passed to put.
                        if(obj.getJSONObject(name)!=null){
                            obj1 = obj.getJSONObject(name);
                        }else{
                            continue;
                        }
                    } catch (Exception e) {
                    }
                }
                mJSONArray.put(obj1);

            }
        }
        return mJSONArray;
    }
    /**
     * Same collection step as getJsonArrary, followed by a string sort on sortName; a null obj
     * skips the sort and gives an empty array.
     */
    public static JSONArray getSortJsonArrary(JSONObject obj,String sortName){
        JSONArray  mJSONArray = new JSONArray();
        if(obj!=null){
            for(Iterator iterator = obj.keys(); iterator.hasNext();){

                String name = (String)iterator.next();
                JSONObject obj1 = null;
                if(obj.opt(name)!=null){
                    try {
                        if(obj.getJSONObject(name)!=null){
                            obj1 = obj.getJSONObject(name);
                        }else{
                            continue;
                        }

                    } catch (Exception e) {
                    }

                }
                mJSONArray.put(obj1);

            }

            // Reassigned because sortJsonArrayByDate returns a new array and leaves its input as
            // it was.
            mJSONArray=sortJsonArrayByDate(mJSONArray,sortName);
        }
        return mJSONArray;
    }
    /**
     * Same collection step, but the order is chosen by sortJsonArrayByNum: numeric if the first
     * entry's field parses as an int, text otherwise.
     */
    public static JSONArray getSortJsonArraryByNum(JSONObject obj,String sortName){
        JSONArray  mJSONArray = new JSONArray();
        if(obj!=null){
            for(Iterator iterator = obj.keys(); iterator.hasNext();){

                String name = (String)iterator.next();
                JSONObject obj1 = null;
                if(obj.opt(name)!=null){
                    try {
                        if(obj.getJSONObject(name)!=null){
                            obj1 = obj.getJSONObject(name);
                        }else{
                            continue;
                        }

                    } catch (Exception e) {
                    }

                }
                mJSONArray.put(obj1);

            }

            mJSONArray=sortJsonArrayByNum(mJSONArray,sortName);
        }
        return mJSONArray;
    }
    /**
     * Returns a new sorted array, or the input itself when it is empty or its first entry is null;
     * a null temp becomes an empty array.
     */
    public static JSONArray sortJsonArrayByNum(JSONArray temp,String dateName){
        List<JSONObject> list = new ArrayList<JSONObject>();
        if(temp==null){
            temp=new JSONArray();
        }
        for (int i = 0; i < temp.length(); i++) {
            JSONObject jsonObj = temp.optJSONObject(i);
            list.add(jsonObj);
        }
        if(list.size()>0){
            // Only the first element is probed to choose the comparator; later elements are not
            // checked before sorting.
            JSONObject temp1 = list.get(0);
            if(temp1!=null){
                String timeName = temp1.optString(dateName);
                if(timeName!=null){

                    try {
                        // Thrown away, used only as a test: "12" passes and picks the numeric
                        // sort, while "2023-05-01" or "" (a missing field) throws and falls to the
                        // string sort below.
                        Integer.parseInt(timeName);
                        JsonComparatorNum pComparator = new JsonComparatorNum(dateName);
                        Collections.sort(list, pComparator);
                        temp = new JSONArray();
                        for (int i = 0; i < list.size(); i++) {
                            JSONObject jsonObj = list.get(i);
                            temp.put(jsonObj);
                        }
                    } catch (Exception e) {
                        // 首项不是数字时按字符串排序
                        JsonComparator pComparator = new JsonComparator(dateName);
                        Collections.sort(list, pComparator);
                        temp = new JSONArray();
                        for (int i = 0; i < list.size(); i++) {
                            JSONObject jsonObj = list.get(i);
                            temp.put(jsonObj);
                        }
                    }
                }
            }
        }
        return temp;
    }
    /**
     * obj must not be null, since keys() is called on it directly; each value, nested objects and
     * arrays included, is stored as its optString text.
     */
    public static Map<String,String> getConfig(JSONObject obj){
        Map<String,String> con=new HashMap<>();
        Iterator iterator = obj.keys();
        while (iterator.hasNext()) {
            String key = (String) iterator.next();
            String mid=obj.optString(key);
            con.put(key, mid);
        }
        return con;
    }
    /**
     * Ascending text order on dateName; entries that are not objects become null in the list,
     * since optJSONObject returns null for them.
     */
    public static JSONArray sortJsonArrayByDate(JSONArray temp,String dateName){
        List<JSONObject> list = new ArrayList<JSONObject>();
        if(temp==null){
            temp=new JSONArray();
        }
        for (int i = 0; i < temp.length(); i++) {
            JSONObject jsonObj = temp.optJSONObject(i);
            list.add(jsonObj);
        }

        // Text order matches date order only for fixed-width, zero-padded values: "2023-09-30"
        // sorts before "2023-10-01", but "2023-9-30" sorts after it because '9' is greater than
        // '1'.
        JsonComparator pComparator = new JsonComparator(dateName);
        Collections.sort(list, pComparator);
        temp = new JSONArray();
        for (int i = 0; i < list.size(); i++) {
            JSONObject jsonObj = list.get(i);
            temp.put(jsonObj);
        }
        return temp;
    }
    /**
     * Ascending comparator on the text of field dateName; a missing field reads as "", so such
     * entries sort first.
     */
    public static class JsonComparator implements Comparator<JSONObject> {
        String dateName = "";
        JsonComparator(String dateName){
            this.dateName = dateName;
        }
        @Override
        public int compare(JSONObject lhs, JSONObject rhs) {
            int b = 0;
            // A pair with any null side compares as equal (0).
            if(lhs!=null&&rhs!=null){
                String date1 = lhs.optString(dateName);
                String date2 = rhs.optString(dateName);
                if ( date1.compareTo(date2) < 0) {
                    b = -1;
                }else if(date1.compareTo(date2) > 0) {
                    b=1;
                }}
            return b;
        }

    }
    /**
     * Numeric ascending comparator; a value that fails Integer.parseInt, such as "", "3.5" or a
     * missing field, is treated as 0.
     */
    public static class JsonComparatorNum implements Comparator<JSONObject> {
        String dateName = "";
        JsonComparatorNum(String dateName){
            this.dateName = dateName;
        }
        @Override
        public int compare(JSONObject lhs, JSONObject rhs) {
            int b = 0;
            if(lhs!=null&&rhs!=null){
                int date1 = 0;
                try {
                    // For example, "10" and "9" compare as 10 > 9, returning 1, where a text
                    // comparison would put "10" first.
                    date1 = Integer.parseInt(lhs.optString(dateName));
                } catch (Exception e) {
                }
                int date2 = 0;
                try {
                    date2 = Integer.parseInt(rhs.optString(dateName));
                } catch (Exception e) {
                }
                if (date1>date2) {
                    b = 1;
                }else if(date1<date2) {
                    b=-1;
                }}
            return b;
        }

    }
    /**
     * 根据json中的日期进行排序
     */
    public static JSONArray sortJsonArrayByDate(JSONArray temp,String dateName,String order){
        // A null temp gives an empty array; otherwise a new array is always built, even when order
        // is neither value.
        JSONArray tep1=null;
        if(temp==null){
            tep1=new JSONArray();
        }else{
            List<JSONObject> list = new ArrayList<JSONObject>();

            for (int i = 0; i < temp.length(); i++) {
                JSONObject jsonObj = temp.optJSONObject(i);
                list.add(jsonObj);
            }
            // The order strings are matched exactly and case-sensitively; any other value, null
            // included, leaves the entries in their input order.
            if("desc".equals(order)){
                JsonComparatorDESC pComparator = new JsonComparatorDESC(dateName);

                Collections.sort(list, pComparator);
            }else if("asc".equals(order)){
                JsonComparatorASC pComparator = new JsonComparatorASC(dateName);

                Collections.sort(list, pComparator);
            }


            tep1 = new JSONArray();
            for (int i = 0; i < list.size(); i++) {
                JSONObject jsonObj = list.get(i);
                tep1.put(jsonObj);
            }

        }
        return tep1;
    }
    /**
     * Ascending text comparator on dateName; it gives the same results as JsonComparator.
     */
    public static class JsonComparatorASC implements Comparator<JSONObject> {
        String dateName = "";
        JsonComparatorASC(String dateName){
            this.dateName = dateName;
        }
        @Override
        public int compare(JSONObject lhs, JSONObject rhs) {
            int b = 0;
            if(lhs!=null&&rhs!=null){
                String date1 = lhs.optString(dateName);
                String date2 = rhs.optString(dateName);
                if ( date1.compareTo(date2) < 0) {
                    b = -1;
                }else if(date1.compareTo(date2) > 0) {
                    b=1;
                }}
            return b;
        }

    }
    /**
     * JsonComparatorASC with the signs swapped, so a larger string comes first: "2024-02" sorts
     * before "2024-01".
     */
    public static class JsonComparatorDESC implements Comparator<JSONObject> {
        String dateName = "";
        JsonComparatorDESC(String dateName){
            this.dateName = dateName;
        }
        @Override
        public int compare(JSONObject lhs, JSONObject rhs) {
            int b = 0;
            if(lhs!=null&&rhs!=null){
                String date1 = lhs.optString(dateName);
                String date2 = rhs.optString(dateName);
                if ( date1.compareTo(date2) < 0) {
                    b = 1;
                }else if(date1.compareTo(date2) > 0) {
                    b=-1;
                }}
            return b;
        }

    }
    /**
     * 遇到前项分数不高于后项时直接返回原列表，否则两项交换后接着比
     */
    public static ArrayList<Map<String, Object>> getGreadSort(ArrayList<Map<String, Object>> map) {
        // The list is modified in place and the same instance is returned.
        for (int i = 0; i < map.size(); i++) {
            for (int j = i + 1; j < map.size(); j++) {
                // Each c_grade value must be a String holding an int; any other type causes a
                // ClassCastException and non-numeric text causes a NumberFormatException. Example
                // for grades [5, 3, 7]: at i=0, j=1, 5 > 3, so the two swap to [3, 5, 7]; then 3
                // <= 7 at j=2 and the list is returned.
                if (Integer.parseInt((String) map.get(i).get("c_grade")) <= Integer.parseInt((String) map.get(j).get("c_grade"))) {
                    return map;
                } else {
                    Collections.swap(map, i, j);
                }
            }
        }
        return map;
    }
}
