package com.datadog.reactnative.sessionreplay;

public final class R {
  private R() {}

  public static final class id {
    private id() {}

    public static int datadog_hidden=0x7f0a00f5;
    public static int datadog_image_privacy=0x7f0a00f6;
    public static int datadog_text_and_input_privacy=0x7f0a00f7;
    public static int datadog_touch_privacy=0x7f0a00f8;
  }
}
