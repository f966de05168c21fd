// Stand-in for the Flutter embedding (io.flutter, only on download.flutter.io, not Maven Central): a named channel; with no Dart side here, calls to Dart are not answered.
package io.flutter.plugin.common;

public class MethodChannel {
    public interface Result {
        void success(Object result);

        void notImplemented();
    }

    public interface MethodCallHandler {
        void onMethodCall(MethodCall call, Result result);
    }

    public MethodChannel(BinaryMessenger messenger, String name) {
    }

    /** No Dart side calls in here, so the handler is never asked. */
    public void setMethodCallHandler(MethodCallHandler handler) {
    }

    public void invokeMethod(String method, Object arguments) {
    }
}
