/*
 * Callback that hands back a picked image file together with an int id.
 */
package com.vallerix.proj.call;

import java.io.File;

/**
 * 点击添加图片回调
 *
 */
public interface AddImgCall {
    public void returnFile(int id, File file);
}
