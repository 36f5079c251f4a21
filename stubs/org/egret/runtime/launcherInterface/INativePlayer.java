// Stand-in for the Egret native runtime's player interface, which cannot be had here: only the
// nested callback type that the app registers with the runtime.
package org.egret.runtime.launcherInterface;

public interface INativePlayer {
    interface INativeInterface {
        void callback(String message);
    }
}
