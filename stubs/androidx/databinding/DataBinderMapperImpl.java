// Stand-in for the data-binding runtime: the mapper the data-binding compiler generates for the
// application module, which starts from the app's own root mapper and its dependencies.
package androidx.databinding;

public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper("com.bilibili.bbq.BbqDataBinderMapper");
        // the editor module's mapper, which the root mapper's dependencies do not name yet
        addMapper("app.common.EditorDataBinderMapper");
    }
}
