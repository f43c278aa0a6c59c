package com.lanrato.riversdk.view.callback;

import android.graphics.Bitmap;
import android.view.View;

/**
 * 自定义的View实现这个接口就可以修改自己的样式
 */
public interface ViewCallback<T extends View>{

    <T>void applyImage(View view,Bitmap bitmap,String imgPath);

    <T>void applyText(View view , String text);

    <T>void applyKeyedText(View view , String key, String text);
}
