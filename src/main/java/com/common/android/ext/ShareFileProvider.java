/*
 * Maps a file to a content URI whose path is the file's absolute path, then serves that URI by
 * turning the path back into a File: openFile opens it read-only, query reports its name and size,
 * getType guesses a MIME type from the extension, and every write method throws.
 */
package com.common.android.ext;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * 以content:// 地址提供要分享的文件：file:// 地址离开应用时，API 24 起会抛出异常。
 * 未导出，其他应用只能读取随Intent授权的地址。
 */
public class ShareFileProvider extends ContentProvider {

	public static Uri getUriForFile(Context context, File file) {
		return new Uri.Builder().scheme("content")
				.authority(context.getPackageName() + ".sharefileprovider")
				.path(file.getAbsolutePath()).build();
	}

	/** 把文件地址放进Intent，并授权接收方读取 */
	public static void putStream(Context context, Intent intent, File file) {
		intent.putExtra(Intent.EXTRA_STREAM, getUriForFile(context, file));
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		// The mode argument is ignored, so even a write request gets a read-only descriptor; a
		// missing file makes open throw FileNotFoundException.
		return ParcelFileDescriptor.open(new File(uri.getPath()), ParcelFileDescriptor.MODE_READ_ONLY);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		File file = new File(uri.getPath());
		MatrixCursor cursor = new MatrixCursor(
				new String[] { OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE });
		// There is always exactly one row; for a missing file length() returns 0, so the row still
		// carries the name, with size 0.
		cursor.addRow(new Object[] { file.getName(), file.length() });
		return cursor;
	}

	@Override
	public String getType(Uri uri) {
		String extension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
		// An unknown or absent extension yields a null type.
		return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		throw new UnsupportedOperationException("read only");
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("read only");
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("read only");
	}
}
