/*
 * Holds an image's file name together with a Uri for it and derives either one from the other.
 * getFile rebuilds the path from the images directory and the name every time, including for
 * instances built from a Uri.
 */
package pl.velvevel.tlsdamages.widget;

import android.net.Uri;
import android.support.v4.content.FileProvider;

import java.io.File;

import pl.velvevel.tlsdamages.FormConst;

public class FileContent {
	
	private String fileName;
	private Uri uri;

	public FileContent(Uri uri) {
		this.setUri(uri);
		this.fileName = uri.getLastPathSegment();
	}
	
	public FileContent(String fileName) {
		this.fileName = fileName;
		// fileName is assigned before this call because getFile reads it to build the path that
		// FileProvider turns into a content Uri.
		setUri(FileProvider.getUriForFile(FormConst.getContext(), "pl.com.velvevel.tlsdamages5.fileprovider", getFile()));
	}

	public String getFileName() {
		return fileName;
	}

	public File getFile() {
		return new File(FormConst.getTlsDamagesImagesDir(), getFileName());
	}

	public Uri getUri() {
		return uri;
	}

	public void setUri(Uri uri) {
		this.uri = uri;
	}
}
