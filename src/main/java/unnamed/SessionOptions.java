package unnamed;

/**
 * Options a GlRenderer2 session starts with: the EGL surface it renders into.
 */
public final class SessionOptions {
    public int width = 1280;
    public int height = 720;
    public boolean recordable = true;
}
