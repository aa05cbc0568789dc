/*
 * Resolves Android resource IDs from dotted names of the form prefix.type.name, such as
 * "R.layout.view_bind". getIdentifier goes through the Resources name lookup, while getResource
 * and getResouceArray read fields of the app's generated R classes by reflection through
 * getResourceId. Malformed or unmatched names yield 0 or an empty array.
 */
package com.cw.sdk.utils;

import android.content.Context;

import java.lang.reflect.Field;

public class ResourceHelper {

    public static int getIdentifier(Context context, String name){
        if (name != null){
            // The limit of 3 keeps any further dots in the last part, so "R.id.a.b" gives type
            // "id" and name "a.b"; the prefix is ignored.
            String[] ids = name.split("\\.", 3);
            if (ids.length == 3){
                return context.getResources().getIdentifier(ids[2], ids[1], context.getPackageName());
            }
        }
        return 0;
    }

    public static int getResource(Context context, String name) {
        String[] ids = name.split("\\.", 3);
        if (ids.length == 3) {
            Object id = getResourceId(context, ids[2], ids[1]);
            if (id != null) {
                return (Integer) id;
            }
        }
        return 0;
    }

    public static int[] getResouceArray(Context context, String name) {
        String[] ids = name.split("\\.", 3);
        if (ids.length == 3) {
            Object id = getResourceId(context, ids[2], ids[1]);
            if (id == null) {
                return new int[0];
            }
            return (int[]) id;
        }
        return new int[0];
    }

    /**
     * Matches type against the simple names of the nested classes of <package>.R and name against
     * their public fields, returning the static value, or null when nothing matches or reflection
     * throws.
     */
    private static Object getResourceId(Context context, String name, String type) {
        String klass = context.getPackageName() + ".R";
        try {
            Class<?>[] classes = Class.forName(klass).getClasses();
            for (Class<?> cls : classes) {
                if (cls.getSimpleName().equals(type)) {
                    Field[] fields = cls.getFields();
                    for (Field field : fields) {
                        if (field.getName().equals(name)) {
                            return field.get(null);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
