/*
 * Builds a Dubbo client reference aimed straight at a local port and group, so the handler tests
 * can call an exported ICSProvider and check that it is gone after stop.
 */
package com.brinofen.ics.pinganpay.handler;

import static org.junit.Assert.assertThrows;

import com.alibaba.dubbo.config.ApplicationConfig;
import com.alibaba.dubbo.config.ReferenceConfig;
import com.brinofen.ics.dubbo.provider.ICSProvider;

/** Calls the ICSProvider of one group at a Dubbo address, as a remote caller would. */
class DubboCaller {

    static String call(int port, String group, String text) {
        ReferenceConfig<ICSProvider> ref = new ReferenceConfig<ICSProvider>();
        ref.setApplication(new ApplicationConfig("caller"));
        ref.setInterface(ICSProvider.class);
        ref.setGroup(group);
        // The direct url bypasses any registry, and zero retries make a failed call throw at once
        // instead of repeating.
        ref.setUrl("dubbo://127.0.0.1:" + port);
        ref.setRetries(0);
        return ref.get().execute(text);
    }

    static void assertUnexported(int port, String group) {
        // Any RuntimeException from a call counts as the service no longer being exported.
        assertThrows("service still exported", RuntimeException.class, () -> call(port, group, "hello"));
    }
}
