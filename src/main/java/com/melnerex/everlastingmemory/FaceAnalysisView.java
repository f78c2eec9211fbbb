/*
 * Custom overlay view that, on each draw, turns the latest NV21 camera frame into packed RGB,
 * mirrors or rotates it as configured, and feeds it to the FACER tracker. It then draws an oval
 * for each tracked face: light blue for named faces, whose name, relationship and stored photo go
 * into the supplied views, and red with an unknown label otherwise. Face boxes come from the
 * tracker's two eye points and are scaled to the canvas width. They live in arrays that
 * onTouchEvent reads under a lock, and a tap inside a box selects that face, copies the frame and
 * expands the bottom sheet. While a face is selected or engage is 1, onDraw skips analysis.
 */
package com.melnerex.everlastingmemory;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.YuvImage;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.melnerex.facer.FACER;

import java.io.ByteArrayOutputStream;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

class FaceAnalysisView extends View {
    /**
     * Text scale factor shared by all instances; each constructor overwrites it with the display's
     * scaledDensity, and it sizes label text and the label offset.
     */
    public static float density = 1;

    public FACER.HTracker tracker; //tracker handle

    Context _context;
    TextView _nameText, _detailText;
    ImageView _photoView;
    BottomSheetBehavior _sheetBehavior;
    Paint label_paint;
    Paint bounds_paint;
    Paint unknownLabelPaint;
    Paint unknownBoundsPaint;
    /**
     * Latest camera frame in NV21 layout, at least 1.5 times frameWidth*frameHeight bytes; onDraw
     * analyses it and a tap copies it into selectedFrame.
     */
    byte[] yuvFrame = null;
    /**
     * Packed RGB scratch buffer that yuvToRgb fills, so it must hold at least
     * frameWidth*frameHeight*3 bytes or that call throws.
     */
    byte[] rgb_frame;
    boolean mirror_preview;
    final int max_faces = 50;
    /**
     * Guards highlight_coords and track_ids, which onDraw rewrites and onTouchEvent reads.
     */
    final Lock lock = new ReentrantLock();
    /**
     * Face boxes in canvas pixels for the last analysed frame; every slot is null until the first
     * frame is analysed, then replaced each frame, with unused slots left at zero.
     */
    final FaceBounds[] highlight_coords = new FaceBounds[max_faces];
    final long[] track_ids = new long[max_faces];
    int frameWidth, frameHeight;
    int baseDraw = 0;
    /**
     * When 1, onDraw only draws the base view and does no analysis.
     */
    int engage = 0;
    public int cameraFacing;

    /**
     * Volatile so a request set on another thread is seen by onDraw, which forwards it to the
     * tracker once and clears it.
     */
    public volatile boolean bFeedDiscontinuity;
    /**
     * Slot of the tapped face, or -1 when nothing is selected; any other value stops onDraw from
     * analysing frames.
     */
    int selectedIndex = -1;
    long selectedTrackId;
    /**
     * When true, frames are rotated by 90 degrees before tracking, so boxes are in the rotated
     * image's coordinates.
     */
    boolean rotated = false;
    /**
     * Receives a copy of yuvFrame on a tap, so it must be at least as long as yuvFrame.
     */
    byte[] selectedFrame;

    public FaceAnalysisView(Context context, TextView nameText, TextView detailText, ImageView photoView, BottomSheetBehavior behavior) {
        super(context);

        _context = context;
        _nameText = nameText;
        _detailText = detailText;
        _photoView = photoView;
        _sheetBehavior = behavior;

        density = this.getResources().getDisplayMetrics().scaledDensity;
        label_paint = new Paint();
        label_paint.setStyle(Paint.Style.FILL);
        label_paint.setColor(Color.parseColor("#ff80d8ff"));
        label_paint.setTextSize(18 * density);
        label_paint.setTextAlign(Paint.Align.CENTER);

        bounds_paint = new Paint();
        bounds_paint.setStyle(Paint.Style.FILL);
        bounds_paint.setStrokeWidth((float) 2);
        bounds_paint.setColor(Color.parseColor("#ff80d8ff"));
        // setAlpha comes after setColor because setColor also sets alpha from the colour; this
        // order leaves the oval fill at 50 of 255.
        bounds_paint.setAlpha(50);
        bounds_paint.setTextSize(18 * density);

        unknownLabelPaint = new Paint();
        unknownLabelPaint.setStyle(Paint.Style.FILL);
        unknownLabelPaint.setColor(Color.RED);
        unknownLabelPaint.setTextSize(18 * density);
        unknownLabelPaint.setTextAlign(Paint.Align.CENTER);

        unknownBoundsPaint = new Paint();
        unknownBoundsPaint.setStyle(Paint.Style.FILL);
        unknownBoundsPaint.setStrokeWidth((float) 2);
        unknownBoundsPaint.setColor(Color.RED);
        unknownBoundsPaint.setAlpha(50);
        unknownBoundsPaint.setTextSize(18 * density);
    }
    /**
     * Converts an NV21 frame (a full-size Y plane followed by interleaved V and U bytes at half
     * resolution in both directions) to packed 8-bit R, G, B triples, one per pixel in row order,
     * using fixed-point BT.601 arithmetic.
     */
    public static void yuvToRgb(byte[] rgbBuf, byte[] yuv420sp, int width, int height)
    {
        final int frameSize = width * height;
        if(rgbBuf == null) throw new NullPointerException("buffer 'rgbBuf' is null");
        // For a 640x480 frame the output needs 921600 bytes and the input 460800.
        if(rgbBuf.length < frameSize * 3) throw new IllegalArgumentException("buffer 'rgbBuf' size " + rgbBuf.length + " < minimum " + frameSize * 3);
        if(yuv420sp == null) throw new NullPointerException("buffer 'yuv420sp' is null");
        if(yuv420sp.length < frameSize * 3/2) throw new IllegalArgumentException("buffer 'yuv420sp' size " + yuv420sp.length + " < minimum " + frameSize * 3 / 2);

        int i = 0, y = 0;
        int uvp = 0, u = 0, v = 0;
        int y1192 = 0, r = 0, g = 0, b = 0;

        for (int j = 0, yp = 0; j < height; j++)
        {   uvp = frameSize + (j >> 1) * width;
            u = 0;
            v = 0;
            for (i = 0; i < width; i++, yp++)
            {   y = (0xff & (yuv420sp[yp])) - 16;
                // Luma below the video black level of 16 is clamped to zero.
                if (y < 0) y = 0;
                // A V,U pair is read on each even column and reused for the odd column after it.
                if ((i & 1) == 0)
                {   v = (0xff & yuv420sp[uvp++]) - 128;
                    u = (0xff & yuv420sp[uvp++]) - 128;
                }

                // Coefficients are the conversion factors scaled by 1024, e.g. 1192 is about 1.164
                // * 1024, so results carry ten fractional bits.
                y1192 = 1192 * y;
                r = (y1192 + 1634 * v);
                g = (y1192 - 833 * v - 400 * u);
                b = (y1192 + 2066 * u);

                // 262143 is 2^18 - 1, the largest value whose shift by 10 stays within 0..255; for
                // example Y = 235 with neutral chroma gives 1192 * 219 = 261048, which shifts to
                // 254.
                r = r < 0 ? 0 : (r > 262143 ? 262143 : r);
                g = g < 0 ? 0 : (g > 262143 ? 262143 : g);
                b = b < 0 ? 0 : (b > 262143 ? 262143 : b);

                rgbBuf[yp*3] = (byte)(r >> 10);
                rgbBuf[yp*3+1] = (byte)(g >> 10);
                rgbBuf[yp*3+2] = (byte)(b >> 10);
            }
        }
    }

    /**
     * Encodes the given region of a YUV image as a quality-100 JPEG, decodes it back to a Bitmap,
     * and returns a copy rotated 90 degrees clockwise, so the result's width and height are
     * swapped.
     */
    private Bitmap yuvToRotatedBitmap(YuvImage image, Rect rect) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compressToJpeg(rect, 100, baos);

        Matrix matrix = new Matrix();
        matrix.postRotate(90);

        byte[] imageBytes = baos.toByteArray();
        Bitmap preRotateBitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);

        return Bitmap.createBitmap(preRotateBitmap, 0, 0,  preRotateBitmap.getWidth(), preRotateBitmap.getHeight(), matrix, true);
    }

    /**
     * Estimates a head box from the tracker's first two feature points, taken as left and right
     * eyes, writing into bounds in image pixels; returns -4 if either argument is null, else 0.
     */
    int computeFaceBox(FACER.FACER_Features features, FaceBounds bounds) {
        if(features == null || bounds == null) return -4;

        float xleft = features.features[0].x;
        float xright = features.features[1].x;
        float ylefteye = features.features[0].y;
        float yrighteye = features.features[1].y;

        // Eye distance d, truncated to whole pixels; every box dimension is a multiple of it.
        int interoculardistance = (int) Math.pow(((xleft - xright) * (xleft - xright) + (ylefteye - yrighteye) * (ylefteye - yrighteye)), 0.5);

        // Effective factors are 1.44 d either side of the eye midpoint horizontally, 0.99 d above
        // and 1.89 d below; eyes at (75, 100) and (125, 100) give d = 50 and left 28, right 172,
        // top 50, bottom 194.
        final double HEAD_WIDTH = 1.6, HEAD_HEIGHT_UP = 1.1, HEAD_HEIGHT_DOWN = 2.1, COEF1 = 0.9;

        bounds.left = (int)((xleft + xright)/2 - HEAD_WIDTH * interoculardistance * COEF1);
        bounds.top = (int)((ylefteye + yrighteye)/2 -  HEAD_HEIGHT_UP * interoculardistance * COEF1);
        bounds.right = (int)((xleft + xright)/2 + HEAD_WIDTH * interoculardistance * COEF1);
        bounds.bottom = (int)((ylefteye + yrighteye)/2 + HEAD_HEIGHT_DOWN * interoculardistance * COEF1);

        // keep the box no wider than it is tall
        if((bounds.right - bounds.left) > (bounds.bottom - bounds.top))
        {
            // Both sides are 2.88 d before truncation, so this only trims the one-pixel
            // differences the int casts can leave; in the example above width and height are both
            // 144 and nothing changes.
            bounds.right = bounds.left + (bounds.bottom - bounds.top);
        }
        return 0;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if(engage == 1) {
            baseDraw = 1;
            super.onDraw(canvas);
            return;
        }

        if(bFeedDiscontinuity) {
            FACER.SetTrackerParameter(tracker, "VideoFeedDiscontinuity", "0");
            bFeedDiscontinuity = false;
        }

        // Analysis runs only with a frame present and no face selected; otherwise just the base
        // view is drawn and the arrays keep their earlier boxes for hit testing.
        if(yuvFrame != null && selectedIndex == -1) {

            final int W = canvas.getWidth();
            yuvToRgb(rgb_frame, yuvFrame, frameWidth, frameHeight);

            FACER.HImage imdata = new FACER.HImage();
            FACER.FACER_IMAGEMODE IM = new FACER.FACER_IMAGEMODE();
            IM.mode = 1;

            // Row stride frameWidth * 3 matches the packed RGB layout yuvToRgb writes.
            FACER.LoadImageFromBuffer(imdata, rgb_frame, frameWidth, frameHeight, frameWidth * 3, IM);

            if(cameraFacing == 1) {
                FACER.MirrorImage(imdata, false);
            }

            FACER.HImage rotatedImdata =  new FACER.HImage();
            FACER.CreateEmptyImage(rotatedImdata);
            int width = frameWidth;
            // After a 90-degree rotation the image is frameHeight wide, which the canvas scale
            // below depends on.
            if(rotated) {
                width = frameHeight;
                if (cameraFacing == 1)
                    FACER.RotateImage90(imdata, -1, rotatedImdata);
                else
                    FACER.RotateImage90(imdata, 1, rotatedImdata);
            } else {
                FACER.CopyImage(imdata, rotatedImdata);
            }

            FACER.FreeImage(imdata);

            long[] faceIds = new long[max_faces];
            long[] faceCount = new long[1];
            long frameIdx = 0;
            FACER.FeedFrame(tracker, frameIdx, rotatedImdata, faceCount, faceIds);
            FACER.FreeImage(rotatedImdata);

            // Every slot is reset to an empty box and every id refreshed under the lock, so a
            // concurrent tap never sees boxes from an earlier frame mixed with this one.
            lock.lock();
            for(int i=0; i < max_faces; ++i) {
                highlight_coords[i] = new FaceBounds();
                highlight_coords[i].left = highlight_coords[i].top = highlight_coords[i].right = highlight_coords[i].bottom = 0;
                track_ids[i] = faceIds[i];
            }

            // Boxes are computed in image pixels and scaled to the canvas width; e.g. a
            // 1080-pixel-wide canvas over a 480-pixel-wide image gives 2.25.
            float scale = W * 1.0f / width;
            // With no faces the name, detail and photo views are cleared; with faces they keep
            // whatever the loop below last wrote.
            if((int)faceCount[0] == 0) {
                _nameText.setText("");
                _detailText.setText("");
                _photoView.setVisibility(View.INVISIBLE);
            }
            for (int i = 0; i < (int) faceCount[0]; i++) {
                FACER.FACER_Features eye = new FACER.FACER_Features();
                FACER.GetTrackerEyes(tracker, 0, track_ids[i], eye);
                computeFaceBox(eye, highlight_coords[i]);
                // The fields are int, so each compound multiply truncates the scaled value back to
                // a whole pixel.
                highlight_coords[i].left *= scale;
                highlight_coords[i].top *= scale;
                highlight_coords[i].right *= scale;
                highlight_coords[i].bottom *= scale;
            }
            lock.unlock();

            final int LABEL_OFFSET = (int)(22 * density);
            for (int i = 0; i < faceCount[0]; i++) {
                // Ids of -1 and faces the tracker gives no name for fall through to the red
                // unknown drawing.
                if(faceIds[i] != -1) {
                    String name[] = new String[1];
                    FACER.GetAllNames(tracker, faceIds[i], name, 1024);
                    if (name[0] != null && name[0].length() > 0) {
                        // The oval is stretched 50 pixels beyond the box top and bottom.
                        scratchRect.set(highlight_coords[i].left, highlight_coords[i].top - 50, highlight_coords[i].right, highlight_coords[i].bottom + 50);
                        canvas.drawOval(scratchRect, bounds_paint);

                        // Each named face overwrites the text views, so with several named faces
                        // they show the last one in slot order.
                        _nameText.setText(name[0].toUpperCase());

                        Relation relation = AppState.INSTANCE.getRelationDatabase().findRelationByName(name[0]);
                        if(relation != null && !relation.getRelationship().isEmpty()) {
                            _detailText.setText(relation.getRelationship().toUpperCase());
                        }
                        if(relation != null && relation.getPhoto() != null) {

                            // The stored photo is read as NV21 with the current frame's
                            // dimensions, then shown rotated by 90 degrees.
                            YuvImage yuv = new YuvImage(relation.getPhoto(), ImageFormat.NV21, frameWidth, frameHeight, null);
                            Bitmap bm = yuvToRotatedBitmap(yuv, new Rect(0, 0, frameWidth, frameHeight));
                            Log.d("MyFaceAnalysis", "draw photo " + relation.getPhoto()[0]);

                            _photoView.setImageBitmap(bm);
                            _photoView.setVisibility(View.VISIBLE);
                        }
                        continue;
                    }
                }
                // untracked or unnamed face
                scratchRect.set(highlight_coords[i].left, highlight_coords[i].top - 50, highlight_coords[i].right, highlight_coords[i].bottom + 50);
                canvas.drawOval(scratchRect, unknownBoundsPaint);
                canvas.drawText(getResources().getString(R.string.canvas_unknown), (highlight_coords[i].left + highlight_coords[i].right) / 2, highlight_coords[i].bottom + LABEL_OFFSET, unknownLabelPaint);
            }

            super.onDraw(canvas);
            return;
        }
        super.onDraw(canvas);
    }

    /**
     * Reused for every oval so onDraw allocates no RectF per face.
     */
    RectF scratchRect = new RectF();


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only a press selects; other actions are still reported as handled so the view keeps
        // receiving the gesture.
        if (event.getAction() != MotionEvent.ACTION_DOWN)
            return true;
        {
            final int tx = (int)event.getX(), ty = (int)event.getY();
            Log.d("MyFaceAnalysis", "onTouchEvent " + tx + " / " + ty + " action " + event.getAction());

            // Boxes and ids are copied under the lock and hit-tested after releasing it, so onDraw
            // is blocked only for the copy; null slots, present before the first analysed frame,
            // stay null.
            lock.lock();
            // copy overlay coords into temporary array
            FaceBounds[] temp_highlight_coords = new FaceBounds[max_faces];
            long[] temp_track_ids = new long[max_faces];
            for(int i=0; i < max_faces; ++i) {
                if(highlight_coords[i] == null) continue; // no frame analysed yet
                temp_highlight_coords[i] = new FaceBounds();
                temp_highlight_coords[i].left = highlight_coords[i].left;
                temp_highlight_coords[i].top = highlight_coords[i].top;
                temp_highlight_coords[i].right = highlight_coords[i].right;
                temp_highlight_coords[i].bottom = highlight_coords[i].bottom;
                temp_track_ids[i] = track_ids[i];
            }
            lock.unlock();

            for (int i=0; i<max_faces; ++i) {
                // The first slot in index order whose box contains the tap wins; x is inclusive of
                // both edges and y extends 30 pixels below the bottom, e.g. top 50 and bottom 194
                // accept y from 50 to 224.
                if(temp_highlight_coords[i] != null && (temp_highlight_coords[i].left <= tx && tx <= temp_highlight_coords[i].right))
                {
                    if (temp_highlight_coords[i].top <= ty && ty <= temp_highlight_coords[i].bottom + 30) {
                        selectedTrackId = temp_track_ids[i];
                        selectedIndex = i;
                        // Keeps the frame the tapped face came from; with selectedIndex set,
                        // onDraw stops analysing until it is reset to -1.
                        System.arraycopy(yuvFrame, 0, selectedFrame, 0, yuvFrame.length);
                        _sheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);

                        Log.d("MyFaceAnalysis", "end loop ");
                        return true;
                    }
                }
                Log.d("MyFaceAnalysis", "end onTouchEvent");
            }
        }
        return true;
    }
}
