package versa.recognize.utils;

/**
 * The recognizer was asked for work in a state it cannot do it in (no engine, no licence).
 */
public class IllegalRecognizeStateException extends Exception {
    public IllegalRecognizeStateException(String message) {
        super(message);
    }
}
