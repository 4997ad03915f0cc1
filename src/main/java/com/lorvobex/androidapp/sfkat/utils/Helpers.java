/*
 * Static utilities used across the app. They cover network checks and error messages for Retrofit
 * calls, preference-backed state, image loading, photo preparation, and keyboard and view-id
 * helpers. The preference-backed state is the login token, the GCM token and its re-send date, and
 * the last app version. Most preference values here go through settings() to one private file,
 * while the GCM token is read from the default preferences. imageLoader and imageoptions are
 * static fields that must be assigned before displayImage runs. A photo for upload can pass
 * through getPhotoOrientation, rotateBitmap, scaleDown and encodeTobase64.
 */
package com.lorvobex.androidapp.sfkat.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.lorvobex.androidapp.sfkat.R;
import com.lorvobex.androidapp.sfkat.model.POJOs.FacebookResponse;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;

import me.drakeet.materialdialog.MaterialDialog;
import retrofit.RetrofitError;

/**
 * Static helpers shared by the screens, presenters and services.
 */
public class Helpers {

    /**
     * The same file name appears literally in other classes for the login flag and city, so all of
     * them must stay equal.
     */
    private static final String SETTINGS = "com.ideastrom.androidapp.sfkat";
    /**
     * A registered GCM token is sent to the server again a week after it was last sent.
     */
    private static final long GCM_VALIDITY = 7L * 24 * 60 * 60 * 1000;
    /**
     * Shared counter for generateViewId. Being atomic, it gives concurrent callers distinct
     * values.
     */
    private static final AtomicInteger nextGeneratedId = new AtomicInteger(1);

    public static ImageLoader imageLoader;
    public static DisplayImageOptions imageoptions;
    /**
     * The offline hint on the deal screen is shown once per run.
     */
    public static boolean DEAL_TOAST_SHOWN = false;

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // With no active network the info is null, which counts as disconnected.
        return info != null && info.isConnected();
    }

    /**
     * Shows the domain's placeholder in the frame, then the image of uri once it has loaded.
     */
    public static void displayImage(int domainId, String uri, final FrameLayout frame) {
        // The placeholder is set synchronously and stays if the load fails, because only a
        // completed load replaces it.
        frame.setBackgroundResource(getDomainPhotoId(domainId));
        imageLoader.loadImage(uri, imageoptions, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                // Set as the frame's background, so the bitmap stretches to the frame's size.
                frame.setBackground(new BitmapDrawable(frame.getResources(), loadedImage));
            }
        });
    }

    public static int getDomainPhotoId(int domainId) {
        // Ids 1 to 6 have their own picture. Any other id, including 0 or a negative one, gets the
        // default.
        switch (domainId) {
            case 1: return R.drawable.domain_photo_1;
            case 2: return R.drawable.domain_photo_2;
            case 3: return R.drawable.domain_photo_3;
            case 4: return R.drawable.domain_photo_4;
            case 5: return R.drawable.domain_photo_5;
            case 6: return R.drawable.domain_photo_6;
            default: return R.drawable.domain_photo_default;
        }
    }

    /**
     * Tells the user what went wrong with a request.
     *
     * @return true when the requested item does not exist, so the screen should close.
     */
    public static boolean exceptionHandler(Context context, RetrofitError error, String notFoundMessage) {
        // A network error is never treated as not found.
        if (error.getKind() == RetrofitError.Kind.NETWORK) {
            Toast.makeText(context, R.string.msg_no_net, Toast.LENGTH_SHORT).show();
            return false;
        }
        // A 404 returns true whether or not a message is shown. An empty message, as the search
        // presenter passes, shows nothing.
        if (error.getResponse() != null && error.getResponse().getStatus() == 404) {
            if (!notFoundMessage.isEmpty())
                Toast.makeText(context, notFoundMessage, Toast.LENGTH_SHORT).show();
            return true;
        }
        // Any other HTTP status or conversion error gets the generic server message.
        Toast.makeText(context, R.string.msg_server_error, Toast.LENGTH_SHORT).show();
        return false;
    }

    public static String getGCMToken(Context context) {
        // Empty when no token has been saved.
        return PreferenceManager.getDefaultSharedPreferences(context).getString("GCM_token", "");
    }

    /**
     * The saved user's token while logged in, "" otherwise.
     */
    public static String getAuthenticationToken(Context context) {
        // The saved token is ignored while the login flag is false, so logging out only needs to
        // clear the flag.
        if (!settings(context).getBoolean("isUserLogedIn", false))
            return "";
        String token = FacebookResponse.FacebookUser.getSavedPreferences(context).getAuthentication_token();
        // Null is turned into an empty string, so callers always get a non-null value.
        return token == null ? "" : token;
    }

    public static String getApplicationType() {
        return "android";
    }

    public static String getApplicaionVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // Empty when the package cannot be found.
            return "";
        }
    }

    public static String getOldVersion(Context context) {
        return settings(context).getString("old_version", "");
    }

    public static void saveOldVersion(Context context) {
        // Records the running version so a later start can compare it with getOldVersion.
        settings(context).edit().putString("old_version", getApplicaionVersion(context)).commit();
    }

    public static long getGCMValidationDate(Context context) {
        // Zero when no date has been stored yet.
        return settings(context).getLong("gcm_validation", 0);
    }

    /**
     * Stores the time after which the token is registered again, counted from now.
     */
    public static void storeNewDate(Context context, long now) {
        // For example, now = 1,000,000 stores 605,800,000.
        settings(context).edit().putLong("gcm_validation", now + GCM_VALIDITY).commit();
    }

    public static MaterialDialog getMaterialProgressDialog(Context context, String title, String message) {
        MaterialDialog dialog = new MaterialDialog(context);
        dialog.setTitle(title).setMessage(message).setContentView(new ProgressBar(context));
        // Touching outside does not close the progress dialog; the caller has to dismiss it.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    /**
     * Scales the bitmap down so that its longer side is at most maxImageSize, keeping its ratio.
     */
    public static Bitmap scaleDown(Bitmap realImage, float maxImageSize, boolean filter) {
        // The smaller ratio is taken so both sides fit. For example, 4000×3000 with a maximum of
        // 1000 gives min(0.25, 0.333) = 0.25, which yields 1000×750.
        float ratio = Math.min(maxImageSize / realImage.getWidth(), maxImageSize / realImage.getHeight());
        // An image already within the limit is returned as it is and never enlarged.
        if (ratio >= 1)
            return realImage;
        int width = Math.round(ratio * realImage.getWidth());
        int height = Math.round(ratio * realImage.getHeight());
        return Bitmap.createScaledBitmap(realImage, width, height, filter);
    }

    public static Bitmap rotateBitmap(Bitmap source, int degrees) {
        if (degrees == 0)
            return source;
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // Returns a new rotated bitmap. Passing true filters the pixels while rotating.
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    /**
     * The rotation in degrees that the photo's EXIF orientation asks for.
     */
    public static int getPhotoOrientation(String imagePath) {
        try {
            int orientation = new ExifInterface(imagePath)
                    .getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            // Only the three plain rotations are mapped. Mirrored and any other orientations give
            // 0.
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90: return 90;
                case ExifInterface.ORIENTATION_ROTATE_180: return 180;
                case ExifInterface.ORIENTATION_ROTATE_270: return 270;
                default: return 0;
            }
        } catch (IOException e) {
            // A file whose EXIF cannot be read is treated as unrotated.
            return 0;
        }
    }

    public static String encodeTobase64(Bitmap image) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // JPEG at quality 90. With the DEFAULT flag the Base64 text is wrapped into lines.
        image.compress(Bitmap.CompressFormat.JPEG, 90, baos);
        return Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
    }

    /**
     * A view id for devices before API 17, kept below the range aapt gives resources.
     */
    public static int generateViewId() {
        for (;;) {
            final int result = nextGeneratedId.get();
            int newValue = result + 1;
            // For example, when the counter holds 0x00FFFFFF, that value is returned and the
            // counter resets to 1.
            if (newValue > 0x00FFFFFF)
                newValue = 1;
            // If another thread moved the counter first, the compare fails and the loop retries
            // with the fresh value. Each call therefore gets its own id until the counter wraps.
            if (nextGeneratedId.compareAndSet(result, newValue))
                return result;
        }
    }

    public static void hideKeyboard(Context context, IBinder windowToken) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // With a flags value of 0 the keyboard is hidden however it was opened.
        imm.hideSoftInputFromWindow(windowToken, 0);
    }

    private static SharedPreferences settings(Context context) {
        return context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
    }
}
