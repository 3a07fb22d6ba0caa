/*
 * Uploads one image file with form fields as a hand-built multipart/form-data POST and turns the
 * JSON reply into a FollowingUploadImageResponse. uploadImage writes each field part, then the
 * file part with a type from getMimeType, then the closing boundary, and passes the body of an
 * HTTP 200 reply to parseUploadResponse. A non-200 status, an I/O error, a malformed reply or a
 * nonzero code all give null.
 */
package app.common;

import android.text.TextUtils;

import com.bilibili.bplus.followingshare.api.entity.FollowingUploadImageResponse;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class ImageUploader {

    /**
     * Runs blocking network I/O on the calling thread, so on Android it must be called off the
     * main thread.
     */
    public static FollowingUploadImageResponse uploadImage(File uploadFile, String parameterName, Map<String, String> params) {

        new Random().nextBytes(new byte[16]);
        // A random UUID serves as the boundary so it is unlikely to appear in the field values or
        // file bytes.
        String boundary = UUID.randomUUID().toString();
        // Used as the two-dash prefix of each boundary line and again after the final boundary.
        String endLine = "--";

        String urlString = "https://api.vc.bilibili.com/api/v1/image/upload";
        FollowingUploadImageResponse response = null;
        try {
            URL url = new URL(urlString);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setReadTimeout(100000000);
            conn.setConnectTimeout(100000000);
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            // POST请求
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Charset", "UTF-8");
            conn.setRequestProperty("connection", "keep-alive");
            conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);
            DataOutputStream outputStream = new DataOutputStream(conn.getOutputStream());
            // 写url参数
            if (params != null && params.size() > 0) {
                for(String key : params.keySet()) {
                    StringBuffer paramPart = new StringBuffer();
                    // Each field part is the boundary line, a Content-Disposition header, a blank
                    // line and the value, each line ending in CRLF.
                    paramPart.append(endLine).append(boundary).append("\r\n");
                    paramPart.append("Content-Disposition: form-data; name=\"").append(key).append("\"\r\n\r\n");
                    paramPart.append(params.get(key)).append("\r\n");
                    // getBytes without an argument encodes with the platform default charset.
                    byte[] data = paramPart.toString().getBytes();
                    outputStream.write(data);
                }
            }
            // 写图片
            StringBuffer sb = new StringBuffer();
            sb.append(endLine).append(boundary).append("\r\n");
            sb.append("Content-Disposition:form-data; name=\"" + parameterName +
                    "\"; filename=\"" + uploadFile.getName() + "\"\r\n");
            sb.append("Content-Type:" + getMimeType(uploadFile) + "\r\n\r\n");
            outputStream.write(sb.toString().getBytes());
            InputStream is = new FileInputStream(uploadFile);
            try {
                byte[] buffer = new byte[1024];
                int len;
                while ((len = is.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, len);
                }
            } finally {
                is.close();
            }
            // The CRLF ends the file data, and the final marker is --boundary-- so the server
            // knows the body is complete.
            outputStream.write("\r\n".getBytes());
            byte[] end_data = (endLine + boundary + endLine + "\r\n").getBytes();
            outputStream.write(end_data);
            outputStream.flush();
            int res = conn.getResponseCode();
            if (res == HttpURLConnection.HTTP_OK) {
                StringBuffer reqBuffer = new StringBuffer();
                BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                String result;
                // readLine strips line breaks, so the lines are joined without them before JSON
                // parsing.
                while((result = reader.readLine()) != null) {
                    reqBuffer.append(result);
                }
                reader.close();
                response = parseUploadResponse(reqBuffer.toString());
            }
            outputStream.close();
            conn.disconnect();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return response;
    }

    public static FollowingUploadImageResponse parseUploadResponse(String response) {
        if(!TextUtils.isEmpty(response)) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                int code = jsonObject.getInt("code");
                // Only a code of 0 yields a parsed data object; any other code returns null.
                if(code == 0) {
                    return FollowingUploadImageResponse.json2Object(jsonObject.getJSONObject("data"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Names ending in png, even without a dot, give image/png, names ending in .gif give
     * image/gif, and every other name gets image/jpg.
     */
    private static String getMimeType(File f) {
        String end = f.getName();
        if (end.toLowerCase().endsWith("png")) {
            return "image/png";
        } else if (end.toLowerCase().endsWith(".gif")) {
            return "image/gif";
        } else {
            return "image/jpg";
        }
    }
}
