// Stand-in for BigImageViewPager (cc.shinichi.library.ImagePreview): the shared settings of the image preview (images,
// first index, download folder and icon) that the preview screen reads.
package cc.shinichi.library;

import android.content.Context;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Unlike ImagePreview in BigImageViewPager, this stub has no start(): it only keeps these settings
 * and opens no preview screen itself.
 */
public class ImagePreview {
    private static final ImagePreview INSTANCE = new ImagePreview();
    private WeakReference<Context> contextRef;
    private List<String> imageList = new ArrayList<>();
    private int index;
    private String folderName = "Download";
    private int downIconResId;
    private boolean showDownButton = true;

    public static ImagePreview getInstance() { return INSTANCE; }

    public ImagePreview setContext(Context context) { contextRef = new WeakReference<>(context); return this; }

    public Context getContext() { return contextRef == null ? null : contextRef.get(); }

    public ImagePreview setImageList(List<String> imageList) { this.imageList = imageList; return this; }

    public List<String> getImageList() { return imageList; }

    public ImagePreview setIndex(int index) { this.index = index; return this; }

    public int getIndex() { return index; }

    public ImagePreview setFolderName(String folderName) { this.folderName = folderName; return this; }

    public String getFolderName() { return folderName; }

    public ImagePreview setDownIconResId(int downIconResId) { this.downIconResId = downIconResId; return this; }

    public int getDownIconResId() { return downIconResId; }

    public ImagePreview setShowDownButton(boolean showDownButton) { this.showDownButton = showDownButton; return this; }

    public boolean isShowDownButton() { return showDownButton; }
}
