/*
 * Builds the merged data-binding lookup with the app module's own generated mapper as its only
 * member.
 */
package androidx.databinding;

/**
 * The app's data-binding entry point that DataBindingUtil loads: merges the modules' mappers.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
  DataBinderMapperImpl() {
    addMapper(new info.myapp.allemailaccess.DataBinderMapperImpl());
  }
}
