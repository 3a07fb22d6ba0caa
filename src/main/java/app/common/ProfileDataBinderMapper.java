package app.common;

/** Binder mapper of a module without binding layouts. */
public class ProfileDataBinderMapper extends LayoutlessBinderMapper {
}
