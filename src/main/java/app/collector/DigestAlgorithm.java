package app.collector;

/**
 * Digests computed over a file: the name for {@link java.security.MessageDigest} and the id the
 * native hasher takes.
 */
enum DigestAlgorithm {
    MD5("MD5", 0),
    SHA256("SHA-256", 1);

    final String algorithmName;
    final int algorithmId;

    DigestAlgorithm(String algorithmName, int algorithmId) {
        this.algorithmName = algorithmName;
        this.algorithmId = algorithmId;
    }
}
