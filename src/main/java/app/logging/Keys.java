package app.logging;

// PinnedConnection's key: the same value as HostResolver.mixSeed (HttpRequestTask tests the codes derived from both).
final class Keys {
    static final int mask = HostResolver.mixSeed;
}
