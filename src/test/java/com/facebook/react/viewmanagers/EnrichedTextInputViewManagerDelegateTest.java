/*
 * Checks the delegate that turns React prop names and command names into calls on
 * EnrichedTextInputViewManagerInterface. The manager is a Mockito mock of SimpleViewManager that
 * also implements that interface, and each test verifies which interface calls the delegate made
 * and with which arguments.
 */
package com.facebook.react.viewmanagers;

import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.verifyNoMoreInteractions;
import static org.mockito.Mockito.withSettings;

import android.view.View;

import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.uimanager.SimpleViewManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
@SuppressWarnings({"unchecked", "rawtypes"})
public class EnrichedTextInputViewManagerDelegateTest {
    private final View view = new View(RuntimeEnvironment.getApplication());
    // extraInterfaces lets one mock be both the SimpleViewManager the delegate's constructor takes
    // and the interface it calls into. target is the same object after a cast.
    private final SimpleViewManager manager = mock(SimpleViewManager.class,
            withSettings().extraInterfaces(EnrichedTextInputViewManagerInterface.class));
    private final EnrichedTextInputViewManagerInterface<View> target =
            (EnrichedTextInputViewManagerInterface<View>) manager;
    private final EnrichedTextInputViewManagerDelegate delegate =
            new EnrichedTextInputViewManagerDelegate(manager);

    @Test
    public void propsReachTheirSettersByNameWithNullDefaults() {
        // The double 14.0 must arrive as the float 14f. A null editable must become false rather
        // than being passed through.
        delegate.setProperty(view, "fontSize", 14.0);
        delegate.setProperty(view, "editable", null);
        delegate.setProperty(view, "placeholder", "Message");
        verify(target).setFontSize(view, 14f);
        verify(target).setEditable(view, false);
        verify(target).setPlaceholder(view, "Message");
    }

    @Test
    public void commandsPassTheirArgumentsInOrder() {
        // Array items map to arguments by position: 2 and 5 are the two ints, followed by the two
        // strings.
        delegate.receiveCommand(view, "addLink", JavaOnlyArray.of(2, 5, "site", "https://example.org"));
        delegate.receiveCommand(view, "toggleBold", JavaOnlyArray.of());
        delegate.receiveCommand(view, "noSuchCommand", JavaOnlyArray.of());
        verify(target).addLink(view, 2, 5, "site", "https://example.org");
        verify(target).toggleBold(view);
        // The unknown command neither throws nor reaches the manager: no interaction remains
        // beyond the two verified calls.
        verifyNoMoreInteractions(manager);
    }
}
