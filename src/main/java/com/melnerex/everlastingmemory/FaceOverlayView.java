/*
 * Ties the camera's life to the surface's: surfaceCreated picks and opens a camera, surfaceChanged
 * sets the frame size and starts the preview, and surfaceDestroyed stops and releases it. The
 * camera field is null whenever no camera is held, and the later callbacks test that before use.
 * Each preview frame is written into the shared fields of the FaceAnalysisView, whose buffers are
 * resized here. The analysis view therefore reads them only after this view has filled them.
 */
package com.melnerex.everlastingmemory;

import android.content.Context;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

/**
 * Camera preview shown under the face overlay. It opens the front camera (or the first one) when
 * its surface exists, shows the preview turned upright for the portrait screen, and hands each NV21
 * frame and its size to the FaceAnalysisView, which it then invalidates so the faces are analysed
 * and drawn.
 */
class FaceOverlayView extends SurfaceView implements SurfaceHolder.Callback, Camera.PreviewCallback {

    private final FaceAnalysisView faceView;
    private Camera camera;

    public FaceOverlayView(Context context, FaceAnalysisView faceView) {
        super(context);
        this.faceView = faceView;
        getHolder().addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Falls back to camera 0 when no camera faces front.
        int cameraId = 0;
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                cameraId = i;
                break;
            }
        }
        // Info is read again for the chosen id, because after a loop with no front camera it still
        // holds the last camera's info.
        Camera.getCameraInfo(cameraId, info);
        faceView.cameraFacing = info.facing;
        // The screen is held in portrait, so the landscape sensor frames are shown and analysed
        // turned by 90 degrees.
        faceView.rotated = true;

        camera = Camera.open(cameraId);
        try {
            camera.setPreviewDisplay(holder);
        } catch (IOException e) {
            Log.e("MyFaceAnalysis", "preview display", e);
            camera.release();
            camera = null;
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (camera == null) return;
        // The preview is stopped before its size and orientation change, then restarted below.
        camera.stopPreview();
        // Stored photos are read back at this size, so frames are asked for at it.
        Camera.Parameters parameters = camera.getParameters();
        parameters.setPreviewSize(MyFaceAnalysisActivity.frameWidth, MyFaceAnalysisActivity.frameHeight);
        camera.setParameters(parameters);
        // Turns the shown preview by 90 degrees to match the portrait screen.
        camera.setDisplayOrientation(90);
        // Frames reach onPreviewFrame from this point on.
        camera.setPreviewCallback(this);
        camera.startPreview();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (camera == null) return;
        // The callback is removed first, so no frame is delivered for a released camera.
        camera.setPreviewCallback(null);
        camera.stopPreview();
        camera.release();
        camera = null;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // The size is read from the camera on every frame rather than kept here.
        Camera.Size size = camera.getParameters().getPreviewSize();
        // Buffers are made again only for the first frame or a new size, compared with the size
        // the last frame stored. For example, 640 by 480 gives an RGB buffer of 921600 bytes
        // (three per pixel) and a second buffer as long as the frame.
        if (faceView.rgb_frame == null || faceView.frameWidth != size.width || faceView.frameHeight != size.height) {
            faceView.rgb_frame = new byte[size.width * size.height * 3];
            faceView.selectedFrame = new byte[data.length];
        }
        // The size is stored after the check, because the check needs the previous values.
        faceView.frameWidth = size.width;
        faceView.frameHeight = size.height;
        // The frame array itself is handed over, not a copy.
        faceView.yuvFrame = data;
        faceView.invalidate();
    }
}
