// Stand-in for androidx.activity's ActivityResultLauncher: androidx.activity is an AAR, which this plain Maven build
// cannot put on the class path. ComponentActivity.registerForActivityResult makes the launchers.
package androidx.activity.result;

public abstract class ActivityResultLauncher<I> {
	public abstract void launch(I input);
}
