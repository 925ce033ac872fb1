/*
 * Shows the back camera's preview on a host-supplied SurfaceView and hosts a sidebar with
 * screenshot, done and back buttons. The surface callbacks open, size and release the camera, and
 * orientation changes rotate the preview. A screenshot is a chain: the button disables input and
 * fades the sidebar out, the fade-out end freezes AR and takes a picture, and the callback
 * captures the whole view with the photo. The bitmap then goes to the listener or to storage, and
 * the fade-in unfreezes AR and re-enables the buttons. setCameraImage and addSidebar must precede
 * any screenshot, since the chain uses their views unchecked.
 */
package com.raldevex.atarspacekit.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Environment;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.raldevex.atarspacekit.R;
import com.raldevex.atarspacekit.data.ATARDataSource;
import com.raldevex.atarspacekit.events.AtarEventBus;
import com.raldevex.atarspacekit.model.DeviceOrientation;
import com.raldevex.atarspacekit.util.ExportUtil;

import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class ATARCameraView extends RelativeLayout implements SurfaceHolder.Callback  {

    public static float     INVALID_DEGREE_RANGE               = 360.0f;

    private SurfaceView     m_surfaceView;
    /**
     * Holder last passed to surfaceCreated and returned by getSurfaceHolder; null until the
     * surface first exists.
     */
    private SurfaceHolder   m_surfaceHolder;
    private ImageView       m_cameraImageView;
    private SurfaceHolder   m_cameraHolder;
    private RelativeLayout  m_sidebar;
    private ImageButton     m_screenShotButton;
    private Button          m_doneButton;
    private Button          m_backButton;
    private Context         m_context;

    private Animation       m_fadeOut;
    private Animation       m_fadeIn;

    private final AtarEventBus atarBus                      = AtarEventBus.INSTANCE;

    private CameraViewListener  m_listener                  = null;
    private Camera              m_camera                    = null;

    /**
     * Set once startPreview succeeds in surfaceChanged, so a later surface change stops the
     * running preview before new parameters are applied.
     */
    private boolean             m_previewRunning;
    private CameraOrientation   m_currentCameraOrientation  = CameraOrientation.PORTRAIT;
    /**
     * Index of the opened back camera, used to reread its sensor orientation; stays 0 if no camera
     * was opened.
     */
    private int                 m_cameraId;

    /**
     * Runs after takePicture, while AR is frozen and the sidebar is hidden; it builds the
     * screenshot and must end by calling onDone so the preview and sidebar come back.
     */
    private Camera.PictureCallback pictureCallback =
            new Camera.PictureCallback() {
                @Override
                public void onPictureTaken(byte[] imageData, Camera camera) {
                    BitmapFactory.Options options =
                            new BitmapFactory.Options();

                    // Setting some options to keep the good quality
                    options.inPreferredConfig = Bitmap.Config.ARGB_8888;

                    // The decoded photo is put into the image view before this view is captured
                    // below; onDone clears it again.
                    Bitmap source = BitmapFactory.decodeByteArray(imageData, 0, imageData.length, options);
                    m_cameraImageView.setImageBitmap(source);

                    // Take a screenshot of the whole view
                    setDrawingCacheEnabled(true);
                    buildDrawingCache(true);

                    // Create the screenshot bitmap
                    Bitmap screenshot = Bitmap.createBitmap(getDrawingCache());

                    setDrawingCacheEnabled(false);

                    // Undoes the capture state: clears the photo and restarts the stopped preview.
                    // The sidebar fade-in then sends the unfreeze request and re-enables the
                    // buttons.
                    Action onDone = () -> {
                        m_cameraImageView.setImageBitmap(null);
                        // The camera is gone if the surface was destroyed meanwhile.
                        if (m_camera != null)
                            m_camera.startPreview();
                        m_sidebar.startAnimation(m_fadeIn);
                    };

                    // With saving off, the listener gets the bitmap and nothing is written; with
                    // saving on, the listener is not called.
                    if (!ATARDataSource.getSaveScreenshots()) {
                        if (m_listener != null) {
                            m_listener.capturedImage(screenshot);
                        }

                        // Action.run is declared to throw Exception, hence the catch here.
                        try {
                            onDone.run();
                        } catch (Exception e) {
                            Log.e("ATARCameraView", e.getLocalizedMessage(), e);
                        }
                    }
                    else {
                        // Screenshots go to a subfolder of the public Pictures directory whose
                        // name comes from a string resource.
                        File rootDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
                        File exportDirectory = new File(rootDir, getResources().getString(R.string.screenshots_directory));
                        // The file is written on the io scheduler; the toast and onDone run on the
                        // main thread. onDone runs when the export completes or fails.
                        Completable
                                .fromAction(() -> ExportUtil.exportImageAction(m_context, screenshot, "Satellite", exportDirectory))
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .doOnComplete(() -> Toast.makeText(m_context,
                                        "Picture saved at: " + exportDirectory.getAbsolutePath(),
                                        Toast.LENGTH_LONG).show())
                            .subscribe(onDone, e -> {
                                Log.e("screenshotError", e.getLocalizedMessage(), e);
                                Toast.makeText(m_context, "Error saving screenshot", Toast.LENGTH_SHORT).show();
                                // onDone also runs on failure, so the preview and buttons recover
                                // after an error.
                                onDone.run();
                        });
                    }
                }
            };

    public ATARCameraView(Context context) {
        this(context, null);
    }

    /**
     * Both animations are loaded once and given listeners that carry the screenshot chain from one
     * step to the next.
     */
    public ATARCameraView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.m_context = context;
        m_fadeOut = AnimationUtils.loadAnimation(context, R.anim.fade_out);
        m_fadeOut.setAnimationListener(makeFadeOutListener());

        m_fadeIn = AnimationUtils.loadAnimation(context, R.anim.fade_in);
        m_fadeIn.setAnimationListener(makeFadeInListener());
    }

    /**
     * Registering this view as the holder's callback ties the camera's open, configure and release
     * steps to the surface's lifecycle.
     */
    public void setSurfaceView(SurfaceView surfaceView) {
        this.m_surfaceView = surfaceView;
        this.m_cameraHolder = surfaceView.getHolder();
        this.m_cameraHolder.addCallback(this);
        this.m_cameraHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    public SurfaceHolder getSurfaceHolder() {
        return this.m_surfaceHolder;
    }

    /**
     * CENTER_CROP fills the view with the captured photo, cropping whichever side overflows.
     */
    public void setCameraImage(ImageView cameraImageView) {
        cameraImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        this.m_cameraImageView = cameraImageView;
    }

    public void setListener(CameraViewListener aListener) {
        this.m_listener = aListener;
    }

    /**
     * Re-enables the two buttons disabled at the start of a screenshot; the back button is never
     * disabled.
     */
    public void resumeLogic() {
        this.m_screenShotButton.setClickable(true);
        this.m_doneButton.setClickable(true);
    }

    /**
     * Only the sidebar is added as a child here; the buttons are wired and stored, not added.
     */
    public void addSidebar(RelativeLayout sidebar,
                           ImageButton screenshotButton,
                           Button doneButton,
                           Button backButton) {
        this.m_sidebar = sidebar;
        this.addView(this.m_sidebar);
        this.addScreenShotButton(screenshotButton);
        this.addDoneButton(doneButton);
        this.addBackButton(backButton);
    }

    private void addScreenShotButton(ImageButton screenShotButton) {
        this.m_screenShotButton = screenShotButton;
        // Disabling both buttons blocks a second capture or a done tap until the fade-in ends; the
        // fade-out's end then takes the picture.
        this.m_screenShotButton.setOnClickListener(view -> {
            this.m_screenShotButton.setClickable(false);
            m_doneButton.setClickable(false);

            this.m_sidebar.startAnimation(m_fadeOut);
        });
    }

    private void addDoneButton(Button doneButton) {
        this.m_doneButton = doneButton;
        this.m_doneButton.setOnClickListener(view -> {
            if (m_listener != null) {
                m_listener.tappedDoneButton();
            }
        });
    }

    private void addBackButton(Button backButton) {
        this.m_backButton = backButton;
        this.m_backButton.setOnClickListener(view -> {
            if (m_listener != null) {
                m_listener.tappedBackButton();
            }
        });
    }

    public RelativeLayout getSidebar() {
        return this.m_sidebar;
    }

    public ImageButton getScreenShotButton() {
        return this.m_screenShotButton;
    }

    public Button getDoneButton() {
        return this.m_doneButton;
    }

    public Button getBackButton() {
        return this.m_backButton;
    }

    private Animation.AnimationListener makeFadeOutListener() {
        return new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Without a camera there is no picture, and the sidebar comes back at once.
                if (ATARCameraView.this.m_camera == null) {
                    m_sidebar.startAnimation(m_fadeIn);
                    return;
                }
                // AR is frozen before the picture is taken, and the fade-in's start sends false to
                // unfreeze it.
                atarBus.getArFreezeStateChangeRequest().onNext(true);

                // Take a picture of the current frame
                ATARCameraView.this.m_camera.takePicture(null, null,
                        ATARCameraView.this.pictureCallback);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        };
    }

    private Animation.AnimationListener makeFadeInListener() {
        return new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                atarBus.getArFreezeStateChangeRequest().onNext(false);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                resumeLogic();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        };
    }

    /**
     * Tries back-facing cameras in index order and keeps the first that opens; an open failure is
     * logged and the next one is tried. Returns null if none opens.
     */
    private Camera openBackFacingCamera() {
        Camera cam = null;
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        int numberOfCameras = Camera.getNumberOfCameras();
        for (int i = 0; i < numberOfCameras; i++) {
            Camera.getCameraInfo(i, cameraInfo);
            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                try {
                    cam = Camera.open(i);
                    m_cameraId = i;
                    break;
                }
                catch (RuntimeException e) {
                    Log.e("ATARCameraView", "Camera failed to open: " + e.getLocalizedMessage());
                }
            }
        }

        return cam;
    }

    /**
     * Device angles map through getDegrees: 0 matches PORTRAIT, since (270 + 90) % 360 = 0, so
     * nothing changes. An angle such as 45 gives UNDEFINED and leaves the current display
     * orientation as it is. Otherwise the rotation is reapplied even when the orientation is
     * unchanged.
     */
    public void setCameraOrientation(DeviceOrientation deviceOrientation) {
        int deviceOrientationDegrees = deviceOrientation.getAngle();
        if (deviceOrientationDegrees != this.m_currentCameraOrientation.getDegrees()) {
            m_currentCameraOrientation = deviceOrientationDegrees == 0   ? CameraOrientation.PORTRAIT
                    : deviceOrientationDegrees == 90  ? CameraOrientation.LANDSCAPE
                    : deviceOrientationDegrees == 180 ? CameraOrientation.REVERSED_PORTRAIT
                    : deviceOrientationDegrees == 270 ? CameraOrientation.REVERSED_LANDSCAPE  : CameraOrientation.UNDEFINED;
        }

        if (this.m_currentCameraOrientation != CameraOrientation.UNDEFINED) {
            this.changeCameraOrientation();
        }
    }

    /**
     * Sets the camera's display orientation to match the current camera orientation.
     */
    public void changeCameraOrientation() {
        if (m_camera != null) {
            int orientationOffset = 0;
            switch (m_currentCameraOrientation) {
                case PORTRAIT:
                    orientationOffset = 180;
                    break;
                case LANDSCAPE:
                    orientationOffset = 90;
                    break;
                case REVERSED_PORTRAIT:
                    break;
                case REVERSED_LANDSCAPE:
                    orientationOffset = 270;
                    break;
                default:
                    break;
            }

            Camera.CameraInfo camInfo = new Camera.CameraInfo();
            Camera.getCameraInfo(m_cameraId, camInfo);

            // With a sensor orientation of 90 in PORTRAIT: (90 + 180) % 360 = 270, then (360 -
            // 270) % 360 = 90. In LANDSCAPE: 180, then 180.
            int result = (camInfo.orientation + orientationOffset) % 360;
            result = (360 - result) % 360;

            m_camera.setDisplayOrientation(result);
        }
    }

    /**
     * An exception here is only logged, so m_camera may stay null; the other camera methods check
     * for that.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        this.m_surfaceHolder = holder;
        try {
            this.m_camera = this.openBackFacingCamera();
            this.changeCameraOrientation();
        } catch (Exception e) {
            Log.e("ATARCameraView", e.getLocalizedMessage(), e);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // The preview size targets the display's pixel size from DisplayMetrics, not the width and
        // height passed in.
        if (m_camera != null) {
            if (m_previewRunning)
                m_camera.stopPreview();

            Camera.Parameters parameters = m_camera.getParameters();
            DisplayMetrics displayMetrics = m_context.getResources().getDisplayMetrics();
            int surfaceWidth = displayMetrics.widthPixels;
            int surfaceHeight = displayMetrics.heightPixels;
            List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
            Camera.Size optimalSize = this.getOptimalSize(sizes, surfaceWidth, surfaceHeight);
            parameters.setPreviewSize(optimalSize.width, optimalSize.height);

            Camera.CameraInfo camInfo = new Camera.CameraInfo();
            Camera.getCameraInfo(m_cameraId, camInfo);
            // Captured JPEGs are tagged with the sensor orientation, whatever the device
            // orientation is.
            parameters.setRotation(camInfo.orientation);

            m_camera.setParameters(parameters);

            try {
                m_camera.setPreviewDisplay(holder);
                m_camera.startPreview();
                m_previewRunning = true;

                // Parameters are read again after the preview starts, so the listener gets the
                // view angles of the camera as configured.
                Camera.Parameters effectiveParameters = m_camera.getParameters();
                if (m_listener != null) {
                    m_listener.gotCameraDegreeRange(effectiveParameters.getVerticalViewAngle(), effectiveParameters.getHorizontalViewAngle());
                }
            }
            catch (IOException e) {
                Log.e("ATARCameraView", e.getLocalizedMessage(), e);
            }
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // m_camera is cleared before release. Then onDone and the fade-out listener see null and
        // skip the camera.
        if (this.m_camera != null) {
            Camera currentCamera = this.m_camera;
            this.m_camera = null;
            currentCamera.stopPreview();
            currentCamera.release();
        }
    }

    /**
     * Given an list of camera sizes, a width and height from the surface, choose the most optimal size to return to the camera.
     *
     * @param sizes
     *            the list of camera sizes
     * @param w
     *            width of the surface
     * @param h
     *            height of the surface
     * @return most optimal camera size
     */
    private Camera.Size getOptimalSize(List<Camera.Size> sizes, int w, int h) {
        // First pass: among sizes within 0.1 of the target ratio, the one whose height is closest
        // to h; minRatioDiff holds that height distance. If none qualifies, the closest height
        // overall is taken. For a 1080x1920 portrait display the target is about 1.78; 1920x1080
        // matches with distance 840 and beats 1280x720's 1200.
        double targetRatio;
        // compensate for the device orientation
        if (m_currentCameraOrientation == CameraOrientation.PORTRAIT)   targetRatio = (double) h / w;
        else                                                            targetRatio = (double) w / h;

        // A null list returns before anything is chosen or stored.
        if (sizes == null)  return null;

        Camera.Size optimalSize     = null;
        double minDiff              = Double.MAX_VALUE;
        double minRatioDiff         = Double.MAX_VALUE;

        for (Camera.Size size : sizes) {
            double ratioDiff = Math.abs(((double) size.width / size.height) - targetRatio);
            if ((ratioDiff <= .1) && (Math.abs(size.height - h) < minRatioDiff)) {
                minRatioDiff    = Math.abs(size.height - h);
                optimalSize     = size;
            }
        }

        if (optimalSize == null) {
            for (Camera.Size size : sizes) {
                if (Math.abs(size.height - h) < minDiff) {
                    optimalSize = size;
                    minDiff = Math.abs(size.height - h);
                }
            }
        }

        // The chosen size is also stored in the "pref" preferences under "width" and "height".
        SharedPreferences prefs = this.m_context.getSharedPreferences("pref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("width", optimalSize.width);
        editor.putInt("height", optimalSize.height);
        editor.apply();

        return optimalSize;
    }

    /**
     * getDegrees adds 90 modulo 360: LANDSCAPE 0 gives 90, REVERSED_PORTRAIT 90 gives 180,
     * REVERSED_LANDSCAPE 180 gives 270. These match the device angles setCameraOrientation maps to
     * each constant; UNDEFINED gives 89.
     */
    public enum CameraOrientation {
        UNDEFINED(-1), // device is in none of the other orientations, eg face up
        PORTRAIT(270), // portrait
        REVERSED_PORTRAIT(90),
        LANDSCAPE(0), // landscape
        REVERSED_LANDSCAPE(180);

        private final int m_degrees;

        CameraOrientation(int degrees) { this.m_degrees = degrees; }

        public int getDegrees() {
            return (this.m_degrees + 90) % 360;
        }
    }

    /**
     * capturedImage runs only when screenshot saving is off. gotCameraDegreeRange passes the
     * vertical angle first, after each preview start in surfaceChanged.
     */
    public interface CameraViewListener {
        void capturedImage(Bitmap theImage);
        void gotCameraDegreeRange(float verticalDegrees,float horizontalDegrees);
        void tappedDoneButton();
        void tappedBackButton();
    }

}
