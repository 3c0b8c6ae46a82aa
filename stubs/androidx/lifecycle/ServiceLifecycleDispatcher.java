// Stand-in for androidx.lifecycle's ServiceLifecycleDispatcher (lifecycle-service is an AAR, which this plain Maven
// build cannot put on the class path). Unlike the real one it dispatches each event at once, without a Handler.
package androidx.lifecycle;

public class ServiceLifecycleDispatcher {
	private final LifecycleRegistry registry;

	public ServiceLifecycleDispatcher(LifecycleOwner provider) {
		registry = new LifecycleRegistry(provider);
	}

	public void onServicePreSuperOnCreate() {
		registry.handleLifecycleEvent(Lifecycle.Event.ON_CREATE);
	}

	public void onServicePreSuperOnBind() {
		registry.handleLifecycleEvent(Lifecycle.Event.ON_START);
	}

	public void onServicePreSuperOnStart() {
		registry.handleLifecycleEvent(Lifecycle.Event.ON_START);
	}

	public void onServicePreSuperOnDestroy() {
		registry.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
		registry.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY);
	}

	public Lifecycle getLifecycle() {
		return registry;
	}
}
