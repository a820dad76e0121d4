/*
 * Gives subclasses shared steps for pictures: opening the system picker for images, handing a
 * picture to UCrop, and storing a bitmap in the device's media store. A step that needs storage
 * access first checks the permission; if it is missing, the step only asks for it, with request
 * code 101 to read or 102 to write, and returns without acting. Results arrive later through the
 * activity's result and permission callbacks.
 */
package com.evvero.shat.base;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;

import com.devspark.appmsg.AppMsg;
import com.evvero.shat.R;
import com.yalantis.ucrop.UCrop;

import java.io.File;

/**
 * Picks, crops and saves pictures. Permission answers reach onRequestPermissionsResult of the
 * subclass, which retries with the temp values kept here.
 */
public class PhotoActivity extends RealmActivity {

    public Bitmap tempBitmap;
    public Uri tempUri;
    public String tempValue;

    public void requestPermission(String permission, String rationale, int requestCode) {
        // The rationale message shows only when the platform reports that an explanation is due,
        // usually after an earlier refusal. The request is made either way.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
            AppMsg.cancelAll();
            AppMsg.makeText(this, rationale, new AppMsg.Style(3000, R.color.colorCloud)).show();
        }
        ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
    }

    public void pickFromGallery() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            requestPermission(Manifest.permission.READ_EXTERNAL_STORAGE, getString(R.string.permission_rationale_read_storage), 101);
        } else {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            // The chosen picture comes back to onActivityResult under request code 9012.
            startActivityForResult(intent, 9012);
        }
    }

    /**
     * The result comes back with UCrop.REQUEST_CROP (69); the picture is written to the cache
     * dir under the given name.
     */
    public void startCropActivity(Uri uri, String name) {
        UCrop.of(uri, Uri.fromFile(new File(getCacheDir(), name))).start(this);
    }

    public void saveCroppedImage(Bitmap bitmap) {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, getString(R.string.permission_rationale_write_storage), 102);
        } else {
            // insertImage returns null when the picture could not be stored
            String url = MediaStore.Images.Media.insertImage(getContentResolver(), bitmap,
                    String.valueOf(System.currentTimeMillis()), null);
            // Clears earlier messages so the saved or failed notice shows at once, for 3000 ms.
            AppMsg.cancelAll();
            AppMsg.makeText(this, getString(url != null ? R.string.photo_msg_saved : R.string.photo_msg_save_failed),
                    new AppMsg.Style(3000, R.color.colorCloud)).show();
        }
    }
}
