/*
 * A single static list of picked bitmaps, shared by every reader in the process.
 */
package com.norsavan.yami.gallery;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

/**
 * 写评论时已选中的图片，CommitCommentRequest 上传时从这里读取
 */
public class Bimp
{
	public static List<Bitmap> bmp = new ArrayList<Bitmap>();
}
