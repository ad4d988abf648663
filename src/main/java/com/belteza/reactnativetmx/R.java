package com.belteza.reactnativetmx;

public final class R {
  private R() {}
}
