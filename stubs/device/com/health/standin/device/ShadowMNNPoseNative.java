// Stand-in for the native pose model (library mnncore with model 1.bin), which can't run here: each frame it is asked
// about, it answers with the next skeleton of a keypoint script (stubs/device/pose/) that the run or the test supplies.
package com.health.standin.device;

import android.graphics.Bitmap;

import com.renlario.opengl.utils.MNNPoseNative;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A keypoint script (format at the top of stubs/device/pose/poses.txt) is played one frame per call: the frame's skeleton
 * (14 joints in the model input's pixels) fills poseCoords, or no skeleton when nobody is in view; after its last
 * frame the script holds that frame. The start names its script with -Dpose.script, a test with {@link #play}.
 */
@Implements(MNNPoseNative.class)
public class ShadowMNNPoseNative {
    static final File DIR = new File("stubs/device/pose");
    private static List<float[][]> frames;
    private static int cursor;
    private static boolean engine;
    private static Object app;

    /** The script the camera sees from now on: a file name under stubs/device/pose/ (no .txt), or the script's text. */
    public static synchronized void play(String script) {
        frames = load(script);
        cursor = 0;
        app = RuntimeEnvironment.getApplication();
    }

    @Implementation
    protected static void __staticInitializer__() {
        // no native library to load
    }

    @Implementation
    protected static synchronized int createMNNEngine(String modelPath) {
        engine = new File(modelPath).isFile();
        return engine ? 0 : -1;
    }

    @Implementation
    protected static synchronized int releaseMNNEngine() {
        engine = false;
        return 0;
    }

    @Implementation
    protected static void glReadPixels(int x, int y, int width, int height, int format, int type) {
    }

    @Implementation
    protected static synchronized int nativeGetPoseCoords(String umid, byte[] rgbData, int imgWidth, int imgHeight,
                                                         float[][] poseCoords, int[][] handle, int[] status) {
        if (umid != null && !umid.isEmpty()) {
            // the frame asked for is saved as an image at that path
            try (FileOutputStream out = new FileOutputStream(umid)) {
                Bitmap.createBitmap(Math.max(imgWidth, 1), Math.max(imgHeight, 1), Bitmap.Config.ARGB_8888)
                        .compress(Bitmap.CompressFormat.JPEG, 80, out);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (app != RuntimeEnvironment.getApplication()) {
            play(System.getProperty("pose.script", "")); // a new app (the next test): the start's script again
        }
        if (!engine || frames.isEmpty()) {
            return 0;
        }
        float[][] joints = frames.get(Math.min(cursor++, frames.size() - 1));
        if (joints == null) {
            return 0;
        }
        for (int j = 0; j < 14; j++) {
            poseCoords[j][0] = joints[j][0];
            poseCoords[j][1] = joints[j][1];
        }
        return 1;
    }

    /** The frames of a script: the shared poses of poses.txt, then the script's own poses and steps. */
    static List<float[][]> load(String script) {
        Map<String, float[][]> poses = new HashMap<>();
        List<float[][]> out = new ArrayList<>();
        if (!script.isEmpty()) {
            parse(read("poses"), poses, out);
            parse(script.contains(" ") ? script : read(script), poses, out);
        }
        return out;
    }

    private static String read(String name) {
        try {
            return new String(Files.readAllBytes(new File(DIR, name + ".txt").toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalArgumentException("no keypoint script " + name, e);
        }
    }

    private static void parse(String text, Map<String, float[][]> poses, List<float[][]> out) {
        for (String line : text.split("\n")) {
            line = line.replaceAll("#.*", "").trim();
            String[] w = line.split("\\s+");
            if (line.isEmpty()) {
                continue;
            }
            if (w[0].equals("pose")) {
                float[][] p = new float[14][2];
                for (int j = 0; j < 14; j++) {
                    String[] xy = w[j + 2].split(",");
                    p[j][0] = Float.parseFloat(xy[0]);
                    p[j][1] = Float.parseFloat(xy[1]);
                }
                poses.put(w[1], p);
                continue;
            }
            // steps "name frames; name frames ... [*times]": each glides from the last frame to its pose
            int times = line.matches(".*\\*\\s*\\d+$") ? Integer.parseInt(line.replaceAll(".*\\*\\s*", "")) : 1;
            String[] steps = line.replaceAll("\\*\\s*\\d+$", "").split(";");
            for (int t = 0; t < times; t++) {
                for (String step : steps) {
                    String[] s = step.trim().split("\\s+");
                    float[][] to = s[0].equals("none") ? null : poses.get(s[0]);
                    if (to == null && !s[0].equals("none")) {
                        throw new IllegalArgumentException("no pose " + s[0]);
                    }
                    float[][] from = out.isEmpty() ? null : out.get(out.size() - 1);
                    int n = Integer.parseInt(s[1]);
                    for (int i = 1; i <= n; i++) {
                        out.add(to == null || from == null ? to : lerp(from, to, i / (float) n));
                    }
                }
            }
        }
    }

    private static float[][] lerp(float[][] a, float[][] b, float k) {
        float[][] p = new float[14][2];
        for (int j = 0; j < 14; j++) {
            p[j][0] = a[j][0] + (b[j][0] - a[j][0]) * k;
            p[j][1] = a[j][1] + (b[j][1] - a[j][1]) * k;
        }
        return p;
    }
}
