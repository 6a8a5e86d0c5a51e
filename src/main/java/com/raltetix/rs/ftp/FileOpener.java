package com.raltetix.rs.ftp;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.File;

/**
 * Opens a local file in another app via an ACTION_VIEW intent, picking a MIME type from the file
 * extension. Activity and Service variants are otherwise identical.
 */
public class FileOpener {
    public FileOpener() {

    }

    public static boolean openApkActivity(File sFilePtr, Activity activity) {
        return openWithTypeActivity(sFilePtr, "application/vnd.android.package-archive", activity);
    }

    public static boolean openApkService(File sFilePtr, Service service) {
        return openWithTypeService(sFilePtr, "application/vnd.android.package-archive", service);
    }

    private static boolean openAudioActivity(File sFilePtr, Activity activity) {
        return openWithTypeActivity(sFilePtr, "audio/*", activity);
    }

    private static boolean openAudioService(File sFilePtr, Service service) {
        return openWithTypeService(sFilePtr, "audio/*", service);
    }

    private static boolean openVideoActivity(File sFilePtr, Activity activity) {
        return openWithTypeActivity(sFilePtr, "video/*", activity);
    }

    private static boolean openVideoService(File sFilePtr, Service service) {
        return openWithTypeService(sFilePtr, "video/*", service);
    }

    private static boolean openDocActivity(File sFilePtr, Activity activity) {
        return openWithTypeActivity(sFilePtr, "application/msword", activity);
    }

    private static boolean openDocService(File sFilePtr, Service service) {
        return openWithTypeService(sFilePtr, "application/msword", service);
    }

    private static boolean openOdtActivity(File sFilePtr, Activity activity) {
        return openWithTypeActivity(sFilePtr, "application/vnd.oasis.opendocument.text", activity);
    }

    private static boolean openOdtService(File sFilePtr, Service service) {
        return openWithTypeService(sFilePtr, "application/vnd.oasis.opendocument.text", service);
    }

    private static boolean openGifActivity(File sFilePtr, Activity activity) {
        return openWithTypeActivity(sFilePtr, "image/gif", activity);
    }

    private static boolean openGifService(File sFilePtr, Service service) {
        return openWithTypeService(sFilePtr, "image/gif", service);
    }

    private static boolean openJpegActivity(File sFilePtr, Activity activity) {
        return openWithTypeActivity(sFilePtr, "image/jpeg", activity);
    }

    private static boolean openJpegService(File sFilePtr, Service service) {
        return openWithTypeService(sFilePtr, "image/jpeg", service);
    }

    private static boolean openHtmlActivity(File sFilePtr, Activity activity) {
        return openWithTypeActivity(sFilePtr, "text/html", activity);
    }

    private static boolean openHtmlService(File sFilePtr, Service service) {
        return openWithTypeService(sFilePtr, "text/html", service);
    }

    private static boolean openPdfActivity(File sFilePtr, Activity activity) {
        return openWithTypeActivity(sFilePtr, "application/pdf", activity);
    }

    private static boolean openPdfService(File sFilePtr, Service service) {
        return openWithTypeService(sFilePtr, "application/pdf", service);
    }

    private static boolean openPngActivity(File sFilePtr, Activity activity) {
        return openWithTypeActivity(sFilePtr, "image/png", activity);
    }

    private static boolean openPngService(File sFilePtr, Service service) {
        return openWithTypeService(sFilePtr, "image/png", service);
    }

    private static boolean openTextActivity(File sFilePtr, Activity activity) {
        return openWithTypeActivity(sFilePtr, "text/plain", activity);
    }

    private static boolean openTextService(File sFilePtr, Service service) {
        return openWithTypeService(sFilePtr, "text/plain", service);
    }

    private static boolean openXmlInActivity(File sFilePtr, Activity activity) {
        return openWithTypeActivity(sFilePtr, "text/xml", activity);
    }

    private static boolean openXmlInService(File sFilePtr, Service service) {
        return openWithTypeService(sFilePtr, "text/xml", service);
    }

    /**
     * Returns false if the path is not a regular file or if any exception is thrown, including
     * when no app can handle the intent. Unlisted extensions fall through to the default opener.
     */
    public static boolean openWithActivity(File filePtr, Activity activity) {
        try {
            if (false == filePtr.isFile()) {
                return false;
            }

            String strFileNameLowercase = filePtr.getName().toLowerCase();
            // With no dot, lastIndexOf gives -1, so the substring starts at 0 and the whole name
            // is treated as the extension, e.g. "readme" stays "readme" and reaches the default
            // branch.
            int dotIndex = strFileNameLowercase.lastIndexOf('.');
            // A trailing dot yields an empty extension, e.g. "a." gives "", which matches nothing
            // and uses the default opener.
            String extension = strFileNameLowercase.substring(dotIndex + 1, strFileNameLowercase.length());

            // Matching is exact and case-insensitive; "docx" is opened with the older Word MIME
            // type, and "ini" as plain text.
            if (0 == extension.toLowerCase().compareTo("apk")) {
                return openApkActivity(filePtr, activity);
            } else if (0 == extension.toLowerCase().compareTo("mp4")) {
                return openVideoActivity(filePtr, activity);
            } else if (0 == extension.toLowerCase().compareTo("3gp")) {
                return openVideoActivity(filePtr, activity);
            } else if (0 == extension.toLowerCase().compareTo("wmv")) {
                return openVideoActivity(filePtr, activity);
            } else if (0 == extension.toLowerCase().compareTo("avi")) {
                return openVideoActivity(filePtr, activity);
            } else if (0 == extension.toLowerCase().compareTo("rm")  ) {
                return openVideoActivity(filePtr, activity);
            } else if (0 == extension.toLowerCase().compareTo("rmvb")) {
                return openVideoActivity(filePtr, activity);
            } else if (0 == extension.toLowerCase().compareTo("wav")) {
                return openAudioActivity(filePtr, activity);
            } else if (0 == extension.toLowerCase().compareTo("mp3")) {
                return openAudioActivity(filePtr, activity);
            } else if (0 == extension.toLowerCase().compareTo("pdf")) {
                return openPdfActivity(filePtr, activity);
            } else if (0 == extension.toLowerCase().compareTo("doc")) {
                return openDocActivity(filePtr, activity);
            } else if (0 == extension.toLowerCase().compareTo("docx")) {
                return openDocActivity(filePtr, activity);
            } else if (0 == extension.toLowerCase().compareTo("txt")) {
                return openTextActivity(filePtr, activity);
            }else if (0 == extension.toLowerCase().compareTo("ini")) {
                return openTextActivity(filePtr, activity);
            } else if (0 == extension.toLowerCase().compareTo("jpg")) {
                return openJpegActivity(filePtr, activity);
            } else if (0 == extension.toLowerCase().compareTo("jpeg")) {
                return openJpegActivity(filePtr, activity);
            } else if (0 == extension.toLowerCase().compareTo("png")) {
                return openPngActivity(filePtr, activity);
            } else if (0 == extension.toLowerCase().compareTo("gif")) {
                return openGifActivity(filePtr, activity);
            } else if (0 == extension.toLowerCase().compareTo("html")) {
                return openHtmlActivity(filePtr, activity);
            } else if (0 == extension.toLowerCase().compareTo("htm")) {
                return openHtmlActivity(filePtr, activity);
            } else if (0 == extension.toLowerCase().compareTo("xml")) {
                return openXmlInActivity(filePtr, activity);
            } else if (0 == extension.toLowerCase().compareTo("odt")) {
                return openOdtActivity(filePtr, activity);
            }
            else {
                return openWithDefaultActivity(filePtr, activity);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Same mapping as openWithActivity, but it starts the intent from a Service context.
     */
    public static boolean openWithService(File filePtr, Service service) {
        try {
            if (false == filePtr.isFile()) {
                return false;
            }

            String strFileNameLowercase = filePtr.getName().toLowerCase();
            int dotIndex = strFileNameLowercase.lastIndexOf('.');
            String extension = strFileNameLowercase.substring(dotIndex + 1, strFileNameLowercase.length());

            if (0 == extension.toLowerCase().compareTo("apk")) {
                return openApkService(filePtr, service);
            } else if (0 == extension.toLowerCase().compareTo("mp4")) {
                return openVideoService(filePtr, service);
            } else if (0 == extension.toLowerCase().compareTo("3gp")) {
                return openVideoService(filePtr, service);
            } else if (0 == extension.toLowerCase().compareTo("wmv")) {
                return openVideoService(filePtr, service);
            } else if (0 == extension.toLowerCase().compareTo("avi")) {
                return openVideoService(filePtr, service);
            } else if (0 == extension.toLowerCase().compareTo("rm")  ) {
                return openVideoService(filePtr, service);
            } else if (0 == extension.toLowerCase().compareTo("rmvb")) {
                return openVideoService(filePtr, service);
            } else if (0 == extension.toLowerCase().compareTo("wav")) {
                return openAudioService(filePtr, service);
            } else if (0 == extension.toLowerCase().compareTo("mp3")) {
                return openAudioService(filePtr, service);
            } else if (0 == extension.toLowerCase().compareTo("pdf")) {
                return openPdfService(filePtr, service);
            } else if (0 == extension.toLowerCase().compareTo("doc")) {
                return openDocService(filePtr, service);
            } else if (0 == extension.toLowerCase().compareTo("docx")) {
                return openDocService(filePtr, service);
            } else if (0 == extension.toLowerCase().compareTo("txt")) {
                return openTextService(filePtr, service);
            }else if (0 == extension.toLowerCase().compareTo("ini")) {
                return openTextService(filePtr, service);
            } else if (0 == extension.toLowerCase().compareTo("jpg")) {
                return openJpegService(filePtr, service);
            } else if (0 == extension.toLowerCase().compareTo("jpeg")) {
                return openJpegService(filePtr, service);
            } else if (0 == extension.toLowerCase().compareTo("png")) {
                return openPngService(filePtr, service);
            } else if (0 == extension.toLowerCase().compareTo("gif")) {
                return openGifService(filePtr, service);
            } else if (0 == extension.toLowerCase().compareTo("html")) {
                return openHtmlService(filePtr, service);
            } else if (0 == extension.toLowerCase().compareTo("htm")) {
                return openHtmlService(filePtr, service);
            } else if (0 == extension.toLowerCase().compareTo("xml")) {
                return openXmlInService(filePtr, service);
            } else if (0 == extension.toLowerCase().compareTo("odt")) {
                return openOdtService(filePtr, service);
            }
            else {
                return openWithDefaultService(filePtr, service);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Sends the file's content URI with no MIME type and leaves resolution to the system. Returns
     * true once startActivity returns without throwing.
     */
    private static boolean openWithDefaultActivity(File sFilePtr, Activity activity) {
        if ((null == activity) || (null == sFilePtr)) {
            return false;
        }

        Intent chooser = new Intent(Intent.ACTION_VIEW);
        Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", sFilePtr);
        chooser.setData(uri);
        // NEW_TASK is required when starting from a Service context and is set here too so both
        // paths behave the same.
        chooser.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        chooser.addCategory(Intent.CATEGORY_DEFAULT);

        FirebaseCrashlytics.getInstance().log("FileOperator / open_file_with_default / #03");

        activity.startActivity(chooser);

        return true;
    }

    private static boolean openWithDefaultService(File sFilePtr, Service service) {
        if ((null == service) || (null == sFilePtr)) {
            return false;
        }

        Intent chooser = new Intent(Intent.ACTION_VIEW);
        Uri uri = FileProvider.getUriForFile(service, service.getPackageName() + ".fileprovider", sFilePtr);
        chooser.setData(uri);
        chooser.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        chooser.addCategory(Intent.CATEGORY_DEFAULT);

        service.startActivity(chooser);

        return true;
    }

    /**
     * Returns true once startActivity returns without throwing; it does not confirm the other app
     * opened the file.
     */
    private static boolean openWithTypeActivity(File sFilePtr, String strMimetype, Activity activity) {
        if ((null == activity) || (null == sFilePtr)) {
            return false;
        }

        Intent chooser = new Intent(Intent.ACTION_VIEW);
        Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", sFilePtr);
        // setDataAndType is used so the type set here is not cleared by a later setData call.
        chooser.setDataAndType(uri, strMimetype);
        chooser.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);

        FirebaseCrashlytics.getInstance().log("FileOperator / open_file_with_type / #01");

        activity.startActivity(chooser);
        return true;
    }

    /**
     * Service variant; the NEW_TASK flag is what allows a non-Activity context to start the
     * viewer.
     */
    private static boolean openWithTypeService(File sFilePtr, String strMimetype, Service service) {
        if ((null == service) || (null == sFilePtr)) {
            return false;
        }

        Intent chooser = new Intent(Intent.ACTION_VIEW);
        Uri uri = FileProvider.getUriForFile(service, service.getPackageName() + ".fileprovider", sFilePtr);
        chooser.setDataAndType(uri, strMimetype);
        chooser.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);

        FirebaseCrashlytics.getInstance().log("FileOperator / open_file_with_type / #02");

        service.startActivity(chooser);

        return true;
    }
}
