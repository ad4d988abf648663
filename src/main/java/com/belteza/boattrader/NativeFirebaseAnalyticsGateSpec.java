/*
 * Declares the JavaScript-facing contract of the analytics gate module: the name JavaScript looks
 * it up by, and one abstract method, releaseGate, that takes no arguments, returns nothing and
 * must be implemented by a subclass.
 */
package com.belteza.boattrader;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.turbomodule.core.interfaces.TurboModule;

import javax.annotation.Nonnull;

public abstract class NativeFirebaseAnalyticsGateSpec extends ReactContextBaseJavaModule implements TurboModule {
  public static final String NAME = "FirebaseAnalyticsGate";

  public NativeFirebaseAnalyticsGateSpec(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @Override
  @Nonnull
  public String getName() {
    return NAME;
  }

  @ReactMethod
  public abstract void releaseGate();
}
