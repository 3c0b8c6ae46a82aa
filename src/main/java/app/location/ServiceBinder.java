/*
 * Carries a LoopService reference in a Binder so whoever holds this binder can reach the service
 * directly.
 */
package app.location;

import android.os.Binder;

import com.dalnovex.traffic.LoopService;

public final class ServiceBinder extends Binder {
    public final LoopService service;

    public ServiceBinder(LoopService loopService) {
        this.service = loopService;
    }
}
