package com.bravivio.Xiancaiwang.utils;

import android.graphics.Bitmap;

import androidx.palette.graphics.Palette;

public class PaletteUtils {
    /** 從圖片獲取主題.
     * @param bitmap 需要提取的圖片.
     * @param listener  callback
     */
    public static  void getColorFromView(Bitmap bitmap, Palette.PaletteAsyncListener listener){
        // Palette generation runs asynchronously, and the listener receives the result once
        // extraction finishes.
        Palette.from(bitmap).generate(listener);
    }

}
