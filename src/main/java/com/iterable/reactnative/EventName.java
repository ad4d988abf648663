/*
 * Lists, as package-private enum constants, the event names in this package; each constant's
 * identifier is also its name() string.
 */
package com.iterable.reactnative;

enum EventName {
    handleAuthCalled,
    handleAuthFailureCalled,
    handleAuthSuccessCalled,
    handleCustomActionCalled,
    handleEmbeddedMessageUpdateCalled,
    handleEmbeddedMessagingDisabledCalled,
    handleInAppCalled,
    handleUrlCalled,
    receivedIterableEmbeddedMessagesChanged,
    receivedIterableInboxChanged
}
