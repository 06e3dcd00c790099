/*
 * Gives DataBindingUtil a merged mapper whose one directly added member is the app's mapper; the
 * package-private constructor limits creation to this package.
 */
package androidx.databinding;

/**
 * Stands in for the mapper the data-binding compiler normally generates, which DataBindingUtil
 * creates: it holds the app's mapper (and, through it, the base adapters mapper).
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
  DataBinderMapperImpl() {
    addMapper(new ca.lorrolio.maxinran.converstory.DataBinderMapperImpl());
  }
}
