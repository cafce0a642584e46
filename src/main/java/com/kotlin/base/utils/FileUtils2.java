/*
 * Copies content behind Android Uris into local files, and resolves the app's cache, files and
 * public storage folders, creating them when absent. The copy methods open each Uri read-only
 * through the ContentResolver on an RxJava io thread and write it in 1024-byte chunks. They then
 * switch to the Android main thread to report the saved File or files, or the error, to a
 * FileCallback. copyUrisToPictures places its copies in the folder from getPicturesCacheDirectory.
 * The folder getters pick external storage when it is mounted or built in, and internal storage
 * otherwise.
 */
package com.kotlin.base.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import com.kotlin.base.common.BaseApplication;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class FileUtils2 {
    public static FileUtils2 instance;

        /**
         * Lazily creates the shared instance. The second null check inside the lock stops two
         * threads that both saw null from each creating an instance.
         */
        public static FileUtils2 getInstance() {
                if (instance == null) {
                    synchronized (FileUtils2.class) {
                        if (instance == null) {
                            instance = new FileUtils2();
                        }
                    }
                }
                return instance;
            }


    //保存Uri

    public void saveUriToFile(final Context context, final Uri uri, final File file, final FileCallback callback)
    {

        // just emits the file on the subscribing thread, and observeOn(io) moves the map step onto
        // an io thread, so disk and ContentResolver work leave the caller. The later observeOn
        // brings the result back to the main thread for the callback.
        io.reactivex.rxjava3.core.Observable.just(file)
                .observeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                .map(new io.reactivex.rxjava3.functions.Function<File, File>() {
                    @Override
                    public File apply(File file) throws IOException {
                        try {
                            {
                                // Any existing file at this path is removed, then parent folders
                                // and an empty file are created, so the write below starts from an
                                // empty file that exists.
                                if (file.exists())
                                {
                                    file.delete();
                                }
                                if(!file.getParentFile().exists())
                                {
                                    file.getParentFile().mkdirs();
                                }
                                if(!file.exists())
                                {
                                    file.createNewFile();
                                }
                                // Read-only descriptor. FileNotFoundException is an IOException
                                // and is caught below and passed on, so the callback hears of
                                // the failure instead of getting an empty or partly written file.
                                ParcelFileDescriptor parcelFileDescriptor = context.getContentResolver().openFileDescriptor(uri, "r");
                                FileDescriptor fd = parcelFileDescriptor.getFileDescriptor();
                                FileInputStream fis = new FileInputStream(fd);
                                FileOutputStream fos = null;
                                fos = new FileOutputStream(file);
                                byte[] read = new byte[1024];
                                int len;
                                // read returns -1 at end of stream. Only the len bytes actually
                                // read are written, so a short last chunk of, say, 300 bytes adds
                                // just those 300.
                                while ((len = fis.read(read)) != -1) {
                                    fos.write(read, 0, len);
                                }
                                fos.flush();
                                fos.close();
                                //记得关闭流
                                fis.close();
                            }

                        } catch (IOException e) {
                            e.printStackTrace();
                            // Rethrowing turns the failure into an onError event instead of an
                            // emitted File.
                            throw e;
                        }
                        return file;
                    }
                })
                .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.rxjava3.core.Observer<File>() {
                    @Override
                    public void onSubscribe(io.reactivex.rxjava3.disposables.Disposable d) {

                    }

                    @Override
                    public void onNext(File file) {

                        // A null callback is allowed; the result is then dropped.
                        if (callback != null)
                        {
                            callback.onFileSaved(file);
                        }

                    }

                    // A failed copy ends up here: an IOException, or another error such as a
                    // null descriptor.
                    @Override
                    public void onError(Throwable e) {
                        if (callback != null)
                        {
                            callback.onFailed(e);
                        }
                    }

                    @Override
                    public void onComplete() {

                    }
                });

    }

    //保存Urilist
    public void copyUrisToPictures(final Context context, final List<Uri> uris, final FileCallback callback)
    {
        // The folder is resolved on the calling thread, before any work moves to io, and it gets a
        // trailing slash if it lacks one.
        String picturesCacheDirectory = getPicturesCacheDirectory();
        if (!picturesCacheDirectory.endsWith("/"))
        {
            picturesCacheDirectory += "/";
        }
        // Copied into a final local so the anonymous Function can capture it.
        final  String directory = picturesCacheDirectory;

        // Unlike saveUriToFile, subscribeOn places the emission and the whole map step on an io
        // thread.
        io.reactivex.rxjava3.core.Observable.just(uris)
                .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                .map(new io.reactivex.rxjava3.functions.Function<List<Uri>, List<File>>() {
                    @Override
                    public List<File> apply(List<Uri> uris) throws IOException {
                        List<File> files = new ArrayList<>();

                        // One try wraps the whole loop, so an IOException on any Uri stops it and
                        // is passed on: the callback hears of the failure, not of the files copied
                        // before it.
                        try {
                            {
                                for (int i = 0; i < uris.size(); i++) {

                                    // Each copy is named by the current time as a 17-digit
                                    // yyyyMMddHHmmssSSS string plus .jpg, so names in the folder
                                    // follow copy order.
                                    SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmssSSS");
                                    String imageCode  = format.format(new Date(System.currentTimeMillis()));

                                    File file = new File(directory, imageCode + ".jpg");
                                    if(!file.getParentFile().exists())
                                    {
                                        file.getParentFile().mkdirs();
                                    }
                                    // Unlike saveUriToFile, an existing file with this name is not
                                    // deleted first; opening FileOutputStream without append
                                    // truncates it instead.
                                    if(!file.exists())
                                    {
                                        file.createNewFile();
                                    }
                                    ParcelFileDescriptor parcelFileDescriptor = context.getContentResolver().openFileDescriptor(uris.get(i), "r");
                                    FileDescriptor fd = parcelFileDescriptor.getFileDescriptor();
                                    FileInputStream fis = new FileInputStream(fd);
                                    FileOutputStream fos = null;
                                    fos = new FileOutputStream(file);
                                    byte[] read = new byte[1024];
                                    int len;
                                    while ((len = fis.read(read)) != -1) {
                                        fos.write(read, 0, len);
                                    }
                                    fos.flush();
                                    fos.close();
                                    //记得关闭流
                                    fis.close();

                                    // Files are added in input order, so files.get(i) is the copy
                                    // of uris.get(i). An empty input list yields an empty result
                                    // list.
                                    files.add(file);
                                }

                            }

                        } catch (IOException e) {
                            e.printStackTrace();
                            throw e;
                        }
                        return files;
                    }
                })
                .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.rxjava3.core.Observer<List<File>>() {
                    @Override
                    public void onSubscribe(io.reactivex.rxjava3.disposables.Disposable d) {

                    }

                    @Override
                    public void onNext(List<File> files) {
                        // onFilesSaved receives the whole list once, after every Uri has been
                        // copied.
                        if (callback != null)
                        {
                            callback.onFilesSaved(files);
                        }

                    }

                    @Override
                    public void onError(Throwable e) {
                        if (callback != null)
                        {
                            callback.onFailed(e);
                        }
                    }

                    @Override
                    public void onComplete() {

                    }
                });


    }

    /**
     * Queries the Uri for the MediaStore DATA and DISPLAY_NAME columns and returns them as {path,
     * name} taken from the first row. A null Uri returns null without any query.
     */
    public String[] getFileInfo(Uri uri,Context context ) {

        if (uri == null) return null;
        String[] copy = new String[]{ MediaStore.Images.Media.DATA,MediaStore.Images.Media.DISPLAY_NAME };

        Cursor cursor = context.getContentResolver().query(uri, copy, null, null,null);
        cursor.moveToFirst();
        // getColumnIndex looks each column up by name rather than relying on projection order.
        String path = cursor.getString(cursor.getColumnIndex(copy[0]));
        String fileName = cursor.getString(cursor.getColumnIndex(copy[1]));
        cursor.close();
        return  new String[]{path,fileName};
    }
    /**
     * Builds <base>/<type>, using the external cache when storage is mounted or not removable and
     * the internal cache otherwise, and creates the folder if needed. For type Pictures on
     * external storage the result is the external cache path plus /Pictures.
     */
    public String getCacheDirectory(Context context, String type) {
        String appCachePath = null;

        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) ||
                !Environment.isExternalStorageRemovable()) {

            appCachePath = context.getExternalCacheDir().getPath() + "/"+type;
        } else {
            appCachePath = context.getCacheDir().getPath()+ "/"+type;
        }

        File appCacheDir = new File(appCachePath);

        if (!appCacheDir.exists()) {

            appCacheDir.mkdirs();
        }
        // The absolute path is returned whatever mkdirs reports.
        return appCacheDir.getAbsolutePath();
    }
    public String getFilesDirectory(Context context, String type)
    {
        String appCachePath = null;

        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) ||
                !Environment.isExternalStorageRemovable()) {

            // getExternalFilesDir(type) already names the type subfolder, so nothing is appended
            // here. The internal branch appends /type by hand, which gives the same layout in both
            // cases.
            appCachePath = context.getExternalFilesDir(type).getAbsolutePath();
        } else {
            appCachePath = context.getFilesDir().getPath()+ "/"+type;
        }

        File appCacheDir = new File(appCachePath);

        if (!appCacheDir.exists()) {

            appCacheDir.mkdirs();
        }
        return appCacheDir.getAbsolutePath();
    }
    /**
     * Resolves a public external folder by name and creates it when missing. With removable
     * external storage not mounted it falls back to that folder in the app's internal files, as
     * getFilesDirectory does.
     */
    public String getPublicDirectory(String sdPath) {
        String appCachePath = null;

        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) ||
                !Environment.isExternalStorageRemovable()) {

            appCachePath = Environment.getExternalStoragePublicDirectory(sdPath).getPath();
        } else {
            // This fallback reads BaseApplication.context, so that context must be set before the
            // call.
            appCachePath = BaseApplication.context.getFilesDir().getPath()+ "/"+sdPath;
        }

        File appCacheDir = new File(appCachePath);

        if (!appCacheDir.exists()) {

            appCacheDir.mkdirs();
        }
        return appCacheDir.getAbsolutePath();
    }

    /**
     * These shorthands use BaseApplication.context, so it must be set before they are called.
     */
    public String getPicturesCacheDirectory() {
        return getCacheDirectory(BaseApplication.context,Environment.DIRECTORY_PICTURES);
    }
    /**
     * The Cache variants resolve under the cache base through getCacheDirectory, and the plain
     * ones under the files base through getFilesDirectory. Each uses the platform's standard
     * folder name for its media type.
     */
    public String getPicturesDirectory() {
        return getFilesDirectory(BaseApplication.context,Environment.DIRECTORY_PICTURES);
    }
    public String getMoviesCacheDirectory() {
        return getCacheDirectory(BaseApplication.context,Environment.DIRECTORY_MOVIES);
    }
    public String getMoviesDirectory() {
        return getFilesDirectory(BaseApplication.context,Environment.DIRECTORY_MOVIES);
    }

    public String getMusicCacheDirectory() {
        return getCacheDirectory(BaseApplication.context,Environment.DIRECTORY_MUSIC);
    }
    public String getMusicDirectory() {
        return getFilesDirectory(BaseApplication.context,Environment.DIRECTORY_MUSIC);
    }

}
