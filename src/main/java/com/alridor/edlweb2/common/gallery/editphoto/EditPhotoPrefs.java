/*
 * Keeps the photo editor's brush colour and size in a private SharedPreferences file, loaded once
 * into a single shared instance. The setters change only the in-memory values, and updatePrefs
 * writes both back with apply().
 */
package com.alridor.edlweb2.common.gallery.editphoto;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;

public class EditPhotoPrefs {
    private static EditPhotoPrefs instance;
    private SharedPreferences sharedPreferences;
    private int brushColor;
    private int brushSize;
    public static final String NAME = "EditPhotoSettings";
    public static final String PREF_BRUSH_COLOR = "brushColor";
    public static final String PREF_BRUSH_SIZE = "brushSize";
    private static final int DEFAULT_BRUSH_COLOR = Color.RED;
    private static final int DEFAULT_BRUSH_SIZE = 10;

    private EditPhotoPrefs(SharedPreferences sharedPreferences) {
        this.sharedPreferences = sharedPreferences;
        init();
    }

    /**
     * The first caller's context opens the file; later calls reuse the same instance and ignore
     * their context.
     */
    public static EditPhotoPrefs getInstance(Context context) {
        if (instance == null)
            instance = new EditPhotoPrefs(context.getSharedPreferences(NAME, Context.MODE_PRIVATE));
        return instance;
    }

    /**
     * The defaults are red and size 10.
     */
    private void init() {
        // A colour never written has no stored key; then both values are reset to the
        // defaults.
        boolean isUpdated = sharedPreferences.contains(PREF_BRUSH_COLOR);
        if (isUpdated) {
            brushColor = sharedPreferences.getInt(PREF_BRUSH_COLOR, DEFAULT_BRUSH_COLOR);
            brushSize = sharedPreferences.getInt(PREF_BRUSH_SIZE, DEFAULT_BRUSH_SIZE);
        } else {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putInt(PREF_BRUSH_COLOR, DEFAULT_BRUSH_COLOR);
            editor.putInt(PREF_BRUSH_SIZE, DEFAULT_BRUSH_SIZE);
            editor.apply();
            brushColor = DEFAULT_BRUSH_COLOR;
            brushSize = DEFAULT_BRUSH_SIZE;
        }
    }

    /**
     * Stores both fields together. It must be called after the setters, which do not save on their
     * own.
     */
    public void updatePrefs(){
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(PREF_BRUSH_COLOR, brushColor);
        editor.putInt(PREF_BRUSH_SIZE, brushSize);
        editor.apply();
    }

    public int getBrushColor() {
        return brushColor;
    }

    public void setBrushColor(int brushColor) {
        this.brushColor = brushColor;
    }

    public int getBrushSize() {
        return brushSize;
    }

    public void setBrushSize(int brushSize) {
        this.brushSize = brushSize;
    }

}
