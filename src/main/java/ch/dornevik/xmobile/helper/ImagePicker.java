/*
 * Builds chooser intents for taking a photo with a camera app or picking one from a gallery, then
 * saves the chosen image as a JPEG under a temp directory. Camera intents tell the app to write
 * pic.jpg in tempPath, so storeImage with a null intent reads that file; a non-null intent is read
 * through its content Uri. Both paths rotate the image by its EXIF orientation and shrink the
 * longer side to at most 2500 pixels. The result is written at JPEG quality 70 to tempPath plus
 * the name from generateFilename. All three chooser builders use the last collected intent as the
 * main target and put the rest into EXTRA_INITIAL_INTENTS.
 */
package ch.dornevik.xmobile.helper;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import androidx.exifinterface.media.ExifInterface;

import ch.dornevik.xmobile.R;
import ch.dornevik.xmobile.module.log.XLog;
import ch.dornevik.xmobile.module.log.enums.LogType;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class ImagePicker {
    /**
     * Pixel limit for the longer side of a stored image. autoScaleImage tests against the literal
     * 2500 but scales to this field, so the two values act together.
     */
    private static final int ImageMaxValue = 2500;

    /**
     * 摄像机
     */
    public static Intent getCameraChooserIntent(Context context, File tempPath) {
        // Camera apps are offered only when the CAMERA permission is granted. Without it the list
        // stays empty, and the chooser wraps an empty Intent with no initial intents.
        List<Intent> intents = new ArrayList<>();
        //PackageManager: 用来获得系统中安装的Apk信息
        PackageManager pm = context.getPackageManager();

        if(PermissionHelper.hasPermission(context, Manifest.permission.CAMERA)) {
            intents.addAll(getCameraIntents(context, pm, tempPath));
        }

        Intent mainIntent;
        if (intents.isEmpty()) {
            mainIntent = new Intent();
        } else {
            // The last intent becomes the chooser target and is removed from the list so it is not
            // shown twice. For example, three camera apps give one target plus two initial
            // intents.
            mainIntent = intents.get(intents.size() - 1);
            intents.remove(intents.size() - 1);
        }
        Intent chooserIntent = Intent.createChooser(mainIntent, "Fotos hinzufügen");
        // The extra must be a Parcelable array, hence the typed toArray call.
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intents.toArray(new Parcelable[]{}));
        return chooserIntent;
    }

    /**
     * 获取选择相册Intent
     *
     * context 上下文
     * @return Intent
     */
    public static Intent getGalleryChooserIntent(Context context) {
        PackageManager pm = context.getPackageManager();
        //第一个 intent: 隐式地启动一个应用
        //       所有符合条件的应用程序
        //       它的 Action 是：ACTION_GET_CONTENT(获得内容)
        //第二个 intent:第一个无法找到/启动，就隐式地启动另外一个应用
        //       它的 Action 是:ACTION_PICK(挑选；挑选的东西)
        List<Intent> galleryIntents = getGalleryIntents(pm, Intent.ACTION_GET_CONTENT);
        if (galleryIntents.isEmpty()) {
            galleryIntents = getGalleryIntents(pm, Intent.ACTION_PICK);
        }

        List<Intent> intents = new ArrayList<>(galleryIntents);
        Intent mainIntent;
        if (intents.isEmpty()) {
            mainIntent = new Intent();
        } else {
            mainIntent = intents.get(intents.size() - 1);
            intents.remove(intents.size() - 1);
        }

        Intent chooserIntent = Intent.createChooser(mainIntent, "Fotos hinzufügen");
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intents.toArray(new Parcelable[]{}));
        return chooserIntent;
    }

    public static File getTempFile(File tempPath) {
        // The name must match the EXTRA_OUTPUT file set in getCameraIntents, because storeImage
        // reads the camera photo from this path.
        return new File(tempPath, "/pic.jpg");
    }

    /**
     * Returns "/pic", a ddMMyyyyHHmmss timestamp, and the extension of the picked item's display
     * name. It falls back to ".jpg" when there is no intent, the cursor has no row, or the name
     * has no dot. A picked scan.png gives /pic followed by the timestamp and .png.
     */
    public static String generateFilename(Intent intent, Context context) {
        String fileextension = ".jpg";

        if (intent != null) {
            Cursor returnCursor =
                    context.getContentResolver().query(Objects.requireNonNull(intent.getData()), null, null, null, null);
            if (returnCursor != null) try {
                // An empty cursor returns early; the finally block still closes it.
                if (!returnCursor.moveToFirst()) return "/pic" + Helper.getMillisAsFormattedString(System.currentTimeMillis(), "ddMMyyyyHHmmss") + fileextension;
                // getColumnIndexOrThrow throws IllegalArgumentException when the provider has no
                // display-name column, and nothing in this method catches it.
                int nameIndex = returnCursor.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME);

                if (nameIndex != -1) {
                    String fileName = returnCursor.getString(nameIndex);
                    //keep the default extension if the name has none
                    int dotIndex = fileName != null ? fileName.lastIndexOf(".") : -1;
                    if (dotIndex != -1) {
                        // The substring starts at the last dot, so it keeps the dot and only the
                        // final suffix: archive.tar.gz yields .gz.
                        fileextension = fileName.substring(dotIndex);
                    }
                }
            } finally {
                returnCursor.close();
            }
        }

        long timestamp = System.currentTimeMillis();
        String datum = Helper.getMillisAsFormattedString(timestamp, "ddMMyyyyHHmmss");
        return "/pic" + datum + fileextension;
    }

    /**
     * imagePath is resolved under tempPath, and the directory is created before anything is
     * written. Errors in either branch are logged and shown as a toast, never thrown.
     */
    public static void storeImage(Intent intent, Context context, String imagePath, File tempPath) {
        File imageFile = new File(tempPath, imagePath);
        if (!tempPath.exists()) tempPath.mkdirs();

        //data是用户从相册选取图片后的返回值
        if(intent == null) {
            //camera
            try {
                File tempFile = getTempFile(tempPath);
                // Reads the photo the camera app wrote. A missing or undecodable file ends in an
                // exception, which the catch below handles.
                Bitmap bitmap = BitmapFactory.decodeFile(tempFile.getAbsolutePath());
                //get exif data and correct orientation
                bitmap = checkAndCorrectOrientation(tempFile, bitmap);

                autoScaleImage(bitmap, imageFile, context);
            }
            catch (Exception e){
                XLog.e(context, LogType.GENERAL, e);
                Helper.showToast(context, R.string.store_file_failed);
            }
        } else {
            //gallery
            try {
                Uri uri = Objects.requireNonNull(intent.getData());
                Bitmap bitmap;
                // The Uri is opened twice because decodeStream uses up the first stream and
                // ExifInterface has to read from the start.
                try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                    bitmap = BitmapFactory.decodeStream(in);
                }
                //get exif data and correct orientation
                int orientation = ExifInterface.ORIENTATION_NORMAL;
                try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                    // If reading the orientation fails, the value stays ORIENTATION_NORMAL and the
                    // image is stored without rotation.
                    if (in != null) orientation = new ExifInterface(in).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                } catch (IOException ignored) {
                }
                bitmap = rotateForOrientation(bitmap, orientation);
                autoScaleImage(bitmap, imageFile, context);
            }
            catch (Exception e) {
                XLog.e(context, LogType.GENERAL, e);
                Helper.showToast(context, R.string.store_file_failed);
            }
        }
    }

    /**
     * Only the three plain rotation tags map to degrees. Mirrored and other tags count as 0, and
     * the input bitmap is returned unchanged. For example, ORIENTATION_ROTATE_90 turns a 4000x3000
     * bitmap into 3000x4000.
     */
    private static Bitmap rotateForOrientation(Bitmap bitmap, int orientation) {
        int degrees = orientation == ExifInterface.ORIENTATION_ROTATE_90 ? 90
                : orientation == ExifInterface.ORIENTATION_ROTATE_180 ? 180
                : orientation == ExifInterface.ORIENTATION_ROTATE_270 ? 270 : 0;
        if (degrees == 0) return bitmap;
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Unlike rotateForOrientation, every branch returns a new bitmap, including an identity copy
     * for normal or unhandled tags. The EXIF data is read from the file path, and its IOException
     * goes up to storeImage.
     */
    private static Bitmap checkAndCorrectOrientation(File imgFile, Bitmap bitmap) throws IOException {
        ExifInterface exifInterface = new ExifInterface(imgFile.getAbsolutePath());
        int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,ExifInterface.ORIENTATION_NORMAL);
        Matrix matrix;
        switch(orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                matrix = new Matrix();
                matrix.postRotate(90);
                bitmap = Bitmap.createBitmap(bitmap, 0,0,
                        bitmap.getWidth(),bitmap.getHeight(),matrix,true);
                return bitmap;

            case ExifInterface.ORIENTATION_ROTATE_180:
                matrix = new Matrix();
                matrix.postRotate(180);
                bitmap = Bitmap.createBitmap(bitmap, 0,0,
                        bitmap.getWidth(),bitmap.getHeight(),matrix,true);
                return bitmap;

            case ExifInterface.ORIENTATION_ROTATE_270:
                matrix = new Matrix();
                matrix.postRotate(270);
                bitmap = Bitmap.createBitmap(bitmap, 0,0,
                        bitmap.getWidth(),bitmap.getHeight(),matrix,true);
                return bitmap;

            default:
                matrix = new Matrix();
                bitmap = Bitmap.createBitmap(bitmap, 0,0,
                        bitmap.getWidth(),bitmap.getHeight(),matrix,true);
                return bitmap;
        }
    }

    private static void autoScaleImage(Bitmap bitmap, File imageFile, Context context) {
        // Example: 4000x3000 is wider than tall, so it becomes 2500 by 3000*2500/4000, that is
        // 2500x1875. Integer division truncates the shorter side. An image whose longer side is at
        // most 2500 keeps its size.
        if(Math.max(bitmap.getWidth(), bitmap.getHeight()) > 2500) {
            if(bitmap.getWidth() > bitmap.getHeight()) {
                bitmap = Bitmap.createScaledBitmap(bitmap,
                        ImageMaxValue, (bitmap.getHeight()* ImageMaxValue)/bitmap.getWidth(), true);
            }
            else {
                bitmap = Bitmap.createScaledBitmap(bitmap,
                        (bitmap.getWidth()* ImageMaxValue)/bitmap.getHeight(), ImageMaxValue, true);
            }
        }
        //图片保存
        try {
            //建立一个空文件
            imageFile.createNewFile();
            // FileOutputStream truncates an existing file of the same name.
            FileOutputStream out = new FileOutputStream(imageFile);
            // Every stored image is written as JPEG at quality 70, whatever its source format or
            // the extension chosen by generateFilename.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 70, out);
            out.close();
        }
        catch (Exception e) {
            XLog.e(context, LogType.GENERAL, e);
            Helper.showToast(context, R.string.store_file_failed);
        }
    }

    /**
     * 获取选择相册和相机Intent
     */
    public static Intent getPickImageChooserIntent(Context context, File tempPath) {
        // Camera intents are added first and gallery intents last. When both exist, the chooser's
        // main target is the last gallery intent.
        List<Intent> intents = new ArrayList<>();
        //PackageManager: 用来获得系统中安装的Apk信息
        PackageManager pm = context.getPackageManager();

        //android.permission.CAMERA
        if(PermissionHelper.hasPermission(context, Manifest.permission.CAMERA)) {
            intents.addAll(getCameraIntents(context, pm, tempPath));
        }

        List<Intent> galleryIntents = getGalleryIntents(pm, Intent.ACTION_GET_CONTENT);
        if (galleryIntents.isEmpty()) {
            galleryIntents = getGalleryIntents(pm, Intent.ACTION_PICK);
        }

        intents.addAll(galleryIntents);

        Intent mainIntent;
        if (intents.isEmpty()) {
            mainIntent = new Intent();
        } else {
            mainIntent = intents.get(intents.size() - 1);
            intents.remove(intents.size() - 1);
        }

        Intent chooserIntent = Intent.createChooser(mainIntent, "Fotos hinzufügen");
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intents.toArray(new Parcelable[]{}));
        return chooserIntent;
    }

    /**
     * Get Intents with all kind of different camera applications
     */
    private static List<Intent> getCameraIntents(Context context, PackageManager pm, File tempPath) {
        List<Intent> intentList = new ArrayList<>();
        if (!tempPath.exists()) tempPath.mkdirs();
        // All camera intents share this one output file, so a new capture overwrites the previous
        // pic.jpg. UriHelper converts the file Uri before it goes into EXTRA_OUTPUT.
        Uri fromFile = Uri.fromFile(new File(tempPath, "/pic.jpg"));
        Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        List<ResolveInfo> listCam = pm.queryIntentActivities(captureIntent, 0);

        // One explicit intent is made per resolved activity, so each app appears as its own
        // chooser entry.
        for (ResolveInfo res : listCam) {
            final Intent intent = new Intent(captureIntent);
            intent.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
            intent.setPackage(res.activityInfo.packageName);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, UriHelper.getIntentUri(context, fromFile));
            intentList.add(intent);
        }
        return intentList;
    }

    /**
     * Get an Intent with a gallery application
     */
    private static List<Intent> getGalleryIntents(PackageManager pm, String action) {
        List<Intent> intentList = new ArrayList<>();
        Intent pickIntent;
        if (Objects.equals(action, Intent.ACTION_GET_CONTENT)) {
            pickIntent = new Intent(action);
        } else {
            pickIntent = new Intent(action, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        }
        pickIntent.setType("image/*");
        List<ResolveInfo> listGallery = pm.queryIntentActivities(pickIntent, 0);
        for (ResolveInfo res : listGallery) {
            final Intent intent = new Intent(pickIntent);
            intent.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
            intent.setPackage(res.activityInfo.packageName);
            intentList.add(intent);
        }

        // At most one DocumentsActivity entry is removed. The break right after the removal stops
        // the loop before the changed list can throw ConcurrentModificationException.
        for (Intent intent : intentList) {
            if (Objects.requireNonNull(intent.getComponent()).getClassName().equals("com.android.documentsui.DocumentsActivity")) {
                intentList.remove(intent);
                break;
            }
        }
        return intentList;
    }
}
