/*
 * Copies an asset tree from an AssetManager into a directory on disk. It recurses into any entry
 * that lists children and streams each leaf entry into a file. An asset path counts as a directory
 * when listing it gives at least one child. Destination files that already exist are left
 * untouched, so repeated calls only fill in what is missing.
 */
package com.renlario.opengl.utils;

import android.content.res.AssetManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileProcess {
    public static void copy_assets(AssetManager assets,
                                   String asset_path,
                                   String dst_path) throws IOException {
        if (detectDstDir(assets, asset_path)) {
            // The destination mirrors the asset path under dst_path, so asset "models/a" with
            // dst_path "/data/x" becomes "/data/x/models/a".
            File dst_dir = new File(dst_path + File.separator + asset_path);
            if (!dst_dir.exists() && !dst_dir.mkdirs()) {
                throw new IllegalStateException("mkdir failed");
            }

            for (String sub_path : assets.list(asset_path)) {
                // Children are joined with "/" because asset paths use forward slashes, and every
                // child copies into the same dst_path root.
                copy_assets(assets, asset_path + "/" + sub_path, dst_path);
            }
        } else {
            copy2file(assets.open(asset_path), new File(dst_path, asset_path));
        }
    }

    public static boolean detectDstDir(AssetManager assets, String asset_path) {
        try {
            String[] paths = assets.list(asset_path);
            if (paths != null && paths.length > 0) {
                return true;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    public static void copy2file(InputStream input, File dst) throws IOException {
        // Existing files are kept as they are.
        if (dst.exists()) {
            return;
        }

        File parent = dst.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }

        byte[] dataBuffer = new byte[4096];
        int readLength = 0;
        FileOutputStream fos = new FileOutputStream(dst);
        try{
            // read returns -1 only at end of stream, so a zero-length read writes nothing and the
            // loop goes on.
            while ((readLength = input.read(dataBuffer)) >= 0){
                fos.write(dataBuffer, 0, readLength);
            }
        }finally {
            fos.flush();
            // A failed sync is ignored, so the stream is still closed after the data is flushed.
            try {
                fos.getFD().sync();
            } catch (IOException e) {
            }
            fos.close();
        }
    }

}
