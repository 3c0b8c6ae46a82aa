// Stand-in for androidx.activity's ActivityResultCallback: androidx.activity is an AAR, which this plain Maven build
// cannot put on the class path.
package androidx.activity.result;

public interface ActivityResultCallback<O> {
	void onActivityResult(O result);
}
