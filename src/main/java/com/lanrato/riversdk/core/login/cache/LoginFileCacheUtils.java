/*
 * Persists LoginCache objects as encrypted files, one per user type, inside an SDK directory.
 * Saving adds the type and unique id to the result JSON, encrypts its text and writes it on the
 * TaskExecutor. Reading decrypts the file and rebuilds the cache from that same JSON, recovering
 * the type from USER_TYPE. Both deletes also run on the executor: one unconditionally, the other
 * only after the stored type is confirmed.
 */
package com.lanrato.riversdk.core.login.cache;

import android.content.Context;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.FileUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.common.utils.TaskExecutor;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.util.CryptoUtil;

import java.io.File;

import org.json.JSONObject;

public class LoginFileCacheUtils {

    public static final String TAG = "LoginFileCacheUtils";

    private static final String SDK_DIR_NAME = "river_sdk";
    private static final String CACHE_FILE_PREFIX = "river_login_cache";

    /**
     * 保存用户登陆信息到文件中
     */
    public static void saveCacheInFileAsync(final Context context, final LoginCache loginCache){
        LogHelper.d("FileCacheUtils","saveCacheInFileAsync context="+context+" loginType="+(loginCache != null ? loginCache.getLoginType() : null));
        // Null arguments make the call a no-op; this is checked on the calling thread before any
        // task is queued.
        if(context == null || loginCache == null){
            return;
        }
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                JSONObject data;
                String encryptData = "";
                try {
                    data = loginCache.getLoginResult();
                    // The keys go into the cache's own result object, so the caller's LoginCache
                    // also carries USER_TYPE and LOGIN_UNIQUEID afterwards. name() gives the
                    // constant name, which valueOf in getLoginCacheSync needs in order to parse it
                    // back.
                    data.put("USER_TYPE", loginCache.getLoginType().name());
                    data.put("LOGIN_UNIQUEID", loginCache.getLoginUniqueId());
                    encryptData = CryptoUtil.getInstance().encrypt(data.toString());
                    LogHelper.i(TAG,"saveDataInFile encryptData="+encryptData);
                }catch (Exception e){
                    e.printStackTrace();
                    LogHelper.e(TAG,"saveDataInFile error:"+e);
                }
                // If the result was null or encryption threw, encryptData stays empty and nothing
                // is written, so any older file remains on disk.
                if(StringUtils.isNotEmpty(encryptData)){
                    FileUtils.writeFile(getFilePath(context,loginCache.getLoginType()),encryptData);
                }
            }
        });//end of run
    }

    /**
     * Reads and decrypts on the calling thread. Returns null when the file is absent or empty, or
     * when decryption, JSON parsing or the type lookup fails; an empty USER_TYPE also fails
     * valueOf.
     */
    public static LoginCache getLoginCacheSync(Context context,UserType userType){
        LogHelper.d("FileCacheUtils","getLoginCacheSync context="+context+" userType="+userType);
        String filePath = getFilePath(context,userType);
        File file = new File(filePath);
        if(!file.exists()){
            return null;
        }
        String data = FileUtils.readFile(file);
        LogHelper.i(TAG,"getLoginCache data="+data);
        if(StringUtils.isEmpty(data)){
            return null;
        }
        try {
            String decryptData = CryptoUtil.getInstance().decrypt(data);
            JSONObject json = new JSONObject(decryptData);
            UserType loginType = UserType.valueOf(json.optString("USER_TYPE"));
            String loginUniId = json.optString("LOGIN_UNIQUEID");
            // The whole decrypted JSON, including the two added keys, becomes the result, so the
            // token and timestamp are still read from its "data" object.
            LoginCache loginCache = new LoginCache.LoginCacheBuilder()
                    .setLoginType(loginType)
                    .setLoginUniqueId(loginUniId)
                    .setLoginResult(json)
                    .build();
            return loginCache;
        }catch (Exception e){
            e.printStackTrace();
            LogHelper.e(TAG,"getLoginCache error:"+e);
        }
        return null;
    }


    private static String getFilePath(Context context,UserType userType){
        LogHelper.d("FileCacheUtils","getFilePath context="+context+" userType="+userType);
        String basePath = FileUtils.getDir(context, SDK_DIR_NAME).getAbsolutePath();
        // The enum's toString is its constant name here, so FACEBOOK_TYPE maps to
        // river_login_cache_FACEBOOK_TYPE inside the river_sdk directory.
        String fileName = CACHE_FILE_PREFIX+"_"+userType.toString();
        return basePath+"/"+fileName;
    }

    public static void deleteCacheByLoginType(final Context context, final UserType loginType) {
        LogHelper.d("FileCacheUtils","deleteCacheByLoginType context="+context+" loginType="+loginType);
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                LoginCache cache = getLoginCacheSync(context,loginType);
                LogHelper.i(TAG, "deleteCacheByLoginType cache = " + (cache != null ? cache.getLoginType() : null));
                // The file is removed only when it decrypts and its stored type equals the
                // requested one. Unlike deleteCacheAsync, a file that cannot be read is left on
                // disk.
                if(cache == null || cache.getLoginType() == null || !cache.getLoginType().equals(loginType)) return;
                String filePath = getFilePath(context,loginType);
                LogHelper.i(TAG, "deleteCacheByLoginType filePath = " + filePath);
                FileUtils.deleteFile(filePath);
            }
        });
    }

    public static void deleteCacheAsync(final Context context,final UserType loginType){
        LogHelper.d("FileCacheUtils","deleteCacheAsync context="+context+" loginType="+loginType);
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                String filePath = getFilePath(context,loginType);
                LogHelper.i(TAG, "deleteCache filePath = " + filePath);
                FileUtils.deleteFile(filePath);
            }
        });
    }
}
