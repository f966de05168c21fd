// Stand-in for the Flutter embedding (io.flutter, only on download.flutter.io, not Maven Central): a call from Dart.
package io.flutter.plugin.common;

public final class MethodCall {
    public final String method;
    public final Object arguments;

    public MethodCall(String method, Object arguments) {
        this.method = method;
        this.arguments = arguments;
    }
}
