// Stand-in for the native FACER face-recognition engine, which no package registry serves.
// It has only the members that the app calls. Its licence check (ActivateLibrary) always refuses,
// so the app never uses the engine. Images are held and turned for real; the stand-in has no face
// detector, so a fed frame finds no face; names given to track ids are kept in a memory that can be
// saved to and loaded from a file.
package com.melnerex.facer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the FACER engine: static calls that return 0 on success and a negative error code
 * otherwise.
 */
public class FACER {

    public static final int FACER_OK = 0;
    public static final int FACER_ERROR_FAILED = -1;
    public static final int FACER_ERROR_NOT_ACTIVATED = -2;
    public static final int FACER_ERROR_INVALID_ARGUMENT = -4;
    public static final int FACER_ERROR_FILE_NOT_FOUND = -11;
    public static final int FACER_ERROR_LICENSE_REFUSED = -15;

    /** A tracker: its parameters and the names it remembers per track id. */
    public static class HTracker {
        Map<String, String> parameters = new HashMap<>();
        Map<Long, String> names = new HashMap<>();
    }

    /** An image: packed 8-bit RGB rows. */
    public static class HImage {
        int width, height;
        byte[] pixels;
    }

    /** How a buffer is read: mode 1 is packed 24-bit RGB. */
    public static class FACER_IMAGEMODE {
        public int mode;
    }

    /** A point of a face. */
    public static class TPoint {
        public int x, y;
    }

    /** Facial feature points; the first two are the eyes. */
    public static class FACER_Features {
        public TPoint[] features = new TPoint[] { new TPoint(), new TPoint() };
    }

    /** The licence check: the stand-in holds no licence, so it always refuses. */
    public static int ActivateLibrary(String licenseKey) {
        return FACER_ERROR_LICENSE_REFUSED;
    }

    public static int Initialize() {
        return FACER_ERROR_NOT_ACTIVATED;
    }

    public static int CreateTracker(HTracker tracker) {
        tracker.parameters.clear();
        tracker.names.clear();
        return FACER_OK;
    }

    /** Sets parameters given as name=value pairs, each ended by ';'. */
    public static int SetTrackerMultipleParameters(HTracker tracker, String parameters, int[] errorPosition) {
        for (String pair : parameters.split(";")) {
            int eq = pair.indexOf('=');
            tracker.parameters.put(pair.substring(0, eq), pair.substring(eq + 1));
        }
        errorPosition[0] = 0;
        return FACER_OK;
    }

    public static int SetTrackerParameter(HTracker tracker, String name, String value) {
        tracker.parameters.put(name, value);
        return FACER_OK;
    }

    /** Reads a tracker memory written by SaveTrackerMemoryToFile. */
    public static int LoadTrackerMemoryFromFile(HTracker tracker, String fileName) {
        try (DataInputStream in = new DataInputStream(new FileInputStream(fileName))) {
            Map<Long, String> names = new HashMap<>();
            int count = in.readInt();
            for (int i = 0; i < count; i++) {
                long id = in.readLong();
                names.put(id, in.readUTF());
            }
            CreateTracker(tracker);
            tracker.names.putAll(names);
            return FACER_OK;
        } catch (IOException e) {
            return FACER_ERROR_FILE_NOT_FOUND;
        }
    }

    public static int SaveTrackerMemoryToFile(HTracker tracker, String fileName) {
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(fileName))) {
            out.writeInt(tracker.names.size());
            for (Map.Entry<Long, String> entry : tracker.names.entrySet()) {
                out.writeLong(entry.getKey());
                out.writeUTF(entry.getValue());
            }
            return FACER_OK;
        } catch (IOException e) {
            return FACER_ERROR_FAILED;
        }
    }

    public static int LockID(HTracker tracker, long id) {
        return FACER_OK;
    }

    public static int UnlockID(HTracker tracker, long id) {
        return FACER_OK;
    }

    /** Names a track id. */
    public static int SetName(HTracker tracker, long id, String name) {
        tracker.names.put(id, name);
        return FACER_OK;
    }

    /** Forgets a track id. */
    public static int PurgeID(HTracker tracker, long id) {
        tracker.names.remove(id);
        return FACER_OK;
    }

    /** Gives the name of a track id, cut to maxSize characters; "" if it has none. */
    public static int GetAllNames(HTracker tracker, long id, String[] names, long maxSize) {
        String name = tracker.names.get(id);
        if (name == null) name = "";
        names[0] = name.length() > maxSize ? name.substring(0, (int) maxSize) : name;
        return FACER_OK;
    }

    /** Feeds one frame; the stand-in has no face detector, so it finds no face. */
    public static int FeedFrame(HTracker tracker, long cameraIdx, HImage image, long[] faceCount, long[] ids) {
        faceCount[0] = 0;
        return FACER_OK;
    }

    /** Eye positions of a tracked face; the stand-in tracks none. */
    public static int GetTrackerEyes(HTracker tracker, long cameraIdx, long id, FACER_Features features) {
        return FACER_ERROR_INVALID_ARGUMENT;
    }

    public static int CreateEmptyImage(HImage image) {
        image.width = 0;
        image.height = 0;
        image.pixels = new byte[0];
        return FACER_OK;
    }

    /** Copies a buffer of packed RGB rows, scanLine bytes apart, into the image. */
    public static int LoadImageFromBuffer(HImage image, byte[] buffer, int width, int height, int scanLine, FACER_IMAGEMODE imageMode) {
        image.width = width;
        image.height = height;
        image.pixels = new byte[width * height * 3];
        for (int y = 0; y < height; y++) {
            System.arraycopy(buffer, y * scanLine, image.pixels, y * width * 3, width * 3);
        }
        return FACER_OK;
    }

    public static int CopyImage(HImage source, HImage destination) {
        destination.width = source.width;
        destination.height = source.height;
        destination.pixels = source.pixels.clone();
        return FACER_OK;
    }

    /** Mirrors left to right, or top to bottom when useVerticalMirroring is true. */
    public static int MirrorImage(HImage image, boolean useVerticalMirroring) {
        int w = image.width, h = image.height;
        byte[] out = new byte[image.pixels.length];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int sx = useVerticalMirroring ? x : w - 1 - x;
                int sy = useVerticalMirroring ? h - 1 - y : y;
                System.arraycopy(image.pixels, (sy * w + sx) * 3, out, (y * w + x) * 3, 3);
            }
        }
        image.pixels = out;
        return FACER_OK;
    }

    /** Turns the image a quarter: clockwise for multiplier 1, counter-clockwise for -1. */
    public static int RotateImage90(HImage source, int multiplier, HImage destination) {
        int w = source.width, h = source.height;
        byte[] out = new byte[source.pixels.length];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                // the new image is h wide and w high
                int nx = multiplier == 1 ? h - 1 - y : y;
                int ny = multiplier == 1 ? x : w - 1 - x;
                System.arraycopy(source.pixels, (y * w + x) * 3, out, (ny * h + nx) * 3, 3);
            }
        }
        destination.width = h;
        destination.height = w;
        destination.pixels = out;
        return FACER_OK;
    }

    public static int FreeImage(HImage image) {
        image.pixels = null;
        image.width = 0;
        image.height = 0;
        return FACER_OK;
    }
}
