/*
 * Builds a multipart/form-data POST from UTF-8 text fields and image files, each labelled with the
 * type BitmapTool detects. It sends the request with a client from Utility and returns the body on
 * HTTP 200, or null otherwise.
 */
package com.braroza.utils.net;

import com.braroza.GlobalData;
import com.braroza.utils.BitmapTool;

import java.io.File;
import java.util.Map;

import org.apache.http.Consts;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.util.EntityUtils;

public class Connector {

    /**
     * multipart/form-data上传字段和图片：isIcon为true时（头像）文件字段名为"icon"，
     * 否则依次为"image0"、"image1"……；返回响应内容，失败时为null
     */
    public static String doMultipartPost(String url, Map<String, String> params, String[] files,
            boolean isIcon) {
        MultipartEntityBuilder builder = MultipartEntityBuilder.create();
        ContentType text = ContentType.create("text/plain", Consts.UTF_8);
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // Fields with null values are left out.
            if (entry.getValue() != null) {
                builder.addTextBody(entry.getKey(), entry.getValue(), text);
            }
        }
        // Null entries are skipped but i still advances, so names follow array positions: {a,
        // null, b} gives "image0" and "image2". With isIcon set, every part is named "icon".
        for (int i = 0; i < files.length; i++) {
            if (files[i] != null) {
                File file = new File(files[i]);
                String name = isIcon ? "icon" : "image" + i;
                String type = BitmapTool.getTypeFromPath(files[i]);
                // An unrecognised type falls back to application/octet-stream.
                builder.addBinaryBody(name, file, type.length() > 0 ? ContentType.create(type)
                        : ContentType.DEFAULT_BINARY, file.getName());
            }
        }
        HttpPost post = new HttpPost(url);
        post.setEntity(builder.build());
        try {
            // 20000 ms socket timeout and 5000 ms connect timeout, following Utility's parameter
            // order.
            HttpResponse res = Utility.getNewHttpClient(GlobalData.sApplication, 20000, 5000)
                    .execute(post);
            // A non-200 status and an exception both end in null, so callers cannot tell them
            // apart.
            if (res.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                return EntityUtils.toString(res.getEntity(), "UTF-8");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
