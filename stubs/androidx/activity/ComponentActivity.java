// Stand-in for androidx.activity's ComponentActivity: androidx.activity is an AAR, which this plain Maven build
// cannot put on the class path. It keeps a LifecycleRegistry in step with the activity's callbacks and routes
// onActivityResult / onRequestPermissionsResult to the callbacks given to registerForActivityResult.
package androidx.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContract;
import androidx.activity.result.contract.ActivityResultContracts.RequestMultiplePermissions;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;

import java.util.HashMap;
import java.util.Iterator;
import java.util.function.BiConsumer;

import kotlin.random.Random;
import sequence.GeneratorSequence;

public class ComponentActivity extends Activity implements LifecycleOwner {
	private final LifecycleRegistry lifecycleRegistry = new LifecycleRegistry(this);
	// request code → hands (resultCode, data) to the contract's parseResult and the callback
	private final HashMap<Integer, BiConsumer<Integer, Intent>> results = new HashMap<>();

	@Override
	public Lifecycle getLifecycle() {
		return lifecycleRegistry;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_CREATE);
	}

	@Override
	protected void onStart() {
		super.onStart();
		lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_START);
	}

	@Override
	protected void onResume() {
		super.onResume();
		lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_RESUME);
	}

	@Override
	protected void onPause() {
		lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE);
		super.onPause();
	}

	@Override
	protected void onStop() {
		lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY);
		super.onDestroy();
	}

	/**
	 * This stub has no lifecycle check: androidx throws if a LifecycleOwner registers after it is
	 * started, and removes the entry on destroy, while here any time works and nothing is removed.
	 */
	public final <I, O> ActivityResultLauncher<I> registerForActivityResult(ActivityResultContract<I, O> contract, ActivityResultCallback<O> callback) {
		// The first code is random (65536 and up), as is each next one; the first one not in use is taken.
		Iterator<Integer> codes = new GeneratorSequence<Integer>(previous -> Random.Default.nextInt(2147418112) + 65536).iterator();
		int code = codes.next();
		while (results.containsKey(code)) {
			code = codes.next();
		}
		results.put(code, (resultCode, data) -> callback.onActivityResult(contract.parseResult(resultCode, data)));
		int requestCode = code;
		return new ActivityResultLauncher<I>() {
			@Override
			public void launch(I input) {
				Intent intent = contract.createIntent(ComponentActivity.this, input);
				if (RequestMultiplePermissions.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) {
					requestPermissions(intent.getStringArrayExtra(RequestMultiplePermissions.EXTRA_PERMISSIONS), requestCode);
				} else {
					startActivityForResult(intent, requestCode);
				}
			}
		};
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The callback runs at once, in whatever lifecycle state. androidx keeps a result that
		// arrives before the owner is started and delivers it on start.
		BiConsumer<Integer, Intent> result = results.get(requestCode);
		if (result != null) {
			result.accept(resultCode, data);
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		BiConsumer<Integer, Intent> result = results.get(requestCode);
		if (result != null) {
			result.accept(RESULT_OK, new Intent()
					.putExtra(RequestMultiplePermissions.EXTRA_PERMISSIONS, permissions)
					.putExtra(RequestMultiplePermissions.EXTRA_PERMISSION_GRANT_RESULTS, grantResults));
		} else {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}
}
