/*
 * Stand-in for android.util.FloatMath, which Android dropped in API 23 and the SDK 35 jar lacks;
 * Jni.cutText still calls it. Only the member the project calls.
 */
package android.util;

public class FloatMath {
    public static float ceil(float value) {
        return (float) Math.ceil(value);
    }
}
