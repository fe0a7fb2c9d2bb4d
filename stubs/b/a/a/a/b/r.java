package b.a.a.a.b;

/**
 * Stand-in for an unidentified obfuscated helper: geo/GeoUtils constructs one and uses nothing of
 * it.
 */
public final class r {
    public r(byte unused) {
    }
}
