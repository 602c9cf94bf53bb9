/*
 * Shares to the com.tencent.mm app by launching its share activities through explicit intents.
 * shareToFriends takes the "text" argument and sends it as plain text. The static helpers also
 * share an image file, either to a single contact screen or to the timeline screen. getPicFile
 * decodes an asset image and has saveSharePic write it to one fixed file on external storage. The
 * image methods then expose that file as a FileProvider URI on Android N and above. Each share
 * first checks that the package is installed and logs an analytics event, and otherwise only shows
 * a long toast.
 */
package channel;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import com.syvinia.R;

import generalClass.GameSDK;

import icf.tools;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;

import statistic.Appsflyer;

import unity_plugin.WechatSharePlugin;

public class WechatV2 extends MediaChannel {

    /**
     * Request code passed to requestPermissions. The user's answer is delivered to the Activity's
     * onRequestPermissionsResult, which this class does not define.
     */
    private static final int REQUEST_EXTERNAL_STORAGE=1;
    /**
     * Evaluated when the class is first loaded, so GameSDK must already hold a context by then.
     * FileProvider.getUriForFile throws IllegalArgumentException unless a provider with this
     * authority (the app's package name) is declared.
     */
    public static final String AUTHORITY = GameSDK.getInstance().getContext().getPackageName();
    /**
     * Resolves to <external storage root>/icf/sharepic/ with a trailing separator, so it can serve
     * as both the directory to create and the parent of share_pic_name.
     */
    private static String share_pic_path = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "icf" + File.separator + "sharepic" + File.separator;
    /**
     * One fixed name means each saved picture replaces the previous one.
     */
    private static String share_pic_name = "we7_share_pic.jpg";
    private static String[] PERMISSIONS_STORAGE={
            "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE"
    };

    /**
     * Shares the "text" argument to a WeChat friend.
     */
    @Override
    public void shareToFriends(Context context, HashMap<String, String> args, WechatSharePlugin wp) {
        // Other map entries and the plugin are ignored. A missing "text" key passes null as
        // content.
        shareWechatFriend(context, args.get("text"));
    }

    public static void shareWechatFriend(Context context,String content)
    {
        if (isInstallApp(context, "com.tencent.mm")) {
            HashMap<String,Object> params= new HashMap<>();
            params.put("status",1);
            params.put("content", content);
            // The event is logged with status 1 before the launch, whether or not startActivity
            // succeeds.
            Appsflyer.getInstance().customEvent(context,"wechat_text_share",params);

            Intent intent = new Intent();
            ComponentName comp = new ComponentName("com.tencent.mm",
                    "com.tencent.mm.ui.tools.ShareImgUI");
            intent.setComponent(comp);
            intent.setAction(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_TEXT, content);
            // EXTRA_TEXT has already received the raw value, so only the "Kdescription" extra gets
            // the empty-string substitute for null or empty content.
            if (TextUtils.isEmpty(content)) {
                content = "";
            }
            intent.putExtra("Kdescription", content);
            // NEW_TASK lets startActivity work when the context is not an Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } else {
            Toast.makeText(context, "您需要安裝微信客戶端", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Returns the written file, or null when the asset can't be opened or external storage isn't
     * mounted. The stream is closed in finally on every path.
     */
    public static File getPicFile(Context context, String picName)
    {
        tools.debugLog("sharePicPath:"+share_pic_path);
        File mFile=null;
        InputStream mInputStream = null;
        try {
            mInputStream = context.getResources().getAssets().open(picName);
            Bitmap mBitmap;
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inScaled = false;//防止图片放大
            // RGB_565 uses 2 bytes per pixel instead of 4 and drops alpha, so a 1000x1000 image
            // takes about 2 MB rather than 4 MB.
            opts.inPreferredConfig = Bitmap.Config.RGB_565;
            opts.inJustDecodeBounds = false;
            opts.inDither = true;
            mBitmap = BitmapFactory.decodeStream(mInputStream, null,opts);
            tools.debugLog("getPicFile mBitmap:"+mBitmap);
            // decodeStream returns null for undecodable data, and saveSharePic then falls back to
            // a bundled drawable.
            mFile = saveSharePic(context, mBitmap);
            } catch (IOException e) {
                e.printStackTrace();
        } finally {
            if (mInputStream != null) {
                try {
                    mInputStream.close();
                    tools.debugLog("getPicFile:get the files");
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        tools.debugLog("getPicFile:"+mFile);
        return mFile;
    }

    private static File saveSharePic(Context context,Bitmap bitmap)
    {
        try{
            // The cast sits inside the try, so a non-Activity context only skips the permission
            // check. requestPermissions returns at once, and the write below runs in the same call
            // regardless of the answer.
            int permission= ActivityCompat.checkSelfPermission((Activity)context,"android.permission.WRITE_EXTERNAL_STORAGE");
            if(permission!=PackageManager.PERMISSION_GRANTED){
                ActivityCompat.requestPermissions((Activity)context,PERMISSIONS_STORAGE,REQUEST_EXTERNAL_STORAGE);
            }
        }catch(Exception e){
            e.printStackTrace();
        }

        if (isSDcardExist()) {
            File file = new File(share_pic_path);
            if (!file.exists()) {
                boolean make = file.mkdirs();
                tools.debugLog("file.mkdirs():"+make);
            }
            file = new File(share_pic_path, share_pic_name);
            // Deleted first so the new image fully replaces the old one.
            if (file.exists()) {
                file.delete();
            }
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(file);
                Bitmap bmp;
                if(bitmap==null){
                    // Fallback image used when decoding produced no bitmap.
                    bmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.btn_login);
                }else{
                    bmp=bitmap;
                }
                // PNG is lossless, so the quality argument 90 has no effect on the output.
                bmp.compress(Bitmap.CompressFormat.PNG, 90, fos);
                try {
                    fos.flush();
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Returned even if the write threw. The image-sharing methods check isFile and exists
            // before attaching it.
            return file;
        } else {
            tools.debugLog("no sdcard");
        }
        return null;
    }

    private static boolean isSDcardExist() {
        return Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
    }

    public static void shareWechatFriend(Context context, String content, File filepic) {
        if (isInstallApp(context, "com.tencent.mm")) {
            HashMap<String,Object> params= new HashMap<>();
            params.put("status",1);
            Appsflyer.getInstance().customEvent(context,"wechat_picture_share",params);

            Intent intent = new Intent();
            ComponentName comp = new ComponentName("com.tencent.mm",
                    "com.tencent.mm.ui.tools.ShareImgUI");
            intent.setComponent(comp);
            intent.setAction(Intent.ACTION_SEND);
            intent.setType("image/*");
            tools.debugLog("Build.VERSION.SDK_INT:"+Build.VERSION.SDK_INT);
            tools.debugLog("Build.VERSION_CODES.N:"+Build.VERSION_CODES.N);
            // Without a usable file, the intent is still sent, only with no EXTRA_STREAM.
            if (filepic != null && filepic.isFile() && filepic.exists()) {
                Uri imgUri;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    tools.debugLog("Build.VERSION.SDK_INT> Build.VERSION_CODES.N");
                    imgUri = FileProvider.getUriForFile(context, AUTHORITY, filepic);
                } else {
                    imgUri = Uri.fromFile(filepic);
                }
                intent.putExtra(Intent.EXTRA_STREAM, imgUri);
            }
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Wrapped in a chooser titled "Share", so the user picks the target instead of going
            // straight to the component set above.
            context.startActivity(Intent.createChooser(intent, "Share"));
        } else {
            Toast.makeText(context, "您需要安裝微信客戶端", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * 分享到微信朋友圈
     **/
    public static void shareWechatMoment(Context context, String content, File filepic)
    {
        // Targets the timeline screen and launches it directly, without a chooser, unlike the
        // single-contact image share.
        if (isInstallApp(context, "com.tencent.mm")) {
            HashMap<String,Object> params= new HashMap<>();
            params.put("status",1);
            Appsflyer.getInstance().customEvent(context,"wechat_picture_share_moment",params);
            Intent intent = new Intent();
            ComponentName comp = new ComponentName("com.tencent.mm",
                    "com.tencent.mm.ui.tools.ShareToTimeLineUI");
            intent.setComponent(comp);
            intent.setAction(Intent.ACTION_SEND);
            intent.setType("image/*");
            if (filepic != null && filepic.isFile() && filepic.exists()) {
                Uri imgUri;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    imgUri = FileProvider.getUriForFile(context, AUTHORITY, filepic);
                } else {
                    imgUri = Uri.fromFile(filepic);
                }
                intent.putExtra(Intent.EXTRA_STREAM, imgUri);
            }
            // Only the "Kdescription" extra carries the text here; no EXTRA_TEXT is set.
            if (TextUtils.isEmpty(content)) {
                content = "";
            }
            intent.putExtra("Kdescription", content);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } else {
            Toast.makeText(context, "您需要安裝微信客戶端", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Scans every installed package linearly and returns false when the list is null. On Android
     * 11 and above, the list only includes packages visible to this app.
     */
    static boolean isInstallApp(Context context, String pkgName) {
        PackageManager pm = context.getPackageManager();
        List<PackageInfo> pinfo = pm.getInstalledPackages(0);
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                if (pkgName.equals(pn)) {
                    return true;
                }
            }
        }
        return false;
    }
}
