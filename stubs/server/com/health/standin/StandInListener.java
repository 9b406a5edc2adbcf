// Starts the stand-in backend (StandInServer) before the tests run; JUnit listener named in pom.xml (surefire).
package com.health.standin;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

public class StandInListener extends RunListener {
    @Override
    public void testRunStarted(Description description) throws Exception {
        StandInServer.startOnce(Integer.getInteger("standin.port", StandInServer.DEFAULT_PORT));
    }
}
