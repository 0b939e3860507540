/*
 * Opens a file in another app with a MIME type chosen from its extension, and reads or writes a
 * JSON object as a file's whole text. The methods share only static fields and can be called in
 * any order.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.FileUtils;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

import org.json.JSONObject;

public final class FileJsonUtil {
	private static boolean enabled = false;

    public static void openFile(File file, Context context) {
        if (file != null && file.exists()) {
            String end;
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Uri uri = Uri.fromFile(file);
            String name = file.getName();
            // The extension is everything after the last dot, lowercased; with no dot lastIndexOf
            // gives -1, so the whole name is used, e.g. "README" becomes "readme" and falls to the
            // catch-all type.
            end = name.substring(name.lastIndexOf(".") + 1, name.length());
            end = end.toLowerCase();
            String type = "";
            if (end.equals("m4a") || end.equals("mp3") || end.equals("mid") ||
                    end.equals("xmf") || end.equals("ogg") || end.equals("wav")) {
                type = "audio";
            } else if (end.equals("3gp") || end.equals("mp4")) {
                type = "video";
            } else if (end.equals("jpg") || end.equals("gif") || end.equals("png") ||
                    end.equals("jpeg") || end.equals("bmp")) {
                type = "image";
            } else if (end.equals("apk")) {
                type = "application/vnd.android.package-archive";
            } else {
                type = "*";
            }
            if (end.equals("apk")) {
            } else {
                type += "/*";
            }
            intent.setDataAndType(uri, type);
            // The new-task flag set above lets this start from a non-activity context.
            context.startActivity(intent);
        } else {
            // A null or missing file shows a short toast instead of starting anything.
            Toast toast = Toast.makeText(context,
                    ResourceHelper.getStringId(context, "kmob_file_not_find"),
                    Toast.LENGTH_SHORT);
            toast.show();
        }
    }

    public static JSONObject readJsonFile(File file) {
        JSONObject jsonObject = null;
        if (file != null) {
            StringBuffer buf = new StringBuffer();
            FileReader fileReader = null;
            BufferedReader bufferedReader = null;
            try {
                fileReader = new FileReader(file);
                bufferedReader = new BufferedReader(fileReader);
                String line;
                // Lines are joined with their line breaks dropped before parsing.
                while ((line = bufferedReader.readLine()) != null) {
                    buf.append(line);
                }
                jsonObject = new JSONObject(buf.toString());
            } catch (final Exception e) {
                jsonObject = null;
            } finally {
                if (fileReader != null) {
                    try {
                        fileReader.close();
                        fileReader = null;
                    } catch (final IOException e) {
                    }
                }
                if (bufferedReader != null) {
                    try {
                        bufferedReader.close();
                        bufferedReader = null;
                    } catch (final IOException e) {
                    }
                }
            }
        }
        return jsonObject;
    }

    public static boolean writeJsonFile(JSONObject jsonObject, File file) {
        // The JSON text goes through an in-memory stream so a stream-copying helper can write it;
        // the result is that helper's success flag.
        ByteArrayInputStream jsonInputStream = new ByteArrayInputStream(jsonObject.toString().getBytes());
        try {
            return FileUtils.copyToFile(jsonInputStream, file);
        } finally {
            try {
                jsonInputStream.close();
            } catch ( Exception e ) {
            }
        }
    }
}
