/*
 * Stores resupply purchase records as encrypted files in one cache subdirectory and reads them
 * back. Saving turns the record into JSON with Gson, encrypts it with AESUtils, and passes the
 * write to SDKExecutorService, so the file appears only after the call returns. The file name
 * comes from the record's getFileName. Reading does the same steps in reverse (read, decrypt,
 * parse), and getAllPurchaseInfo runs that over every file in the directory. deleteFile removes a
 * record by the name used when saving, and a read made right after a save may not see the new file
 * yet.
 */
package com.lanrato.riversdk.core.resupply.util;

import android.content.Context;

import com.lanrato.riversdk.common.encrypt.AESUtils;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.FileUtil;
import com.lanrato.riversdk.common.utils.SDKExecutorService;
import com.lanrato.riversdk.common.utils.StringVerifyUtil;
import com.lanrato.riversdk.core.resupply.model.ResupplyPurchaseInfo;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PurchaseFileUtils {
    public static final String TAG = "PurchaseFileUtils";
    public static final String FILE_PATH = "resupply_purchase";

    /**
     * Every save, read-all and delete builds its path from here; the trailing slash lets a bare
     * file name be appended directly.
     */
    private static String getDirPath(Context context) {
        File fileDir = FileUtil.getCacheDirectory(context, FILE_PATH);
        return fileDir.getAbsolutePath() + "/";
    }

    /**
     * A null record does nothing. If serializing or encrypting throws, encryptData stays empty and
     * nothing is written, and the caller is not told.
     */
    public static void saveDataInFile(Context context, final ResupplyPurchaseInfo resupplyPurchaseInfo) {
        if (resupplyPurchaseInfo != null) {
            String encryptData = "";
            try {
                Gson gson = new GsonBuilder().setLenient().create();
                String data = gson.toJson(resupplyPurchaseInfo);
                LogHelper.i(TAG, "saveDataInFile data=" + data);
                encryptData = AESUtils.aesEncrypt(data);
                LogHelper.i(TAG, "saveDataInFile encryptData=" + encryptData);
            } catch (Exception e) {
                e.printStackTrace();
                LogHelper.e(TAG, "saveDataInFile error:" + e);
            }

            // The write is skipped when encryption failed or gave an empty result, so no empty
            // file is created.
            if (StringVerifyUtil.isNotEmpty(encryptData)) {
                final String filePath = getDirPath(context) + resupplyPurchaseInfo.getFileName();
                writeDataInThread(filePath, encryptData);
            }
        }
    }

    /**
     * Runs on the shared executor, so the write finishes after saveDataInFile returns and its
     * outcome is not reported back.
     */
    private static void writeDataInThread(final String filePath, final String encryptData) {
        SDKExecutorService.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                FileUtil.save2File(filePath, encryptData);
            }
        });
    }

    /**
     * Returns null when the text read is empty, or when decryption or JSON parsing throws; those
     * errors are only logged.
     */
    public static ResupplyPurchaseInfo getPurchaseInfo(String filePath) {
        ResupplyPurchaseInfo resupplyPurchaseInfo = null;
        String data = FileUtil.readFile(filePath);
        if (!StringVerifyUtil.isEmpty(data)) {
            try {
                String decryptData = AESUtils.aesDecrypt(data);
                Gson gson = new GsonBuilder().setLenient().create();
                resupplyPurchaseInfo = gson.fromJson(decryptData, ResupplyPurchaseInfo.class);
            } catch (Exception e) {
                e.printStackTrace();
                LogHelper.e(TAG, "getPurchaseInfo error:" + e);
            }
        }

        return resupplyPurchaseInfo;
    }

    /**
     * Works like the path overload and adds logging of the raw and decrypted text;
     * getAllPurchaseInfo uses this form for each directory entry.
     */
    public static ResupplyPurchaseInfo getPurchaseInfo(File file) {
        LogHelper.i(TAG, "getPurchaseInfo");
        ResupplyPurchaseInfo resupplyPurchaseInfo = null;
        String data = FileUtil.readFile(file);
        LogHelper.i(TAG, "getPurchaseInfo data=" + data);
        if (!StringVerifyUtil.isEmpty(data)) {
            try {
                String decryptData = AESUtils.aesDecrypt(data);
                LogHelper.i(TAG, "getPurchaseInfo decryptData=" + decryptData);
                Gson gson = new GsonBuilder().setLenient().create();
                resupplyPurchaseInfo = gson.fromJson(decryptData, ResupplyPurchaseInfo.class);
            } catch (Exception e) {
                e.printStackTrace();
                LogHelper.e(TAG, "getPurchaseInfo error:" + e);
            }
        }

        return resupplyPurchaseInfo;
    }

    /**
     * Never returns null: a missing directory gives an empty list. Files that cannot be read,
     * decrypted or parsed are left out but stay on disk. The list follows listFiles order, which
     * is not sorted.
     */
    public static List<ResupplyPurchaseInfo> getAllPurchaseInfo(Context context) {
        LogHelper.i(TAG, "getAllPurchaseInfo");
        List<ResupplyPurchaseInfo> resupplyPurchaseInfoList = new ArrayList<>();
        File fileDir = new File(getDirPath(context));
        if (fileDir.exists() && fileDir.isDirectory()) {
            File[] resupplyFiles = fileDir.listFiles();
            if (resupplyFiles != null) {
                for (File file : resupplyFiles) {
                    ResupplyPurchaseInfo tempInfo = PurchaseFileUtils.getPurchaseInfo(file);
                    if (tempInfo != null) {
                        resupplyPurchaseInfoList.add(tempInfo);
                    }
                }
            }
        }

        return resupplyPurchaseInfoList;
    }

    /**
     * fileName must match the getFileName value used when the record was saved, or a different
     * file is targeted.
     */
    public static void deleteFile(Context context, String fileName) {
        String filePath = getDirPath(context) + fileName;
        LogHelper.i(TAG, "deleteFile filePath = " + filePath);
        FileUtil.deleteFile(filePath);
    }
}
