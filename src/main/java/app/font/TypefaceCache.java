/*
 * Caches Typeface objects loaded from font files or created from system family names, sharing one
 * map and one recency list across both loaders. Each load builds a prefixed string key and returns
 * the cached face if there is one, moving its key to the front of the list. Otherwise it creates
 * the face, evicts the least recently used entry once 32 are held, and stores the new one. Both
 * methods are static synchronized, so the map and the list change together.
 */
package app.font;

import android.graphics.Typeface;

import java.io.File;
import java.util.Hashtable;
import java.util.LinkedList;

public class TypefaceCache {
    private static Hashtable<String, Typeface> typefaces = new Hashtable<String, Typeface>();
    private static LinkedList<String> recentKeys = new LinkedList<String>();

    public static synchronized  Typeface loadFileTypeface(String path, String typefile){
        Typeface typeface = typefaces.get("FILE_" + path + "_" + typefile);
        if (typeface == null){
            try {
                typeface = Typeface.createFromFile(new File(path, typefile));
            } catch (Exception e){
                // A failed load returns null and stores nothing, so the next call with the same
                // arguments tries again.
                return null;
            }
            // With 32 keys held, the 33rd distinct load drops the last key, the least recently
            // touched one, so the count stays at 32.
            if (recentKeys.size() >= 32){
                String key = recentKeys.removeLast();
                typefaces.remove(key);
                System.gc();
            }
            typefaces.put("FILE_" + path + "_" + typefile, typeface);
            recentKeys.addFirst("FILE_" + path + "_" + typefile);
        } else {
            // if typeface has already been loaded to the map, 'touch' it to put it at the beginning
            // of the recentKeys list.
            recentKeys.remove("FILE_" + path + "_" + typefile);
            recentKeys.addFirst("FILE_" + path + "_" + typefile);
        }
        return typeface;
    }

    public static synchronized  Typeface loadSystemTypeface(String name, int mStyle){
        Typeface typeface = typefaces.get("SYSTEM_" + name + "_" + mStyle);
        if (typeface == null){
            try {
                typeface = Typeface.create(name, mStyle);
            } catch (Exception e){
                return null;
            }
            if (recentKeys.size() >= 32){
                String key = recentKeys.removeLast();
                typefaces.remove(key);
                System.gc();
            }
            typefaces.put("SYSTEM_" + name + "_" + mStyle, typeface);
            recentKeys.addFirst("SYSTEM_" + name + "_" + mStyle);
        } else {
            // if typeface has already been loaded to the map, 'touch' it to put it at the beginning
            // of the recentKeys list.
            recentKeys.remove("SYSTEM_" + name + "_" + mStyle);
            recentKeys.addFirst("SYSTEM_" + name + "_" + mStyle);
        }
        return typeface;
    }
}
