/*
 * Error codes whose exception() turns a constant into an UnsupportedOperationException carrying
 * the constant's name as its message.
 */
package im.dart.boot.common.constant;

/**
 * 错误码
 */
public enum DartCode {
    NOT_IMPLEMENTED;

    public RuntimeException exception() {
        return new UnsupportedOperationException(name());
    }
}
