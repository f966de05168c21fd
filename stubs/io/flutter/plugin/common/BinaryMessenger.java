// Stand-in for the Flutter embedding (io.flutter, only on download.flutter.io, not Maven Central): carries channel messages between Java and Dart.
package io.flutter.plugin.common;

public interface BinaryMessenger {
}
