/*
 * Stores, reads and wipes string values in one private preferences file named by
 * Constant.SHAREPREFERENCE_KEY. Writes go through the nested compat class, which calls
 * Editor.apply by reflection when that method exists and falls back to commit otherwise.
 */
package com.torbelia.lnzhongyixy.Tools;

import android.content.Context;
import android.content.SharedPreferences;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class SharePreferenceUtil {


    /**
     * 保存在手机里面的文件名
     */
    private static SharedPreferences getSharedPreferences(Context con) {
        return con.getSharedPreferences(Constant.SHAREPREFERENCE_KEY,
                Context.MODE_PRIVATE);
    }

    /**
     * 保存
     */
    public static boolean saveSharedPreferences(Context con, String key,
                                                String value) {
        SharedPreferences share = getSharedPreferences(con);
        SharedPreferences.Editor edit = share.edit();
        edit.putString(key, value);
        return SharedPreferencesCompat.apply(edit);
    }

    /**
     * 查询某个key值已经存在的数据
     */
    public static String loadStringSharedPreference(Context con, String key) {
        SharedPreferences sharedPreferences = getSharedPreferences(con);
        // Returns an empty string for a key that was never saved, so callers cannot tell a missing
        // value from a stored empty one.
        return sharedPreferences.getString(key, "");
    }


    /**
     * 清除记录的账户信息
     */
    public static boolean clear(Context con) {
        SharedPreferences sp = getSharedPreferences(con);
        SharedPreferences.Editor editor = sp.edit();
        // Removes every key in this file, not only account entries.
        editor.clear();
        return SharedPreferencesCompat.apply(editor);

    }

    /**
     * 创建一个解决SharedPreferencesCompat.apply方法的一个兼容类
     *
     */
    private static class SharedPreferencesCompat {
        /**
         * Looked up once, when the class is first used. Null means apply is absent, and commit is
         * used instead.
         */
        private static final Method sApplyMethod = findApplyMethod();

        private static Method findApplyMethod() {
            try {
                Class<SharedPreferences.Editor> cls = SharedPreferences.Editor.class;
                return cls.getMethod("apply");
            } catch (NoSuchMethodException unused) {
                // fall through
            }
            return null;
        }

        public static boolean apply(SharedPreferences.Editor editor) {
            try {
                if (sApplyMethod != null) {
                    // apply writes asynchronously and reports no outcome, so true here only means
                    // the write was queued.
                    sApplyMethod.invoke(editor);
                    return true;
                }
                return editor.commit();
            } catch (IllegalArgumentException unused) {
                // fall through
            } catch (IllegalAccessException unused) {
                // fall through
            } catch (InvocationTargetException unused) {
                // fall through
            }
            // Any reflection failure lands here and is reported as false without trying commit.
            return false;
        }
    }

}
