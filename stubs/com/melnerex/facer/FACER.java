// Stand-in for the native FACER face-recognition engine, which no package registry serves.
// It has only the types and members that the app names. Its licence check (ActivateLibrary) always
// refuses, so the app never uses the engine; every other call answers as an engine that was never
// activated does (FACER_ERROR_NOT_ACTIVATED) and touches nothing.
package com.melnerex.facer;

/**
 * Stand-in for the FACER engine: static calls that return 0 on success and a negative error code
 * otherwise; here always the error code.
 */
public class FACER {

    public static final int FACER_ERROR_NOT_ACTIVATED = -2;
    public static final int FACER_ERROR_LICENSE_REFUSED = -15;

    /** A tracker. */
    public static class HTracker {
    }

    /** An image. */
    public static class HImage {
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
        return FACER_ERROR_NOT_ACTIVATED;
    }

    public static int SetTrackerMultipleParameters(HTracker tracker, String parameters, int[] errorPosition) {
        return FACER_ERROR_NOT_ACTIVATED;
    }

    public static int SetTrackerParameter(HTracker tracker, String name, String value) {
        return FACER_ERROR_NOT_ACTIVATED;
    }

    public static int LoadTrackerMemoryFromFile(HTracker tracker, String fileName) {
        return FACER_ERROR_NOT_ACTIVATED;
    }

    public static int SaveTrackerMemoryToFile(HTracker tracker, String fileName) {
        return FACER_ERROR_NOT_ACTIVATED;
    }

    public static int LockID(HTracker tracker, long id) {
        return FACER_ERROR_NOT_ACTIVATED;
    }

    public static int UnlockID(HTracker tracker, long id) {
        return FACER_ERROR_NOT_ACTIVATED;
    }

    public static int SetName(HTracker tracker, long id, String name) {
        return FACER_ERROR_NOT_ACTIVATED;
    }

    public static int PurgeID(HTracker tracker, long id) {
        return FACER_ERROR_NOT_ACTIVATED;
    }

    public static int GetAllNames(HTracker tracker, long id, String[] names, long maxSize) {
        return FACER_ERROR_NOT_ACTIVATED;
    }

    public static int FeedFrame(HTracker tracker, long cameraIdx, HImage image, long[] faceCount, long[] ids) {
        return FACER_ERROR_NOT_ACTIVATED;
    }

    public static int GetTrackerEyes(HTracker tracker, long cameraIdx, long id, FACER_Features features) {
        return FACER_ERROR_NOT_ACTIVATED;
    }

    public static int CreateEmptyImage(HImage image) {
        return FACER_ERROR_NOT_ACTIVATED;
    }

    public static int LoadImageFromBuffer(HImage image, byte[] buffer, int width, int height, int scanLine, FACER_IMAGEMODE imageMode) {
        return FACER_ERROR_NOT_ACTIVATED;
    }

    public static int CopyImage(HImage source, HImage destination) {
        return FACER_ERROR_NOT_ACTIVATED;
    }

    public static int MirrorImage(HImage image, boolean useVerticalMirroring) {
        return FACER_ERROR_NOT_ACTIVATED;
    }

    public static int RotateImage90(HImage source, int multiplier, HImage destination) {
        return FACER_ERROR_NOT_ACTIVATED;
    }

    public static int FreeImage(HImage image) {
        return FACER_ERROR_NOT_ACTIVATED;
    }
}
