/*
 * Loads typefaces from app assets and keeps each one in a static map keyed by the requested name,
 * so later calls for that name reuse it.
 */
package com.weltetra.effectssound.utils;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;

public class FontCache {

    private static HashMap<String, Typeface> fontCache= new HashMap<>();

    public static Typeface getTypeface(Context context, String fontName){
        Typeface typeface=fontCache.get(fontName);
        if (typeface==null){
            try {
                typeface=Typeface.createFromAsset(context.getAssets(), fontName);
            }catch (Exception e){
                // On failure it retries with ".otf", then ".ttf" appended, and caches the result
                // under the name as given.
                try {
                    typeface=Typeface.createFromAsset(context.getAssets(), fontName +".otf");
                }catch (Exception e2){
                    try {
                        typeface=Typeface.createFromAsset(context.getAssets(), fontName +".ttf");
                    }catch (Exception e3){
                        // A name that fails all three tries is not cached, so every later call
                        // retries and again returns null.
                        return null;


                    }
                }

            }

            fontCache.put(fontName,typeface);
        }
        return typeface;
    }
}
