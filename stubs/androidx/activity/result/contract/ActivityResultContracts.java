// Stand-in for androidx.activity's ActivityResultContracts (the two contracts this app uses): androidx.activity is
// an AAR, which this plain Maven build cannot put on the class path.
package androidx.activity.result.contract;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

public final class ActivityResultContracts {
	private ActivityResultContracts() {
	}

	public static class OpenMultipleDocuments extends ActivityResultContract<String[], List<Uri>> {
		@Override
		public Intent createIntent(Context context, String[] input) {
			return new Intent(Intent.ACTION_OPEN_DOCUMENT)
					.putExtra(Intent.EXTRA_MIME_TYPES, input)
					.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)
					.setType("*/*");
		}

		@Override
		public List<Uri> parseResult(int resultCode, Intent intent) {
			LinkedHashSet<Uri> uris = new LinkedHashSet<>();
			if (resultCode == Activity.RESULT_OK && intent != null) {
				if (intent.getData() != null) {
					uris.add(intent.getData());
				}
				ClipData clipData = intent.getClipData();
				for (int i = 0; clipData != null && i < clipData.getItemCount(); i++) {
					if (clipData.getItemAt(i).getUri() != null) {
						uris.add(clipData.getItemAt(i).getUri());
					}
				}
			}
			return new ArrayList<>(uris);
		}
	}

	// ComponentActivity sends an intent with this action to requestPermissions instead of starting it, and hands
	// the grants back to parseResult in the two extras.
	public static final class RequestMultiplePermissions extends ActivityResultContract<String[], Map<String, Boolean>> {
		public static final String ACTION_REQUEST_PERMISSIONS = "androidx.activity.result.contract.action.REQUEST_PERMISSIONS";
		public static final String EXTRA_PERMISSIONS = "androidx.activity.result.contract.extra.PERMISSIONS";
		public static final String EXTRA_PERMISSION_GRANT_RESULTS = "androidx.activity.result.contract.extra.PERMISSION_GRANT_RESULTS";

		/**
		 * launch here always goes through requestPermissions. androidx first calls
		 * getSynchronousResult, which returns the grants without asking when every permission is
		 * already granted.
		 */
		@Override
		public Intent createIntent(Context context, String[] input) {
			return new Intent(ACTION_REQUEST_PERMISSIONS).putExtra(EXTRA_PERMISSIONS, input);
		}

		@Override
		public Map<String, Boolean> parseResult(int resultCode, Intent intent) {
			LinkedHashMap<String, Boolean> result = new LinkedHashMap<>();
			if (resultCode == Activity.RESULT_OK && intent != null) {
				String[] permissions = intent.getStringArrayExtra(EXTRA_PERMISSIONS);
				int[] grants = intent.getIntArrayExtra(EXTRA_PERMISSION_GRANT_RESULTS);
				for (int i = 0; permissions != null && grants != null && i < permissions.length && i < grants.length; i++) {
					result.put(permissions[i], grants[i] == PackageManager.PERMISSION_GRANTED);
				}
			}
			return result;
		}
	}
}
