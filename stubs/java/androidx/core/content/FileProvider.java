// Stand-in for androidx.core's FileProvider (an AAR that Maven Central does not serve): shares the
// files below the roots named in the provider's android.support.FILE_PROVIDER_PATHS XML
// (files-path, cache-path, external-files-path) as content://AUTHORITY/NAME/PATH URIs; it serves
// no content itself.
package androidx.core.content;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.net.Uri;

import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

public class FileProvider extends ContentProvider {
	private static final String META_DATA_FILE_PROVIDER_PATHS = "android.support.FILE_PROVIDER_PATHS";

	public static Uri getUriForFile(Context context, String authority, File file) {
		String path = canonical(file);
		// The first matching root in XML order wins, while FileProvider picks the longest matching
		// root.
		for (Map.Entry<String, File> root : roots(context, authority).entrySet()) {
			String rootPath = canonical(root.getValue());
			if (path.equals(rootPath) || path.startsWith(rootPath + File.separator)) {
				String relative = path.substring(Math.min(path.length(), rootPath.length() + 1));
				return new Uri.Builder().scheme("content").authority(authority)
						.encodedPath(Uri.encode(root.getKey()) + "/" + Uri.encode(relative, "/")).build();
			}
		}
		throw new IllegalArgumentException("Failed to find configured root that contains " + path);
	}

	private static Map<String, File> roots(Context context, String authority) {
		Map<String, File> roots = new LinkedHashMap<>();
		ProviderInfo info = context.getPackageManager().resolveContentProvider(authority, PackageManager.GET_META_DATA);
		if (info == null || info.metaData == null)
			throw new IllegalArgumentException("Couldn't find meta-data for provider with authority " + authority);
		try (XmlResourceParser parser = context.getResources().getXml(info.metaData.getInt(META_DATA_FILE_PROVIDER_PATHS))) {
			for (int type = parser.next(); type != XmlResourceParser.END_DOCUMENT; type = parser.next()) {
				if (type != XmlResourceParser.START_TAG)
					continue;
				File base = null;
				// FileProvider also maps external-path and external-cache-path, which this stub
				// ignores.
				switch (parser.getName()) {
					case "files-path": base = context.getFilesDir(); break;
					case "cache-path": base = context.getCacheDir(); break;
					case "external-files-path": base = context.getExternalFilesDir(null); break;
				}
				String name = parser.getAttributeValue(null, "name");
				String path = parser.getAttributeValue(null, "path");
				if (base != null && name != null)
					roots.put(name, path == null ? base : new File(base, path));
			}
		} catch (org.xmlpull.v1.XmlPullParserException | IOException e) {
			throw new IllegalArgumentException("Failed to parse " + META_DATA_FILE_PROVIDER_PATHS, e);
		}
		return roots;
	}

	private static String canonical(File file) {
		try {
			return file.getCanonicalPath();
		} catch (IOException e) {
			throw new IllegalArgumentException("Failed to resolve canonical path for " + file);
		}
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		// Always null here, while FileProvider returns a cursor with the display name and size.
		return null;
	}

	@Override
	public String getType(Uri uri) {
		// Always null here, while FileProvider gives a MIME type from the file extension.
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// Returns null here, while FileProvider throws UnsupportedOperationException on insert, as
		// it does on update.
		return null;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}
}
