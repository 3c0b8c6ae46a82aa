// Stand-in for CameraX's MediaStoreOutputOptions: CameraX is not served to Maven and these machines have no camera.
package androidx.camera.video;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;

public final class MediaStoreOutputOptions {
	/**
	 * The fields are package-private and read directly by Recording in this stub, whereas
	 * CameraX's class exposes getters such as getContentResolver().
	 */
	final ContentResolver contentResolver;
	final Uri collectionUri;
	final ContentValues contentValues;

	MediaStoreOutputOptions(ContentResolver contentResolver, Uri collectionUri, ContentValues contentValues) {
		this.contentResolver = contentResolver;
		this.collectionUri = collectionUri;
		this.contentValues = contentValues;
	}

	public static final class Builder {
		private final ContentResolver contentResolver;
		private final Uri collectionUri;
		private ContentValues contentValues = new ContentValues();

		public Builder(ContentResolver contentResolver, Uri collectionUri) {
			this.contentResolver = contentResolver;
			this.collectionUri = collectionUri;
		}

		public Builder setContentValues(ContentValues contentValues) {
			this.contentValues = contentValues;
			return this;
		}

		public MediaStoreOutputOptions build() {
			return new MediaStoreOutputOptions(contentResolver, collectionUri, contentValues);
		}
	}
}
