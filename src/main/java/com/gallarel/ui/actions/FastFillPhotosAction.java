package com.gallarel.ui.actions;

import com.gallarel.framework.Builder;
import com.gallarel.util.FileUtils;
import com.gallarel.util.Res;

import java.awt.Cursor;
import java.io.File;
import java.util.Arrays;

/**
 * Fills the current page quickly with the photos of one folder: the user picks the folder and
 * each photo in it is added to the page, in name order.
 */
@SuppressWarnings("serial")
public class FastFillPhotosAction extends ApplicationAction {

    private static final String PHOTO_TYPES = "jpeg,jpg,gif,tif,tiff,pct,pict,pic,bmp,png,jp2,qtif,qti,dib,jpe,pntg,pnt,mac,tga,targa";

    public FastFillPhotosAction() {
        super(Res.get("Item_FastFill"));
    }

    @Override
    public int doAction() {
        AddImageAction addImage = (AddImageAction) ActionFactory.getAction(AddImageAction.class);
        File folder = addImage.choosePhotoDirectory();
        if (folder == null || !folder.isDirectory()) {
            return 0;
        }
        File[] files = folder.listFiles();
        Arrays.sort(files);
        Builder.mainDialog.getCanvas().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        for (File file : files) {
            String extension = FileUtils.getExtensionOnly(file.getName()).toLowerCase();
            if (file.isFile() && extension.length() > 0 && Arrays.asList(PHOTO_TYPES.split(",")).contains(extension)) {
                // A null rectangle gives the photo the default centred bounds.
                addImage.addImageObject(null, file.getAbsolutePath());
            }
        }
        Builder.mainDialog.getCanvas().setCursor(Cursor.getDefaultCursor());
        return 0;
    }
}
