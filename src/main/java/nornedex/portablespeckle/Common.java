package nornedex.portablespeckle;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

/**
 * File helpers shared by the screens and the processing tasks.
 */
public class Common {

    /**
     * Writes the bitmap as a PNG file at path, replacing any file there.
     */
    public static void SaveImage(Bitmap bitmap, String path) {
        try {
            FileOutputStream out = new FileOutputStream(path);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the lines of a text file, e.g. the values of info.txt, one a line.
     */
    public static String[] ReadFile(String path) {
        ArrayList<String> lines = new ArrayList<String>();
        try {
            BufferedReader reader = new BufferedReader(new FileReader(path));
            String line;
            while ((line = reader.readLine()) != null)
                lines.add(line);
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return lines.toArray(new String[lines.size()]);
    }

    /**
     * The device's shared storage root, under which the app keeps its PortableSpeckle folder.
     */
    public static String getInternalDirectoryPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }
}
