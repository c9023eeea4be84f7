package net.hockeyapp.android;

/**
 * Stand-in for HockeyApp's crash listener (the service is retired): CrashManager never calls it.
 */
public abstract class CrashManagerListener {

    public boolean onCrashesFound() {
        return false;
    }
}
