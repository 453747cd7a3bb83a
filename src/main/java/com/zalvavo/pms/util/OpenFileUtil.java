package com.zalvavo.pms.util;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.webkit.MimeTypeMap;

import java.io.File;

public class OpenFileUtil {

    /**
     * 按文件类型打开文件
     */
    public static Intent openFile(String filePath) {
        File file = new File(filePath);
        String name = file.getName();
        String end = name.substring(name.lastIndexOf(".") + 1).toLowerCase();
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(end);
        if (type == null) {
            type = "*/*";
        }
        Uri uri = FileProvider.getUriForFile(MyApp.context, MyApp.context.getPackageName() + ".fileprovider", file);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setDataAndType(uri, type);
        return intent;
    }
}
