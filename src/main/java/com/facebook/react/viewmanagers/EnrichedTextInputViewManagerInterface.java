/*
 * Lists the setters and commands that a view manager for the enriched text input must provide so
 * that EnrichedTextInputViewManagerDelegate can dispatch to it. Each setter receives an already
 * converted value. Booleans and font size are primitives, and the delegate supplies false or 0f
 * for them when a prop is null. Strings, colors and maps are nullable. Commands receive arguments
 * unpacked by position from the JavaScript argument array, and every method takes the target view
 * first.
 */
package com.facebook.react.viewmanagers;

import android.view.View;

import androidx.annotation.Nullable;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.ViewManagerWithGeneratedInterface;

public interface EnrichedTextInputViewManagerInterface<T extends View> extends ViewManagerWithGeneratedInterface {
  void setAndroidExperimentalSynchronousEvents(T view, boolean value);
  void setAutoCapitalize(T view, @Nullable String value);
  void setAutoFocus(T view, boolean value);
  /**
   * Colors arrive as color ints resolved by ColorPropConverter, or null when the prop is unset.
   */
  void setColor(T view, @Nullable Integer value);
  void setCursorColor(T view, @Nullable Integer value);
  void setDefaultValue(T view, @Nullable String value);
  void setEditable(T view, boolean value);
  void setFontFamily(T view, @Nullable String value);
  void setFontSize(T view, float value);
  void setFontStyle(T view, @Nullable String value);
  void setFontWeight(T view, @Nullable String value);
  void setHtmlStyle(T view, @Nullable ReadableMap value);
  void setIsOnChangeHtmlSet(T view, boolean value);
  void setIsOnChangeTextSet(T view, boolean value);
  void setLinkRegex(T view, @Nullable ReadableMap value);
  void setMentionIndicators(T view, ReadableArray value);
  void setPlaceholder(T view, @Nullable String value);
  void setPlaceholderTextColor(T view, @Nullable Integer value);
  void setScrollEnabled(T view, boolean value);
  void setSelectionColor(T view, @Nullable Integer value);
  /**
   * start and end are the first two command arguments, read as ints.
   */
  void addLink(T view, int start, int end, String text, String url);
  void addMention(T view, String indicator, String text, @Nullable String attributes);
  void blur(T view);
  void focus(T view);
  void addImage(T view, String uri, float width, float height);
  void requestHTML(T view, int requestId);
  void setSelection(T view, int start, int end);
  void setValue(T view, String text);
  void toggleBlockQuote(T view);
  void toggleBold(T view);
  void toggleCodeBlock(T view);
  void toggleH1(T view);
  void toggleH2(T view);
  void toggleH3(T view);
  void toggleH4(T view);
  void toggleH5(T view);
  void toggleH6(T view);
  void toggleInlineCode(T view);
  void toggleItalic(T view);
  void toggleOrderedList(T view);
  void toggleStrikeThrough(T view);
  void toggleUnderline(T view);
  void toggleUnorderedList(T view);
  void startMention(T view, String indicator);
}
