package com.velnotra.saltlakecomiccon.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.reflect.Type;

/**
 * Reads and writes files in the app's private files directory. Reads give null when the file is
 * missing or unreadable; failed writes are only logged.
 */
public class FileUtil {

    public static String readStringFileFromDisk(String filename, Context context) {
        try {
            FileInputStream in = context.openFileInput(filename);
            try {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int count;
                while ((count = in.read(buffer)) != -1) {
                    bytes.write(buffer, 0, count);
                }
                return bytes.toString("UTF-8");
            } finally {
                in.close();
            }
        } catch (Exception e) {
            return null;
        }
    }

    public static void writeStringToDisk(String filename, Context context, String content) {
        try {
            FileOutputStream out = context.openFileOutput(filename, Context.MODE_PRIVATE);
            try {
                out.write(content.getBytes("UTF-8"));
            } finally {
                out.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void deleteFile(String filename, Context context) {
        context.deleteFile(filename);
    }

    public static void writeJsonObjectToDisk(String filename, Context context, Object object) {
        String json;
        try {
            json = new Gson().toJson(object);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        writeStringToDisk(filename, context, json);
    }

    /**
     * Parses the file's JSON into the given type; callers cast the result.
     */
    public static Object readJsonObjectFromDisk(String filename, Context context, Type type) {
        String json = readStringFileFromDisk(filename, context);
        if (json == null) {
            return null;
        }
        try {
            return new Gson().fromJson(json, type);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Takes a full path; null when the file is missing or not an image.
     */
    public static Bitmap readBitmapFromDisk(String path) {
        if (!new File(path).exists()) {
            return null;
        }
        return BitmapFactory.decodeFile(path);
    }
}
