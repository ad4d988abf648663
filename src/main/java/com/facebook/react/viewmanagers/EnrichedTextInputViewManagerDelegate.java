/*
 * Routes props and commands sent from JavaScript for the enriched text input to typed methods on
 * its view manager. setProperty matches each prop name, converts the loosely typed value to the
 * setter's parameter type, and substitutes a default for null where the setter takes a primitive.
 * Unrecognised props go to the base delegate. receiveCommand matches each command name and unpacks
 * its positional arguments from the array. The generic bound requires the manager to be both a
 * base view manager and an EnrichedTextInputViewManagerInterface.
 */
package com.facebook.react.viewmanagers;

import android.view.View;

import androidx.annotation.Nullable;

import com.facebook.react.bridge.ColorPropConverter;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.BaseViewManager;
import com.facebook.react.uimanager.BaseViewManagerDelegate;
import com.facebook.react.uimanager.LayoutShadowNode;

public class EnrichedTextInputViewManagerDelegate<T extends View, U extends BaseViewManager<T, ? extends LayoutShadowNode> & EnrichedTextInputViewManagerInterface<T>> extends BaseViewManagerDelegate<T, U> {
  public EnrichedTextInputViewManagerDelegate(U viewManager) {
    // The base delegate keeps this manager as mViewManager, which every case below calls.
    super(viewManager);
  }
  @Override
  public void setProperty(T view, String propName, @Nullable Object value) {
    switch (propName) {
      case "androidExperimentalSynchronousEvents":
        // A null value means the prop was reset or omitted, so boolean props fall back to false.
        mViewManager.setAndroidExperimentalSynchronousEvents(view, value == null ? false : (boolean) value);
        break;
      case "autoCapitalize":
        mViewManager.setAutoCapitalize(view, value == null ? null : (String) value);
        break;
      case "autoFocus":
        mViewManager.setAutoFocus(view, value == null ? false : (boolean) value);
        break;
      case "color":
        // ColorPropConverter resolves the JavaScript color value against the view's context into a
        // color int; null is passed through unconverted.
        mViewManager.setColor(view, value == null ? null : (Integer) ColorPropConverter.getColor(value, view.getContext()));
        break;
      case "cursorColor":
        mViewManager.setCursorColor(view, value == null ? null : (Integer) ColorPropConverter.getColor(value, view.getContext()));
        break;
      case "defaultValue":
        mViewManager.setDefaultValue(view, value == null ? null : (String) value);
        break;
      case "editable":
        mViewManager.setEditable(view, value == null ? false : (boolean) value);
        break;
      case "fontFamily":
        mViewManager.setFontFamily(view, value == null ? null : (String) value);
        break;
      case "fontSize":
        // JavaScript numbers arrive as Double and are narrowed to float, so 16.0 becomes 16f; a
        // missing size becomes 0f.
        mViewManager.setFontSize(view, value == null ? 0f : ((Double) value).floatValue());
        break;
      case "fontStyle":
        mViewManager.setFontStyle(view, value == null ? null : (String) value);
        break;
      case "fontWeight":
        mViewManager.setFontWeight(view, value == null ? null : (String) value);
        break;
      case "htmlStyle":
        // Map and array props are cast without a null check, so a null value reaches the setter as
        // null.
        mViewManager.setHtmlStyle(view, (ReadableMap) value);
        break;
      case "isOnChangeHtmlSet":
        mViewManager.setIsOnChangeHtmlSet(view, value == null ? false : (boolean) value);
        break;
      case "isOnChangeTextSet":
        mViewManager.setIsOnChangeTextSet(view, value == null ? false : (boolean) value);
        break;
      case "linkRegex":
        mViewManager.setLinkRegex(view, (ReadableMap) value);
        break;
      case "mentionIndicators":
        mViewManager.setMentionIndicators(view, (ReadableArray) value);
        break;
      case "placeholder":
        mViewManager.setPlaceholder(view, value == null ? null : (String) value);
        break;
      case "placeholderTextColor":
        mViewManager.setPlaceholderTextColor(view, value == null ? null : (Integer) ColorPropConverter.getColor(value, view.getContext()));
        break;
      case "scrollEnabled":
        mViewManager.setScrollEnabled(view, value == null ? false : (boolean) value);
        break;
      case "selectionColor":
        mViewManager.setSelectionColor(view, value == null ? null : (Integer) ColorPropConverter.getColor(value, view.getContext()));
        break;
      default:
        // Props not handled here, such as the shared view props like opacity or transform, are
        // applied by the base delegate.
        super.setProperty(view, propName, value);
    }
  }

  @Override
  public void receiveCommand(T view, String commandName, @Nullable ReadableArray args) {
    // With no default case, an unknown command name is ignored without error.
    switch (commandName) {
      case "addLink":
        // Arguments are read by position: start and end as ints at 0 and 1, then text and URL
        // strings at 2 and 3. For example, [0, 4, "Boat", url] gives start 0 and end 4.
        mViewManager.addLink(view, args.getInt(0), args.getInt(1), args.getString(2), args.getString(3));
        break;
      case "addMention":
        // Indicator, text and attributes are read from positions 0 to 2; the interface allows
        // attributes to be null.
        mViewManager.addMention(view, args.getString(0), args.getString(1), args.getString(2));
        break;
      case "blur":
        mViewManager.blur(view);
        break;
      case "focus":
        mViewManager.focus(view);
        break;
      case "addImage":
        // Width and height arrive as doubles and are narrowed to float.
        mViewManager.addImage(view, args.getString(0), (float) args.getDouble(1), (float) args.getDouble(2));
        break;
      case "requestHTML":
        mViewManager.requestHTML(view, args.getInt(0));
        break;
      case "setSelection":
        mViewManager.setSelection(view, args.getInt(0), args.getInt(1));
        break;
      case "setValue":
        mViewManager.setValue(view, args.getString(0));
        break;
      case "toggleBlockQuote":
        // blur, focus and every toggle command take no arguments, so args is never read for them.
        mViewManager.toggleBlockQuote(view);
        break;
      case "toggleBold":
        mViewManager.toggleBold(view);
        break;
      case "toggleCodeBlock":
        mViewManager.toggleCodeBlock(view);
        break;
      case "toggleH1":
        mViewManager.toggleH1(view);
        break;
      case "toggleH2":
        mViewManager.toggleH2(view);
        break;
      case "toggleH3":
        mViewManager.toggleH3(view);
        break;
      case "toggleH4":
        mViewManager.toggleH4(view);
        break;
      case "toggleH5":
        mViewManager.toggleH5(view);
        break;
      case "toggleH6":
        mViewManager.toggleH6(view);
        break;
      case "toggleInlineCode":
        mViewManager.toggleInlineCode(view);
        break;
      case "toggleItalic":
        mViewManager.toggleItalic(view);
        break;
      case "toggleOrderedList":
        mViewManager.toggleOrderedList(view);
        break;
      case "toggleStrikeThrough":
        mViewManager.toggleStrikeThrough(view);
        break;
      case "toggleUnderline":
        mViewManager.toggleUnderline(view);
        break;
      case "toggleUnorderedList":
        mViewManager.toggleUnorderedList(view);
        break;
      case "startMention":
        // Only the indicator string at position 0 is read.
        mViewManager.startMention(view, args.getString(0));
        break;
    }
  }
}
